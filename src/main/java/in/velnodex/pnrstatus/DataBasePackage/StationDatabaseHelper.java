/*
 * Gives read access to a prebuilt station database copied from the app assets. The constructor
 * checks whether Station8.db opens and, if not, copies the asset file into the app's database
 * directory before SQLiteOpenHelper opens it. getStationName builds a helper, which triggers that
 * copy when needed, looks the code up in table sta and falls back to the code itself.
 */
package in.velnodex.pnrstatus.DataBasePackage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import in.velnodex.pnrstatus.c.StreamUtils;

public class StationDatabaseHelper extends SQLiteOpenHelper {
	Context context;
	public StationDatabaseHelper(Context context) {
		super(context, "Station8.db", null, 4);
		this.context=context;
		
		// Runs before any getReadableDatabase call, so the helper opens the copied file instead of
		// creating an empty one.
		if(databaseExists() == false)
			copyDatabaseFromAssets();
	}

	/**
	 * Left empty because the tables come from the asset file; the helper only records version 4 on
	 * it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
	
	/**
	 * Opens and closes its own helper on every call. With several matching rows the loop keeps the
	 * last name; with no row, or a null name, the code comes back unchanged. A null code is bound
	 * as the text "null" and then returned as null.
	 */
	public static String getStationName(Context c,String code)
	{
		String station=null;
		StationDatabaseHelper helper=new StationDatabaseHelper(c);
		SQLiteDatabase sdb=helper.getReadableDatabase();
		String q="select stationName from sta where stationCode=?";
		Cursor cu=sdb.rawQuery(q, new String[] { String.valueOf(code) });
		if(cu.getCount()>0)
		{
			while(cu.moveToNext())
			{
				station=cu.getString(cu.getColumnIndex("stationName"));
			}
			
		}
		cu.close();
		sdb.close();
		helper.close();
		if(station!=null)
			return station;
		else
			return code;
	}
	
	private void copyDatabaseFromAssets() {
        try {
            // The parent directory may not exist on a fresh install, and FileOutputStream can't
            // create it.
            File databaseFolder = context.getDatabasePath("Station8.db").getParentFile();
            if (!databaseFolder.exists()) {
                databaseFolder.mkdirs();
            }

            InputStream mInput = context.getAssets().open("Station8.db");
            byte[] buffer = new byte[8192];
            OutputStream myOutput = new FileOutputStream(context.getDatabasePath("Station8.db"));
            // Streams the asset through the 8192-byte buffer; an IOException here is only printed.
            StreamUtils.copyStream(mInput, myOutput, buffer, buffer.length);
            mInput.close();
            myOutput.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	public boolean databaseExists() {
        SQLiteDatabase checkDb = null;
        try {
            // Opening read-only without localized collators only tests that the file opens as
            // SQLite; the handle is closed at once and the result is just whether opening
            // succeeded.
            checkDb = SQLiteDatabase.openDatabase(context.getDatabasePath("Station8.db").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }
        if (checkDb != null) {
            checkDb.close();
        }
        return checkDb != null ? true : false;
    }

}
