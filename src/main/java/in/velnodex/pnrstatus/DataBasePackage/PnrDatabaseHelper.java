/*
 * Opens the app's version-1 database pnrdatabase.db and, on first creation, builds pnrtable with
 * one row per PNR number holding train and journey text columns.
 */
package in.velnodex.pnrstatus.DataBasePackage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PnrDatabaseHelper extends SQLiteOpenHelper {

	public PnrDatabaseHelper(Context context) {
		super(context, "pnrdatabase.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// pnr_number is the integer primary key, so inserting a PNR that is already stored
		// conflicts.
		db.execSQL("create table pnrtable "
				+ "(pnr_number integer primary key,"
				+ "train_no text,train_name text,doj text,src text,dest text,classs text)");
	}

	/**
	 * Empty: the version is still 1, so no upgrade step exists and the schema stays as onCreate
	 * built it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
