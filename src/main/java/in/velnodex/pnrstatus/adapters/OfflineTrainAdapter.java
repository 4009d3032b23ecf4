/*
 * Lists scheduled trains for one station from five parallel string lists, with the station code
 * fixed at construction. getView inflates a new row on each call and fills the train, from,
 * towards and arrival text. It then picks the departure line by comparing the station's looked-up
 * name with the row's toCodes entry: a match shows "Destination", anything else the scheduled
 * departure. getStationName opens the stations database for every lookup and closes it before
 * returning, so each rendered row costs one query.
 */
package in.velnodex.pnrstatus.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.R;

import java.util.ArrayList;

public class OfflineTrainAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> trainNames,fromNames,toCodes,arrivalTimes,departureTimes;
    /**
     * The same code serves every row and is looked up again on each getView call.
     */
    String stationCode;

    public OfflineTrainAdapter(Context context, ArrayList<String> trainNames, ArrayList<String> fromNames, ArrayList<String> toCodes, ArrayList<String> arrivalTimes, ArrayList<String> departureTimes, String stationCode) {
        this.context = context;
        this.trainNames = trainNames;
        this.fromNames = fromNames;
        this.toCodes = toCodes;
        this.arrivalTimes = arrivalTimes;
        this.departureTimes = departureTimes;
        this.stationCode = stationCode;
    }

    /**
     * The query uses the trimmed code, but a miss returns the argument as passed, untrimmed; when
     * several rows match, the loop keeps overwriting, so the last name read wins.
     */
    public String getStationName(String code) {
        // Looks up the station name for a code; returns the code itself if none is found
        StationDatabaseHelper dt = new StationDatabaseHelper(context);
        SQLiteDatabase sq = dt.getReadableDatabase();
        Cursor curs = sq.rawQuery("select name from stations where code=?", new String[]{code.trim()});
        if (curs.getCount() > 0) {
            while (curs.moveToNext()) {
                code = curs.getString(0);
            }
        }
        // Cursor, database and helper are closed in that order before returning, on both the match
        // and the miss path.
        curs.close();
        sq.close();
        dt.close();
        return code;
    }

    @Override
    public int getCount() {
        return trainNames.size();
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
        try {
            // If inflation fails, the passed view is returned at once and the filling step is
            // skipped.
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.pnr_listviewoffline, null);

        } catch (Exception e) {
            e.printStackTrace();
            return view;
        }
        try {
            TextView trainname = (TextView) view
                    .findViewById(R.id.trainname);
            TextView textView1 = (TextView) view
                    .findViewById(R.id.textView1);
            TextView fromView = (TextView) view
                    .findViewById(R.id.TextView_frm);
            TextView towardsView = (TextView) view
                    .findViewById(R.id.TextView_to);
            TextView arrivalView = (TextView) view
                    .findViewById(R.id.TextView_sta);
            TextView departureView = (TextView) view
                    .findViewById(R.id.TextView_std);

            // Sets train Name And number

            trainname.setText(trainNames.get(i));
                                        // The layout's textView1 is always hidden in this list.
                                        textView1.setVisibility(View.GONE);

            // set From Station
            fromView.setText((fromNames.get(i)));

            // set Towards
            towardsView.setText(toCodes.get(i));

            // set std Sta
            arrivalView.setText("Sch.Arrival : "
                    + arrivalTimes.get(i));

            // Compares a station name with the toCodes entry, ignoring case; e.g. a code resolving
            // to "Central" and a toCodes entry of "CENTRAL" give "Destination".
            if (getStationName(stationCode).equalsIgnoreCase(toCodes.get(i))) {
                departureView.setText("Destination");

            } else {
                departureView.setText("Sch.Departure : "
                        + departureTimes.get(i));

            }
        }
        catch(Exception e){e.printStackTrace();}

        return view;
    }
}
