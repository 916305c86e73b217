/*
 * Starts the settings screen from the package's launcher intent, with contacts and documents
 * providers registered, then prints its visible text views and draws the window into
 * target/app-start.png. Native graphics mode and the fixed width, height and density qualifiers
 * give the window a real size to draw.
 */
package gmin.app.flashsms.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.ContactsStandIn;
import standin.DocumentsStandIn;

/**
 * The start, not a test: launches the settings screen as a phone does (launcher intent, the
 * permissions granted as a user grants them), prints what it shows and saves a picture of it.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reuses the permission list from SettingsScreenTest, where freshStartShowsSeededConfig
        // shows that these grants bring up no AlertDialog at start.
        shadowOf(app).grantPermissions(SettingsScreenTest.PERMISSIONS);
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(DocumentsStandIn.class, DocumentsStandIn.AUTHORITY);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppConfigActivity activity = Robolectric.buildActivity(AppConfigActivity.class, launch).setup().get();
        // Runs the work the activity posted during setup, so the printed text and the picture show
        // the settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the size of the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "app-start.png").getAbsoluteFile();
        // Creates the target directory if it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png);
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with its whole subtree, because the
        // recursion below is never reached for it.
        if (view.getVisibility() != View.VISIBLE) return;
        // A text view with an id prints as its entry name followed by its text, then [on] or [off]
        // if it is checkable, and (disabled) if it is disabled. Text views without an id print
        // only their text, and only when it is not empty.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            String state = view instanceof android.widget.Checkable
                    ? (((android.widget.Checkable) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText() + state + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
