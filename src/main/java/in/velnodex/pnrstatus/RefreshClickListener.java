/*
 * Each tap creates a new PnrFetchTask, because an AsyncTask instance can run only once. The task
 * then overwrites the screen's fields and labels.
 */
package in.velnodex.pnrstatus;

import android.view.View;

/**
 * Pnrpredictionresult's refresh button: fetches the PNR again and redraws the screen.
 */
public class RefreshClickListener implements View.OnClickListener {

	private final Pnrpredictionresult activity;

	public RefreshClickListener(Pnrpredictionresult activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new PnrFetchTask(activity).execute();
	}
}
