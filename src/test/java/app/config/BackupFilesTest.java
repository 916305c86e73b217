/*
 * Robolectric tests of the backup file menu and of moving the backup tree, run on real files under
 * the activity's external files folder "Backup". The helpers write a file, open FileMenu for it
 * and click through its delete confirmation. The callback adds each message's arg1 to reports, so
 * a test can check which results arrived and in what order.
 */
package app.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import gmin.app.flashsms.free.R;

@RunWith(RobolectricTestRunner.class)
public class BackupFilesTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final File dir = new File(activity.getExternalFilesDir(null), "Backup");
    final List<Integer> reports = new ArrayList<>();
    final Handler.Callback callback = msg -> reports.add(msg.arg1);

    File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        // Parent folders are made first, so nested paths such as "sub/b.txt" can be written.
        return Files.write(file.toPath(), text.getBytes()).toFile();
    }

    Dialog menu(File file) {
        FileMenu.showFileMenu(activity, file, callback);
        return ShadowDialog.getLatestDialog();
    }

    void confirmDelete(Dialog menu, int button) {
        menu.findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the file checks that follow
        // see its outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileMenuSharesFileThroughProvider() throws Exception {
        File file = write(new File(dir, "a_cfg.zip"), "zip bytes");
        Dialog menu = menu(file);
        menu.findViewById(R.id.share_btn).performClick();
        // The share goes through a chooser, and the send intent sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("gmin.app.flashsms.free.provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Reading the bytes back through the resolver shows that the provider serves the
            // file's content.
            assertArrayEquals("zip bytes".getBytes(), in.readAllBytes());
        }
        assertFalse(menu.isShowing());
    }

    @Test
    public void fileMenuDeletesOnlyAfterConfirmation() throws Exception {
        File file = write(new File(dir, "sub/b.txt"), "b");
        Dialog menu = menu(dir);
        // A folder gets no share button.
        assertEquals(View.GONE, menu.findViewById(R.id.share_btn).getVisibility());
        confirmDelete(menu, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        // The confirmed delete removes the folder together with its subfolder and file.
        confirmDelete(menu(dir), AlertDialog.BUTTON_POSITIVE);
        assertFalse(dir.exists());
        write(file, "b");
        menu = menu(file);
        menu.findViewById(R.id.cancel_btn).performClick();
        confirmDelete(menu(file), AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        // This is the exact sequence that the four menu actions above must report.
        assertEquals(List.of(0, 1, 1), reports);
        assertFalse(menu.isShowing());
    }

    @Test
    public void relocateStorageMovesTreeAndRecordsPathOnlyWhenTheMoveSucceeds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The database must exist before saveParam writes to it.
        new ConfigStore(context).initDatabase("");
        File old = new File(context.getFilesDir(), "old");
        write(new File(old, "sub/c.txt"), "c");
        new ConfigStore(context).saveParam(context, context.getString(R.string.appCfg_bcpPath), old.getPath());
        assertTrue(dir.delete());
        // A plain file at the target path makes the move fail, so the stored path and the old
        // files must stay as they were.
        write(dir, "a file in the way");
        ConfigStore.relocateStorage(context);
        assertEquals(old.getPath(), ConfigStore.getParam(context, context.getString(R.string.appCfg_bcpPath)));
        assertTrue(new File(old, "sub/c.txt").exists());
        assertTrue(dir.delete());
        // With the blocker gone, the tree moves, the new path is stored and the old folder is
        // removed.
        ConfigStore.relocateStorage(context);
        assertEquals(dir.getPath(), ConfigStore.getParam(context, context.getString(R.string.appCfg_bcpPath)));
        assertEquals("c", Files.readString(new File(dir, "sub/c.txt").toPath()));
        assertFalse(old.exists());
    }
}
