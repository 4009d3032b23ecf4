/*
 * Each start command gets its own StatusTask holding its startId. The task fetches through
 * PNRDetailsActivity.fetchPnr off the main thread. Back on the main thread it turns the text into
 * a notification, updates the history row, and only then calls stopSelf(startId). A null reply or
 * any exception still produces a notification, but with a fixed message and no database write.
 */
package in.velnodex.pnrstatus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

/**
 * Started by MyReceiver when a PNR alarm fires: fetches the status of the "pnr" extra, posts it as
 * a notification, stores the first passenger's current status in the history row, then stops.
 */
public class MyAlarmService extends Service {

	static final String CHANNEL_ID = "pnr_alarm";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// getStringExtra needs a non-null intent. START_NOT_STICKY means the system does not
		// recreate the service after killing it unless new starts are pending.
		new StatusTask(startId).execute(intent.getStringExtra("pnr"));
		return START_NOT_STICKY;
	}

	class StatusTask extends AsyncTask<String, Void, String> {

		int startId;
		String pnr, firstStatus;

		StatusTask(int startId) {
			this.startId = startId;
		}

		@Override
		protected String doInBackground(String... params) {
			pnr = params[0];
			try {
				JSONObject root = PNRDetailsActivity.fetchPnr(pnr);
				if (root == null) {
					return "PNR status is not available";
				}
				JSONArray passengers = root.getJSONArray("passengers");
				StringBuilder text = new StringBuilder(root.getString("train_name"));
				for (int i = 0; i < passengers.length(); i++) {
					JSONObject passenger = passengers.getJSONObject(i);
					// With passengers whose sr values are 1 and 2, the text reads "<train name>:
					// P1 <status>, P2 <status>". The index i picks the ": " or ", " separator.
					text.append(i == 0 ? ": " : ", ").append("P").append(passenger.getString("sr")).append(" ").append(passenger.getString("current_status"));
					if (i == 0) {
						// Only the first passenger's status is kept, the same value
						// PNRDetailsActivity and PnrFetchTask store. It stays null when the array
						// is empty, and that skips the update.
						firstStatus = passenger.getString("current_status");
					}
				}
				return text.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return "PNR status could not be checked";
			}
		}

		@Override
		protected void onPostExecute(String status) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "PNR alarm", NotificationManager.IMPORTANCE_DEFAULT));
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(MyAlarmService.this, CHANNEL_ID)
					.setSmallIcon(R.drawable.pnr1)
					.setContentTitle("PNR " + pnr)
					.setContentText(status)
					.setAutoCancel(true);
			// The notification id comes from the PNR's hash, so a later alarm for the same PNR
			// replaces its earlier notification instead of adding another.
			manager.notify(pnr.hashCode(), builder.build());

			if (firstStatus != null) {
				ContentValues values = new ContentValues();
				values.put("status", firstStatus);
				StationDatabaseHelper helper = new StationDatabaseHelper(MyAlarmService.this);
				SQLiteDatabase db = helper.getWritableDatabase();
				// This is an update only, with no insert, so a PNR that has no history row gets
				// none here.
				db.update("pnrtable", values, "pnr_number=?", new String[] { pnr });
				db.close();
				helper.close();
			}
			// stopSelf(startId) stops the service only when no newer start has arrived, so
			// overlapping alarms for different PNRs do not cut each other short.
			stopSelf(startId);
		}
	}
}
