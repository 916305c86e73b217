/*
 * Lists the numbers and descriptions of one table and edits them through dialogs. table and type
 * start as the white list and type 11, and a subclass constructor can reassign both before
 * onCreate reads them for the title, every query and write, and the EditNumberDialog type. After
 * each insert, update or delete, the adapter swaps in a fresh cursor from query.
 */
package gmin.app.flashsms.free;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.config.ConfigDbHelper;
import app.config.ConfirmDialog;
import app.config.EditNumberDialog;
import app.config.FooterMenuAnimator;
import common.UiUtils;

/**
 * Numbers of tbl_whiteList with their descriptions. BlackListAct sets table and type for
 * tbl_blackList.
 */
public class WhiteListAct extends Activity {
    Activity self = this;
    /**
     * Holds a string resource id that getString resolves to the table name at each use.
     */
    int table = R.string.tbl_whiteList;
    /**
     * Passed to EditNumberDialog; here it is tested only against 10 to choose the title.
     */
    int type = 11;
    private ConfigDbHelper database;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyTheme(self);
        setContentView(R.layout.number_list);
        database = new ConfigDbHelper(getApplicationContext());
        ((TextView) findViewById(R.id.list_title_tv)).setText(type == 10 ? R.string.text_BlackListNumbersC : R.string.text_WhiteListNumbersC);

        // With flags 0 the adapter never requeries on its own, so each change must call
        // changeCursor(query()) to show up.
        adapter = new SimpleCursorAdapter(self, android.R.layout.simple_list_item_2, query(),
                new String[]{getString(R.string.tc_cn_number), getString(R.string.tc_cn_name)},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView listView = findViewById(R.id.list_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                Cursor c = (Cursor) adapter.getItem(position);
                // Only the number is passed to the dialog, and only the description it returns is
                // written back, so the stored number is never changed here.
                String number = c.getString(c.getColumnIndex(getString(R.string.tc_cn_number)));
                EditNumberDialog.showEditNumberDialog(self, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        ContentValues cv = new ContentValues();
                        // The dialog's result carries the description under key "d" and the number
                        // under key "t".
                        cv.put(getString(R.string.tc_cn_name), ((ContentValues) msg.obj).getAsString("d"));
                        // id is the row's _id, which the adapter takes from the cursor's _id
                        // column.
                        database.getWritableDatabase().update(getString(table), cv, "_id = ?", new String[]{"" + id});
                        // changeCursor closes the previous cursor, so no old cursor is left open.
                        adapter.changeCursor(query());
                        return true;
                    }
                }, number, type);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                ConfirmDialog.show(view, getString(R.string.text_confirm2delete), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Any other result, such as Cancel, leaves the row in place.
                        if (msg.arg1 != R.id.ok_btn) return true;
                        database.getWritableDatabase().delete(getString(table), "_id = ?", new String[]{"" + id});
                        adapter.changeCursor(query());
                        return true;
                    }
                }, false);
                // Returning true consumes the long press, so the item click does not also open the
                // edit dialog.
                return true;
            }
        });

        new FooterMenuAnimator().setupFooterMenu(self);
        findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditNumberDialog.showEditNumberDialog(self, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        ContentValues values = (ContentValues) msg.obj;
                        ContentValues cv = new ContentValues();
                        cv.put(getString(R.string.tc_cn_number), values.getAsString("t"));
                        cv.put(getString(R.string.tc_cn_name), values.getAsString("d"));
                        database.getWritableDatabase().insert(getString(table), null, cv);
                        adapter.changeCursor(query());
                        return true;
                    }
                }, null, type);
            }
        });
    }

    private Cursor query() {
        // Rows come back in ascending _id order.
        return database.getWritableDatabase().query(getString(table),
                new String[]{"_id", getString(R.string.tc_cn_number), getString(R.string.tc_cn_name)},
                null, null, null, null, "_id");
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the adapter's current cursor before the database it came from
        // is closed.
        adapter.changeCursor(null);
        database.close();
        super.onDestroy();
    }
}
