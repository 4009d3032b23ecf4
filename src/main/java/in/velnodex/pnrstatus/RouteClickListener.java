/*
 * The train number is read from the label PnrFetchTask fills, stripped of asterisks, and sent to
 * the train search service by TrainIdTask. On success the id, name and number go to PNRShowRoute
 * as t_id, t_name and t_no. Any failure, including a short reply, ends in an empty id and a toast.
 */
package in.velnodex.pnrstatus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Pnrpredictionresult's route button: looks up the train's id (field 33 of the train search
 * record) and opens PNRShowRoute with it.
 */
public class RouteClickListener implements View.OnClickListener {

	private final Pnrpredictionresult activity;

	public RouteClickListener(Pnrpredictionresult activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new TrainIdTask().execute(activity.trainNumberText.getText().toString().replace("*", "").trim());
	}

	class TrainIdTask extends AsyncTask<String, Void, String> {

		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(activity);
			progress.setMessage("Please Wait...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpGet request = new HttpGet("http://erail.in/Data.aspx?Action=TRAINSEARCH&Password=PASSWORD&Data1=" + params[0]);
				String body = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
				// The reply is split on a literal "^". records[1], the second piece, is the
				// train's record, and its 34th "~"-separated field (index 33) is the id.
				String[] records = Pattern.compile("^", Pattern.LITERAL).split(body);
				if (records.length > 1) {
					// A record with fewer than 34 fields throws here, and the catch turns that
					// into the empty result.
					return Pattern.compile("~", Pattern.LITERAL).split(records[1])[33];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String trainId) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			// An empty or blank id shows the busy toast instead of opening the route.
			if (trainId.trim().length() > 0) {
				Intent intent = new Intent(activity, PNRShowRoute.class);
				intent.putExtra("t_name", activity.trainNameText.getText().toString().trim());
				intent.putExtra("t_no", activity.trainNumberText.getText().toString().trim());
				intent.putExtra("t_id", trainId);
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, "Server is Busy Please Try Again Later", Toast.LENGTH_LONG).show();
			}
		}
	}
}
