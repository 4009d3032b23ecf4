/*
 * Lists the travel classes by English name and returns the tapped one to the caller as its name
 * under "source" and its code under "source1". The row position selects the code from a parallel
 * array, so SEAT_AVAILABILITY_train_schedule reads both under request code 201.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class SelectClass extends Activity
{
	public String classNames[] = {"FIRST AC", "SECOND AC", "THIRD AC","3 AC Economy", "AC CHAIR CAR", "FIRST CLASS", "SLEEPER CLASS", "SECOND SEATING"};
	public  String classNamesHindi[]={"प्रथम ऐसी","द्वितीय ऐसी","तृतीय ऐसी","3 ऐसी Economy","कुर्सी यान","प्रथम  श्रेणी ","स्लीपर श्रेणी ","द्वितीय सीटें"};
	/**
	 * Must stay index-aligned with classNames; the order differs from the flag order used in
	 * SEAT_AVAILABILITY_train_schedule.
	 */
	public String classCodes[] = {"1A", "2A", "3A", "3E", "CC", "FC", "SL",  "2S"};
	ListView classList;
	ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_class);
		classList=(ListView)findViewById(R.id.listViewQuota);
		backButton=(ImageView)findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(SelectClass.this,android.R.layout.simple_list_item_1,android.R.id.text1,classNames);
		classList.setAdapter(adapter);
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String source = (String)classList.getItemAtPosition(arg2);
				// The list shows classNames in order, so the row position picks the matching code.
				String source1=classCodes[arg2];
				Intent resultIntent = new Intent();
				resultIntent.putExtra("source", source);
				resultIntent.putExtra("source1", source1);
				// Inside a hosting parent activity the result is set on the parent, because the
				// parent is the one that returns to the caller.
				if(getParent()==null){
					setResult(Activity.RESULT_OK, resultIntent);
				}
				else{
					getParent().setResult(Activity.RESULT_OK, resultIntent);
				}
				finish();	
			}
		});
	}
}
