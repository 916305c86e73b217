/*
 * Shows a yes/no AlertDialog and reports the choice through the callback. Both buttons share one
 * listener, which turns the pressed button into a view id and hands it, with the dialog, to
 * FileMenu.sendResultAndDismiss.
 */
package app.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import gmin.app.flashsms.free.R;

public class ConfirmDialog {

    /**
     * Asks the question and reports the pressed button as arg1: R.id.ok_btn or R.id.cancel_btn.
     */
    public static void show(View view, String message, final Handler.Callback handlerCallBack, boolean cancelable) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button yields R.id.ok_btn and the negative one yields
                // R.id.cancel_btn. Closing with back or an outside touch reaches no listener, so
                // the callback hears nothing in that case.
                FileMenu.sendResultAndDismiss(which == DialogInterface.BUTTON_POSITIVE ? R.id.ok_btn : R.id.cancel_btn,
                        (Dialog) dialog, handlerCallBack);
            }
        };
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(R.string.text_ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
