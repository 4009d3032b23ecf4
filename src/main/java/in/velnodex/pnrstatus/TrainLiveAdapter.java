/*
 * Adapts a list of PnrDetails into rows of a live running-status list. Each row shows a start
 * date, the current station (name looked up through StationDatabaseHelper plus its code), a
 * last-update time, and a running state with a matching image. The state is chosen from the
 * cancelled and confirmed flags. A recycled convertView is refilled instead of inflating a new
 * row.
 */
package in.velnodex.pnrstatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

import java.util.ArrayList;

public class TrainLiveAdapter extends BaseAdapter
{

	Context context;
	
	String trainNumber;
	ArrayList<PnrDetails> statuses;

	public TrainLiveAdapter(Context context, ArrayList<PnrDetails> statuses,String trainNumber)
	{
		this.context = context;
		this.trainNumber = trainNumber;
		this.statuses=statuses;
		}

	@Override
	public int getCount()
	{
		return statuses.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		try
		{
			// A new row is inflated only when the list has no recycled view to hand back; a
			// recycled row gets all its texts set again below.
			if (convertView == null)
				rowView = ((LayoutInflater) context.getSystemService(
				        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.train_live_ntes_adp, null);
			LinearLayout heading = (LinearLayout) rowView.findViewById(R.id.heading);
			TextView tv_st_dt = (TextView) rowView.findViewById(R.id.tv_start_date);
			TextView tv_curn_stnj= (TextView) rowView.findViewById(R.id.Tv_curn_stn);
			TextView tv_up_date= (TextView) rowView.findViewById(R.id.Tv_last_update);
			TextView tv_is_running= (TextView) rowView.findViewById(R.id.Tv_is_runnig);
			TextView the_map= (TextView) rowView.findViewById(R.id.onlinemap);
			TextView the_cancele_msg= (TextView) rowView.findViewById(R.id.cancelmsg);
			ImageView  im=(ImageView) rowView.findViewById(R.id.btmimage);
			// The cancel message is hidden on every bind, so a recycled row never shows it.
			the_cancele_msg.setVisibility(View.GONE);
			
			PnrDetails data = statuses.get(position);
			tv_st_dt.setText("Train Start Date : " + data.pnrNumber);
			tv_curn_stnj.setText("Current Station : " + StationDatabaseHelper.getStationName(context,data.trainNumber) + " - "+data.trainNumber);
			tv_up_date.setText("Last Updated : " + data.boardingPoint);
			// Neither flag set means not started, confirmed wins whatever cancelled holds, and
			// only cancelled alone reaches the delay branch, where passengerCount is read as
			// minutes of delay.
			if (!data.cancelled && !data.confirmed)
			{
				tv_is_running.setText("Train is not Started from Source");
				im.setBackgroundResource(R.drawable.as1);

			}
			else if ( data.confirmed)
			{
				tv_is_running.setText("Train Reached destination");
				im.setBackgroundResource(R.drawable.as3);
			}
			else
			{
				im.setBackgroundResource(R.drawable.as2);
				// Example: 135 gives 2 h 15 min; exactly 60 is not above 60 and shows "60 Min
				// Delay".
				if (data.passengerCount>60)
				{
					int hours=data.passengerCount/60;
					int mintute=data.passengerCount%60;
					System.out.printf("%d:%02d", hours, mintute);
					tv_is_running.setText("Total Delay :  " + String.valueOf(hours)+" h "+String.valueOf(mintute)+" min");
				}
				else
				{
				tv_is_running.setText("Train is Running : " + data.passengerCount + " Min Delay");
				}
			}
			rowView.setTag(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rowView;
	}
}
