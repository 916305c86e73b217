/*
 * Shared screen helpers. The theme index stored in the app's shared preferences picks both the
 * activity theme and the button label from two parallel arrays. The other methods build small
 * AlertDialogs and toasts whose buttons report a fixed value or the chosen item through
 * FileMenu.sendResultAndDismiss, open a URL, or recreate the activity.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import app.config.FileMenu;
import gmin.app.flashsms.free.R;

public class UiUtils {
    /**
     * Index 0 is dark and index 1 is light. themeNames lists the matching labels in the same
     * order, so the two arrays must stay aligned and of equal length.
     */
    private static final int[] themes = {R.style.AppThemeDark, R.style.AppThemeLight};
    private static final int[] themeNames = {R.string.text_ThemeDark, R.string.text_ThemeLight};

    private static int storedTheme(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing preference gives 0, so a fresh install starts dark. A stored value outside
        // 0..1 would throw when used as an index into either array.
        return sp.getInt(context.getString(R.string.appShPref_uiTheme), 0);
    }

    /**
     * Sets the stored theme; it has to run before setContentView.
     */
    public static void applyTheme(Activity activity) {
        // setTheme affects only views inflated after it, which is why the call must come first.
        activity.setTheme(themes[storedTheme(activity)]);
    }

    public static void setupThemeButton(Activity activity, Button button) {
        button.setText(themeNames[storedTheme(activity)]);
    }

    /**
     * Stores the chosen theme and redraws the screen in it.
     */
    public static void showThemeSelector(final Activity activity) {
        // The names follow the order of themes, so the clicked position is directly the index to
        // store.
        String[] names = {activity.getString(themeNames[0]), activity.getString(themeNames[1])};
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, storedTheme(activity), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                        // commit writes synchronously, so the recreated activity already reads the
                        // new index in applyTheme; an asynchronous apply could let it read the old
                        // one.
                        sp.edit().putInt(activity.getString(R.string.appShPref_uiTheme), which).commit();
                        dialog.dismiss();
                        // recreate restarts the activity, and its onCreate applies the newly
                        // stored theme.
                        activity.recreate();
                    }
                })
                .show();
    }

    public static int getThemeColor(Context context, int attrId) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so an attribute that points at a color resource is followed to its
        // final value, and data then holds the packed ARGB color.
        context.getTheme().resolveAttribute(attrId, value, true);
        return value.data;
    }

    public static int getThemeDrawable(Context context, int attrId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrId, value, true);
        // Gives the resource id the attribute finally refers to, ready for calls such as
        // setImageResource.
        return value.resourceId;
    }

    /**
     * Lets the dialog use the screen's width.
     */
    public static void applyDialogStyle(Dialog dialog) {
        // The width is MATCH_PARENT and the height is WRAP_CONTENT, so the dialog spans the screen
        // horizontally but is only as tall as its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the message; OK dismisses it and calls the callback.
     */
    public static void showMessageDialog(Activity activity, String message, String title, final Handler.Callback handlerCallBack) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Always reports 0, so the callback learns only that OK was pressed.
                        // Dismissing with back calls nothing.
                        FileMenu.sendResultAndDismiss(0, (Dialog) dialog, handlerCallBack);
                    }
                })
                .show();
    }

    public static void showToast(Context context, String text) {
        // LENGTH_LONG is the longer of the two standard toast durations.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Names the new version; its button opens the download URL.
     */
    public static void showUpdatePrompt(final Activity activity, long version, final String url) {
        // Cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.text_newVersion) + " " + version)
                .setPositiveButton(R.string.text_Download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW lets the system choose an app for the URL. If no app can
                        // handle it, startActivity throws ActivityNotFoundException.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Explains why the permissions are asked; OK reports arg1 = 1.
     */
    public static void checkAppStart(Activity activity, final Handler.Callback handlerCallBack) {
        // Because the dialog is not cancelable, back and outside taps cannot close it; the only
        // way out is OK, which reports 1.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.text_permissionsWhy)
                .setCancelable(false)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileMenu.sendResultAndDismiss(1, (Dialog) dialog, handlerCallBack);
                    }
                })
                .show();
    }
}
