/*
 * Both methods look up framework resources by name. getIdentifier answers 0 when a name does not
 * exist, and each method then reports no bar or leaves the padding alone.
 */
package com.talvalia.myphototext.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Keeps a screen's content clear of the navigation bar on devices that have one.
 */
public class NavigationBarUtil {

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    /**
     * Pads the bottom of the content view by the navigation bar's height.
     */
    public static void initActivity(View content) {
        Resources res = content.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id != 0) {
            // The bar's height replaces any existing bottom padding rather than adding to it; the
            // other sides are kept.
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                    content.getPaddingRight(), res.getDimensionPixelSize(id));
        }
    }
}
