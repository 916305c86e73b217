package gmin.app.flashsms.free.rmd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import app.config.ConfigStore;
import gmin.app.flashsms.free.R;

import java.io.IOException;

/**
 * Plays the stored tone, or the default notification tone when none is stored, on the music
 * stream set to the stored volume. Then the next play is scheduled. Stopping the service stops the
 * tone.
 */
public class AlarmAudioService extends Service {
    private MediaPlayer mediaPlayer;

    public static void cancelAlarm(Context context) {
        ReminderService.cancelAlarm(context, AlarmAudioService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tone = ConfigStore.getParam(this, getString(R.string.appCfg_rmdToneUriStr));
        Uri uri = TextUtils.isEmpty(tone) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(tone);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(ConfigStore.getParam(this, getString(R.string.appCfg_rmdVolume))), 0);
        // The previous play's player is released before a new one starts.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ReminderService.scheduleNext(this, AlarmAudioService.class);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
