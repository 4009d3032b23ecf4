/*
 * The picked hour and minute are set on today's calendar, moved a day ahead if not in the future,
 * and passed to AlarmManager. The result is a one-shot RTC_WAKEUP alarm whose PendingIntent
 * broadcasts to MyReceiver. The screen then shows the chosen time in a toast and closes.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lets the user pick a time for a status check of the PNR in the "pnr" extra. At that time the
 * alarm broadcasts to MyReceiver with the same extra; a time already past today means tomorrow.
 */
public class SetAlarm extends Activity {

	String pnr;
	TimePicker timePicker;
	Button setButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setalarm);

		pnr = getIntent().getStringExtra("pnr");
		((TextView) findViewById(R.id.textView_pnr)).setText("Check the status of PNR " + pnr + " at:");
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		setButton = (Button) findViewById(R.id.btn_set_alarm);
		setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				// Seconds and milliseconds are zeroed so the alarm aims at the start of the picked
				// minute.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// At 18:30, picking 08:00 gives a time already past, so it moves to 08:00
				// tomorrow. Picking the current minute also counts as past.
				if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}

				Intent intent = new Intent(SetAlarm.this, MyReceiver.class);
				intent.putExtra("pnr", pnr);
				// One alarm per PNR: setting it again replaces the earlier time.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(SetAlarm.this, pnr.hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				// RTC_WAKEUP wakes the device at wall-clock time, and the system may deliver the
				// alarm somewhat late. set fires once, so each check needs a new alarm.
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

				Toast.makeText(SetAlarm.this, "Alarm set for " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(calendar.getTime()), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
