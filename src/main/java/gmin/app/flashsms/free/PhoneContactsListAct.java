/*
 * Lists the phone's contacts with a checkbox each and keeps tbl_selected_tn in step with the
 * checks. onCreate loads the contacts cursor and reads the stored ids into a set to set the first
 * checks. After that, each tap inserts or deletes the contact id, and onDestroy closes both the
 * cursor and the helper.
 */
package gmin.app.flashsms.free;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.config.ConfigDbHelper;
import common.UiUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The phone's contacts, each marked when its id is in tbl_selected_tn. A tap adds or removes it.
 */
public class PhoneContactsListAct extends Activity {
    Activity self = this;
    private ConfigDbHelper database;
    private Cursor contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyTheme(self);
        setContentView(R.layout.contacts_list);
        database = new ConfigDbHelper(getApplicationContext());
        final String table = getString(R.string.tbl_selected_tn);
        final String idColumn = getString(R.string.tc_phonebookID);

        // Sorted by display name. _ID must be included because the adapter uses it as each row's
        // item id, and that id is what gets stored.
        contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        final ListView listView = findViewById(R.id.list_lv);
        listView.setAdapter(new SimpleCursorAdapter(self, android.R.layout.simple_list_item_multiple_choice, contacts,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        // All stored ids are loaded once into a set instead of querying per row. For example, a
        // row whose item id is 42 is checked only when 42 is in the table.
        Set<Long> selected = new HashSet<>();
        Cursor c = database.getWritableDatabase().query(table, new String[]{idColumn}, null, null, null, null, null);
        while (c.moveToNext()) selected.add(c.getLong(0));
        c.close();
        // Runs after setAdapter, so getCount and getItemIdAtPosition already see the cursor's
        // rows.
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, selected.contains(listView.getItemIdAtPosition(i)));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has already toggled the row before this listener runs. A checked
                // row was therefore just selected and is added; an unchecked one was just cleared
                // and its id is removed.
                if (listView.isItemChecked(position)) {
                    ContentValues cv = new ContentValues();
                    cv.put(idColumn, id);
                    database.getWritableDatabase().insert(table, null, cv);
                } else {
                    database.getWritableDatabase().delete(table, idColumn + " = ?", new String[]{"" + id});
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The adapter was built with flags 0 and does not close this cursor itself.
        contacts.close();
        database.close();
        super.onDestroy();
    }
}
