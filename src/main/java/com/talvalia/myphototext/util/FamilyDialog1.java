/*
 * The setters only store strings and listeners. onCreate copies them into the layout once, when
 * the dialog is first shown. So every setter must be called before show; later calls don't change
 * the visible dialog.
 */
package com.talvalia.myphototext.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.talvalia.myphototext.R;

/**
 * Two-button prompt: the message as title, the content below, and yes/no buttons with the labels
 * passed in. ShowDialog1 drives it.
 */
public class FamilyDialog1 extends Dialog {

    private String message;
    private String content;
    private String yesStr;
    private String noStr;
    private onYesOnClickListener yesOnClickListener;
    private onNoClickListener noOnClickListener;

    public interface onYesOnClickListener {
        void onYesClick();
    }

    public interface onNoClickListener {
        void onNoClick();
    }

    public FamilyDialog1(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_family);
        // Outside touches are ignored, but cancelable is left as it is, so the back key can still
        // close it without either listener running.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.dialog_title)).setText(message);
        ((TextView) findViewById(R.id.dialog_content)).setText(content);
        Button yes = findViewById(R.id.dialog_yes);
        yes.setText(yesStr);
        // The buttons don't dismiss the dialog; the listener has to, and with no listener a tap
        // does nothing.
        yes.setOnClickListener(v -> {
            if (yesOnClickListener != null) {
                yesOnClickListener.onYesClick();
            }
        });
        Button no = findViewById(R.id.dialog_no);
        no.setText(noStr);
        no.setOnClickListener(v -> {
            if (noOnClickListener != null) {
                noOnClickListener.onNoClick();
            }
        });
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Label and action are set together; a null label leaves the button blank.
     */
    public void setYesOnClickListener(String str, onYesOnClickListener listener) {
        yesStr = str;
        yesOnClickListener = listener;
    }

    public void setNoOnClickListener(String str, onNoClickListener listener) {
        noStr = str;
        noOnClickListener = listener;
    }
}
