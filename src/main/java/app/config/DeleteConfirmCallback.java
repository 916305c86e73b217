package app.config;

import android.os.Handler;
import android.os.Message;

import gmin.app.flashsms.free.R;

/**
 * Handles the confirmation answer, where arg1 is the pressed button id. ok_btn deletes the file or
 * the whole tree and then reports 1; cancel_btn reports 0. Any other id reports nothing but still
 * dismisses the menu.
 */
class DeleteConfirmCallback implements Handler.Callback {
    final DeleteClickListener m;

    DeleteConfirmCallback(DeleteClickListener mainClass) {
        m = mainClass;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if ( msg.arg1 == R.id.ok_btn ) {
            if (!m.file.isDirectory() ) {
                m.file.delete();
            } else {
                FileMenu.deleteFiles(m.file);
            }
            FileMenu.sendResultAndDismiss( 1, m.dialog, m.callback );
        }
        else if (msg.arg1 == R.id.cancel_btn ) {
            FileMenu.sendResultAndDismiss( 0, m.dialog, m.callback );
        }

        if ( m.dialog != null ) {
            m.dialog.dismiss();
        }

        return false;
    }
}
