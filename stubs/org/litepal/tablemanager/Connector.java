// Replacement of LitePal's Connector: opens the object store's SQLite database.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

public class Connector {

	private static SQLiteDatabase db;
	private static Context dbContext;

	public static synchronized SQLiteDatabase getWritableDatabase() {
		Context context = LitePalApplication.getContext();
		if (db == null || !db.isOpen() || dbContext != context) {
			// Fixed name here; LitePal takes it from litepal.xml.
			db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
			dbContext = context;
		}
		return db;
	}
}
