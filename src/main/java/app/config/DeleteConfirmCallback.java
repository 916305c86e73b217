/*
 * Acts on the delete confirmation. OK removes the file, or a directory with its contents, and
 * reports 1 to the menu's callback. Cancel reports 0.
 */
package app.config;

import android.os.Handler;
import android.os.Message;

import gmin.app.flashsms.free.R;

class DeleteConfirmCallback implements Handler.Callback {
    final DeleteClickListener listener;

    DeleteConfirmCallback(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if ( msg.arg1 == R.id.ok_btn ) {
            if (!listener.file.isDirectory() ) {
                listener.file.delete();
            } else {
                FileMenu.deleteFiles(listener.file);
            }
            FileMenu.sendResultAndDismiss( 1, listener.dialog, listener.callback );
        }
        else if (msg.arg1 == R.id.cancel_btn ) {
            FileMenu.sendResultAndDismiss( 0, listener.dialog, listener.callback );
        }

        // Any other arg1 sends no result, but the menu dialog is still closed here.
        if ( listener.dialog != null ) {
            listener.dialog.dismiss();
        }

        return false;
    }
}
