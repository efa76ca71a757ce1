/*
 * Stand-in for EasyImgCompress, which no registry serves (see README.md). Only the members that
 * the screens call. It really compresses: the longest side down to maxPx, then JPEG quality
 * lowered until the file is under maxSize KB, written to the app's cache folder. The work runs off
 * the main thread; the callbacks come on the main thread.
 */
package com.zs.easy.imgcompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zs.easy.imgcompress.listener.OnCompressSinglePicListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EasyImgCompress {

    public static SinglePicBuilder withSinglePic(Context context, String path) {
        return new SinglePicBuilder(context, path);
    }

    public static class SinglePicBuilder {
        private final Context context;
        private final String path;
        private int maxPx = 1200;
        private int maxSize = 1024;
        private boolean enableLog;
        private OnCompressSinglePicListener listener;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        SinglePicBuilder(Context context, String path) {
            this.context = context;
            this.path = path;
        }

        public SinglePicBuilder maxPx(int maxPx) {
            this.maxPx = maxPx;
            return this;
        }

        /** In KB. */
        public SinglePicBuilder maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public SinglePicBuilder enableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public SinglePicBuilder setOnCompressSinglePicListener(OnCompressSinglePicListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            mainHandler.post(() -> listener.onStart());
            new Thread(() -> {
                try {
                    final File file = compress();
                    mainHandler.post(() -> listener.onSuccess(file));
                } catch (IOException e) {
                    mainHandler.post(() -> listener.onError(e.getMessage()));
                }
            }).start();
        }

        private File compress() throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longest = Math.max(options.outWidth, options.outHeight);
            if (longest <= 0) {
                throw new IOException("not a picture: " + path);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (longest / (options.inSampleSize * 2) >= maxPx) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("not a picture: " + path);
            }
            float scale = (float) maxPx / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 100;
            do {
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                quality -= 10;
            } while (bytes.size() > maxSize * 1024L && quality > 0);
            File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bytes.writeTo(out);
            }
            if (enableLog) {
                Log.i("EasyImgCompress", bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + bytes.size() + " bytes");
            }
            return file;
        }
    }
}
