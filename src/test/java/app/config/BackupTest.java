/*
 * Robolectric tests that drive backup and restore through AppConfigActivity's buttons. answer()
 * replies to each picker the activity opens with a DocumentsStandIn document, and the folder path
 * "Backup" shows up on disk as folder under external storage. Background work waits on a paused
 * executor until run() is called. A test can therefore change state between the click and the
 * work, for example by closing the screen or deleting the folder.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import gmin.app.flashsms.free.AppConfigActivity;
import gmin.app.flashsms.free.R;
import standin.DocumentsStandIn;
import storage.StorageAccess;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    Application app;
    PausedExecutorService executor = new PausedExecutorService();
    File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front so the screen does not stop to ask for them.
        shadowOf(app).grantPermissions(Permissions.basicPermissions);
        // Registers the provider at its authority so the uris returned by answer() resolve.
        Robolectric.setupContentProvider(DocumentsStandIn.class, DocumentsStandIn.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(executor);
        folder = new File(Environment.getExternalStorageDirectory(), "Backup");
    }

    AppConfigActivity open(Intent intent) {
        AppConfigActivity a = Robolectric.buildActivity(AppConfigActivity.class, intent).setup().get();
        // Idling finishes the work the screen posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Plays the system picker: answers the activity's pending pick with the document at path. */
    static Intent answer(Activity a, int requestCode, String path) {
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Checking the request code catches a picker of the wrong kind.
        assertEquals(requestCode, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, DocumentsStandIn.answer(pick.intent, path));
        return pick.intent;
    }

    void run() {
        // The executor runs first, then the main looper, which runs what the finished task posts,
        // such as the result dialog.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Folder granted through files_path, then a backup through bcp_btn; returns the zip. */
    File backup(AppConfigActivity a) {
        a.findViewById(R.id.files_path).performClick();
        answer(a, 17032, "Backup");
        a.findViewById(R.id.bcp_btn).performClick();
        run();
        // Index 0 relies on the folder holding only the new zip.
        return folder.listFiles()[0];
    }

    boolean runState(Activity a) {
        return ((ToggleButton) a.findViewById(R.id.runState_btn)).isChecked();
    }

    @Test
    public void folderPickIsKept() {
        AppConfigActivity a = open(null);
        a.findViewById(R.id.files_path).performClick();
        Intent pick = answer(a, 17032, "Backup");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // getAccessUri returns the tree only while a persisted write grant matches the stored uri,
        // so this proves the grant was kept.
        assertEquals(DocumentsContract.buildTreeDocumentUri(DocumentsStandIn.AUTHORITY, "primary:Backup"),
                new StorageAccess().getAccessUri(app));
    }

    @Test
    public void backupAsksForFolderWritesZipAndShowsWhere() throws Exception {
        AppConfigActivity a = open(null);
        a.findViewById(R.id.bcp_btn).performClick();
        // With no folder granted, the backup button asks with 17033, and the backup goes on after
        // the answer.
        answer(a, 17033, "Backup");
        run();
        File[] zips = folder.listFiles();
        assertEquals(1, zips.length);
        assertTrue(zips[0].getName().endsWith("_cfg.zip"));
        assertTrue(new ZipFile(zips[0]).isValidZipFile());
        Dialog result = ShadowDialog.getLatestDialog();
        // The dialog shows the path from the storage root down.
        assertEquals("/Backup/" + zips[0].getName(), ((TextView) result.findViewById(R.id.alert_text1)).getText().toString());
        result.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream resolves to the same file name.
        assertEquals(zips[0].getName(), new StorageAccess().getFileName(a, share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void backupEndingAfterTheScreenClosedShowsNoDialog() {
        ActivityController<AppConfigActivity> screen = Robolectric.buildActivity(AppConfigActivity.class).setup();
        AppConfigActivity a = screen.get();
        a.findViewById(R.id.files_path).performClick();
        answer(a, 17032, "Backup");
        a.findViewById(R.id.bcp_btn).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        // The screen is destroyed while the backup still waits in the executor.
        screen.pause().stop().destroy();
        run();
        assertEquals(1, folder.listFiles().length);
        // The zip is still written, but no dialog appears once the screen is gone.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedBackupShowsFailed() {
        AppConfigActivity a = open(null);
        a.findViewById(R.id.files_path).performClick();
        answer(a, 17032, "Backup");
        // The grant stays but the folder is gone, so writing the zip fails.
        assertTrue(folder.delete());
        a.findViewById(R.id.bcp_btn).performClick();
        run();
        assertEquals("failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text1)).getText().toString());
    }

    @Test
    public void restoreRestartsScreenWithSavedValues() {
        AppConfigActivity a = open(null);
        File zip = backup(a);
        a.findViewById(R.id.runState_btn).performClick();
        // Both changes come after the backup, so the restore must undo them.
        a.applyRingVolume(9);
        a.findViewById(R.id.rst_btn).performClick();
        Intent pick = answer(a, 17034, "Backup/" + zip.getName());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The file picker opens in the granted folder.
        assertNotNull(pick.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        run();
        assertTrue(a.isFinishing());
        // A successful restore finishes the screen and starts it again, and the new screen must
        // show the backed-up values.
        AppConfigActivity b = open(shadowOf(a).getNextStartedActivity());
        assertFalse(runState(b));
        // The restored volume is 5, the backed-up value, not the 9 set after the backup.
        assertEquals("5", ConfigStore.getParam(b, b.getString(R.string.appCfg_rmdVolume)));
    }

    @Test
    public void restoreSkipsOtherNamesAndReportsDamagedFile() throws Exception {
        AppConfigActivity a = open(null);
        byte[] bytes = Files.readAllBytes(backup(a).toPath());
        a.findViewById(R.id.runState_btn).performClick();
        // One copy has valid bytes under a name without "_cfg.zip"; the other is half a backup
        // under a name that has it.
        Files.write(new File(folder, "copy.zip").toPath(), bytes);
        Files.write(new File(folder, "damaged_cfg.zip").toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        for (String name : new String[]{"copy.zip", "damaged_cfg.zip"}) {
            a.findViewById(R.id.rst_btn).performClick();
            answer(a, 17034, "Backup/" + name);
            run();
            // Neither restore applies: the run state keeps its change and the screen stays open.
            assertTrue(runState(a));
            assertFalse(a.isFinishing());
        }
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, "failed", appears across the two attempts.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void passwordZipNeedsPasswordAndRestoresExactText() throws Exception {
        AppConfigActivity a = open(null);
        // The text mixes angle brackets, entity-like text and newlines, so the check shows that
        // the restore returns the text unchanged.
        String tone = "a<1>b</0>&lt;&amp; <r2>\n</r>\nz";
        new ConfigStore(a).saveParam(a, a.getString(R.string.appCfg_rmdToneName), tone);
        // A stored backup password makes the zip encrypted, so extracting it without the password
        // throws.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString(a.getString(R.string.appBackupPass_shPrefName), "pw").commit();
        File zip = backup(a);
        assertThrows(Exception.class, () -> new ZipFile(zip).extractAll(zip.getParent() + "/out"));
        new ConfigStore(a).saveParam(a, a.getString(R.string.appCfg_rmdToneName), "x");
        // restore is called directly on the document uri, without going through the picker.
        assertTrue(TextEscaper.restore(TextEscaper.restoreFlags,
                DocumentsStandIn.answer(new Intent(Intent.ACTION_OPEN_DOCUMENT), "Backup/" + zip.getName()).getData(), a, new ConfigDbHelper(a)));
        assertEquals(tone, ConfigStore.getParam(a, a.getString(R.string.appCfg_rmdToneName)));
    }
}
