/*
 * Shows the classes the train offers, received as a space-separated "classes" extra, with a
 * message naming the class that was not found. Returns the tapped class code under "classes",
 * which SEAT_AVAILABILITY_train_schedule reads under request code 1001 before launching its query
 * again.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Pattern;

public class SelectClassA_F  extends Activity {

	TextView messageView;
	ListView classList;
	ImageView backButton;
	String[] classes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classes_a_f);
		backButton=(ImageView)findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		String cls=getIntent().getStringExtra("classes").trim();
		Pattern spacePattern=Pattern.compile(" ");
		// Splitting on one space turns "1A 2A SL" into three entries; two spaces in a row would
		// add an empty entry to the list.
		classes=spacePattern.split(cls);
		classList=(ListView)findViewById(R.id.listViewQuota);
		messageView=(TextView)findViewById(R.id.textView1);
		messageView.setTextColor(Color.RED);
		messageView.setText("'"+getIntent().getStringExtra("avilclass")+"' class is not available in this train, please select another class from list");
		// The rows are the raw codes, so classes[arg2] is exactly the tapped text.
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(SelectClassA_F.this,android.R.layout.simple_list_item_1,android.R.id.text1,classes);
		classList.setAdapter(adapter);
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("classes", classes[arg2]);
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
