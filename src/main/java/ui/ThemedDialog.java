package ui;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog drawn in the given style; the app's dialogs set their content and title on it.
 */
public class ThemedDialog extends Dialog {
    public ThemedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
