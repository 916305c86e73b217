/*
 * Shows a dialog to add a phone number with a description, or to edit only the description of an
 * existing number. OK posts a Message to the caller's callback, with arg1 set to the button id and
 * obj holding ContentValues "t" (number) and "d" (description). The static dialog and mode are set
 * by showEditNumberDialog and read by submitNumberAndDescr, so the last dialog shown decides the
 * mode.
 */
package app.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import gmin.app.flashsms.free.R;
import common.UiUtils;

import ui.ThemedDialog;

public class EditNumberDialog {
    static ThemedDialog dialog;
    /*
    mode: 1-numberEdit, 2-desctrEdit
     */
    static int mode;

    /**
     * In mode 1 an empty number returns false with nothing sent, and the dialog stays open. The
     * number is not trimmed, but the description is.
     */
    public static boolean submitNumberAndDescr( View view, Dialog dialogForm, String existingNumber, Handler.Callback handlerCallBack) {
        // A Handler built from a callback uses the calling thread's Looper, so the message is
        // handled after this click returns.
        Handler h = new Handler(handlerCallBack);
        Message m = new Message();
        ContentValues values = new ContentValues();

        String number="";
        if ( mode == 1) {
            if ( ((EditText)dialogForm.findViewById(R.id.number_et)).getText() == null )
                return false;
            if ( ((EditText)dialogForm.findViewById(R.id.number_et)).getText().toString().isEmpty() )
                return false;

            number = ((EditText)dialogForm.findViewById(R.id.number_et)).getText().toString();
        }
        else {                 /*(mode == 2)*/
            // In mode 2 the number field is hidden, so the number given to showEditNumberDialog is
            // sent back unchanged.
            number = existingNumber;
        }
        values.put( "t", number);

        String descr = "";
        if ( ((EditText)dialogForm.findViewById(R.id.descr_et)).getText() != null){
            if ( ! ((EditText)dialogForm.findViewById(R.id.descr_et)).getText().toString().isEmpty() ) {
                descr = ((EditText) dialogForm.findViewById(R.id.descr_et)).getText().toString().trim();
            }
        }
        values.put( "d", descr);
        m.arg1 = view.getId();
        m.obj = values;
        h.sendMessage(m);
        dialogForm.dismiss();
        return true;
    }


    public static void showEditNumberDialog(final Activity activity, final Handler.Callback handlerCallBack, final String number, int type) {
        /*
        mode: 1-numberEdit, 2-desctrEdit
         */

        dialog = new ThemedDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.edit_num_and_descr_dlg);


        UiUtils.applyDialogStyle(dialog);
        dialog.setCancelable( true );
        dialog.findViewById( R.id.ok_btn).setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                submitNumberAndDescr( v, dialog,  number, handlerCallBack);
            }
        } );
        dialog.findViewById( R.id.cancel_btn).setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        } );
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp= window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        // A null or empty number means mode 1, titled for type 10 or 11; other types get no title.
        // For example, "123" gives mode 2, with the title "Description: 123" and the number field
        // hidden.
        if (number == null  ||  number.isEmpty() ) {
            mode = 1;
            if (type==10) {
                dialog.setTitle( activity.getString( R.string.text_BlackListNumbersC ));
            }
            else if (type==11) {
                dialog.setTitle( activity.getString( R.string.text_WhiteListNumbersC ));
            }
        }
        else {
            mode = 2;
            dialog.setTitle( activity.getString( R.string.text_DescriptionC) + "  " +  number );
            dialog.findViewById(R.id.number_lbl_tv).setVisibility(View.GONE);
            dialog.findViewById(R.id.number_et).setVisibility(View.GONE);
        }
        dialog.show();

    }
}
