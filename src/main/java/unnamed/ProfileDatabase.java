/*
 * Manages one SQLite database whose file name is the given name plus a decoded suffix, with one
 * table built in onCreate from a decoded statement. query adds a decoded prefix to the caller's
 * SQL and returns an open cursor, and readFirstString reads one column of the first row through
 * it. insertRow and updateRow write one decoded column into tableName; updateRow picks rows with a
 * decoded where clause bound to whereVal. The schema version is fixed at 1, and onUpgrade runs a
 * single decoded statement.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProfileDatabase extends SQLiteOpenHelper {

    public static final String tableName = StringDecoder.decode("", "");

    public ProfileDatabase(Context context, String dbName) {
        super(context, dbName + StringDecoder.decode("", ""), null, 1);
    }

    public Cursor query(String sql) {
        SQLiteDatabase db = getReadableDatabase();
        // The returned cursor stays open and belongs to the caller, who must close it.
        Cursor cursor = db.rawQuery(StringDecoder.decode("", "") + sql, null);
        return cursor;
    }

    public String readFirstString() {
        Cursor cursor = query(StringDecoder.decode("", ""));
        cursor.moveToFirst();
        String retVal = cursor.getString(
                cursor.getColumnIndex(StringDecoder.decode("", "")));
        // The cursor from query is closed here, after the value has been copied out.
        cursor.close();
        return retVal;
    }

    public boolean insertRow(String val) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(StringDecoder.decode("", ""), val);
        long rowId = db.insert(tableName, null, contentValues);
        // SQLiteDatabase.insert returns -1 when the row could not be written, and that is reported
        // as false; the database is closed on both paths.
        if (rowId == -1L) {
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    public boolean updateRow(String whereVal, String newVal) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(StringDecoder.decode("", ""), newVal);
        int updateCount = db.update(tableName,
                contentValues,
                StringDecoder.decode("", ""),
                new String[]{whereVal});
        // True when at least one row matched the where clause; this method does not close the
        // database.
        return updateCount > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode("", ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(StringDecoder.decode("", ""));
    }
}
