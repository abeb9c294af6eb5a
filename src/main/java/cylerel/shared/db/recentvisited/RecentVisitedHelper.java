package cylerel.shared.db.recentvisited;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import contract.ConidEx;
import contract.SecType;

import utils.S;

/**
 * The contracts the user visited last (an order ticket opened on them), newest first, in a local
 * database: one row per contract, its time updated on each visit.
 */
public class RecentVisitedHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "recent_visited.db";
    private static final String TABLE = "recent_visited";

    private RecentVisitedHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (conidex TEXT PRIMARY KEY, sec_type TEXT, visited INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the contract, or updates its visit time; a contract without a conid is not kept.
     */
    public static void insertOrUpdateRecentRecordIfAllowed(Context context, ConidEx conidEx, SecType secType) {
        if (context == null || ConidEx.isNull(conidEx)) {
            return;
        }
        try (RecentVisitedHelper helper = new RecentVisitedHelper(context.getApplicationContext())) {
            final ContentValues values = new ContentValues();
            values.put("conidex", conidEx.conIdExchange());
            values.put("sec_type", secType != null ? secType.key() : null);
            values.put("visited", System.currentTimeMillis());
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            S.err("RecentVisitedHelper: can't save " + conidEx, e);
        }
    }
}
