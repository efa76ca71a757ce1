/*
 * Nothing is built until show. Each call builds and shows a new AlertDialog from the list as it is
 * at that moment.
 */
package com.talvalia.myphototext.util;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

/**
 * A list to pick one entry from; it closes on a pick.
 */
public class SwListDialog {

    private final Context context;
    private final List<String> list;
    private ItemListener itemListener;

    public interface ItemListener {
        void click(int position, String name);
    }

    public SwListDialog(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setItems(list.toArray(new String[0]), (dialog, which) -> {
                    if (itemListener != null) {
                        // which is the tapped row's index, and the same index reads the name from
                        // the list; with no listener a tap just closes the dialog.
                        itemListener.click(which, list.get(which));
                    }
                })
                .show();
    }
}
