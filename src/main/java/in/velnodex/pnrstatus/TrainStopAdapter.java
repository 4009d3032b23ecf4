/*
 * Renders each StationStop of a route as a list row: station name with platform, scheduled and
 * actual or estimated times, delay, distance and a status badge. Two optional lists, stopCodes and
 * platforms, are read at the same position as stops and can add a second platform number. The
 * first position has no arrival and the last no departure. Steps run in a fixed order: the halts
 * checks near the end overwrite times, delay and badge already set by the departed branch.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TrainStopAdapter extends BaseAdapter
{

	private Activity activity;
	ArrayList<StationStop> stops;
	/**
	 * Replaced by the constructor; when stopCodes is empty, platforms is never read, and when it
	 * is not, both lists must cover every position of stops.
	 */
	ArrayList<String> stopCodes=new ArrayList<String>();
	ArrayList<String> platforms=new ArrayList<String>();
	/**
	 * Each adapter keeps the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;

	public TrainStopAdapter(Activity activity, ArrayList<StationStop> stops,ArrayList<String> stopCodes,ArrayList<String> platforms)
	{
		this.activity = activity;
		this.stops=stops;
		this.stopCodes=stopCodes;
		this.platforms=platforms;
		// The inflater is fetched once here and reused for every new row.
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return stops.size();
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
			if (convertView == null)
				rowView = inflater.inflate(R.layout.trackadp, null);
			LinearLayout statuslayout = (LinearLayout) rowView.findViewById(R.id.statuslayout);
			LinearLayout heading = (LinearLayout) rowView.findViewById(R.id.heading);
			TextView  tv_sname = (TextView) rowView.findViewById(R.id.sname);
			TextView tv_atime = (TextView) rowView.findViewById(R.id.atime);
			TextView tv_dtime = (TextView) rowView.findViewById(R.id.dtime);
			TextView tv_aetime = (TextView) rowView.findViewById(R.id.eat);
			TextView tv_dptime = (TextView) rowView.findViewById(R.id.edp);
			TextView tv_depdelay=(TextView) rowView.findViewById(R.id.TextView_depdelay);
			TextView tv_datecurnt = (TextView) rowView.findViewById(R.id.datecurnt);
			TextView tv_status = (TextView) rowView.findViewById(R.id.TextView_satus_track);
			
			TextView tv_distance=(TextView) rowView.findViewById(R.id.distance);
			LinearLayout linearLayout_trainadplayout=(LinearLayout)rowView.findViewById(R.id.trainadplayout);
			

			StationStop data = stops.get(position);
			
			
			String platform=data.platform;
			// A stop platform of "0" and a platforms entry of "null" both mean no platform.
			// Example: stop platform "2" with entry "3" gives "(Plt. No.2,3)", while a matching
			// entry gives "(Plt. No.2)".
			if(stopCodes.size()!=0)
			{
				// The platforms entry is used only when the code at this position matches the
				// stop's code; otherwise only the stop's own platform can appear.
				if(stopCodes.get(position).equalsIgnoreCase(data.stationCode))
				{
					if(platform.equalsIgnoreCase("0"))
					{
						if(platforms.get(position).equalsIgnoreCase("null"))
						tv_sname.setText(data.stationName+"-"+data.stationCode);
						else
						{
							tv_sname.setText(data.stationName+"-"+data.stationCode+"(Plt. No."+platforms.get(position)+")");
						}	
					}
					else
					{
						if(platforms.get(position).equalsIgnoreCase("null"))
						{
							tv_sname.setText(data.stationName+"-"+data.stationCode+"(Plt. No."+data.platform+")");
							
						}
						else if(platforms.get(position).equalsIgnoreCase(data.platform))
						{	tv_sname.setText(data.stationName+"-"+data.stationCode+"(Plt. No."+data.platform+")");
							
						}
						else
						{	tv_sname.setText(data.stationName+"-"+data.stationCode+"(Plt. No."+data.platform+","+platforms.get(position)+")");
							
						}
					}
					
				}
				else
				{
					if(!platform.equalsIgnoreCase("0"))
					{
						tv_sname.setText(data.stationName+"-"+data.stationCode+"(Plt. No."+data.platform+")");
						
					}
					else
					{
						tv_sname.setText(data.stationName+"-"+data.stationCode);
					}
				}
			}
			else
			{
				if(platform.equalsIgnoreCase("0"))
				{
				tv_sname.setText(data.stationName+"-"+data.stationCode);
				
				}
				else
				{
					tv_sname.setText(data.stationName+"-"+data.stationCode+"(Plt. No."+data.platform+")");
				}
			}
			
			// The origin has no scheduled arrival and the terminus no scheduled departure, so both
			// show a dash.
			if(position==0)
			{
				tv_atime.setText("Sch.ARR: -         ");
			}
			else
			{
				tv_atime.setText("Sch.ARR: "+data.scheduledArrival);
			}
			if(position==stops.size()-1)
			{
				tv_dtime.setText("Sch.DEP: -         ");
			}
			else
			{
				tv_dtime.setText("Sch.DEP: "+data.scheduledDeparture);
			}
			// Delays under an hour stay in minutes; 60 or more is split, e.g. 75 gives "1 h 15
			// min" and 60 gives "1 h 0 min".
			if(data.delay<60)
			{
				tv_depdelay.setText("Total Delay: " + data.delay + " Minutes");
			}
			else
			{
				int hours=data.delay/60;
				int mintute=data.delay%60;
				System.out.printf("%d:%02d", hours, mintute);
				tv_depdelay.setText("Total Delay: " + String.valueOf(hours)+" h "+String.valueOf(mintute)+" min");
			}
			tv_datecurnt.setText(data.currentDate);
			
			// Only the string "0" means no distance; any other value is shown as kilometres.
			if(data.distance.equalsIgnoreCase("0"))
			{
				tv_distance.setText("Distance: - ");
			}
			else
			{
				tv_distance.setText("Distance: " +data.distance+" KM");
			}			
			// Positive delay is shown in red; zero or negative delay is shown in grey.
			if(data.delay>0)
			{
				tv_depdelay.setTextColor(Color.rgb(176, 0, 0));
			}
			else
			{
				tv_depdelay.setTextColor(Color.GRAY);
			}
			// A departed stop gets actual times, a grey row and a visible "Departed" badge.
			// Otherwise it gets ETA/ETD, a hidden badge and a white row. Both cases set the
			// background and badge, so a recycled row keeps nothing from its last use.
			if (data.departed )
			{
				statuslayout.setVisibility(View.VISIBLE);				
				tv_status.setText("Departed");
				tv_status.setTextColor(Color.parseColor("#000000"));
				statuslayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				if(position==0)
				{
					tv_aetime.setText("Act.ARR:-          ");
				}
				else
				{
					tv_aetime.setText("Act.ARR: " +data.arrivalTime);
				}
				
				if(position==stops.size()-1)
				{
					tv_dptime.setText("Act.DEP: -          ");
				}
				else
				{
					tv_dptime.setText("Act.DEP: " + data.departureTime);
				}				
				rowView.setBackgroundColor(Color.rgb(230, 230, 230));
				
			}
			else if(!data.departed)
			{
				
				statuslayout.setVisibility(View.INVISIBLE);
				
				if(position==0)
				{
					tv_aetime.setText("ETA: -    ");
				}
				else
				{
					tv_aetime.setText("ETA: " +data.arrivalTime);
				}
				
				if(position==stops.size()-1)
				{
					tv_dptime.setText("ETD: -    ");
				}
				else
				{
					tv_dptime.setText("ETD: " + data.departureTime);
				}
				
				tv_status.setText("");				
				rowView.setBackgroundColor(Color.WHITE);
			}
			
			// A halting stop is then sorted into diverted, running or cancelled. A stop that does
			// not halt only gets a badge and keeps its times.
			if(data.halts)
			{
					// Diverted blanks the actual or estimated times and the delay, and writes both
					// scheduled times even at the first or last position.
					if(data.diverted)
					{
						statuslayout.setVisibility(View.VISIBLE);
						tv_status.setText("Diverted");								
						tv_status.setTextColor(Color.parseColor("#ffffff"));
						statuslayout.setBackgroundColor(Color.parseColor("#A23D24"));
						
						if(data.departed)
						{
							tv_aetime.setText("Act.ARR:-          ");				
							tv_dptime.setText("Act.DEP: -          ");
						}
						else
						{
							tv_aetime.setText("ETA: -    ");				
							tv_dptime.setText("ETD: -    ");								
						}
						tv_depdelay.setText("Total Delay: - ");
						
						tv_atime.setText("Sch.ARR: "+data.scheduledArrival);
						tv_dtime.setText("Sch.DEP: " + data.scheduledDeparture);
					}
					else if(data.running || data.running)
					{
						// running stop: nothing more to mark
					}	
					else
					{
						statuslayout.setVisibility(View.VISIBLE);
						tv_status.setText("Cancelled");
						tv_status.setTextColor(Color.parseColor("#ffffff"));
						statuslayout.setBackgroundColor(Color.parseColor("#A23D24"));
						
						if(data.departed)
						{
							tv_aetime.setText("Act.ARR:-          ");				
							tv_dptime.setText("Act.DEP: -          ");
						}
						else
						{
							tv_aetime.setText("ETA: -    ");				
							tv_dptime.setText("ETD: -    ");								
						}
						tv_depdelay.setText("Total Delay: - ");
						tv_depdelay.setText("Total Delay: - ");
						// Unlike the diverted case, a cancelled stop keeps the dash for origin
						// arrival and terminus departure.
						if(position==0)
						{
							tv_atime.setText("Sch.ARR: -         ");
						}
						else
						{
							tv_atime.setText("Sch.ARR: "+data.scheduledArrival);
						}
						if(position==stops.size()-1)
						{
							tv_dtime.setText("Sch.DEP: -         ");
						}
						else
						{
							tv_dtime.setText("Sch.DEP: " + data.scheduledDeparture);
						}
					}
			}
			else
			{
				// The times and delay set above stay visible next to this badge.
				statuslayout.setVisibility(View.VISIBLE);
				tv_status.setText("Does Not Stop");
				tv_status.setTextColor(Color.parseColor("#ffffff"));
				statuslayout.setBackgroundColor(Color.parseColor("#A23D24"));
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
