package in.velnodex.pnrstatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import in.velnodex.pnrstatus.adapters.ArrayTextAdapter;

/**
 * List of booking quotas. It returns the tapped label as "source" and its code as "source1".
 */
public class SelectQuota extends Activity
{
	public String quotaNames[] = {"GENERAL QUOTA", "TATKAL", "PREMIUM TATKAL", "LADIES QUOTA", "SENIOR CITIZEN"};
	/**
	 * Parallel to quotaNames: the tapped position indexes this array.
	 */
	public String quotaCodes[] = {"GN", "TQ", "PT", "LD", "SS"};
	ListView quotaList;
	ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_class);
		quotaList=(ListView)findViewById(R.id.listViewQuota);
		backButton=(ImageView)findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		quotaList.setAdapter(new ArrayTextAdapter(SelectQuota.this, quotaNames));
		quotaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("source", quotaNames[arg2]);
				resultIntent.putExtra("source1", quotaCodes[arg2]);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
	}
}
