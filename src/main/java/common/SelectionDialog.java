/*
 * Shows a themed dialog built from a layout whose listed views act as buttons. A tap hands that
 * view's id and the dialog to FileMenu.sendResultAndDismiss.
 */
package common;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.config.FileMenu;
import gmin.app.flashsms.free.R;

import ui.ThemedDialog;

public class SelectionDialog {

    /**
     * Shows the layout; a click on one of the given views reports its id as arg1 and closes the
     * dialog.
     */
    public static void show(Activity activity, final Handler.Callback handlerCallBack, int layoutId, int[] viewIds, String title, int gravity) {
        final ThemedDialog dialog = new ThemedDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(layoutId);
        dialog.setTitle(title);
        UiUtils.applyDialogStyle(dialog);
        // applyDialogStyle has already widened the window, and gravity then places it, e.g.
        // Gravity.BOTTOM puts it at the foot of the screen.
        dialog.getWindow().setGravity(gravity);
        dialog.setCancelable(true);
        for (int id : viewIds) {
            // Each id must name a view in the layout, otherwise findViewById returns null and this
            // line throws.
            dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileMenu.sendResultAndDismiss(view.getId(), dialog, handlerCallBack);
                }
            });
        }
        dialog.show();
    }
}
