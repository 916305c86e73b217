/*
 * Stand-in for Android's contacts provider (authority ContactsContract.AUTHORITY), which Robolectric
 * lacks. It serves PhoneLookup.CONTENT_FILTER_URI lookups (numbers compared as phone numbers),
 * Contacts.CONTENT_URI (_id, display_name) and CommonDataKinds.Phone.CONTENT_URI (_id, contact_id,
 * display_name, data1), kept in an in-memory database. The start and the tests
 * register it with Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY)
 * and fill it with add(displayName, number).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, display_name TEXT, data1 TEXT)");
        return true;
    }

    public long add(String displayName, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", displayName);
        long id = db.insert("contacts", null, values);
        values.put("contact_id", id);
        values.put("data1", number);
        db.insert("phones", null, values);
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPathSegments().get(0).equals(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment())) {
            String table = uri.getPath().equals(ContactsContract.Contacts.CONTENT_URI.getPath()) ? "contacts" : "phones";
            return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
        // One row per matching phone: number and display_name as stored, any other column (_id,
        // contact_id) the contact's id.
        MatrixCursor result = new MatrixCursor(projection);
        Cursor phones = db.query("phones", new String[]{"contact_id", "display_name", "data1"}, null, null, null, null, null);
        while (phones.moveToNext()) {
            if (!PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(2))) continue;
            MatrixCursor.RowBuilder row = result.newRow();
            for (String column : projection) {
                row.add(column.equals(ContactsContract.PhoneLookup.NUMBER) ? phones.getString(2)
                        : column.equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? phones.getString(1) : phones.getLong(0));
            }
        }
        phones.close();
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
