/*
 * Lets the user pick a volume level on a SeekBar inside an AlertDialog and hands the level to
 * FileMenu.sendResultAndDismiss when OK is pressed. Cancel only closes the dialog and reports
 * nothing.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.widget.SeekBar;

import app.config.ConfigDbHelper;
import app.config.FileMenu;
import gmin.app.flashsms.free.R;

public class VolumeDialog {

    /**
     * A level from 0 to the music stream maximum, starting at the given level, reported as arg1
     * on OK.
     */
    public static void show(Activity activity, ConfigDbHelper database, int level, String toneUri, final Handler.Callback handlerCallBack) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        final SeekBar seekBar = new SeekBar(activity);
        // The range is the music stream's maximum on this device. setMax comes before setProgress
        // so that the starting level is clamped against the real maximum rather than the default
        // of 100.
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(level);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.text_VolumeC)
                .setView(seekBar)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bar is read at click time, so the reported value is wherever the
                        // user left the thumb.
                        FileMenu.sendResultAndDismiss(seekBar.getProgress(), (Dialog) dialog, handlerCallBack);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
