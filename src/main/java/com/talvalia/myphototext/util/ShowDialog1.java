/*
 * Builds and shows two-button confirmation dialogs on a FamilyDialog1 for a caller-supplied
 * Context. Each show variant passes the message and content through unchanged and differs only in
 * the two button labels. The left-labelled "yes" button reports to OnBottomClickListener.positive
 * and the "no" button to negative. After either callback the same dialog is dismissed, so one tap
 * both notifies the caller and closes the dialog. No state is kept between calls.
 */
package com.talvalia.myphototext.util;

import android.content.Context;

public class ShowDialog1 {

    /**
     * Callback pair for the two buttons; exactly one method runs per button tap, before the dialog
     * closes.
     */
    public interface OnBottomClickListener {

        void positive();

        void negative();
    }

    /**
     * Offer-style prompt: the yes button reads "免费领取" (claim for free) and the no button "稍后再领"
     * (claim later).
     */
    public void show(final Context context, String message, String content, final OnBottomClickListener onBottomClickListener) {
        // Each show call keeps its own dialog, so its click handlers dismiss the dialog tapped.
        final FamilyDialog1 customDialog = new FamilyDialog1(context);
        customDialog.setMessage(message);
        customDialog.setContent(content);
        customDialog.setYesOnClickListener("免费领取", new FamilyDialog1.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                // A null listener is allowed: the button then only dismisses the dialog.
                if (null != onBottomClickListener) {
                    onBottomClickListener.positive();
                }
                // Dismiss runs after the callback, so a callback that throws leaves the dialog
                // open.
                customDialog.dismiss();

            }
        });
        customDialog.setNoOnClickListener("稍后再领", new FamilyDialog1.onNoClickListener() {
            @Override
            public void onNoClick() {
                if (null != onBottomClickListener) {
                    onBottomClickListener.negative();
                }
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Permission-style prompt: positive is tied to "去允许" (go allow), negative to "取消" (cancel).
     */
    public void show6(final Context context, String message, String content, final OnBottomClickListener onBottomClickListener) {
        final FamilyDialog1 customDialog = new FamilyDialog1(context);
        customDialog.setMessage(message);
        customDialog.setContent(content);
        customDialog.setYesOnClickListener("去允许", new FamilyDialog1.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                if (null != onBottomClickListener) {
                    onBottomClickListener.positive();
                }
                customDialog.dismiss();

            }
        });
        customDialog.setNoOnClickListener("取消", new FamilyDialog1.onNoClickListener() {
            @Override
            public void onNoClick() {
                if (null != onBottomClickListener) {
                    onBottomClickListener.negative();
                }
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    /**
     * Settings-style prompt: positive is tied to "去设置" (go to settings), negative to "取消"
     * (cancel).
     */
    public void show8(final Context context, String message, String content, final OnBottomClickListener onBottomClickListener) {
        final FamilyDialog1 customDialog = new FamilyDialog1(context);
        customDialog.setMessage(message);
        customDialog.setContent(content);
        customDialog.setYesOnClickListener("去设置", new FamilyDialog1.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                if (null != onBottomClickListener) {
                    onBottomClickListener.positive();
                }
                customDialog.dismiss();

            }
        });
        customDialog.setNoOnClickListener("取消", new FamilyDialog1.onNoClickListener() {
            @Override
            public void onNoClick() {
                if (null != onBottomClickListener) {
                    onBottomClickListener.negative();
                }
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    /**
     * Unsaved-changes prompt; callers must note that positive here means the discard choice.
     */
    public void show2(final Context context, String message, String content, final OnBottomClickListener onBottomClickListener) {
        final FamilyDialog1 customDialog = new FamilyDialog1(context);
        customDialog.setMessage(message);
        customDialog.setContent(content);
        // The positive callback is tied to "不保存" (don't save), so positive() means leave without
        // saving, while "再想想" (think again) maps to negative().
        customDialog.setYesOnClickListener("不保存", new FamilyDialog1.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                if (null != onBottomClickListener) {
                    onBottomClickListener.positive();
                }
                customDialog.dismiss();

            }
        });
        customDialog.setNoOnClickListener("再想想", new FamilyDialog1.onNoClickListener() {
            @Override
            public void onNoClick() {
                if (null != onBottomClickListener) {
                    onBottomClickListener.negative();
                }
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
}
