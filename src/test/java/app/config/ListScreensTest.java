/*
 * Drives the white-list, black-list, contact-selection and weekly-schedule screens the way a user
 * reaches them, through buttons on the settings screen, and checks what each list shows and what
 * ends up in the config database. Every test reaches its screen through open, which builds the
 * settings activity, clicks one button and then builds whatever activity that click asked for,
 * using the recorded intent. Calling open a second time builds fresh activities over the same
 * database, so a test can show that its edits were stored and not just drawn. Dialog steps go
 * through press and setTime, which idle the main looper afterwards so that posted dialog work has
 * run before the next check.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import gmin.app.flashsms.free.AppConfigActivity;
import gmin.app.flashsms.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.ContactsStandIn;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    // Opens the settings screen and presses the given button, then builds the screen it started.
    private Activity open(int buttonId) throws Exception {
        // Permissions are granted before the settings activity is built, so its startup finds them
        // already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.basicPermissions);
        Activity settings = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        settings.findViewById(buttonId).performClick();
        // The click only records the intent, and getNextStartedActivity takes it off the shadow's
        // queue. The class named in its component is then built with that same intent, so extras
        // such as m reach the new screen.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void idle() {
        // Moves the main looper's clock forward by 500 ms, which runs any posted or delayed
        // main-thread work due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static Dialog numberDialog(String number, String descr) {
        // Fills the fields of the most recent dialog, the number editor, without pressing
        // anything, so a caller can still check its title or choose which button to press.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.number_et)).setText(number);
        ((EditText) dialog.findViewById(R.id.descr_et)).setText(descr);
        return dialog;
    }

    // Each row as the user reads it: number and description.
    private static List<String> rows(Activity activity) {
        ListView lv = activity.findViewById(R.id.list_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Row views come straight from the adapter, so the result does not depend on which
            // rows the ListView has laid out. The two texts are joined with a bar, so an empty
            // description gives for example 222|.
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private static List<String> stored(Activity activity, int table, int column) {
        // Reads one column from every row of a config table through its own helper, skipping the
        // screen. This lets a test compare what was stored with what is shown, and the table and
        // column names come from string resources.
        ConfigDbHelper db = new ConfigDbHelper(activity);
        Cursor c = db.getReadableDatabase().query(activity.getString(table), new String[]{activity.getString(column)},
                null, null, null, null, null);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        db.close();
        return values;
    }

    private static void longPressFirstAndAnswer(ListView lv, int button) {
        // Calls the long-click listener directly for position 0 and then answers the confirm
        // AlertDialog that appears. In whiteListAddEditRemoveAndReopen, BUTTON_NEGATIVE keeps the
        // row and BUTTON_POSITIVE removes it.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv, 0, lv.getItemIdAtPosition(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void whiteListAddEditRemoveAndReopen() throws Exception {
        Activity list = open(R.id.set_white_list_iv);
        // Opens the footer menu as a user would before reaching the add button.
        list.findViewById(R.id.ft_menu).performClick();
        idle();
        list.findViewById(R.id.add_btn).performClick();
        press(numberDialog("111", "home"), R.id.ok_btn);
        list.findViewById(R.id.add_btn).performClick();
        // An empty description is accepted, and the row shows nothing after the bar.
        press(numberDialog("222", ""), R.id.ok_btn);
        assertEquals(List.of("111|home", "222|"), rows(list));

        ListView lv = list.findViewById(R.id.list_lv);
        // A plain item click opens the editor for row 1 (222). The number field is left empty and
        // only the description changes, and the final check shows that row as 222|office.
        lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
        press(numberDialog("", "office"), R.id.ok_btn);
        // The negative answer keeps both rows, and the positive answer that follows removes row 0
        // (111|home).
        longPressFirstAndAnswer(lv, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, lv.getCount());
        longPressFirstAndAnswer(lv, DialogInterface.BUTTON_POSITIVE);
        // A freshly opened white list reads from the database, so this shows the edit and the
        // removal both persisted.
        assertEquals(List.of("222|office"), rows(open(R.id.set_white_list_iv)));
    }

    @Test
    public void blackListKeepsItsOwnNumbersAndRules() throws Exception {
        Activity list = open(R.id.set_black_list_iv);
        list.findViewById(R.id.add_btn).performClick();
        Dialog dialog = numberDialog("", "x");
        // The editor's title tells which list it is editing, so this checks that the dialog opened
        // in black-list mode.
        assertEquals(list.getString(R.string.text_BlackListNumbersC), shadowOf(dialog).getTitle());
        press(dialog, R.id.ok_btn);
        // The dialog still showing after OK is the sign that the entry was refused.
        assertTrue("an empty number is refused", dialog.isShowing());
        // A description made only of spaces shows as empty and, as the next check shows, is stored
        // as an empty contact name.
        press(numberDialog("333", "   "), R.id.ok_btn);
        assertEquals(List.of("333|"), rows(list));
        assertEquals(List.of(""), stored(list, R.string.tbl_blackList, R.string.tc_cn_name));
        // The white list stays empty, so entries added to one list do not appear in the other.
        assertEquals(List.of(), rows(open(R.id.set_white_list_iv)));
    }

    @Test
    public void footerMenuShowsAndHides() throws Exception {
        Activity list = open(R.id.set_white_list_iv);
        View footer = list.findViewById(R.id.footer_btns_layout);
        ImageButton menu = list.findViewById(R.id.ft_menu);
        menu.performClick();
        idle();
        assertEquals(View.VISIBLE, footer.getVisibility());
        // getCreatedFromResId shows which drawable the button now carries: ft_hide while the
        // footer is visible, and ft_menu once it is hidden again.
        assertEquals(R.drawable.ft_hide, shadowOf(menu.getDrawable()).getCreatedFromResId());
        menu.performClick();
        idle();
        assertEquals(View.INVISIBLE, footer.getVisibility());
        assertEquals(R.drawable.ft_menu, shadowOf(menu.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void selectTwoContactsUnselectOneAndReopen() throws Exception {
        // Registers a contacts provider under the real contacts authority so the selection screen
        // lists Ann, Bob and Cid. add returns each contact's id, which is used below as the item
        // id of its row.
        ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        long ann = contacts.add("Ann", "111");
        contacts.add("Bob", "222");
        long cid = contacts.add("Cid", "333");
        Activity list = open(R.id.viewSel_btn_ll);
        // The selection screen is started with extra m set to 0.
        assertEquals(0, list.getIntent().getIntExtra("m", -1));
        ListView lv = list.findViewById(R.id.list_lv);
        // Clicking Ann, then Cid, then Ann again leaves only Cid chosen. The rows sit at positions
        // 0, 1 and 2, and the check below confirms Cid is at 2.
        lv.performItemClick(null, 0, ann);
        lv.performItemClick(null, 2, cid);
        lv.performItemClick(null, 0, ann);

        lv = open(R.id.viewSel_btn_ll).findViewById(R.id.list_lv);
        assertEquals("[false, false, true]", List.of(lv.isItemChecked(0), lv.isItemChecked(1), lv.isItemChecked(2)).toString());
        assertEquals("Cid", ((TextView) lv.getAdapter().getView(2, null, lv)).getText().toString());
        // The selection is stored by contact id, so the table holds just Cid's id as text and not
        // a list position.
        assertEquals(List.of("" + cid), stored(list, R.string.tbl_selected_tn, R.string.tc_phonebookID));
    }

    @Test
    public void scheduleStoresTimesAndDayOffAtOnce() throws Exception {
        // Child 1 of days_ll is Sunday, as its label check below confirms, and child 2 is the row
        // used as Monday.
        ViewGroup days = open(R.id.set_schedule_iv).findViewById(R.id.days_ll);
        View monday = days.getChildAt(2);
        monday.findViewById(R.id.from_btn).performClick();
        // setTime answers the time picker that the from button just opened.
        setTime(6, 5);
        monday.findViewById(R.id.to_btn).performClick();
        setTime(23, 45);
        // performClick toggles Sunday's box. After reopening, Sunday reads unchecked while the
        // untouched Monday reads checked, so the change is stored at once with no OK step.
        days.getChildAt(1).findViewById(R.id.day_cb).performClick();

        days = open(R.id.set_schedule_iv).findViewById(R.id.days_ll);
        // Times are shown as two-digit hours and minutes, so 6 and 5 read as 06:05.
        assertEquals("06:05", ((TextView) days.getChildAt(2).findViewById(R.id.from_btn)).getText().toString());
        assertEquals("23:45", ((TextView) days.getChildAt(2).findViewById(R.id.to_btn)).getText().toString());
        CheckBox sunday = days.getChildAt(1).findViewById(R.id.day_cb);
        // The day label is the default locale's name for Sunday.
        assertEquals(new DateFormatSymbols().getWeekdays()[Calendar.SUNDAY], sunday.getText().toString());
        assertEquals(false, sunday.isChecked());
        assertEquals(true, ((CheckBox) days.getChildAt(2).findViewById(R.id.day_cb)).isChecked());
    }

    /**
     * updateTime sets the picker as if the user had turned it, and the positive button then hands
     * that time to the screen.
     */
    private static void setTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
