/*
 * Decides whether a number is on the white list by reading every number of the white-list table
 * and comparing each with PhoneNumberUtils.compare, which matches differently formatted forms of
 * one number.
 */
package app.config;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import gmin.app.flashsms.free.R;

/**
 * The white list: numbers in the white-list table, compared as phone numbers.
 */
public class Whitelist {

    public static boolean contains(Context context, String number) {
        boolean found = false;
        ConfigDbHelper configDbHelper = new ConfigDbHelper(context);
        Cursor cursor = configDbHelper.getWritableDatabase().query(context.getString(R.string.tbl_whiteList),
                new String[]{context.getString(R.string.tc_cn_number)}, null, null, null, null, null);
        // The loop stops at the first match. An empty table leaves found false, and the helper
        // opened for this call is closed before returning.
        while (!found && cursor.moveToNext()) {
            found = PhoneNumberUtils.compare(number, cursor.getString(0));
        }
        cursor.close();
        configDbHelper.close();
        return found;
    }
}
