/*
 * Stand-in for EasyImgCompress, which no registry serves (see README.md). Only the members that
 * the screens call.
 */
package com.zs.easy.imgcompress.listener;

import java.io.File;

public interface OnCompressSinglePicListener {

    void onStart();

    void onSuccess(File file);

    void onError(String error);
}
