/*
 * The caller picks the theme, and the layout is set in onCreate on first show. Only an outside
 * touch is blocked, so the back key still dismisses it.
 */
package com.talvalia.myphototext.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.talvalia.myphototext.R;

/**
 * A spinner with a short text, shown while work runs.
 */
public class Loading_view extends Dialog {

    public Loading_view(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
