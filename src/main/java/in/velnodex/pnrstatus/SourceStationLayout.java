/*
 * Every text change reruns showStations, which queries the stations table and replaces both the
 * stations field and the ListView's adapter. That keeps tapped positions aligned with the rows
 * shown. The empty string used at start matches every station.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.adapters.ListTextAdapter;

import java.util.ArrayList;

/**
 * Station picker: typing narrows the stations, and the tapped one returns as "source" in the
 * form "Station Name-CODE".
 */
public class SourceStationLayout extends Activity
{
	EditText searchText;
	ListView stationList;
	ArrayList<String> stations=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sourcestationlayout);
		searchText=(EditText)findViewById(R.id.editTextStation);
		stationList=(ListView)findViewById(R.id.listViewStation);
		showStations("");
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showStations(s.toString().trim());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("source", stations.get(arg2));
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
	}

	void showStations(String text){
		StationDatabaseHelper dbHelper=new StationDatabaseHelper(this);
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		// The typed text is bound as a parameter wrapped in % signs, so "MAS" becomes "%MAS%" and
		// matches any name_with_code containing it, sorted by name. SQLite's LIKE ignores ASCII
		// case, and a % or _ typed by the user acts as a wildcard.
		Cursor c=db.rawQuery("select name_with_code from stations where name_with_code like ? order by name", new String[]{"%"+text+"%"});
		// A new list is made rather than clearing the old one. The click handler reads this field
		// at tap time, so it indexes the same list the current adapter shows.
		stations=new ArrayList<String>();
		while(c.moveToNext()){
			stations.add(c.getString(0));
		}
		c.close();
		db.close();
		stationList.setAdapter(new ListTextAdapter(this, stations));
	}
}
