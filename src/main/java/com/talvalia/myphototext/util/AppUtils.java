/*
 * Three independent lookups on the calling context's own package; none keeps state.
 */
package com.talvalia.myphototext.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The app's own name, version and icon, as the package manager has them.
 */
public class AppUtils {

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A package that cannot find itself gives an empty version string rather than null.
            return "";
        }
    }

    /**
     * The app icon drawn into a new bitmap of the icon's own size.
     */
    public static Bitmap getBitmap(Context context) {
        Drawable icon = context.getDrawable(context.getApplicationInfo().icon);
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // such an icon becomes a 1x1 bitmap.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw, or the drawable paints into its previous or empty
        // bounds.
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
