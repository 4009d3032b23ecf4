/*
 * Shows live train rows from eight parallel string lists indexed by position. getCount follows
 * trainName, so every other list needs at least as many entries. getView reuses or inflates a
 * liveadptor row, then writes the number and name, the names of the from and to stations looked up
 * through StationDatabaseHelper.getStationName, the ETA and ETD, a delay line and a platform line.
 * Any exception while filling, such as a short list or a null entry, is printed and the row is
 * returned as far as it got.
 */
package in.velnodex.pnrstatus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.R;

import java.util.ArrayList;

public class LiveTrainAdapter extends BaseAdapter {
    Context context;
    /**
     * The constructor stores the caller's lists as given, not copies, so the row contents follow
     * whatever those lists hold when getView runs.
     */
    ArrayList<String> etaTimes,etdTimes,delayStatuses,platforms,trainNumbers,fromCodes,toCodes,trainName;



    public  LiveTrainAdapter(Context c,ArrayList<String> trainname,ArrayList<String> trainnumber,ArrayList<String> fromcodes,ArrayList<String> toscodes,
                             ArrayList<String> etas,ArrayList<String> etds,ArrayList<String> delaystatus,ArrayList<String> platformnumber){
        this.context=c;
        this.trainName=trainname;
        this.etaTimes=etas;
        this.etdTimes=etds;
        this.delayStatuses=delaystatus;
        this.platforms=platformnumber;
        this.trainNumbers=trainnumber;
        this.fromCodes=fromcodes;
        this.toCodes=toscodes;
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
        try{
            if(view==null){
                LayoutInflater li=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.liveadptor, null);
                }
                TextView name=(TextView) view.findViewById(R.id.trainname);
                TextView fromcode=(TextView) view.findViewById(R.id.TextView_frm);
                TextView tocode=(TextView) view.findViewById(R.id.TextView_to);
                TextView eta=(TextView) view.findViewById(R.id.TextView_sta);
                TextView etd=(TextView) view.findViewById(R.id.TextView_std);
                TextView delay=(TextView) view.findViewById(R.id.TextView_delay);
                TextView platform=(TextView) view.findViewById(R.id.TextView_platfrm);
                ImageView icon=(ImageView) view.findViewById(R.id.imageView1);
                // Only the number is trimmed; e.g. "12345 " and "Express" give "12345/Express".
                name.setText(trainNumbers.get(i).trim()+"/"+trainName.get(i));
                // Concatenating with "" turns a null lookup result into the text "null" rather
                // than throwing.
                fromcode.setText(""+ StationDatabaseHelper.getStationName(context,fromCodes.get(i).trim()));
                tocode.setText(""+StationDatabaseHelper.getStationName(context,toCodes.get(i).trim()));
                eta.setText("ETA: "+etaTimes.get(i));
                etd.setText("ETD: "+etdTimes.get(i));
                icon.setBackgroundResource(R.drawable.ar);
                String delayStatus=delayStatuses.get(i);
                // "RT" in any case becomes "Right Time"; any other value, e.g. "00:15", is shown
                // raw after "Total Delay: ".
                if(delayStatus.equalsIgnoreCase("RT")){
                    delay.setText("Total Delay: Right Time");
                }
                else{ delay.setText("Total Delay: "+delayStatus);}
                // An empty or "NA" platform, in any case, is shown as a single space, which blanks
                // the text on a recycled row; otherwise e.g. "3" gives "Platform No.: 3".
                if(platforms.get(i).equalsIgnoreCase("")||platforms.get(i).equalsIgnoreCase("NA")){
                    platform.setText(" ");}
                else{platform.setText("Platform No.: "+platforms.get(i));
                }
            }catch(Exception e){e.printStackTrace();}

        return view;
    }
}
