/*
 * Shows an action dialog for a backup file or directory, and removes directory trees for it.
 * Regular files can be shared as zip through a FileProvider. Any entry can be deleted after
 * confirmation, and the result reaches the caller as a Handler message.
 */
package app.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.FileProvider;

import gmin.app.flashsms.free.R;
import common.DisplayUtils;
import common.UiUtils;

import ui.ThemedDialog;

import java.io.File;
import java.util.Calendar;

public class FileMenu {

    /**
     * Deletes depth-first, since File.delete fails on a non-empty directory. An entry that can't
     * be removed is left in place with no report.
     */
    private static void deleteTree(File f) {

        if ( f.isDirectory() && f.listFiles()!=null && f.listFiles().length>0) {
            File[] content = f.listFiles();
            for (File entry : content) {
                deleteTree(entry);
            }
        }
        try { f.delete();}
        catch( Exception e) {}
    }

    /**
     * Same walk as deleteTree, starting at the chosen root. For a plain file, only the final
     * delete runs.
     */
    static void deleteFiles(File f) {
        if ( f.isDirectory() && f.listFiles()!=null && f.listFiles().length>0) {
            File[] content = f.listFiles();
            for (File entry : content) {
                deleteTree(entry);
            }
        }

        try { f.delete(); }
        catch( Exception e) {}

    }

    /**
     * Sends actionId as arg1 before dismissing. It always returns true.
     */
    public static boolean sendResultAndDismiss(int actionId, Dialog dialog,Handler.Callback handlerCallBack) {
        Handler h = new Handler(handlerCallBack);
        Message m = new Message();

        m.arg1 = actionId;
        h.sendMessage(m);
        dialog.dismiss();
        return true;
    }



    public static void showFileMenu(final Activity activity, final File file, Handler.Callback handlerCallBack) {
        /*
        handlerCallBack receives arg1 = 1 after a confirmed delete, 0 if the confirmation is cancelled
         */

        final ThemedDialog dialog = new ThemedDialog(activity,R.style.custom_dialog_style);
        dialog.setContentView(R.layout.dlg_file_menu);
        dialog.setTitle( "?");



        UiUtils.applyDialogStyle(dialog);

        dialog.setCancelable( true );

        // The view button is hidden in both branches. Share is offered only for regular files.
        if ( file.isDirectory()) {
            dialog.findViewById( R.id.view_btn).setVisibility(View.GONE);
            dialog.findViewById( R.id.view_btn_sepln).setVisibility(View.GONE);

            dialog.findViewById( R.id.share_btn).setVisibility(View.GONE);
            dialog.findViewById( R.id.share_btn_sepln).setVisibility(View.GONE);

        } else {
            dialog.findViewById( R.id.view_btn).setVisibility(View.GONE);
            dialog.findViewById( R.id.view_btn_sepln).setVisibility(View.GONE);

            dialog.findViewById( R.id.share_btn).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared for the app. The MIME type is always application/zip,
                    // whatever the file holds.
                    shareIntent.setDataAndType(
                            FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file),
                            "application/zip");
                    // The read grant lets the chosen app open the content URI, which is also put
                    // in EXTRA_STREAM. The subject carries the current date.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareIntent.getData());
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - " + activity.getString(R.string.text_BackupC) + "  " + DisplayUtils.formatDate(activity, Calendar.getInstance()));
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.text_Send)));
                    dialog.dismiss();
                }
            });

        }



        // Delete goes through DeleteClickListener, which confirms first and then sends 1 or 0 to
        // handlerCallBack.
        dialog.findViewById( R.id.delete_btn).setOnClickListener( new DeleteClickListener( activity, file, dialog, handlerCallBack));

        dialog.findViewById( R.id.cancel_btn).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }



}
