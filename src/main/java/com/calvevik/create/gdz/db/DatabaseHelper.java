/*
 * Constructing the helper opens the database. On a first open SQLite calls onCreate, which feeds
 * the asset script to execSQL one statement at a time. Every construction overwrites the static
 * handle that getDb returns, so getDb gives the handle of the most recently built helper.
 */
package com.calvevik.create.gdz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * <code>DatabaseHelper</code> создает базу приложения при первом запуске (схема и данные из
 * assets/gdz.sql) и держит ее открытой для querySet.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "gdz.db";
	private static final int DB_VERSION = 1;
	private static SQLiteDatabase db;
	private final Context context;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		db = getWritableDatabase();
	}

	public static SQLiteDatabase getDb() {
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			InputStream in = context.getAssets().open("gdz.sql");
			// A statement ends at a semicolon followed by optional whitespace and then a newline,
			// so a semicolon in the middle of a line does not split it; pieces that are blank
			// after trimming are skipped.
			Scanner sql = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
			while (sql.hasNext()) {
				String query = sql.next().trim();
				if (query.length() > 0) {
					database.execSQL(query);
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
