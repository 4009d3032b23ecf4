/*
 * Each tap calls finish(), which removes the screen and returns to whatever lies beneath it in the
 * back stack.
 */
package in.velnodex.pnrstatus;

import android.view.View;

/**
 * Pnrpredictionresult's close button: leaves the screen.
 */
public class DeleteClickListener implements View.OnClickListener {

	private final Pnrpredictionresult activity;

	public DeleteClickListener(Pnrpredictionresult activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
