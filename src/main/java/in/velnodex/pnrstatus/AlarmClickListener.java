/*
 * Each tap starts SetAlarm with the activity's pnr field as read at tap time, so the alarm follows
 * whichever PNR the screen holds when the button is pressed.
 */
package in.velnodex.pnrstatus;

import android.content.Intent;
import android.view.View;

/**
 * Pnrpredictionresult's alarm button: opens SetAlarm for the screen's PNR.
 */
public class AlarmClickListener implements View.OnClickListener {

	private final Pnrpredictionresult activity;

	public AlarmClickListener(Pnrpredictionresult activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SetAlarm.class);
		intent.putExtra("pnr", activity.pnr);
		activity.startActivity(intent);
	}
}
