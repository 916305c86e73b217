/*
 * Exports the rows of the config table as a list of tagged text entries, and restores a parameter
 * from such lines. buildBackupList reads every row through the given ConfigDbHelper, skips the
 * backup-path parameter, and wraps each escaped name and value in markers built from string
 * resources. restoreFromBackup parses lines back with TextEscaper.unescape and passes the result
 * to updateConfig, which only changes rows that already exist.
 */
package app.config;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import gmin.app.flashsms.free.R;

import java.util.ArrayList;

public class ConfigBackup {
    /**
     * Returns null, not an empty list, when the query yields no cursor or no rows. Each kept row
     * gives one entry: dr, the row number and gt; then the name between the lt 0 gt and nlt 0 gt
     * markers; then the value between the 1 markers; then ndr. Skipped rows use no number, so rows
     * A, the backup path and B are numbered 0 and 1.
     */
    public static ArrayList<String> buildBackupList(Activity activity, ConfigDbHelper configDbHelper) {
        ArrayList<String> arrayList = new ArrayList<>();
        String[] columns = {"*"};

        String table = activity.getResources().getString(R.string.tbl_config);
        String headerText = activity.getResources().getString(R.string.a1f);
        Cursor query = configDbHelper.getWritableDatabase().query(table, columns, null, null, null, null, null, null);
        String lt = activity.getResources().getString(R.string.lt);
        String nlt = activity.getResources().getString(R.string.nlt);
        String gt = activity.getResources().getString(R.string.gt);
        String dr = activity.getResources().getString(R.string.dr);
        String ndr = activity.getResources().getString(R.string.ndr);
        String ltt = activity.getResources().getString(R.string.ltt);
        String nltt = activity.getResources().getString(R.string.nltt);
        String[] excludedParams = {activity.getResources().getString(R.string.appCfg_bcpPath)};
        // The header is only prepended to the first exported entry.
        String prefix = ltt + headerText + nltt;
        int index = 0;
        long rowNumber = 0;
        if (query == null || !query.moveToFirst()) {
            arrayList = null;
        } else {
            do {
                boolean excluded = false;
                for (String excludedParam : excludedParams) {
                    // A row is skipped when its name equals any entry of excludedParams, which
                    // holds only appCfg_bcpPath.
                    if (query.getString(query.getColumnIndex(activity.getResources().getString(R.string.tc_cfg_param_name))).equals(excludedParam)) {
                        excluded = true;
                    }
                }
                if (!excluded) {
                    // Concatenating with "" turns a null column into the text null before it is
                    // escaped.
                    String entry = ((((((prefix + dr + rowNumber + gt) + lt + "0" + gt) + TextEscaper.escape("" + query.getString(query.getColumnIndex(activity.getResources().getString(R.string.tc_cfg_param_name))))) + nlt + "0" + gt) + lt + "1" + gt) + TextEscaper.escape("" + query.getString(query.getColumnIndex(activity.getResources().getString(R.string.tc_cfg_param_value))))) + nlt + "1" + gt;
                    // index starts at 0 and grows with each add, so it always equals the list size
                    // and this appends.
                    arrayList.add(index, entry + ndr);
                    index++;
                    rowNumber++;
                    prefix = "";
                }
            } while (query.moveToNext());
        }
        if (query != null) {
            query.close();
        }
        return arrayList;
    }

    /**
     * Matches the row by the name held in contentValues. With no name there, the argument becomes
     * the text null. Returns true whatever number of rows changed.
     */
    public static boolean updateConfig(ContentValues contentValues, Activity activity, ConfigDbHelper configDbHelper) {
        String table = activity.getResources().getString(R.string.tbl_config);
        String whereClause = activity.getResources().getString(R.string.tc_cfg_param_name) + " = ?";
        String[] whereArgs = {"" + contentValues.getAsString(activity.getResources().getString(R.string.tc_cfg_param_name))};
        configDbHelper.getWritableDatabase().update(table, contentValues, whereClause, whereArgs);
        return true;
    }

    public static void restoreFromBackup(Activity activity, ConfigDbHelper configDbHelper, String[] lines) {
        ContentValues contentValues;
        String lt = activity.getResources().getString(R.string.lt);
        String gt = activity.getResources().getString(R.string.gt);
        try {
            ContentValues parsed = new ContentValues();
            for (String line : lines) {
                // The text after the first '>' in the line, up to its end, is unescaped. Later
                // matching lines overwrite earlier ones, so only the last name and the last value
                // found reach the single update below.
                if (line.startsWith(lt + "0" + gt)) {
                    parsed.put(activity.getResources().getString(R.string.tc_cfg_param_name), TextEscaper.unescape(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(lt + "1" + gt)) {
                    parsed.put(activity.getResources().getString(R.string.tc_cfg_param_value), TextEscaper.unescape(line.substring(line.indexOf(">") + 1, line.length())));
                }
            }
            contentValues = parsed;
        } catch (Exception e) {
            // Any exception while parsing drops the whole restore, and no update is made.
            contentValues = null;
        }
        if (contentValues != null) {
            updateConfig(contentValues, activity, configDbHelper);
        }
    }
}
