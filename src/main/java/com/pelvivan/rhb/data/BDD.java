/*
 * Stores game scores and promotional entries in a local SQLite database. Scores are saved with a
 * type label and read back per type, as a top-ten list or as a best-score check. addAds inserts or
 * refreshes promotion rows. getADS picks, among enabled and unclicked rows whose package text is
 * absent from the installed-package list, the one shown least recently, and marks the other rows
 * as clicked. The caller reads that cursor, closes it, then calls updateTime. Every method opens
 * and closes its own database handle.
 */
package com.pelvivan.rhb.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Gestionnaire de la base de données (scores et annonces)
 */
public class BDD extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade, which drops and recreates both tables, so
     * all stored scores and promotions are lost.
     */
    private static final int VERSION = 1;
    private static final String TABLE_SCORE = "table_score";
    private static final String TABLE_ADS = "table_ads";
    private static final String CREATE_BDD = "CREATE TABLE " + TABLE_SCORE + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, score INTEGER , date LONG , type TEXT );";
    /**
     * Promotion rows keyed by their text id; click and adenabled hold 0 or 1, and lastuse holds
     * the last display time in milliseconds.
     */
    private static final String CREATE_BDD_ADS = "CREATE TABLE " + TABLE_ADS + " (id TEXT PRIMARY KEY, package TEXT, action TEXT, click INTEGER, image TEXT, lastuse DOUBLE, adenabled INTEGER );";

    private static final String COL_SCORE = "score";
    public static final String COL_DATE = "date";
    public static final String COL_TYPE = "type";

    private static final String ADS_ID = "id";
    private static final String ADS_PACKAGE = "package";
    private static final String ADS_ACTION = "action";
    private static final String ADS_CLICK = "click";
    private static final String ADS_IMAGE = "image";
    private static final String ADS_LASTUSE = "lastuse";
    private static final String ADS_ENABLE = "adenabled";

    public static final String COL_IDS = "id";
    /**
     * Column positions in the cursor returned by getAllActiveADS; they must stay in the same order
     * as that query's projection.
     */
    public static final int COL_ID = 0;
    public static final int COL_PACKAGE = 1;
    public static final int COL_ACTION = 2;
    public static final int COL_CLICK = 3;
    public static final int COL_IMAGE = 4;
    public static final int COL_LASTUSE = 5;
    public static final int COL_ENABLE = 6;
    private String installPackage;

    public BDD(Context context) {
        super(context, "RHB_base", null, VERSION);
        installPackage = context.getPackageManager().getInstalledPackages(0).toString();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_BDD);
        sqLiteDatabase.execSQL(CREATE_BDD_ADS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE " + TABLE_ADS + ";");
        sqLiteDatabase.execSQL("DROP TABLE " + TABLE_SCORE + ";");
        onCreate(sqLiteDatabase);
    }

    /**
     * Type is matched with LIKE, so the match ignores ASCII case and any % or _ in it acts as a
     * wildcard.
     */
    public ArrayList<Score> getTop10(String type) {
        SQLiteDatabase bdd = this.getReadableDatabase();
        ArrayList<Score> list = new ArrayList<Score>();
        try {
            String where = COL_TYPE + " LIKE ?";
            Cursor c = bdd.query(TABLE_SCORE, new String[]{COL_SCORE, COL_TYPE}, where, new String[]{String.valueOf(type)}, null, null, COL_SCORE + " DESC");
            // The cursor starts before the first row, so each pass moves and then reads; e.g. 3
            // rows give 3 scores and 15 rows stop at 10.
            if (c.getCount() > 0) {
                do {
                    c.moveToNext();
                    // Only score and type are selected, so each returned Score carries the current
                    // time rather than the stored date.
                    list.add(new Score(c.getInt(0), c.getString(1)));
                } while (!c.isLast() && list.size() < 10);
            }
            c.close();
        } finally {
            bdd.close();
        }

        return list;
    }

    public void saveScore(Score s) {
        SQLiteDatabase bdd = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COL_SCORE, s.getScore());
            values.put(COL_TYPE, s.getType());
            values.put(COL_DATE, s.getTime());
            bdd.insert(TABLE_SCORE, null, values);
        } finally {
            bdd.close();
        }
    }

    /**
     * True when no stored score of that type is strictly greater, so a tie or an empty table
     * counts as a best score.
     */
    public boolean isBestScore(int score, String type) {
        SQLiteDatabase bdd = this.getReadableDatabase();
        String where = COL_TYPE + " LIKE ? AND " + COL_SCORE + " > " + score;
        Cursor c = bdd.query(TABLE_SCORE, new String[]{"id"}, where, new String[]{String.valueOf(type)}, null, null, null);
        try {
            return c.getCount() <= 0;
        } finally {
            c.close();
            bdd.close();
        }
    }

    public boolean isInBDD(String id) {
        boolean ret = false;
        SQLiteDatabase bdd = this.getWritableDatabase();

        try {
            Cursor c = bdd.query(TABLE_ADS, new String[]{ADS_ID}, null, null, null, null, null);
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                if (c.getString(0).compareTo(id) == 0) {
                    ret = true;
                    break;
                }
                c.moveToNext();
            }
            c.close();
        } finally {
            bdd.close();
        }
        return ret;
    }

    /**
     * A new id is inserted as not clicked, with the current time as last use; an existing id only
     * gets its image and enabled flag replaced, keeping its click flag, last use, action and
     * package.
     */
    public void addAds(String id, String action, String image, String mPackage, int enable) {
        ContentValues values = new ContentValues();
        if (!isInBDD(id)) {
            SQLiteDatabase bdd = this.getWritableDatabase();
            values.put(ADS_ID, id);
            values.put(ADS_ACTION, action);
            values.put(ADS_PACKAGE, mPackage);
            values.put(ADS_CLICK, false);
            values.put(ADS_IMAGE, image);
            values.put(ADS_LASTUSE, System.currentTimeMillis());
            values.put(ADS_ENABLE, enable);
            bdd.insert(TABLE_ADS, null, values);
            bdd.close();
        } else {
            SQLiteDatabase bdd = this.getWritableDatabase();
            values.put(ADS_IMAGE, image);
            values.put(ADS_ENABLE, enable);
            bdd.update(TABLE_ADS, values, ADS_ID + " LIKE ?", new String[]{String.valueOf(id)});
            bdd.close();
        }
    }

    /**
     * Stamps the entry as just shown, which puts it behind the others in getADS's oldest-first
     * choice.
     */
    public void updateTime(String id) {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();

        SQLiteDatabase bdd = this.getWritableDatabase();
        values.put(ADS_LASTUSE, now);
        bdd.update(TABLE_ADS, values, ADS_ID + " LIKE ?", new String[]{String.valueOf(id)});
        bdd.close();
    }

    public Cursor getAllActiveADS() {
        Cursor c;
        SQLiteDatabase bdd = this.getWritableDatabase();
        try {
            c = bdd.query(TABLE_ADS, new String[]{ADS_ID, ADS_PACKAGE, ADS_ACTION, ADS_CLICK, ADS_IMAGE, ADS_LASTUSE, ADS_ENABLE}, ADS_ENABLE + " LIKE \"" + 1 + "\"", null, null, null, null);
            c.moveToFirst();
        } finally {
            bdd.close();
        }
        return c;
    }

    /**
     * Example: enabled rows A (last use 100, not clicked, package not found) and B (last use 50,
     * package found) get B marked clicked and the cursor left on A. When no row qualifies, the
     * cursor is closed and null returned; otherwise the caller must close the cursor.
     */
    public Cursor getADS() {
        Cursor c = getAllActiveADS();
        double oldestUse = System.currentTimeMillis();
        int numpub = -1;
        for (int i = 0; i < c.getCount(); i++) {
            // An empty package string is always found by indexOf, so such entries are marked
            // clicked and never chosen.
            if (installPackage.indexOf(c.getString(COL_PACKAGE)) == -1 && c.getInt(COL_CLICK) == 0) {
                if (c.getDouble(COL_LASTUSE) < oldestUse) {
                    oldestUse = c.getDouble(COL_LASTUSE);
                    numpub = i;
                }
            } else {
                setClick(c.getString(COL_ID));
            }
            c.moveToNext();
        }
        if (numpub >= 0) {
            c.moveToPosition(numpub);
        } else {
            c.close();
            c = null;
        }
        return c;
    }

    /**
     * Sets the click flag, which keeps the entry out of every later getADS choice, because addAds
     * never resets it.
     */
    public void setClick(String id) {
        SQLiteDatabase bdd = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ADS_CLICK, 1);
        bdd.update(TABLE_ADS, values, ADS_ID + " LIKE ?", new String[]{String.valueOf(id)});
        bdd.close();
    }

    /**
     * Disables each enabled promotion through the update branch of addAds: the image is rewritten
     * with its own value and the flag set to 0, while the empty action and package are ignored.
     */
    public Cursor desactiveADS() {
        Cursor c = getAllActiveADS();
        for (int i = 0; i < c.getCount(); i++) {
            addAds(c.getString(COL_ID), "", c.getString(COL_IMAGE), "", 0);
            c.moveToNext();
        }
        c.close();
        return null;
    }
}
