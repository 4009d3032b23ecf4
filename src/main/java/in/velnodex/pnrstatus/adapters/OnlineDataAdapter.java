/*
 * Renders TrainRecord objects, one row each. getView inflates a row when none is passed or when
 * the record has no passenger name, and always sets the heading line. It fills the other fields
 * only for records whose passenger name is set. For those, getBerth is read as a seven-character
 * run-day string and getStatus as a nine-character class string. Each character is parsed as a
 * digit where 1 marks a running day or an available class: days become coloured HTML letters and
 * classes a comma-joined list of codes. A filled row is tagged with its record.
 */
package in.velnodex.pnrstatus.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.velnodex.pnrstatus.DataExtraClass.TrainRecord;
import in.velnodex.pnrstatus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Adapter for train records

public class OnlineDataAdapter extends BaseAdapter {
    /**
     * Order matters: index k of the class bit string maps to classCodes[k].
     */
    private String[] classCodes={"1A","2A","3A","CC","FC","SL","2S","3E","2H"};
    /**
     * Index k matches the k-th run-day character; T and S each appear twice, so the position, not
     * the letter, tells the days apart.
     */
    private String[] weekDays={"M","T","W","T","F","S","S"};
    /**
     * Holds the caller's list by reference; getCount and getView read it directly.
     */
    public List<TrainRecord> trains;
    private  Context context;
    public OnlineDataAdapter(Context c, ArrayList<TrainRecord> data) {
        trains = data;
        context = c;
    }

    @Override
    public int getCount() {
        return trains.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int arg0, View row, ViewGroup arg2) {
        // Built fresh on each call, so no day or class text carries over from an earlier row.
        StringBuilder runDaysHtml=new StringBuilder();
        StringBuilder classText=new StringBuilder();
        try {
            // A record without a passenger name always gets a fresh layout, since the filling step
            // below is skipped for it and a recycled row would still show another record's fields.
            if (row == null || trains.get(arg0).getPassengerName() == null) {
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                row = li.inflate(R.layout.onlinedataadpte, null);
            }
            TextView tv_trainname = (TextView) row.findViewById(R.id.trainname);
            TextView tv_from = (TextView) row.findViewById(R.id.TextView_frm);
            TextView tv_to = (TextView) row.findViewById(R.id.TextView_to);
            TextView tv_runon = (TextView) row.findViewById(R.id.runon);
            TextView tv_class = (TextView) row.findViewById(R.id.cls);
            TextView tv_fromtime = (TextView) row.findViewById(R.id.fromtime);
            TextView tv_totime = (TextView) row.findViewById(R.id.totime);
            TextView tv_trainid = (TextView) row.findViewById(R.id.trainid);

            // The heading is name, then "/", then number, e.g. "Express/12345".
            tv_trainname.setText(trains.get(arg0).getTrainName() + "/"
                    + trains.get(arg0).getTrainNo());
            // Rows are filled only when a passenger name is set; otherwise a fresh row shows only
            // the train name line.
            if(trains.get(arg0).getPassengerName()!=null) {
                tv_from.setText(trains.get(arg0).getPassengerName());
                tv_to.setText(trains.get(arg0).getSeat());
                // The text shows getDate with getToStation in brackets; the next line shows
                // getFromStation with getClassCode in brackets.
                tv_fromtime.setText("From[Time]:" + trains.get(arg0).getDate() +"["+trains.get(arg0).getToStation()+"]");
                tv_totime.setText("To[Time]:"+ trains.get(arg0).getFromStation() +"["+trains.get(arg0).getClassCode()+"]");
                tv_trainid.setText(trains.get(arg0).getBookingStatus());
                tv_trainid.setVisibility(View.GONE);
                char pad[]=new char[2];
                Arrays.fill(pad,' ');
                char pad1[]=new char[3];
                Arrays.fill(pad1,' ');
                // get runday value
                System.out.print(trains.get(arg0).getBerth().toString());
                for(int i=0;i<7;i++){
                    // Each of the first seven characters must parse as a digit. A non-digit or a
                    // shorter string throws, which is caught, and the run-day and class text are
                    // then left unset. For example, "1010000" makes M and W green and the rest
                    // red.
                    int n=Integer.parseInt(new Character(trains.get(arg0).getBerth().charAt(i)).toString());
                    if(n==1){
                        // Running days use a green font tag and other days red; each letter is
                        // followed by two spaces from pad.
                        runDaysHtml.append("<font color=\"#4C9161\">"+weekDays[i]+"</font>");
                        runDaysHtml.append(new String(pad));
                    }
                    else{runDaysHtml.append("<font color=\"#B63A4B\">"+weekDays[i]+"</font>");
                        runDaysHtml.append(new String(pad)); }
                }
                // Html.fromHtml turns the font tags into coloured spans for the text view.
                tv_runon.setText(Html.fromHtml(runDaysHtml.toString()));
                //Get class value
                Character[] classFlags=new Character[9];
                int index;
                for(int i=0;i<9;i++){
                    // Copies the first nine characters of getStatus; a shorter string throws and
                    // stops the filling here.
                    classFlags[i]=new Character(trains.get(arg0).getStatus().charAt(i));
                }
                // Create a class comma separated value

                for (index = 0; index < classFlags.length; index++) {
                    // Any digit other than 1 leaves that class out; a non-digit throws
                    // NumberFormatException.
                    int n=Integer.parseInt(classFlags[index].toString());
                    if(n==1){classText.append(classCodes[index]);classText.append(",");}
                }
                String classList=classText.toString();
                int lastIndex=classList.length()-1;
                // Drops the trailing comma, so "110001000" gives "1A,2A,SL". When no bit is set,
                // classList stays empty and the text is just "Class:".
                if(lastIndex!=-1){classList=classList.substring(0,lastIndex);}
                tv_class.setText("Class:"+classList);
                // Stores the record on the row view, where getTag can retrieve it; only rows for
                // records with a passenger name get a tag.
                row.setTag(trains.get(arg0));
            }

            } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
}
