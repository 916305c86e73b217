package app.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the config database. The tables are created and seeded by ConfigStore.initDatabase.
 */
public class ConfigDbHelper extends SQLiteOpenHelper {
    public ConfigDbHelper(Context context) {
        super(context, "config.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
