/*
 * Each start turns on the torch of the first camera id and at once asks ReminderService to start
 * this service again one alert period later. The flashes therefore repeat until the flag "alen" is
 * off or cancelAlarm removes the pending start.
 */
package gmin.app.flashsms.free.rmd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.IBinder;

/**
 * One flash: the camera torch goes on and, half a second later, off. Then the next flash is
 * scheduled.
 */
public class AlarmFlashService extends Service {

    public static void cancelAlarm(Context context) {
        ReminderService.cancelAlarm(context, AlarmFlashService.class);
    }

    private void setTorch(boolean on) {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // A CameraAccessException is only printed, so that flash is skipped but the next one
            // is still scheduled.
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], on);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setTorch(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTorch(false);
            }
        }, 500);
        // The next flash is scheduled right away, so the period is counted from the moment the
        // torch goes on.
        ReminderService.scheduleNext(this, AlarmFlashService.class);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
