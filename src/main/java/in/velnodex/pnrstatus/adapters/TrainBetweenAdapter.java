/*
 * Lists trains between two stations from ten parallel string lists indexed by position. getCount
 * follows trainName, so the other lists need at least as many entries. getView reuses or inflates
 * a trainbetweenadapter row and writes the number and name, departure and arrival times with their
 * dates, and the station names. It decodes the row's seven-character run-day string into green or
 * red day letters rendered through Html.fromHtml, and its nine-character class string into
 * space-separated class codes. Errors while filling are printed and the row is returned partly
 * filled.
 */
package in.velnodex.pnrstatus.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.velnodex.pnrstatus.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TrainBetweenAdapter extends BaseAdapter {
    String runDays="";
    /**
     * Index k maps the k-th class character to a code, so this order must match the order in the
     * class strings.
     */
    private String[] classCodes={"1A","2A","3A","CC","FC","SL","2S","3E","2H"};
    private String[] weekDays={"M","T","W","T","F","S","S"};
    Context context;
    /**
     * All ten lists are stored as given and read at the same index in getView.
     */
    ArrayList<String> trainName,trainNumber,fromTimes,toTimes,fromNames,toNames,fromDates,toDates,runDayBits,classBits;



    public TrainBetweenAdapter(Context c,ArrayList<String> trainname,ArrayList<String> trainno,ArrayList<String> fromtimes,
                               ArrayList<String> totimes,ArrayList<String> fromnames,ArrayList<String> tonames,
                               ArrayList<String> fromdates,ArrayList<String> todates,ArrayList<String> runday,ArrayList<String> classbit){
        this.context=c;
        this.trainName=trainname;
        this.trainNumber=trainno;
        this.fromTimes=fromtimes;
        this.toTimes=totimes;
        this.fromNames=fromnames;
        this.toNames=tonames;
        this.fromDates=fromdates;
        this.toDates=todates;
        this.runDayBits=runday;
        this.classBits=classbit;
    }
    @Override
    public int getCount() {
        return trainName.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Created per call, so each row starts with empty day and class text.
        StringBuilder runDaysHtml=new StringBuilder();
        StringBuilder classText=new StringBuilder();
        try{
            if(view==null){
                LayoutInflater li=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.trainbetweenadapter, null);
                }
                TextView trainname=(TextView) view.findViewById(R.id.trainname);
                TextView fromname=(TextView) view.findViewById(R.id.TextView_frm);
                TextView toname=(TextView) view.findViewById(R.id.TextView_to);
                TextView fromtime=(TextView) view.findViewById(R.id.fromtime);
                TextView totime=(TextView) view.findViewById(R.id.totime);
                TextView rundays=(TextView) view.findViewById(R.id.runon);
                TextView classBit=(TextView) view.findViewById(R.id.cls);
                // Number first, then name, e.g. "12345/Express".
                trainname.setText(trainNumber.get(i)+"/"+trainName.get(i));
                // E.g. a fromTimes entry of "06:10" and a fromDates entry of "1" give
                // "From[Time]:06:10[1]".
                fromtime.setText("From[Time]:"+fromTimes.get(i)+"["+fromDates.get(i)+"]");
                totime.setText("To[Time]:"+toTimes.get(i)+"["+toDates.get(i)+"]");
                fromname.setText(fromNames.get(i));
                toname.setText(toNames.get(i));
                // RUN DAY BITS

                char pad[]=new char[2];
                Arrays.fill(pad,' ');
                Arrays.fill(pad,' ');
                char pad2[]=new char[3];
                Arrays.fill(pad2,' ');

                for(int i1=0;i1<7;i1++){
                    // Each of the first seven characters must parse as a digit; "1111100" shows M
                    // to F in green and both S letters in red. A shorter or non-digit string
                    // throws and is caught, and the day and class text are then left unset.
                    int n=Integer.parseInt(new Character(runDayBits.get(i).charAt(i1)).toString());
                    if(n==1){
                        runDaysHtml.append("<font color=\"#4C9161\">"+weekDays[i1]+"</font>");
                        runDaysHtml.append(new String(pad));
                        runDays=runDays+weekDays[i1]+" ";
                    }
                    else{runDaysHtml.append("<font color=\"#B63A4B\">"+weekDays[i1]+"</font>");
                        runDaysHtml.append(new String(pad)); }
                }
                // The font tags become coloured spans through Html.fromHtml.
                rundays.setText(Html.fromHtml(runDaysHtml.toString()));
                Character[] classFlags=new Character[9];
                int index;
                // Each class bit string needs at least nine characters, each turned into its code.
                for(int i2=0;i2<9;i2++){
                    classFlags[i2]=new Character(classBits.get(i).charAt(i2));
                }
                // Create a class space separated
                for (index = 0; index < classFlags.length; index++) {
                    int n=Integer.parseInt(classFlags[index].toString());
                    // The trailing space is kept; e.g. "001001000" gives "3A SL ".
                    if(n==1){classText.append(classCodes[index]);classText.append(" ");}
                }
                classBit.setText(classText.toString());
            }catch(Exception e){e.printStackTrace();}

        return view;
    }
}
