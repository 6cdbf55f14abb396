/*
 * Dialog that shows custom_dialog_2 with a text field for a product code and a cancel button that
 * dismisses it. Callers read the typed text through getValue once the dialog has been created.
 */
package com.norvevo.mobiletimer.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvevo.mobiletimer.R;

public class CustomDialogTwo extends Dialog {

    private Activity activity;
    public CustomDialogTwo(Activity activity){
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_dialog_2);

        Button btnCancelar = (Button) findViewById(R.id.btn_cancel2);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Looks the field up on every call; it can only be found after onCreate has set the content
     * view, so call this once the dialog has been shown.
     */
    public String getValue(){
        EditText edtValue = (EditText) findViewById(R.id.txtDialogCodigoProducto);
        return edtValue.getText().toString();
    }
}
