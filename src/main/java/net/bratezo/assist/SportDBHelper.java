/*
 * Keeps run records in one SQLite table whose columns match SportBean's fields. The helper creates
 * the table on first open, and updateOneSport maps a bean onto those columns and upserts it.
 */
package net.bratezo.assist;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.bratezo.bean.SportBean;

/**
 * The run records, one row per record keyed by rid.
 */
public class SportDBHelper extends SQLiteOpenHelper {
    public static final String TABLE = "sport";

    public SportDBHelper(Context context) {
        // Version 1; the database file is created on the first call to getWritableDatabase.
        super(context, "bratezo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so changing this text does not
        // alter a table that is already installed.
        db.execSQL("CREATE TABLE " + TABLE + " (rid TEXT PRIMARY KEY, addtime INTEGER, generateTime INTEGER,"
                + " howToMove INTEGER, distance REAL, secondPerKm INTEGER, duration INTEGER,"
                + " clientBinaryFilePath TEXT, clientImagePaths TEXT, clientImagePathsSmall TEXT,"
                + " serverImagePaths TEXT, serverImagePathsSmall TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Writes the record back, inserting it when it is not stored yet. */
    public void updateOneSport(SportBean sport) {
        ContentValues values = new ContentValues();
        values.put("rid", sport.getRid());
        values.put("addtime", sport.getAddtime());
        values.put("generateTime", sport.getGenerateTime());
        values.put("howToMove", sport.getHowToMove());
        values.put("distance", sport.getDistance());
        values.put("secondPerKm", sport.getSecondPerKm());
        values.put("duration", sport.getDuration());
        values.put("clientBinaryFilePath", sport.getClientBinaryFilePath());
        values.put("clientImagePaths", sport.getClientImagePaths());
        values.put("clientImagePathsSmall", sport.getClientImagePathsSmall());
        values.put("serverImagePaths", sport.getServerImagePaths());
        values.put("serverImagePathsSmall", sport.getServerImagePathsSmall());
        // When the rid is already stored, REPLACE deletes that row and inserts this one, so every
        // column takes the bean's value, nulls included.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
