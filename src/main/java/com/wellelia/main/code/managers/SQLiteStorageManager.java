/*
 * Keeps the user's saved analytics items in a single SQLite table through Android's
 * SQLiteOpenHelper. Write methods turn an AnalyticsDetailsResponse into ContentValues keyed by
 * column name, and reads map table rows back into list elements or full detail objects, locating
 * each column by name. Rows are matched by item_id, not by the autoincrementing _id, which only
 * sets the newest-first order of listings. The table is created on the first get*Database call and
 * wiped whenever the schema version rises.
 */
package com.wellelia.main.code.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.objects.AnalyticsDetailsResponse;
import com.wellelia.main.code.objects.AnalyticsListElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SQLiteStorageManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "main_app_storage.db";
    private static final String favorites = "favorites";
    /**
     * Raising this value runs onUpgrade, which drops the table along with every stored favorite.
     */
    private static final int DATABASE_VERSION = 1000;

    public SQLiteStorageManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Needs MainApp.applicationContext to be set before construction.
     */
    public SQLiteStorageManager() {
        super(MainApp.applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file is first created. The columns come from a HashMap, so
     * their order in the table is unspecified; reads look columns up with getColumnIndex, so the
     * order does not matter. Every column except _id is TEXT. If execSQL throws, the error is
     * logged and swallowed, no table exists, and later queries on it will fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Map<String,String> columns = new HashMap<>();
            columns.put("_id", "INTEGER PRIMARY KEY");
            columns.put("item_id", "TEXT");
            columns.put("title", "TEXT");
            columns.put("text", "TEXT");
            columns.put("pair", "TEXT");
            columns.put("typeIndex", "TEXT");
            columns.put("type", "TEXT");
            columns.put("directionIndex", "TEXT");
            columns.put("recommendation", "TEXT");
            columns.put("inPoints", "TEXT");
            columns.put("takeProfit", "TEXT");
            columns.put("stopLoss", "TEXT");
            columns.put("keyLevels", "TEXT");
            columns.put("revPoints", "TEXT");
            columns.put("altRecommendation", "TEXT");
            columns.put("altInPoints", "TEXT");
            columns.put("altTakeProfit", "TEXT");
            columns.put("altStopLoss", "TEXT");
            columns.put("altKeyLevels", "TEXT");
            columns.put("altRevPoints", "TEXT");
            columns.put("lang", "TEXT");
            columns.put("createdAt", "TEXT");
            boolean first = true;
            StringBuilder col = new StringBuilder();
            for (Map.Entry<String, String> entry : columns.entrySet()) {
                if (!first) col.append(", ");
                col.append(entry.getKey()).append(" ").append(entry.getValue());
                first = false;
            }
            db.execSQL("CREATE TABLE "+favorites+"(" + col + ")");
        } catch (Exception exc) {
            FileLogManager.e("SQLite: Unknown creating table error");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Throws away all data instead of migrating it, then recreates the empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+favorites);
        onCreate(db);
    }

    /**
     * Adds a new row without checking for an existing item_id, so repeated calls create
     * duplicates; checkEntryAlreadyExist can be queried first. The row id returned by insert is
     * not read, so true only means that no exception escaped.
     */
    public boolean insertFavorite(AnalyticsDetailsResponse item) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("item_id", item.getId());
            contentValues.put("title", item.getTitle());
            contentValues.put("text", item.getText());
            contentValues.put("pair", item.getPair());
            contentValues.put("typeIndex", item.getTypeIndex());
            contentValues.put("type", item.getType());
            contentValues.put("directionIndex ", item.getDirectionIndex());
            contentValues.put("recommendation", item.getRecommendation());
            contentValues.put("inPoints", item.getInPoints());
            contentValues.put("takeProfit", item.getTakeProfit());
            contentValues.put("stopLoss", item.getStopLoss());
            contentValues.put("keyLevels", item.getKeyLevels());
            contentValues.put("revPoints", item.getRevPoints());
            contentValues.put("altRecommendation", item.getAltRecommendation());
            contentValues.put("altInPoints", item.getAltInPoints());
            contentValues.put("altTakeProfit", item.getAltTakeProfit());
            contentValues.put("altStopLoss", item.getAltStopLoss());
            contentValues.put("altKeyLevels", item.getAltKeyLevels());
            contentValues.put("altRevPoints", item.getAltRevPoints());
            contentValues.put("lang", item.getLang());
            contentValues.put("createdAt", item.getCreatedAt());
            db.insert(favorites, null, contentValues);
            return true;
        } catch (Exception exc) {
            FileLogManager.e("SQLite: Unknown inserting error");
            return false;
        }
    }

    /**
     * Removes every row with this item_id; an unknown id deletes nothing and reports nothing.
     * Database errors are not caught here.
     */
    public void deleteFavorite(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(favorites, "item_id = ? ", new String[] { id });
    }

    /**
     * Rewrites every column of each row that shares the item's id; when no row matches, nothing
     * changes and true is still returned.
     */
    public boolean updateFavorite(AnalyticsDetailsResponse item) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("item_id", item.getId());
            contentValues.put("title", item.getTitle());
            contentValues.put("text", item.getText());
            contentValues.put("pair", item.getPair());
            contentValues.put("typeIndex", item.getTypeIndex());
            contentValues.put("type", item.getType());
            contentValues.put("directionIndex", item.getDirectionIndex());
            contentValues.put("recommendation", item.getRecommendation());
            contentValues.put("inPoints", item.getInPoints());
            contentValues.put("takeProfit", item.getTakeProfit());
            contentValues.put("stopLoss", item.getStopLoss());
            contentValues.put("keyLevels", item.getKeyLevels());
            contentValues.put("revPoints", item.getRevPoints());
            contentValues.put("altRecommendation", item.getAltRecommendation());
            contentValues.put("altInPoints", item.getAltInPoints());
            contentValues.put("altTakeProfit", item.getAltTakeProfit());
            contentValues.put("altStopLoss", item.getAltStopLoss());
            contentValues.put("altKeyLevels", item.getAltKeyLevels());
            contentValues.put("altRevPoints", item.getAltRevPoints());
            contentValues.put("lang", item.getLang());
            contentValues.put("createdAt", item.getCreatedAt());
            db.update(favorites, contentValues, "item_id = ? ", new String[] { item.getId() });
            return true;
        } catch (Exception exc) {
            FileLogManager.e("SQLite: Unknown updating error");
            return false;
        }
    }

    /**
     * Returns summary elements, newest first by _id. Any exception while reading ends the loop
     * silently, so the list may hold only the rows read so far, but it is never null.
     */
    public ArrayList<AnalyticsListElement> getFavorites() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<AnalyticsListElement> array_list = new ArrayList<>();
        // SELECT * reads every column, but only the summary fields and createdAt reach the list
        // element.
        Cursor res =  db.rawQuery("SELECT * FROM "+favorites+" ORDER BY _id DESC", null );
        try {
            if (res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    String createdAt = res.getString(res.getColumnIndex("createdAt"));
                    String formatHead = "";
                    String formatSubHead = "";
                    // createdAt is reformatted only when present, and the literal text "null"
                    // counts as missing; otherwise both display fields stay empty.
                    if (createdAt != null && !createdAt.equals("") && !createdAt.equals("null")) {
                        // The input is parsed as yyyy-MM-dd HH:mm:ss and split into a
                        // day-month-year heading and an hour:minute subheading.
                        formatHead = Helper.formatDate("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", createdAt);
                        formatSubHead = Helper.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", createdAt);
                    }
                    array_list.add(new AnalyticsListElement(
                            res.getString(res.getColumnIndex("item_id")),
                            res.getString(res.getColumnIndex("title")),
                            res.getString(res.getColumnIndex("text")),
                            res.getString(res.getColumnIndex("pair")),
                            res.getString(res.getColumnIndex("typeIndex")),
                            res.getString(res.getColumnIndex("type")),
                            res.getString(res.getColumnIndex("directionIndex")),
                            createdAt, formatHead, formatSubHead, "", ""));
                    res.moveToNext();
                }
            }
        } catch (Exception ignored) {
        } finally {
            res.close();
        }
        return array_list;
    }

    /**
     * Builds the full detail object from the first row of the query; the id is bound as a
     * parameter, and sorting by _id descending makes the newest row win when several share an id.
     */
    public AnalyticsDetailsResponse getFavorite(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery("SELECT * FROM "+favorites+" WHERE item_id = ? ORDER BY _id DESC", new String[] { id } );
        AnalyticsDetailsResponse item;
        try {
            // When no row matches, moveToFirst returns false and the first getString throws, which
            // sends control to the catch.
            res.moveToFirst();
            item = new AnalyticsDetailsResponse(
                    res.getString(res.getColumnIndex("item_id")),
                    res.getString(res.getColumnIndex("title")),
                    res.getString(res.getColumnIndex("text")),
                    res.getString(res.getColumnIndex("pair")),
                    res.getString(res.getColumnIndex("typeIndex")),
                    res.getString(res.getColumnIndex("type")),
                    res.getString(res.getColumnIndex("directionIndex")),
                    res.getString(res.getColumnIndex("recommendation")),
                    res.getString(res.getColumnIndex("inPoints")),
                    res.getString(res.getColumnIndex("takeProfit")),
                    res.getString(res.getColumnIndex("stopLoss")),
                    res.getString(res.getColumnIndex("keyLevels")),
                    res.getString(res.getColumnIndex("revPoints")),
                    res.getString(res.getColumnIndex("altRecommendation")),
                    res.getString(res.getColumnIndex("altInPoints")),
                    res.getString(res.getColumnIndex("altTakeProfit")),
                    res.getString(res.getColumnIndex("altStopLoss")),
                    res.getString(res.getColumnIndex("altKeyLevels")),
                    res.getString(res.getColumnIndex("altRevPoints")),
                    res.getString(res.getColumnIndex("lang")),
                    res.getString(res.getColumnIndex("createdAt")), 0, "", "");
        } catch (Exception ignored) {
            // This fallback object is returned for a missing row or any read error, so the method
            // never returns null.
            item = new AnalyticsDetailsResponse(1);
        }
        if (!res.isClosed()) {
            res.close();
        }
        return item;
    }

    /**
     * COUNT(*) always yields one row, so moveToFirst cannot fail here. Returns true only when
     * exactly one row matches; zero matches give false, and so do two or more.
     */
    public boolean checkEntryAlreadyExist(String id) {
        String count = "SELECT COUNT(*) FROM "+favorites+" WHERE item_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(count, new String[]{id});
        cursor.moveToFirst();
        int counter = cursor.getInt(0);
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return counter == 1;
    }

    /**
     * getReadableDatabase opens the database if it is not already open, so this call may open it
     * only to close it; a later get*Database call opens it again.
     */
    public void closeDb() {
        SQLiteDatabase db =  this.getReadableDatabase();
        if (db != null){
            db.close();
        }
    }

    /**
     * Counts the rows and then closes the helper's database handle; any later call on this helper
     * opens it again.
     */
    public long getFavoritesSize() {
        SQLiteDatabase db =  this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, favorites);
        db.close();
        return count;
    }

}
