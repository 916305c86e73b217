/*
 * Keeps application settings as name/value rows in a config table reached through ConfigDbHelper.
 * On first use it also creates that table and the selected, day-period, white-list and black-list
 * tables. Database methods each open their own ConfigDbHelper from a context instead of sharing
 * one, and only initDatabase reads the stored appContext. Reads go through getParam and loadAll,
 * and writes through saveParam, updateParam and addParamIfAbsent. relocateStorage moves the backup
 * directory and records its new path. Reads return null or an empty set rather than failing when
 * the config table is missing.
 */
package app.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import gmin.app.flashsms.free.R;

import compat.CompatUtils;

import java.io.File;
import java.util.Locale;

public class ConfigStore {
    /**
     * Read only by initDatabase, and so by initForCountry. The other methods use the context
     * passed to them.
     */
    private Context appContext;

    public ConfigStore(Context context) {
        this.appContext = context;
    }

    // Stores the parameter with the given value only if it is not in the config table yet.
    private boolean addParamIfAbsent(Context context, String name, String value) {
        boolean result = true;
        if (getParam(context, name) == null) {
            result = true;
            Resources resources = context.getResources();
            String table = resources.getString(R.string.tbl_config);
            ContentValues contentValues = new ContentValues();
            contentValues.clear();
            contentValues.put(context.getString(R.string.tc_cfg_param_name), name);
            contentValues.put(context.getString(R.string.tc_cfg_param_value), value);
            ConfigDbHelper configDbHelper = new ConfigDbHelper(context);
            configDbHelper.getWritableDatabase().insertOrThrow(table, null, contentValues);
            configDbHelper.close();
        }
        return result;
    }

    /**
     * Changes only a row that already has this name. An unknown name matches no row, and nothing
     * is inserted. A null name is bound as the text null through the concatenation, while value is
     * stored as given.
     */
    public void saveParam(Context context, String name, String value) {
        Resources resources = context.getResources();
        String table = resources.getString(R.string.tbl_config);
        ContentValues contentValues = new ContentValues();
        ConfigDbHelper configDbHelper = new ConfigDbHelper(context);
        contentValues.clear();
        contentValues.put(context.getResources().getString(R.string.tc_cfg_param_value), value);
        String whereClause = context.getResources().getString(R.string.tc_cfg_param_name) + " = ?";
        String[] whereArgs = {"" + name};
        configDbHelper.getWritableDatabase().update(table, contentValues, whereClause, whereArgs);
        configDbHelper.close();
    }

    /**
     * Makes the same update as saveParam, but value is concatenated with "", so a null value is
     * stored as the text null. The name is bound unchanged.
     */
    public void updateParam(Context context, String name, String value) {
        ConfigDbHelper configDbHelper = new ConfigDbHelper(context);
        ContentValues contentValues = new ContentValues();
        String[] whereArgs = {name};
        String whereClause = context.getString(R.string.tc_cfg_param_name) + " = ?";
        String table = context.getResources().getString(R.string.tbl_config);
        contentValues.clear();
        contentValues.put(context.getString(R.string.tc_cfg_param_value), "" + value);
        configDbHelper.getWritableDatabase().update(table, contentValues, whereClause, whereArgs);
        configDbHelper.close();
    }

