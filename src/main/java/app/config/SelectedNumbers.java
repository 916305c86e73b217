package app.config;

import android.content.Context;
import android.database.Cursor;

import gmin.app.flashsms.free.R;

/**
 * A number is selected when it belongs to a contact whose id is in the selected table.
 */
public class SelectedNumbers {

    // Closes the given helper before returning.
    public static boolean contains(Context context, ConfigDbHelper configDbHelper, String number) {
        boolean found = false;
        Cursor contacts = ContactLookup.lookup(context, number);
        while (!found && contacts.moveToNext()) {
            Cursor cursor = configDbHelper.getWritableDatabase().query(context.getString(R.string.tbl_selected_tn), new String[]{"_id"},
                    context.getString(R.string.tc_phonebookID) + " = ?", new String[]{contacts.getString(0)}, null, null, null);
            found = cursor.moveToFirst();
            cursor.close();
        }
        contacts.close();
        configDbHelper.close();
        return found;
    }
}
