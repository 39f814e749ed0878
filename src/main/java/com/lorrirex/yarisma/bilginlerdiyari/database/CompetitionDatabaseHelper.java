/*
 * Keeps quiz competition data in a local SQLite database of four tables: competition rows, their
 * question rows, per-member question timestamps, and per-member score and progress rows. Question
 * rows point at their competition through the INTEGER yarId column, which holds the competition's
 * autoincrement id, as the two-step delete in deleteCompetition shows. Each public method opens a
 * database handle, runs one statement or a short transaction, and closes the handle before
 * returning, so calls share no open connection. Score progress is read and written one column at a
 * time through four short keys that getScoreValue and updateScoreValue map to real column names.
 * Errors are printed and turned into 0, -1, empty strings, false or empty lists instead of being
 * thrown.
 */
package com.lorrirex.yarisma.bilginlerdiyari.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorrirex.yarisma.bilginlerdiyari.competitions.Profile;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.helper.QuestionData;

import java.util.ArrayList;

/**
 * Builds on SQLiteOpenHelper, so opening, creating and upgrading the file follow that class's
 * rules. Every method below gets its own handle from getWritableDatabase or getReadableDatabase,
 * and most close it in a finally block.
 */
public class CompetitionDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Fixes the database file name and schema version 1. SQLiteOpenHelper calls onCreate the first
     * time the file is opened and onUpgrade when the stored version is lower than this number, so
     * raising it empties all four tables through onUpgrade.
     */
    public CompetitionDatabaseHelper(Context context) {
        super(context, "vtbildi", null, 1);
    }

    /**
     * Holds one row per competition for a member. Its AUTOINCREMENT id is the value that the
     * detail table's yarId column and the int parameters named competitionsDBId refer to.
     */
    private static final String TABLE_COMPETITIONS = "tbyarisma";

    /**
     * Covers uyeNo, yarNo and yarDurum. findCompetitionId filters on uyeNo and yarNo with
     * equality, so the first two columns of this index serve that lookup.
     */
    static final String COMPETITIONS_ID_INDEX = "indYarisma";

    /**
     * Every column of this table except id is created as TEXT NOT NULL. The numbers and times are
     * therefore stored and read back as strings, and a null value for any of them makes an insert
     * fail.
     */
    private static final String COMPETITIONS_ID_COLUMN = "id";
    private static final String COMPETITIONS_MEMBER_NO_COLUMN = "uyeNo";
    private static final String COMPETITIONS_MEMBER_LEVEL_COLUMN = "uyeSevNo";
    private static final String COMPETITIONS_NO_COLUMN = "yarNo";
    private static final String COMPETITIONS_TYPE_COLUMN = "yarTurNo";
    private static final String COMPETITIONS_CATEGORY_COLUMN = "yarKatNo";
    private static final String COMPETITIONS_ACTION_NO_COLUMN = "yarIslemNo";
    private static final String COMPETITIONS_ACTION_DETAIL_NO_COLUMN = "yarIslemDetayNo";
    private static final String COMPETITIONS_START_TIME_COLUMN = "yarZamanBasla";
    private static final String COMPETITIONS_END_TIME_COLUMN = "yarZamanBitis";
    /**
     * Holds status text. updateCompetitionStatus handles the value 'pasif' differently from every
     * other value.
     */
    private static final String COMPETITIONS_STATUS_COLUMN = "yarDurum";

    /**
     * Holds one row per question of a competition, with the question text, options, answer, time,
     * points, image, status and sequence position.
     */
    private static final String TABLE_COMPETITIONS_DETAIL = "tbyarismadetay";

    /**
     * The first index backs the yarId filter that the per-competition queries, countDetails and
     * both detail deletes use. The second covers sorNo together with sorDurum.
     */
    static final String COMPETITIONS_DETAIL_ID_INDEX = "indYarismaDetay";
    static final String COMPETITIONS_DETAIL_QUESTION_INDEX = "indYarismaDetay2";

    /**
     * Every column here except id and yarId is created as TEXT NOT NULL, so a null passed for any
     * of them makes the insert fail.
     */
    private static final String COMPETITIONS_DETAIL_ID_COLUMN = "id";
    /**
     * Apart from the keys, this is the only column declared INTEGER. A string compared to it is
     * converted to a number by SQLite column affinity, so the bound argument '5' matches the
     * stored value 5.
     */
    private static final String COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN = "yarId";
    private static final String COMPETITIONS_DETAIL_MEMBER_NO_COLUMN = "uyeNo";
    private static final String COMPETITIONS_DETAIL_ACTION_NO_COLUMN = "yarIslemNo";
    private static final String COMPETITIONS_DETAIL_QUESTION_NO_COLUMN = "sorNo";
    private static final String COMPETITIONS_DETAIL_CATEGORY_NO_COLUMN = "katNo";
    private static final String COMPETITIONS_DETAIL_CATEGORY_NAME_COLUMN = "katAdi";
    private static final String COMPETITIONS_DETAIL_SUB_CATEGORY_NO_COLUMN = "sortNo";
    private static final String COMPETITIONS_DETAIL_SUB_CATEGORY_NAME_COLUMN = "sortAdi";
    private static final String COMPETITIONS_DETAIL_QUESTION_DETAIL_NO_COLUMN = "sordNo";
    private static final String COMPETITIONS_DETAIL_QUESTION_DETAIL_NAME_COLUMN = "sordAdi";
    private static final String COMPETITIONS_DETAIL_QUESTION_TEXT_COLUMN = "sorSoru";
    private static final String COMPETITIONS_DETAIL_QUESTION_OPTIONS_COLUMN = "sorCvpSecenek";
    private static final String COMPETITIONS_DETAIL_QUESTION_ANSWER_COLUMN = "sorCvpCevap";
    private static final String COMPETITIONS_DETAIL_QUESTION_ANSWER_INDEX_COLUMN = "sorCvpCevapIndex";
    private static final String COMPETITIONS_DETAIL_QUESTION_TIME_COLUMN = "sorSure";
    private static final String COMPETITIONS_DETAIL_QUESTION_POINTS_COLUMN = "sorPuan";
    private static final String COMPETITIONS_DETAIL_QUESTION_IMAGE_COLUMN = "sorRsm";
    /**
     * Only rows whose status holds the value 'aktif' are returned by getDetailByOrder and by
     * findActiveDetailId.
     */
    private static final String COMPETITIONS_DETAIL_QUESTION_STATUS_COLUMN = "sorDurum";
    /**
     * Holds the sequence position as text. getDetailByOrder compares it as text, not as a number.
     */
    private static final String COMPETITIONS_DETAIL_QUESTION_ORDER_COLUMN = "sorSira";

    /**
     * Grows with every write: insertQuestionTime adds a row, and getQuestionTime reads the newest
     * row for a member and question. Older rows for the same pair stay in the table.
     */
    private static final String TABLE_COMPETITIONS_QUESTION_DETAIL = "tbyarismasorudetay";

    /**
     * Matches the uyeNo and sorNo equality filter that getQuestionTime uses.
     */
    static final String COMPETITIONS_QUESTION_DETAIL_ID_INDEX = "indYarismaSoruDetay";

    private static final String COMPETITIONS_QUESTION_DETAIL_ID_COLUMN = "id";
    private static final String COMPETITIONS_QUESTION_DETAIL_MEMBER_NO_COLUMN = "uyeNo";
    private static final String COMPETITIONS_QUESTION_DETAIL_QUESTION_NO_COLUMN = "sorNo";
    private static final String COMPETITIONS_QUESTION_DETAIL_QUESTION_TIME_COLUMN = "sorZaman";

    /**
     * Holds a member's running score and progress in a competition. Every column except id is
     * TEXT, including the totals, so any arithmetic on them happens outside SQL.
     */
    private static final String TABLE_COMPETITIONS_SCORE_INFO = "tbyarismaskorbilgi";

    private static final String COMPETITIONS_SCORE_INFO_ID_COLUMN = "id";
    /**
     * Holds the competition reference as TEXT, unlike yarId in the detail table, which is INTEGER.
     */
    private static final String COMPETITIONS_SCORE_INFO_COMPETITIONS_ID_COLUMN = "yarDBNo";
    private static final String COMPETITIONS_SCORE_INFO_COMPETITIONS_NO_COLUMN = "yarNo";
    private static final String COMPETITIONS_SCORE_INFO_COMPETITIONS_TYPE_COLUMN = "yarTurNo";
    private static final String COMPETITIONS_SCORE_INFO_MEMBER_NO_COLUMN = "uyeNo";
    private static final String COMPETITIONS_SCORE_INFO_MEMBER_LEVEL_COLUMN = "uyeSevNo";
    private static final String COMPETITIONS_SCORE_INFO_TOTAL_POINTS_COLUMN = "toplamPuan";
    private static final String COMPETITIONS_SCORE_INFO_TOTAL_QUESTION_COLUMN = "toplamSoruSayisi";
    private static final String COMPETITIONS_SCORE_INFO_TOTAL_ANSWERED_QUESTION_COLUMN = "toplamSoruCozulen";
    private static final String COMPETITIONS_SCORE_INFO_ACTIVE_QUESTION_COLUMN = "soruSiradaki";

    /**
     * These are the short keys that getScoreValue and updateScoreValue accept; each maps to one
     * score-info column, for example 'puan' to toplamPuan. They are not column names, so passing
     * toplamPuan itself matches no case.
     */
    private static final String POINTS = "puan";
    private static final String QUESTION_COUNT = "soruSay";
    private static final String ANSWERED_QUESTION_COUNT = "soruCoz";
    private static final String CURRENT_QUESTION_INDEX = "soruSira";

    /**
     * Creates the four tables and their indexes. Every statement uses IF NOT EXISTS, so running it
     * on a database that already has them leaves existing rows untouched, which recreateTables
     * relies on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates no index for this table. Lookups go through the primary key, or through the
        // three-column filter in findScoreId, which reads the table without an index.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMPETITIONS_SCORE_INFO + " (" +
                COMPETITIONS_SCORE_INFO_ID_COLUMN + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COMPETITIONS_SCORE_INFO_COMPETITIONS_ID_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_SCORE_INFO_COMPETITIONS_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_SCORE_INFO_COMPETITIONS_TYPE_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_SCORE_INFO_MEMBER_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_SCORE_INFO_MEMBER_LEVEL_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_SCORE_INFO_TOTAL_POINTS_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_SCORE_INFO_TOTAL_QUESTION_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_SCORE_INFO_TOTAL_ANSWERED_QUESTION_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_SCORE_INFO_ACTIVE_QUESTION_COLUMN + " TEXT NOT NULL " +
                ")");

        // With AUTOINCREMENT the ids start at 1 and are never reused. That is why the condition id
        // > 0 in updateCompetitionStatus reaches every row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMPETITIONS + " (" +
                COMPETITIONS_ID_COLUMN + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COMPETITIONS_MEMBER_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_MEMBER_LEVEL_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_TYPE_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_CATEGORY_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_ACTION_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_ACTION_DETAIL_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_START_TIME_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_END_TIME_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_STATUS_COLUMN + " TEXT NOT NULL " +
                ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + COMPETITIONS_ID_INDEX + " ON " + TABLE_COMPETITIONS + " (" + COMPETITIONS_MEMBER_NO_COLUMN + "," + COMPETITIONS_NO_COLUMN + "," + COMPETITIONS_STATUS_COLUMN + ")");

        // Declares yarId as INTEGER while the other non-key columns are TEXT. To match this,
        // insertCompetitionDetail converts its string id with Integer.valueOf before storing it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMPETITIONS_DETAIL + " (" +
                COMPETITIONS_DETAIL_ID_COLUMN + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN + " INTEGER NOT NULL, " +
                COMPETITIONS_DETAIL_MEMBER_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_ACTION_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_CATEGORY_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_CATEGORY_NAME_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_SUB_CATEGORY_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_SUB_CATEGORY_NAME_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_DETAIL_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_DETAIL_NAME_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_TEXT_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_OPTIONS_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_ANSWER_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_ANSWER_INDEX_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_TIME_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_POINTS_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_IMAGE_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_STATUS_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_DETAIL_QUESTION_ORDER_COLUMN + " TEXT NOT NULL " +
                ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + COMPETITIONS_DETAIL_ID_INDEX + " ON " + TABLE_COMPETITIONS_DETAIL + " (" + COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + COMPETITIONS_DETAIL_QUESTION_INDEX + " ON " + TABLE_COMPETITIONS_DETAIL + " (" + COMPETITIONS_DETAIL_QUESTION_NO_COLUMN + "," + COMPETITIONS_DETAIL_QUESTION_STATUS_COLUMN + ")");

        // Has no column that links to the other tables. Rows are keyed only by member number and
        // question number, plus their own id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMPETITIONS_QUESTION_DETAIL + " (" +
                COMPETITIONS_QUESTION_DETAIL_ID_COLUMN + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COMPETITIONS_QUESTION_DETAIL_MEMBER_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_QUESTION_DETAIL_QUESTION_NO_COLUMN + " TEXT NOT NULL, " +
                COMPETITIONS_QUESTION_DETAIL_QUESTION_TIME_COLUMN + " TEXT NOT NULL " +
                ")");
        // Supports the member and question lookup in getQuestionTime, which then sorts the
        // matching rows by id.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + COMPETITIONS_QUESTION_DETAIL_ID_INDEX + " ON " + TABLE_COMPETITIONS_QUESTION_DETAIL + " (" + COMPETITIONS_QUESTION_DETAIL_MEMBER_NO_COLUMN + "," + COMPETITIONS_QUESTION_DETAIL_QUESTION_NO_COLUMN + ")");
    }

    /**
     * On any version change all four tables are dropped and rebuilt empty, so stored competitions,
     * questions, times and scores are lost. The drop order does not matter because the schema
     * declares no foreign keys.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPETITIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPETITIONS_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPETITIONS_QUESTION_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPETITIONS_SCORE_INFO);
        onCreate(db);
    }

    /**
     * Runs onCreate again on a writable handle. Because of IF NOT EXISTS it only adds tables or
     * indexes that are missing and never clears data. Any error is printed, and the handle is
     * closed either way.
     */
    public void recreateTables(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            onCreate(db);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns the new row id, or 0 when a checked argument is null or empty. It returns -1 when
     * SQLite rejects the row, because insert reports failure that way instead of throwing.
     * categoryNo is not part of the check: an empty string is stored as it is, while null breaks
     * the NOT NULL constraint and gives -1.
     */
    public int insertCompetition(String memberNo, String uyeSevNo, String competitionsNo, String competitionsType, String categoryNo, String actionNo, String actionDetailNo, String startTime, String endTime, String status){
        if(TextUtils.isEmpty(memberNo)
                || TextUtils.isEmpty(uyeSevNo)
                || TextUtils.isEmpty(competitionsNo)
                || TextUtils.isEmpty(competitionsType)
                || TextUtils.isEmpty(actionNo)
                || TextUtils.isEmpty(actionDetailNo)
                || TextUtils.isEmpty(startTime)
                || TextUtils.isEmpty(endTime)
                || TextUtils.isEmpty(status)){
            return 0;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        int newId = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put(COMPETITIONS_MEMBER_NO_COLUMN, memberNo);
            cv.put(COMPETITIONS_MEMBER_LEVEL_COLUMN, uyeSevNo);
            cv.put(COMPETITIONS_NO_COLUMN, competitionsNo);
            cv.put(COMPETITIONS_TYPE_COLUMN, competitionsType);
            cv.put(COMPETITIONS_CATEGORY_COLUMN, categoryNo);
            cv.put(COMPETITIONS_ACTION_NO_COLUMN, actionNo);
            cv.put(COMPETITIONS_ACTION_DETAIL_NO_COLUMN, actionDetailNo);
            cv.put(COMPETITIONS_START_TIME_COLUMN, startTime);
            cv.put(COMPETITIONS_END_TIME_COLUMN, endTime);
            cv.put(COMPETITIONS_STATUS_COLUMN, status);
            // insert returns a long. intValue keeps only the low 32 bits, which is exact for ids
            // up to Integer.MAX_VALUE.
            Long row = db.insert(TABLE_COMPETITIONS, null, cv);
            newId = row.intValue();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // The handle is closed even after an exception, and newId keeps 0 in that case.
            db.close();
        }
        return newId;
    }

    /**
     * Stores one question row for the competition whose id is passed as a string. Returns the new
     * row id, 0 when a checked argument is empty, and 0 when id is not a whole number, because
     * Integer.valueOf then throws inside the try. Returns -1 when SQLite rejects the row.
     * questionAnswer, questionImage and questionOrder are not checked: empty strings are stored,
     * while null breaks NOT NULL and gives -1.
     */
    public int insertCompetitionDetail(String id, String memberNo,String actionNo, String questionNo, String categoryNo, String categoryName, String subCategoryNo, String subCategoryName, String detailNo, String detailName, String questionText, String options, String questionAnswer, String answerIndex, String questionTime, String questionPoints, String questionImage, String questionStatus, String questionOrder){
        if(TextUtils.isEmpty(id)
                || TextUtils.isEmpty(memberNo)
                || TextUtils.isEmpty(actionNo)
                || TextUtils.isEmpty(questionNo)
                || TextUtils.isEmpty(categoryNo)
                || TextUtils.isEmpty(categoryName)
                || TextUtils.isEmpty(subCategoryNo)
                || TextUtils.isEmpty(subCategoryName)
                || TextUtils.isEmpty(detailNo)
                || TextUtils.isEmpty(detailName)
                || TextUtils.isEmpty(questionText)
                || TextUtils.isEmpty(options)
                || TextUtils.isEmpty(answerIndex)
                || TextUtils.isEmpty(questionTime)
                || TextUtils.isEmpty(questionPoints)
                || TextUtils.isEmpty(questionStatus)){
            return 0;
        }
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Converts id here so the value fits the INTEGER column. For example, '12' becomes 12,
            // while 'x' throws and the method returns 0.
            cv.put(COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN, Integer.valueOf(id));
            cv.put(COMPETITIONS_DETAIL_MEMBER_NO_COLUMN, memberNo);
            cv.put(COMPETITIONS_DETAIL_ACTION_NO_COLUMN, actionNo);
            cv.put(COMPETITIONS_DETAIL_QUESTION_NO_COLUMN, questionNo);
            cv.put(COMPETITIONS_DETAIL_CATEGORY_NO_COLUMN, categoryNo);
            cv.put(COMPETITIONS_DETAIL_CATEGORY_NAME_COLUMN, categoryName);
            cv.put(COMPETITIONS_DETAIL_SUB_CATEGORY_NO_COLUMN, subCategoryNo);
            cv.put(COMPETITIONS_DETAIL_SUB_CATEGORY_NAME_COLUMN, subCategoryName);
            cv.put(COMPETITIONS_DETAIL_QUESTION_DETAIL_NO_COLUMN, detailNo);
            cv.put(COMPETITIONS_DETAIL_QUESTION_DETAIL_NAME_COLUMN, detailName);
            cv.put(COMPETITIONS_DETAIL_QUESTION_TEXT_COLUMN, questionText);
            cv.put(COMPETITIONS_DETAIL_QUESTION_OPTIONS_COLUMN, options);
            cv.put(COMPETITIONS_DETAIL_QUESTION_ANSWER_COLUMN, questionAnswer);
            cv.put(COMPETITIONS_DETAIL_QUESTION_ANSWER_INDEX_COLUMN, answerIndex);
            cv.put(COMPETITIONS_DETAIL_QUESTION_TIME_COLUMN, questionTime);
            cv.put(COMPETITIONS_DETAIL_QUESTION_POINTS_COLUMN, questionPoints);
            cv.put(COMPETITIONS_DETAIL_QUESTION_IMAGE_COLUMN, questionImage);
            cv.put(COMPETITIONS_DETAIL_QUESTION_STATUS_COLUMN, questionStatus);
            cv.put(COMPETITIONS_DETAIL_QUESTION_ORDER_COLUMN, questionOrder);
            Long row = db.insert(TABLE_COMPETITIONS_DETAIL, null, cv);
            db.close();
            return row.intValue();
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Adds a timestamp row for a member's question and returns its id. Returns 0 for empty input
     * or a caught error, and -1 when SQLite rejects the row. Repeated calls for the same pair add
     * rows instead of replacing one.
     */
    public int insertQuestionTime(String memberNo, String questionNo, String questionTime){
        if(TextUtils.isEmpty(memberNo) || TextUtils.isEmpty(questionNo) || TextUtils.isEmpty(questionTime)){
            return 0;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        int newId = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put(COMPETITIONS_QUESTION_DETAIL_MEMBER_NO_COLUMN, memberNo);
            cv.put(COMPETITIONS_QUESTION_DETAIL_QUESTION_NO_COLUMN, questionNo);
            cv.put(COMPETITIONS_QUESTION_DETAIL_QUESTION_TIME_COLUMN, questionTime);
            Long row = db.insert(TABLE_COMPETITIONS_QUESTION_DETAIL, null, cv);
            newId = row.intValue();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.close();
        }
        return newId;
    }

    /**
     * Returns the time stored in the most recently inserted row for this member and question,
     * found by sorting on the autoincrement id in descending order. Returns an empty string when
     * no row matches or the query fails.
     */
    public String getQuestionTime(String memberNo, String questionNo){
        SQLiteDatabase db = this.getReadableDatabase();
        String questionTime = "";
        String query = "SELECT " +
                COMPETITIONS_QUESTION_DETAIL_QUESTION_TIME_COLUMN +
                " FROM " +
                TABLE_COMPETITIONS_QUESTION_DETAIL +
                " WHERE " +
                COMPETITIONS_QUESTION_DETAIL_MEMBER_NO_COLUMN +
                " = ? AND " +
                COMPETITIONS_QUESTION_DETAIL_QUESTION_NO_COLUMN +
                " = ? ORDER BY " +
                COMPETITIONS_QUESTION_DETAIL_ID_COLUMN +
                " DESC  LIMIT 1";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{memberNo, questionNo});
            // With LIMIT 1 the cursor holds zero rows or one. The count check keeps questionTime
            // as an empty string when there are none.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    questionTime = cursor.getString(cursor.getColumnIndex(COMPETITIONS_QUESTION_DETAIL_QUESTION_TIME_COLUMN));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return questionTime;
    }

    /**
     * Deletes a competition row and its question rows inside one transaction. If the second delete
     * throws, setTransactionSuccessful is never reached, and endTransaction rolls back the first
     * delete, so both tables stay as they were. Returns true only when a competition row was
     * removed.
     */
    public boolean deleteCompetition(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = false;
        db.beginTransaction();
        try {
            // The string id is compared with the INTEGER key through numeric affinity, so '7'
            // removes row 7. Question rows use the same value against yarId.
            int count = db.delete(TABLE_COMPETITIONS, COMPETITIONS_ID_COLUMN + "= ?", new String[]{id});
            // Question rows are removed only when a competition row matched. With zero matches
            // nothing changes, and the unmarked transaction simply ends.
            if (count > 0) {
                db.delete(TABLE_COMPETITIONS_DETAIL, COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN + "= ?", new String[]{id});
                db.setTransactionSuccessful();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Without the successful mark, endTransaction rolls back. It must run before close.
            db.endTransaction();
            db.close();
        }
        return success;
    }

    /**
     * Removes one score row by its primary key. Ids of zero or below are rejected before the
     * database is opened. The transaction wraps a single statement and commits only when a row was
     * deleted.
     */
    public boolean deleteScore(int id) {
        if (id <= 0) {
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = false;
        db.beginTransaction();
        try {
            // Bind arguments are strings, so id is concatenated with an empty string. SQLite
            // converts it back to a number for the INTEGER key.
            int count = db.delete(TABLE_COMPETITIONS_SCORE_INFO, COMPETITIONS_SCORE_INFO_ID_COLUMN + " = ?", new String[]{id + ""});
            if (count > 0) {
                db.setTransactionSuccessful();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return success;
    }

    /**
     * Removes one question row by its own id, not by competition. Returns true when that row
     * existed and was deleted, and false for an empty id, no match or an error.
     */
    public boolean deleteDetail(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = false;
        try {
            int count = db.delete(TABLE_COMPETITIONS_DETAIL, COMPETITIONS_DETAIL_ID_COLUMN + " = ?", new String[]{id});
            if (count > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return success;
    }

    /**
     * Removes every question row of one competition but keeps the competition row itself, unlike
     * deleteCompetition, and uses no transaction.
     */
    public boolean deleteDetailsByCompetition(String competitionId) {
        if (TextUtils.isEmpty(competitionId)) {
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            int count = db.delete(TABLE_COMPETITIONS_DETAIL, COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN + "= ?", new String[]{competitionId});
            // This returns true when the delete removed at least one detail row; zero rows gives
            // false.
            if (count > 0) {
                //Silinen kayit var
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * This writes a score-info row and reports success as a boolean rather than the new
     * id. All nine values are required. Repeated calls for the same competition and member add
     * further rows, and findScoreId picks the newest of them.
     */
    public boolean insertScore(String yarDBNo, String yarNo, String yarTurNo, String uyeNo, String uyeSevNo,String puan, String soruSay, String soruCoz, String soruSira) {
        if(TextUtils.isEmpty(yarDBNo)||TextUtils.isEmpty(uyeNo)||TextUtils.isEmpty(yarNo)||TextUtils.isEmpty(yarTurNo)||TextUtils.isEmpty(uyeSevNo)||TextUtils.isEmpty(puan)||TextUtils.isEmpty(soruSay)||TextUtils.isEmpty(soruCoz)||TextUtils.isEmpty(soruSira)){
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = false;
        long id = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put(COMPETITIONS_SCORE_INFO_COMPETITIONS_ID_COLUMN, yarDBNo);
            cv.put(COMPETITIONS_SCORE_INFO_COMPETITIONS_NO_COLUMN, yarNo);
            cv.put(COMPETITIONS_SCORE_INFO_COMPETITIONS_TYPE_COLUMN, yarTurNo);
            cv.put(COMPETITIONS_SCORE_INFO_MEMBER_NO_COLUMN, uyeNo);
            cv.put(COMPETITIONS_SCORE_INFO_MEMBER_LEVEL_COLUMN, uyeSevNo);
            cv.put(COMPETITIONS_SCORE_INFO_TOTAL_POINTS_COLUMN,puan);
            cv.put(COMPETITIONS_SCORE_INFO_TOTAL_QUESTION_COLUMN, soruSay);
            cv.put(COMPETITIONS_SCORE_INFO_TOTAL_ANSWERED_QUESTION_COLUMN, soruCoz);
            cv.put(COMPETITIONS_SCORE_INFO_ACTIVE_QUESTION_COLUMN, soruSira);
            // insert signals a constraint or other SQLite failure with -1 instead of throwing, and
            // the check below catches that case. An exception anywhere in the try also leaves
            // success false.
            id = db.insert(TABLE_COMPETITIONS_SCORE_INFO, null, cv);
            if (id != -1) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return success;
    }

    /**
     * Loads the question row with the given primary key into a list holding one Record or none.
     * Because of LIMIT 1 the do-while loop runs at most once. Records are filled the same way as
     * in getDetailByOrder and getDetailsByCompetition.
     */
    public ArrayList<Record> getDetailById(String id) {
        ArrayList<Record> questions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM "
                + TABLE_COMPETITIONS_DETAIL + " WHERE " + COMPETITIONS_DETAIL_ID_COLUMN + " = ?"
                + " LIMIT 1";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{id});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Record uq = new Record();
                        // Columns are looked up by name, so the column order of SELECT * does not
                        // matter. Every value, including the integer ids, is read with getString
                        // and reaches the Record as text.
                        uq.setId(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_ID_COLUMN)));
                        uq.setCompetitionId(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN)));
                        uq.setCategoryName(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_CATEGORY_NAME_COLUMN)));
                        uq.setCategoryNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_CATEGORY_NO_COLUMN)));
                        uq.setAnswer(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_ANSWER_COLUMN)));
                        uq.setAnswerIndex(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_ANSWER_INDEX_COLUMN)));
                        uq.setOptions(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_OPTIONS_COLUMN)));
                        uq.setDetailName(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_DETAIL_NAME_COLUMN)));
                        uq.setDetailNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_DETAIL_NO_COLUMN)));
                        uq.setStatus(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_STATUS_COLUMN)));
                        uq.setQuestionNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_NO_COLUMN)));
                        uq.setPoints(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_POINTS_COLUMN)));
                        uq.setImageUrl(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_IMAGE_COLUMN)));
                        uq.setOrder(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_ORDER_COLUMN)));
                        uq.setQuestionText(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_TEXT_COLUMN)));
                        uq.setDuration(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_TIME_COLUMN)));
                        uq.setSubCategoryName(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_SUB_CATEGORY_NAME_COLUMN)));
                        uq.setSubCategoryNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_SUB_CATEGORY_NO_COLUMN)));
                        uq.setMemberNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_MEMBER_NO_COLUMN)));
                        uq.setActionNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_ACTION_NO_COLUMN)));

                        questions.add(uq);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return questions;
    }

    /**
     * Returns the 'aktif' question row of the competition whose sorSira equals nextSira, as a list
     * of one Record or none. Both ints are written into the SQL as quoted literals. yarId compares
     * as a number through affinity, but sorSira is TEXT and compares as text: nextSira 3 matches a
     * stored '3' and not '03'.
     */
    public ArrayList<Record> getDetailByOrder(int competitionsDBId, int nextSira) {
        ArrayList<Record> questions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM "
                + TABLE_COMPETITIONS_DETAIL + " WHERE " + COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN +
                " = '" + competitionsDBId
                + "' AND " + COMPETITIONS_DETAIL_QUESTION_STATUS_COLUMN + " = 'aktif' AND " + COMPETITIONS_DETAIL_QUESTION_ORDER_COLUMN + " = '" + nextSira
                + "' LIMIT 1";
        try {
            // No bind arguments are passed because both values are already part of the query
            // string.
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Record uq = new Record();
                        uq.setId(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_ID_COLUMN)));
                        uq.setCompetitionId(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN)));
                        uq.setCategoryName(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_CATEGORY_NAME_COLUMN)));
                        uq.setCategoryNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_CATEGORY_NO_COLUMN)));
                        uq.setAnswer(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_ANSWER_COLUMN)));
                        uq.setAnswerIndex(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_ANSWER_INDEX_COLUMN)));
                        uq.setOptions(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_OPTIONS_COLUMN)));
                        uq.setDetailName(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_DETAIL_NAME_COLUMN)));
                        uq.setDetailNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_DETAIL_NO_COLUMN)));
                        uq.setStatus(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_STATUS_COLUMN)));
                        uq.setQuestionNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_NO_COLUMN)));
                        uq.setPoints(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_POINTS_COLUMN)));
                        uq.setImageUrl(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_IMAGE_COLUMN)));
                        uq.setOrder(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_ORDER_COLUMN)));
                        uq.setQuestionText(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_TEXT_COLUMN)));
                        uq.setDuration(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_TIME_COLUMN)));
                        uq.setSubCategoryName(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_SUB_CATEGORY_NAME_COLUMN)));
                        uq.setSubCategoryNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_SUB_CATEGORY_NO_COLUMN)));
                        uq.setMemberNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_MEMBER_NO_COLUMN)));
                        uq.setActionNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_ACTION_NO_COLUMN)));
                        questions.add(uq);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return questions;
    }

    /**
     * Returns the competition's question rows as Records. A null or empty limit returns all of
     * them; otherwise the text is placed after LIMIT, so '5' gives at most five rows. The query
     * has no ORDER BY, so the order of the rows is whatever SQLite produces.
     */
    public ArrayList<Record> getDetailsByCompetition(int competitionsDBId, String limit) {
        ArrayList<Record> questions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = null;
        if(TextUtils.isEmpty(limit)){
            query = "SELECT * FROM "
                    + TABLE_COMPETITIONS_DETAIL + " WHERE " + COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN +
                    " = '" + competitionsDBId + "'";
        } else {
            query = "SELECT * FROM "
                    + TABLE_COMPETITIONS_DETAIL + " WHERE " + COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN +
                    " = '" + competitionsDBId + "' LIMIT " + limit;
        }
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Record uq = new Record();
                        uq.setId(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_ID_COLUMN)));
                        uq.setCompetitionId(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN)));
                        uq.setCategoryName(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_CATEGORY_NAME_COLUMN)));
                        uq.setCategoryNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_CATEGORY_NO_COLUMN)));
                        uq.setAnswer(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_ANSWER_COLUMN)));
                        uq.setAnswerIndex(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_ANSWER_INDEX_COLUMN)));
                        uq.setOptions(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_OPTIONS_COLUMN)));
                        uq.setDetailName(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_DETAIL_NAME_COLUMN)));
                        uq.setDetailNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_DETAIL_NO_COLUMN)));
                        uq.setStatus(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_STATUS_COLUMN)));
                        uq.setQuestionNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_NO_COLUMN)));
                        uq.setPoints(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_POINTS_COLUMN)));
                        uq.setImageUrl(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_IMAGE_COLUMN)));
                        uq.setOrder(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_ORDER_COLUMN)));
                        uq.setQuestionText(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_TEXT_COLUMN)));
                        uq.setDuration(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_QUESTION_TIME_COLUMN)));
                        uq.setSubCategoryName(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_SUB_CATEGORY_NAME_COLUMN)));
                        uq.setSubCategoryNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_SUB_CATEGORY_NO_COLUMN)));
                        uq.setMemberNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_MEMBER_NO_COLUMN)));
                        uq.setActionNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_DETAIL_ACTION_NO_COLUMN)));
                        questions.add(uq);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return questions;
    }

    /**
     * Reads the score row whose primary key is id into a list holding at most one QuestionData.
     * The id is read as an int, while the other columns stay text. An unknown or non-positive id
     * gives an empty list.
     */
    public ArrayList<QuestionData> getScoreRecords(int id) {
        ArrayList<QuestionData> scores = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM "
                + TABLE_COMPETITIONS_SCORE_INFO + " WHERE " + COMPETITIONS_SCORE_INFO_ID_COLUMN + " = " + id
                + " LIMIT 1";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        QuestionData uq = new QuestionData();
                        uq.setId(cursor.getInt(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_ID_COLUMN)));
                        uq.setCompetitionId(cursor.getString(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_COMPETITIONS_ID_COLUMN)));
                        uq.setCompetitionNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_COMPETITIONS_NO_COLUMN)));
                        uq.setCompetitionType(cursor.getString(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_COMPETITIONS_TYPE_COLUMN)));
                        uq.setMemberNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_MEMBER_NO_COLUMN)));
                        uq.setMemberLevel(cursor.getString(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_MEMBER_LEVEL_COLUMN)));
                        uq.setTotalPoints(cursor.getString(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_TOTAL_POINTS_COLUMN)));
                        uq.setTotalQuestions(cursor.getString(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_TOTAL_QUESTION_COLUMN)));
                        uq.setAnsweredQuestions(cursor.getString(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_TOTAL_ANSWERED_QUESTION_COLUMN)));
                        uq.setActiveQuestion(cursor.getString(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_ACTIVE_QUESTION_COLUMN)));
                        scores.add(uq);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return scores;
    }
    /**
     * Reads the competition row whose id equals competitionsDBId into a list holding at most one
     * Profile. The id column itself is not copied into the Profile.
     */
    public ArrayList<Profile> getCompetitions(int competitionsDBId) {
        ArrayList<Profile> competitions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM "
                + TABLE_COMPETITIONS + " WHERE " + COMPETITIONS_ID_COLUMN + " = " + competitionsDBId
                + " LIMIT 1";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Profile uo = new Profile();
                        uo.setMemberNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_MEMBER_NO_COLUMN)));
                        uo.setMemberLevel(cursor.getString(cursor.getColumnIndex(COMPETITIONS_MEMBER_LEVEL_COLUMN)));
                        uo.setCompetitionNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_NO_COLUMN)));
                        uo.setCompetitionType(cursor.getString(cursor.getColumnIndex(COMPETITIONS_TYPE_COLUMN)));
                        uo.setCategoryNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_CATEGORY_COLUMN)));
                        uo.setActionNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_ACTION_NO_COLUMN)));
                        uo.setActionDetailNo(cursor.getString(cursor.getColumnIndex(COMPETITIONS_ACTION_DETAIL_NO_COLUMN)));
                        uo.setStartTime(cursor.getString(cursor.getColumnIndex(COMPETITIONS_START_TIME_COLUMN)));
                        uo.setEndTime(cursor.getString(cursor.getColumnIndex(COMPETITIONS_END_TIME_COLUMN)));
                        uo.setStatus(cursor.getString(cursor.getColumnIndex(COMPETITIONS_STATUS_COLUMN)));
                        competitions.add(uo);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return competitions;
    }

    /**
     * Returns the id of the newest score row for the member, competition number and type, or 0
     * when none exists or the query fails. The bind array lists yarNo, yarTurNo and uyeNo in the
     * order of the placeholders in the WHERE clause, not in parameter order, so the two must
     * change together.
     */
    public int findScoreId(String uyeNo, String yarNo, String yarTurNo) {
        int id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "
                + COMPETITIONS_SCORE_INFO_ID_COLUMN + " FROM " + TABLE_COMPETITIONS_SCORE_INFO
                + " WHERE " + COMPETITIONS_SCORE_INFO_COMPETITIONS_NO_COLUMN + " = ? AND " + COMPETITIONS_SCORE_INFO_COMPETITIONS_TYPE_COLUMN + " = ? AND " + COMPETITIONS_SCORE_INFO_MEMBER_NO_COLUMN + " = ?"
                + " ORDER BY " + COMPETITIONS_SCORE_INFO_ID_COLUMN + " DESC LIMIT 1";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{yarNo, yarTurNo, uyeNo});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex(COMPETITIONS_SCORE_INFO_ID_COLUMN));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return id;
    }

    /**
     * Returns the lowest id among the competition's 'aktif' question rows, which is the earliest
     * inserted one, or -1 when none is active or the query fails. This -1 differs from the 0
     * returned by findScoreId and findCompetitionId when nothing is found.
     */
    public int findActiveDetailId(int competitionsDBId) {
        int id = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " +
                COMPETITIONS_DETAIL_ID_COLUMN +
                " FROM " +
                TABLE_COMPETITIONS_DETAIL +
                " WHERE " +
                COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN +
                " = '" +
                competitionsDBId +
                "' AND " +
                COMPETITIONS_DETAIL_QUESTION_STATUS_COLUMN +
                " = 'aktif' ORDER BY " +
                COMPETITIONS_DETAIL_ID_COLUMN +
                " LIMIT 1";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex(COMPETITIONS_DETAIL_ID_COLUMN));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return id;
    }

    /**
     * Counts the competition's question rows by fetching their ids and reading the cursor's row
     * count. No matching rows and a failed query both give 0. For example, three questions with
     * yarId 4 make countDetails(4) return 3.
     */
    public int countDetails(int competitionsDBId) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + COMPETITIONS_DETAIL_ID_COLUMN + " FROM " + TABLE_COMPETITIONS_DETAIL + " WHERE " + COMPETITIONS_DETAIL_COMPETITIONS_ID_COLUMN + " = " + competitionsDBId;
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return count;
    }

    /**
     * Returns the id of the newest competition row for the member, competition number and type, or
     * 0 when none matches. Ids only grow, so when the same competition was stored more than once,
     * sorting by id in descending order picks the latest insert.
     */
    public int findCompetitionId(String memberNo, String yarNo, String yarTurNo) {
        int id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT "
                + COMPETITIONS_ID_COLUMN + " FROM " + TABLE_COMPETITIONS
                + " WHERE " + COMPETITIONS_MEMBER_NO_COLUMN + " = ? AND " + COMPETITIONS_NO_COLUMN + " = ? AND " + COMPETITIONS_TYPE_COLUMN + " = ?"
                + " ORDER BY " + COMPETITIONS_ID_COLUMN + " DESC LIMIT 1";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{memberNo, yarNo, yarTurNo});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex(COMPETITIONS_ID_COLUMN));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return id;
    }

    /**
     * Reads one score column, chosen by one of the four short keys, from the score row with
     * primary key id. For example, getScoreValue(7, "puan") returns toplamPuan of row 7. An empty
     * key, an id of zero or less, a missing row or a failed query gives an empty string.
     */
    public String getScoreValue(int id, String columnName) {
        String value = "";
        String virtualColumnName = "";
        if (TextUtils.isEmpty(columnName) || id <= 0) {
            return value;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // The switch matches with equals, so it is case-sensitive and 'Puan' is not recognised. An
        // unknown key leaves the column name empty, the resulting SQL cannot run, and the caught
        // error returns an empty string.
        switch (columnName) {
            case POINTS:
                virtualColumnName = COMPETITIONS_SCORE_INFO_TOTAL_POINTS_COLUMN;
                break;
            case QUESTION_COUNT:
                virtualColumnName = COMPETITIONS_SCORE_INFO_TOTAL_QUESTION_COLUMN;
                break;
            case ANSWERED_QUESTION_COUNT:
                virtualColumnName = COMPETITIONS_SCORE_INFO_TOTAL_ANSWERED_QUESTION_COLUMN;
                break;
            case CURRENT_QUESTION_INDEX:
                virtualColumnName = COMPETITIONS_SCORE_INFO_ACTIVE_QUESTION_COLUMN;
                break;
        }
        String query = "SELECT "
                + virtualColumnName
                + " FROM "
                + TABLE_COMPETITIONS_SCORE_INFO
                + " WHERE "
                + COMPETITIONS_SCORE_INFO_ID_COLUMN
                + " = " + id
                + " ORDER BY " + COMPETITIONS_SCORE_INFO_ID_COLUMN + " DESC LIMIT 1";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex(virtualColumnName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return value;
    }

    /**
     * Writes newValue into the one score column chosen by target, using the same keys as
     * getScoreValue, on the row with primary key id. The value replaces the old one rather than
     * adding to it: to raise points from 40 by 10, '50' must be passed.
     */
    public boolean updateScoreValue(int id, String target, String newValue) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(newValue) || id <= 0) {
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = false;
        try {
            ContentValues cv = new ContentValues();
            long count = 0;
            switch (target) {
                case POINTS:
                    cv.put(COMPETITIONS_SCORE_INFO_TOTAL_POINTS_COLUMN, newValue);
                    break;
                case QUESTION_COUNT:
                    cv.put(COMPETITIONS_SCORE_INFO_TOTAL_QUESTION_COLUMN, newValue);
                    break;
                case ANSWERED_QUESTION_COUNT:
                    cv.put(COMPETITIONS_SCORE_INFO_TOTAL_ANSWERED_QUESTION_COLUMN, newValue);
                    break;
                case CURRENT_QUESTION_INDEX:
                    cv.put(COMPETITIONS_SCORE_INFO_ACTIVE_QUESTION_COLUMN, newValue);
                    break;
            }
            // An unknown target leaves cv empty, and SQLiteDatabase.update rejects empty values
            // with an IllegalArgumentException. The catch turns that into false.
            count = db.update(TABLE_COMPETITIONS_SCORE_INFO, cv, COMPETITIONS_SCORE_INFO_ID_COLUMN + " = ?", new String[]{"" + id});
            // update returns the number of changed rows and never -1, so any call that does not
            // throw reports success, even when no row has this id.
            if (count != -1) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return success;
    }

    /**
     * Sets the status column. The value 'pasif' is written to every competition row through id >
     * 0, and the id argument is then only checked for being non-empty. Any other value changes
     * only the row with that id: ("3", "pasif") updates all rows, while ("3", another value)
     * updates row 3.
     */
    public boolean updateCompetitionStatus(String id, String status) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(status)) {
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = false;
        try {
            ContentValues cv = new ContentValues();
            long count = 0;
            cv.put(COMPETITIONS_STATUS_COLUMN, status);
            // equals is case-sensitive, so 'Pasif' takes the single-row branch.
            if (status.equals("pasif")) {
                count = db.update(TABLE_COMPETITIONS, cv, COMPETITIONS_ID_COLUMN + " > 0", null);
            } else {
                count = db.update(TABLE_COMPETITIONS, cv, COMPETITIONS_ID_COLUMN + " = ?", new String[]{id});
            }
            // As in updateScoreValue, true only means the update ran without throwing.
            if (count != -1) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return success;
    }

    /**
     * Overwrites one competition's start time with the text given, in whatever format the caller
     * uses, since the column is plain TEXT. Returns false only for empty arguments or a caught
     * error; an id that matches no row still gives true.
     */
    public boolean updateCompetitionStartTime(String id, String now) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(now)) {
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        boolean success = false;
        try {
            ContentValues cv = new ContentValues();
            long count = 0;
            cv.put(COMPETITIONS_START_TIME_COLUMN, now);
            count = db.update(TABLE_COMPETITIONS, cv, COMPETITIONS_ID_COLUMN + " = ?", new String[]{id});
            if (count != -1) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return success;
    }
}
