/*
 * Reads the two station lists from the launching intent, joins them position by position into
 * numbered strings, and gives them to a stock one-line ArrayAdapter. Nothing is fetched here, so
 * the screen shows only what its extras carry.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the stations of train TNO in route order, from the parallel "stncode" and "stnname"
 * lists that SpotTrain's schedule fetch hands over.
 */
public class Tracknewspotmntes extends Activity {

	TextView trainView;
	ListView stationListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tracknewspotmntes);

		trainView = (TextView) findViewById(R.id.trainno);
		stationListView = (ListView) findViewById(R.id.stationlist);

		// The casts are unchecked, so both extras must be ArrayList instances, and names needs at
		// least as many entries as codes because the loop runs over codes.
		ArrayList<String> codes = (ArrayList<String>) getIntent().getSerializableExtra("stncode");
		ArrayList<String> names = (ArrayList<String>) getIntent().getSerializableExtra("stnname");
		trainView.setText("Train No: " + getIntent().getStringExtra("TNO"));

		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < codes.size(); i++) {
			// Position i is shown as i+1, so the entry at index 0 reads "1. " followed by its
			// name, " - " and its code.
			rows.add((i + 1) + ". " + names.get(i) + " - " + codes.get(i));
		}
		stationListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
