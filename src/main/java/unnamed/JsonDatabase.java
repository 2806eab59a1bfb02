/*
 * Stores one JSON string in a single-table SQLite database so that a later fetch can be compared
 * with it. Callers test getCount and read row 1 through getRow. insertJson always adds a row, so
 * replacing the text takes deleteAll followed by insertJson. The helper opens the database lazily
 * on each call.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the last remote content JSON, so a changed JSON can be detected and the cached
 * downloads dropped. The table holds one row: id 1, column jsonData.
 */
public class JsonDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "live_json.db";
    public static final String TABLE_NAME = "live_json";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_JSON = "jsonData";

    public JsonDatabase(Context context) {
        // Schema version 1; raising it runs onUpgrade, which drops the stored JSON and recreates
        // the table empty.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No AUTOINCREMENT: after deleteAll the next row gets id 1 again.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_JSON + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public int getCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        try {
            // COUNT(*) always yields one row; the 0 fallback only covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void insertJson(String json) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_JSON, json);
        // Each call adds a row with the next id, so if a row is already present the new one is not
        // id 1.
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * The caller owns the returned cursor and must close it; an id with no row gives an empty
     * cursor.
     */
    public Cursor getRow(int id) {
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
