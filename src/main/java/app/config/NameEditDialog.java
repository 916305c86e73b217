/*
 * Shows a one-line text dialog with a title and starting text. OK posts a Message with the button
 * id as arg1 and the trimmed text as obj, then dismisses. Cancel only dismisses, and nothing is
 * sent.
 */
package app.config;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import gmin.app.flashsms.free.R;
import common.UiUtils;

import ui.ThemedDialog;

public class NameEditDialog {




    /**
     * Always returns true. The text is trimmed, so input of only spaces arrives as "".
     */
    public static boolean submitName( View view, Dialog dialog, Handler.Callback handlerCallBack) {
        Handler h = new Handler(handlerCallBack);
        Message m = new Message();

        m.arg1 = view.getId();
        m.obj = ((EditText)dialog.findViewById(R.id.name_edit)).getText().toString().trim();
        h.sendMessage(m);
        dialog.dismiss();
        return true;
    }



    public static void showNameEditDialog(final Context context, String dialogTitle, String editText,
                                   final  Handler.Callback handlerCallBack  
                                   ) {
        final ThemedDialog dialog = new ThemedDialog(context,R.style.custom_dialog_style);
        dialog.setContentView(R.layout.name_edit_dlg);

        dialog.setTitle( dialogTitle );

        UiUtils.applyDialogStyle(dialog);

        dialog.setCancelable( true );

        dialog.findViewById(R.id.et_lbl).setVisibility(View.GONE);

        // Password mode depends on the title's prefix. Titles starting with the new-password or
        // password string get a visible-password keyboard, a hint, and a 32-character limit.
        if (   (dialogTitle.startsWith(context.getString(R.string.text_NewPasswordC) ) )
            || (dialogTitle.startsWith(context.getString(R.string.text_PasswordC) ) ) ) {
            ((EditText)dialog.findViewById(R.id.name_edit)).setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            ((EditText)dialog.findViewById(R.id.name_edit)).setHint( R.string.text_hintMax32Letters);
            ((EditText)dialog.findViewById(R.id.name_edit)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        }

        ((EditText)dialog.findViewById(R.id.name_edit)).setText( editText.trim() );


        dialog.findViewById( R.id.cancel_btn).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById( R.id.ok_btn).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitName( view, dialog, handlerCallBack);
            }
        });

        dialog.show();
    }
}