    /**
     * Returns the value of the first row with this name, or null in three cases: no row matches,
     * the stored value is NULL, or the query throws, for example because the config table does not
     * exist yet. The exception is swallowed, so a missing table reads like a missing parameter.
     */
    public static String getParam(Context context, String name) {
        Cursor cursor = null;
        String result = null;
        String value = null;
        ConfigDbHelper configDbHelper = new ConfigDbHelper(context);
        String[] columns = {context.getResources().getString(R.string.tc_cfg_param_name), context.getResources().getString(R.string.tc_cfg_param_value)};
        String[] whereArgs = {name};
        String whereClause = context.getString(R.string.tc_cfg_param_name) + " = ?";
        String table = context.getResources().getString(R.string.tbl_config);
        try {
            cursor = configDbHelper.getWritableDatabase().query(table, columns, whereClause, whereArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value)));
            }
            result = value;
        } catch (Exception e) {
        }
        if (cursor != null) {
            cursor.close();
        }
        configDbHelper.close();
        return result;
    }

    /**
     * Builds one entry per row, keyed by parameter name with the value as text. A failed query or
     * an empty table yields an empty ContentValues rather than null.
     */
    public static ContentValues loadAll(Context context) {
        Cursor cursor = null;
        ContentValues contentValues = new ContentValues();
        String table = context.getResources().getString(R.string.tbl_config);
        ConfigDbHelper configDbHelper = new ConfigDbHelper(context);
        String[] columns = {context.getResources().getString(R.string.tc_cfg_param_name), context.getResources().getString(R.string.tc_cfg_param_value)};
        boolean queried = false;
        try {
            cursor = configDbHelper.getWritableDatabase().query(table, columns, null, null, null, null, null, null);
            queried = true;
        } catch (Exception e) {
        }
        if (!queried || cursor == null) {
            queried = false;
        } else if (cursor.moveToFirst()) {
            do {
                contentValues.put(cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_name))), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value))));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        configDbHelper.close();
        return contentValues;
    }

    // Moves files one by one into the target tree and deletes the emptied source directories.
    private static void moveRecursively(File source, File target) {
        File child;
        if (source.isDirectory()) {
            File[] listFiles = source.listFiles();
            int length = listFiles.length;
            for (int i = 0; i < length; i++) {
                child = listFiles[i];
                moveRecursively(child, new File(target, child.getName()));
            }
            if (!source.delete()) {
                throw new RuntimeException();
            }
        } else if (target.getParentFile().exists() || target.getParentFile().mkdirs()) {
            if (!source.renameTo(target)) {
                throw new RuntimeException();
            }
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * The new path is the first directory from CompatUtils.getStorageDirs joined with
     * appSafSubDirName_prefix, the same formula initDatabase seeds. With storage dir D and prefix
     * P, both give D, separator, P, and nothing is moved. When the paths differ, the tree is moved
     * first, and the row is rewritten only after the move succeeds.
     */
    public static void relocateStorage(Context context) {
        ConfigDbHelper configDbHelper = new ConfigDbHelper(context);
        ContentValues contentValues = new ContentValues();
        String[] whereArgs = new String[]{context.getString(R.string.appCfg_bcpPath)};
        String whereClause = context.getString(R.string.tc_cfg_param_name) + " = ?";
        String table = context.getResources().getString(R.string.tbl_config);
        String oldPath = getParam(context, context.getString(R.string.appCfg_bcpPath));
        String newPath = CompatUtils.getStorageDirs(context, null)[0] + File.separator + context.getString(R.string.appSafSubDirName_prefix);
        if (!oldPath.equals(newPath)) {
            try {
                moveRecursively(new File(oldPath), new File(newPath));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        contentValues.clear();
        // The name is put again with its own value, so only the value column actually changes.
        contentValues.put(context.getString(R.string.tc_cfg_param_name), context.getString(R.string.appCfg_bcpPath));
        contentValues.put(context.getString(R.string.tc_cfg_param_value), newPath);
        // Skipped when the move threw, so the stored path still points at the files left at the
        // old location.
        configDbHelper.getWritableDatabase().update(table, contentValues, whereClause, whereArgs);
        configDbHelper.close();
    }

    /**
     * Prepares the config database for the user's country.
     */
    public void initForCountry(String country) {
        initDatabase(country);
    }

    /**
     * Adds the flag with value 1 only when no row for it exists, so a stored value such as 0 is
     * kept.
     */
    public void enableCallSmsFilter(Context context) {
        addParamIfAbsent(context, context.getString(R.string.appCfg_callSmsFilterEnabled), "1");
    }

    /**
     * Probes each table with a query and treats any exception as the table being absent, then
     * creates it. Tables that already exist are left as they are, so repeated calls keep existing
     * data. Defaults go only into tables created in this call. The config seeding inserts are
     * outside any catch and can throw out; otherwise the method returns true.
     */
    public boolean initDatabase(String country) {
        int configFound;
        Cursor cursor;
        Resources resources = this.appContext.getApplicationContext().getResources();
        ConfigDbHelper configDbHelper = new ConfigDbHelper(this.appContext);
        String[] idColumns = {"_id"};
        String[] noArgs = new String[0];
        String configTable = this.appContext.getResources().getString(R.string.tbl_config);
        try {
            // The empty selection, group, having, order and limit strings count as absent, so the
            // probe reads the whole name column. The cursor is closed at once because only success
            // or failure matters.
            cursor = configDbHelper.getWritableDatabase().query(configTable, new String[]{this.appContext.getString(R.string.tc_cfg_param_name)}, "", noArgs, "", "", "", "");
            cursor.close();
            configFound = 1;
        } catch (Exception e) {
            cursor = null;
            configFound = 0;
        }
        if (configFound == 0) {
            // The name column is the primary key, so a second insert of the same name fails.
            // addParamIfAbsent checks with getParam before inserting for this reason.
            String createConfig = "CREATE TABLE " + configTable + "(" + resources.getString(R.string.tc_cfg_param_name) + " TEXT PRIMARY KEY," + resources.getString(R.string.tc_cfg_param_value) + " TEXT )";
            int created = 0;
            try {
                configDbHelper.getWritableDatabase().execSQL(createConfig);
                created = 1;
            } catch (Exception e) {
            }
            // Version, locale and locking are set only when this call created the config table,
            // and the seed rows below follow.
            if (created == 1) {
                configDbHelper.getWritableDatabase().setVersion(1);
                configDbHelper.getWritableDatabase().setLocale(Locale.getDefault());
                configDbHelper.getWritableDatabase().setLockingEnabled(true);
                ContentValues contentValues = new ContentValues();

                // Uses the same path formula as relocateStorage, so a later relocation compares
                // equal until the first storage directory changes.
                String backupPath = CompatUtils.getStorageDirs(this.appContext, null)[0] + File.separator + this.appContext.getString(R.string.appSafSubDirName_prefix);
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_bcpPath));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), backupPath);
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);

                File file = new File(backupPath);
                // A failed mkdirs is ignored, and the path row is stored either way.
                if (!file.isDirectory()) {
                    try {
                        file.mkdirs();
                    } catch (Exception e) {
                    }
                }
                // Each default is stored as text, for example 15000 for appCfg_alertPeriodMs and
                // an empty string for both tone entries.
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_runState));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "0");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_rmdToneName));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_rmdToneUriStr));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_rmdVolume));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "5");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_alertPeriodMs));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "15000");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_alertOn4SelectedTns));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "3");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_alertType4SelectedTns));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "3");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_alertOn4OtherTns));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "1");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
                contentValues.clear();
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_alertType4OtherTns));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "2");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
                contentValues.clear();
                // Seeded here with 1, so the final enableCallSmsFilter call finds the row and
                // inserts nothing for a newly created table.
                contentValues.put(resources.getString(R.string.tc_cfg_param_name), resources.getString(R.string.appCfg_callSmsFilterEnabled));
                contentValues.put(resources.getString(R.string.tc_cfg_param_value), "1");
                configDbHelper.getWritableDatabase().insertOrThrow(configTable, null, contentValues);
            }
        }
        boolean selectedFound = false;
        String selectedTable = resources.getString(R.string.tbl_selected_tn);

        try {
            // The limit of 1 keeps each probe to at most one row.
            cursor = configDbHelper.getWritableDatabase().query(selectedTable, idColumns, "", noArgs, "", "", "", "1");
            cursor.close();
            selectedFound = true;
        } catch (Exception e) {
        }
        if (!selectedFound) {
            try {
                // The phonebook ID column defaults to -1 here, while the list tables below default
                // it to 0.
                configDbHelper.getWritableDatabase().execSQL("CREATE TABLE " + selectedTable + "(" + idColumns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + resources.getString(R.string.tc_phonebookID) + " INTEGER DEFAULT -1 )");
            } catch (Exception e) {
            }
        }

        boolean periodsFound = false;
        String periodsTable = resources.getString(R.string.tbl_cb_day_periods);
        try {
            cursor = configDbHelper.getWritableDatabase().query(periodsTable, idColumns, "", noArgs, "", "", "", "1");
            cursor.close();
            periodsFound = true;
        } catch (Exception e) {
        }
        if (!periodsFound) {
            // Every time column defaults to 0 and the day-enabled column to 1. The seeding loop
            // still writes full values for each day.
            String createPeriods = "CREATE TABLE " + periodsTable + "(" + idColumns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + resources.getString(R.string.tc_dp_calendar_day) + " INTEGER DEFAULT  0," + resources.getString(R.string.tc_dp_day_enabled) + " INTEGER DEFAULT  1," + resources.getString(R.string.tc_dp_from_hour24) + " INTEGER DEFAULT  0," + resources.getString(R.string.tc_dp_from_mins) + " INTEGER DEFAULT  0," + resources.getString(R.string.tc_dp_to_hour24) + " INTEGER DEFAULT  0," + resources.getString(R.string.tc_dp_to_mins) + " INTEGER DEFAULT  0 )";
            int ready = 0;
            try {
                configDbHelper.getWritableDatabase().execSQL(createPeriods);
                // Version and locale are set here as well, so they are applied even when the
                // config table already existed.
                configDbHelper.getWritableDatabase().setVersion(1);
                configDbHelper.getWritableDatabase().setLocale(Locale.getDefault());
                ready = 1;
            } catch (Exception e) {
            }
            if (ready == 1) {
                ContentValues dayValues = new ContentValues();
                try {
                    // Days 1 and 7 get weekend hours, only day 1 of them enabled.
                    for (int day : new int[]{1, 2, 3, 4, 5, 6, 7}) {
                        dayValues.clear();
                        dayValues.put(resources.getString(R.string.tc_dp_calendar_day), Integer.valueOf(day));
                        if (day == 7 || day == 1) {
                            dayValues.put(resources.getString(R.string.tc_dp_from_hour24), 9);
                            dayValues.put(resources.getString(R.string.tc_dp_from_mins), 0);
                            dayValues.put(resources.getString(R.string.tc_dp_to_hour24), 20);
                            dayValues.put(resources.getString(R.string.tc_dp_to_mins), 0);
                            dayValues.put(resources.getString(R.string.tc_dp_day_enabled), Integer.valueOf(day == 7 ? 0 : 1));
                        } else {
                            dayValues.put(resources.getString(R.string.tc_dp_from_hour24), 7);
                            dayValues.put(resources.getString(R.string.tc_dp_from_mins), 30);
                            dayValues.put(resources.getString(R.string.tc_dp_to_hour24), 22);
                            dayValues.put(resources.getString(R.string.tc_dp_to_mins), 15);
                            dayValues.put(resources.getString(R.string.tc_dp_day_enabled), Integer.valueOf(1));
                        }
                        configDbHelper.getWritableDatabase().insertOrThrow(periodsTable, null, dayValues);
                    }
                } catch (Exception e) {
                }
            }
        }

        boolean whiteListFound = false;
        String whiteListTable = resources.getString(R.string.tbl_whiteList);
        try {
            cursor = configDbHelper.getWritableDatabase().query(whiteListTable, idColumns, "", noArgs, "", "", "", "1");
            cursor.close();
            whiteListFound = true;
        } catch (Exception e) {
        }
        if (!whiteListFound) {
            try {
                // Number and name default to empty text and the phonebook ID to 0. The black list
                // table below uses the same columns.
                configDbHelper.getWritableDatabase().execSQL("CREATE TABLE " + whiteListTable + "(" + idColumns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + resources.getString(R.string.tc_cn_number) + " TEXT DEFAULT  ''," + resources.getString(R.string.tc_cn_name) + " TEXT DEFAULT  ''," + resources.getString(R.string.tc_phonebookID) + " INTEGER DEFAULT  0 )");
            } catch (Exception e) {
            }
        }

        boolean blackListFound = false;
        String blackListTable = resources.getString(R.string.tbl_blackList);
        try {
            // This probe's cursor is not closed here. It is the one closed after the last table
            // check, since cursor holds the most recent probe result.
            cursor = configDbHelper.getWritableDatabase().query(blackListTable, idColumns, "", noArgs, "", "", "", "1");
            blackListFound = true;
        } catch (Exception e) {
        }
        if (!blackListFound) {
            try {
                configDbHelper.getWritableDatabase().execSQL("CREATE TABLE " + blackListTable + "(" + idColumns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + resources.getString(R.string.tc_cn_number) + " TEXT DEFAULT  ''," + resources.getString(R.string.tc_cn_name) + " TEXT DEFAULT  ''," + resources.getString(R.string.tc_phonebookID) + " INTEGER DEFAULT  0 )");
            } catch (Exception e) {
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        configDbHelper.close();
        // Runs after the helper is closed and opens its own, so the filter flag exists even when
        // the config table already existed without that row.
        enableCallSmsFilter(this.appContext);
        return true;
    }
}
