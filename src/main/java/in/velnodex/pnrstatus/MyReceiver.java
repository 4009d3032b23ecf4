/*
 * Forwards a received broadcast's "pnr" extra to MyAlarmService by starting that service with a
 * new intent carrying the same value.
 */
package in.velnodex.pnrstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String pnr= intent.getStringExtra("pnr");
		 Intent i=new Intent(context, MyAlarmService.class);
		 i.putExtra("pnr", pnr);
		 context.startService(i); 
		
	}
}
