/*
 * A new dialog is built on each call and pinned full-width to the bottom of the window. Each of
 * the three rows maps to one listener method: save to onPicture, share to onPhotoAlbum, cancel to
 * onDismiss. The listener must not be null.
 */
package com.talvalia.myphototext.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.talvalia.myphototext.R;

/**
 * Bottom sheet with 保存图片, 分享图片 and 取消. Each choice closes it first.
 */
public class WindowDialogView1 {

    public interface windowDialogListener {
        void onPicture();

        void onPhotoAlbum();

        void onDismiss();
    }

    public static void WindowDialogView(Context context, final windowDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_window);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.tv_save_picture).setOnClickListener(v -> {
            // Dismissing before the callback lets the callback open another dialog or screen with
            // the sheet already gone.
            dialog.dismiss();
            listener.onPicture();
        });
        dialog.findViewById(R.id.tv_share_picture).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onPhotoAlbum();
        });
        // Only this row calls onDismiss; closing the sheet with the back key calls no listener
        // method.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onDismiss();
        });
        dialog.show();
    }
}
