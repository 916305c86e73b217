package app.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Finds a number among the phone's contacts through PhoneLookup, which compares phone numbers.
 */
public class ContactLookup {

    // The contacts whose number matches; column 0 is the contact id.
    static Cursor lookup(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
    }

    public static boolean isKnownNumber(Context context, String number) {
        Cursor cursor = lookup(context, number);
        boolean known = cursor.moveToFirst();
        cursor.close();
        return known;
    }
}
