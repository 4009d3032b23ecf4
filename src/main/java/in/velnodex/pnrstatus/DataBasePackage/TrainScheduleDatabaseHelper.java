/*
 * Provides the prebuilt TrainSchedule.db database, copied from the app assets when it doesn't open
 * yet. The constructor checks with databaseExists and calls copyDatabaseFromAssets before any
 * open, so SQLiteOpenHelper then works on the copied file.
 */
package in.velnodex.pnrstatus.DataBasePackage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import in.velnodex.pnrstatus.c.StreamUtils;

public class TrainScheduleDatabaseHelper extends SQLiteOpenHelper {
	Context context;

	public TrainScheduleDatabaseHelper(Context context) {
		super(context, "TrainSchedule.db", null, 4);
		this.context = context;
		// Must run before the helper opens the file, or SQLiteOpenHelper would create an empty
		// database at that path.
		if (databaseExists() == false)
			copyDatabaseFromAssets();
	}

	/**
	 * Empty: the schema and rows come from the asset, and version 4 is only recorded on open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void copyDatabaseFromAssets() {
		try {
			// Creates the databases directory first, since FileOutputStream fails when the parent
			// is missing.
			File databaseFolder = context.getDatabasePath("TrainSchedule.db").getParentFile();
			if (!databaseFolder.exists()) {
				databaseFolder.mkdirs();
			}

			InputStream mInput = context.getAssets().open("TrainSchedule.db");
			byte[] buffer = new byte[8192];
			OutputStream myOutput = new FileOutputStream(context.getDatabasePath("TrainSchedule.db"));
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
			// A SQLiteException means the file is absent or can't be opened; checkDb then stays
			// null and false is returned.
			checkDb = SQLiteDatabase.openDatabase(context.getDatabasePath("TrainSchedule.db").getPath(), null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}
		if (checkDb != null) {
			checkDb.close();
		}
		return checkDb != null ? true : false;
	}
}
