package com.galnonia.justriddles.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnonia.justriddles.common.callbacks.ResultCallback;
import com.galnonia.justriddles.models.Level;
import com.galnonia.justriddles.models.Riddle;
import com.galnonia.justriddles.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SQLite store for riddles, categories and quiz levels, filled from assets/riddles.json when the
 * database is created. Queries run off the main thread and deliver through the callback.
 */
public class AdHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "riddles.db";
    private static final int DB_VERSION = 1;
    private static final String DATA_FILE = "riddles.json";
    private static final int LEVEL_COUNT = 50;

    private static final String TABLE_CATEGORIES = "CATEGORIES";
    private static final String TABLE_RIDDLES = "RIDDLES";
    private static final String TABLE_LEVELS = "QUIZ_LEVELS";

    private static final String COL_ID = "ID";
    private static final String COL_NAME = "NAME";
    private static final String COL_QUESTION = "QUESTION";
    private static final String COL_ANSWER = "ANSWER";
    private static final String COL_READ = "READ";
    private static final String COL_FAVOURITE = "FAVOURITE";
    private static final String COL_CATEGORY_ID = "CATEGORY_ID";
    private static final String COL_LEVEL = "LEVEL";
    private static final String COL_STATUS = "STATUS";
    private static final String COL_SCORE = "SCORE";

    private static final String[] RIDDLE_COLUMNS =
            {COL_ID, COL_QUESTION, COL_ANSWER, COL_READ, COL_FAVOURITE};

    /**
     * One worker thread shared by every helper: the database is created once, and work runs in
     * call order, so a write is done before any later read, from this screen or another.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AdHelper");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;

    public AdHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CATEGORIES + " (" + COL_ID + " INTEGER PRIMARY KEY, "
                + COL_NAME + " TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_RIDDLES + " (" + COL_ID + " INTEGER PRIMARY KEY, "
                + COL_QUESTION + " TEXT NOT NULL, " + COL_ANSWER + " TEXT NOT NULL, "
                + COL_READ + " TEXT NOT NULL DEFAULT '0', " + COL_FAVOURITE + " TEXT NOT NULL DEFAULT '0', "
                + COL_CATEGORY_ID + " INTEGER NOT NULL REFERENCES " + TABLE_CATEGORIES + "(" + COL_ID + "))");
        db.execSQL("CREATE TABLE " + TABLE_LEVELS + " (" + COL_LEVEL + " INTEGER PRIMARY KEY, "
                + COL_STATUS + " INTEGER NOT NULL DEFAULT 0, " + COL_SCORE + " INTEGER)");

        try {
            // A top-level array of categories, each holding its riddles.
            JSONArray categories = new JSONArray(readAsset(DATA_FILE));
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                ContentValues categoryValues = new ContentValues();
                categoryValues.put(COL_ID, category.getInt("ID"));
                categoryValues.put(COL_NAME, category.getString("NAME"));
                db.insertOrThrow(TABLE_CATEGORIES, null, categoryValues);

                JSONArray riddles = category.getJSONArray("RIDDLES");
                for (int j = 0; j < riddles.length(); j++) {
                    JSONObject riddle = riddles.getJSONObject(j);
                    ContentValues values = new ContentValues();
                    values.put(COL_ID, riddle.getInt("ID"));
                    values.put(COL_QUESTION, riddle.getString("QUESTION"));
                    values.put(COL_ANSWER, riddle.getString("ANSWER"));
                    values.put(COL_READ, "0");
                    values.put(COL_FAVOURITE, "0");
                    values.put(COL_CATEGORY_ID, category.getInt("ID"));
                    db.insertOrThrow(TABLE_RIDDLES, null, values);
                }
            }
        } catch (IOException | JSONException e) {
            // Thrown on, so the creation is rolled back and tried again on the next open.
            throw new IllegalStateException("Cannot load " + DATA_FILE, e);
        }

        // Level 1 starts unlocked, the others locked, none with a score.
        for (int level = 1; level <= LEVEL_COUNT; level++) {
            ContentValues values = new ContentValues();
            values.put(COL_LEVEL, level);
            values.put(COL_STATUS, level == 1 ? 1 : 0);
            values.putNull(COL_SCORE);
            db.insertOrThrow(TABLE_LEVELS, null, values);
        }
    }

    // Only version 1 exists so far.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Queued behind the pending work, so calls made before close still finish. A later call opens
     * the database again.
     */
    @Override
    public void close() {
        worker.execute(() -> super.close());
    }

    /**
     * The riddles of one category, or all of them for a null id, in id order.
     */
    public void getRiddles(String categoryId, ResultCallback<ArrayList<Riddle>> cb) {
        if (categoryId == null) {
            query(() -> readRiddles(null, null), new ArrayList<>(), cb);
        } else {
            query(() -> readRiddles(COL_CATEGORY_ID + " = ?", new String[]{categoryId}),
                    new ArrayList<>(), cb);
        }
    }

    public void getFavouriteRiddles(ResultCallback<ArrayList<Riddle>> cb) {
        query(() -> readRiddles(COL_FAVOURITE + " = ?", new String[]{"1"}), new ArrayList<>(), cb);
    }

    /**
     * All riddles for the game, with hint holding the READ flag ("1" solved).
     */
    public void loadRiddles(ResultCallback<ArrayList<Riddle>> cb) {
        query(() -> {
            ArrayList<Riddle> riddles = readRiddles(null, null);
            for (Riddle riddle : riddles) {
                riddle.hint = riddle.read;
            }
            return riddles;
        }, new ArrayList<>(), cb);
    }

    /**
     * All riddles for the levels grid. hint is "1" (unlocked) for every solved riddle and the
     * first unsolved one, "0" for the rest.
     */
    public void loadRiddleLevels(ResultCallback<ArrayList<Riddle>> cb) {
        query(() -> {
            ArrayList<Riddle> riddles = readRiddles(null, null);
            boolean nextUnlocked = true;
            for (Riddle riddle : riddles) {
                if ("1".equals(riddle.read)) {
                    riddle.hint = "1";
                } else {
                    riddle.hint = nextUnlocked ? "1" : "0";
                    nextUnlocked = false;
                }
            }
            return riddles;
        }, new ArrayList<>(), cb);
    }

    /**
     * Stores value in one riddle's READ or FAVOURITE column; any other column is ignored.
     */
    public void updateRiddle(String id, String column, String value) {
        if (!COL_READ.equals(column) && !COL_FAVOURITE.equals(column)) {
            CommonUtils.logDebug("updateRiddle: unknown column " + column);
            return;
        }
        write(() -> {
            ContentValues values = new ContentValues();
            values.put(column, value);
            getWritableDatabase().update(TABLE_RIDDLES, values, COL_ID + " = ?", new String[]{id});
        });
    }

    /**
     * All categories in id order: number holds the name, title the id. The id argument is unused.
     */
    public void fetchCategories(String id, ResultCallback<ArrayList<Level>> cb) {
        query(() -> {
            ArrayList<Level> categories = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().query(TABLE_CATEGORIES,
                    new String[]{COL_ID, COL_NAME}, null, null, null, null, COL_ID)) {
                while (cursor.moveToNext()) {
                    Level category = new Level();
                    category.title = String.valueOf(cursor.getInt(0));
                    category.number = cursor.getString(1);
                    categories.add(category);
                }
            }
            return categories;
        }, new ArrayList<>(), cb);
    }

    /**
     * The quiz levels in order: title is the level number, bestScore the status (1 unlocked,
     * 0 locked) and score the saved score or null. The id argument is unused.
     */
    public void loadQuizLevels(String id, ResultCallback<ArrayList<Level>> cb) {
        query(() -> {
            ArrayList<Level> levels = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().query(TABLE_LEVELS,
                    new String[]{COL_LEVEL, COL_STATUS, COL_SCORE}, null, null, null, null, COL_LEVEL)) {
                while (cursor.moveToNext()) {
                    Level level = new Level();
                    level.title = String.valueOf(cursor.getInt(0));
                    level.bestScore = cursor.getInt(1);
                    level.score = cursor.isNull(2) ? null : cursor.getInt(2);
                    levels.add(level);
                }
            }
            return levels;
        }, new ArrayList<>(), cb);
    }

    /**
     * Sets a level's status; a level that does not exist (e.g. "51") changes nothing.
     */
    public void unlockLevel(String level, String status) {
        write(() -> {
            ContentValues values = new ContentValues();
            values.put(COL_STATUS, Integer.parseInt(status));
            getWritableDatabase().update(TABLE_LEVELS, values, COL_LEVEL + " = ?", new String[]{level});
        });
    }

    /**
     * Stores the level's latest score. extra is unused.
     */
    public void saveLevelScore(String level, String score, String extra) {
        write(() -> {
            ContentValues values = new ContentValues();
            values.put(COL_SCORE, Integer.parseInt(score));
            getWritableDatabase().update(TABLE_LEVELS, values, COL_LEVEL + " = ?", new String[]{level});
        });
    }

    // Runs on the worker; fills id, question, answer, read and favourite.
    private ArrayList<Riddle> readRiddles(String selection, String[] selectionArgs) {
        ArrayList<Riddle> riddles = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_RIDDLES, RIDDLE_COLUMNS,
                selection, selectionArgs, null, null, COL_ID)) {
            while (cursor.moveToNext()) {
                Riddle riddle = new Riddle();
                riddle.id = cursor.getInt(0);
                riddle.question = cursor.getString(1);
                riddle.answer = cursor.getString(2);
                riddle.read = cursor.getString(3);
                riddle.favourite = cursor.getString(4);
                riddles.add(riddle);
            }
        }
        return riddles;
    }

    // A failed query is logged and delivers the fallback, so the screen still gets an answer.
    private <T> void query(Callable<T> task, T fallback, ResultCallback<T> cb) {
        worker.execute(() -> {
            T result = fallback;
            try {
                result = task.call();
            } catch (Exception e) {
                CommonUtils.logException(e);
            }
            cb.dispatch(result);
        });
    }

    private void write(Runnable task) {
        worker.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                CommonUtils.logException(e);
            }
        });
    }

    private String readAsset(String name) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try (InputStream inputStream = context.getAssets().open(name)) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                stream.write(buffer, 0, count);
            }
        }
        return stream.toString("UTF-8");
    }
}
