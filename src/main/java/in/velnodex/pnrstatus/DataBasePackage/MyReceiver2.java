/*
 * On each broadcast it receives, it waits 20 seconds and then sets the shared AppState.adState
 * flag to "ON".
 */
package in.velnodex.pnrstatus.DataBasePackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import in.velnodex.pnrstatus.AppState;

public class MyReceiver2 extends BroadcastReceiver {

	private static int delayMillis = 1000 * 20;
	Context ctx;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.ctx = context;
		// Handler() binds to the looper of the thread running onReceive, so the Runnable later
		// runs there; 1000 * 20 gives a delay of 20000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AppState.adState = "ON";
			}
		}, delayMillis);
	}

}
