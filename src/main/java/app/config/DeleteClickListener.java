/*
 * Handles a click on the file menu's delete button by showing a confirmation dialog. The file,
 * dialog and callback fields are read later by DeleteConfirmCallback, which gets this listener.
 */
package app.config;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import gmin.app.flashsms.free.R;

import ui.ThemedDialog;

import java.io.File;

class DeleteClickListener implements View.OnClickListener {
    final Handler.Callback callback;
    final ThemedDialog dialog;
    final File file;
    final Activity activity;

    DeleteClickListener(Activity a, File f, ThemedDialog d, Handler.Callback hcb) {
        activity = a;
        file = f;
        dialog = d;
        callback = hcb;
    }

    @Override
    public void onClick(View view) {
        ConfirmDialog.show(view, activity.getString(R.string.text_confirm2delete),  new DeleteConfirmCallback(this), false );
    }
}
