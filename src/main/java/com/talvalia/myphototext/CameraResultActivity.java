/*
 * Shows a picture whose file path arrives in the "imgresult" intent extra, lets the user pick one
 * of four renderings of it (unchanged, brightened, sketch-toned or greyscale), then saves or
 * shares whichever rendering is current. Each option click decodes the file again from imagepath
 * and applies a single transform, so effects never stack on one another. The result goes into
 * imgbitmap, the one field the save and share actions read. Saving writes a PNG through SaveImage
 * on a worker thread and then asks the media scanner to index it, while sharing inserts the bitmap
 * into the media store through bitmapToUri and sends it with ACTION_SEND.
 */
package com.talvalia.myphototext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talvalia.myphototext.util.FileUtil;
import com.talvalia.myphototext.util.Loading_view;
import com.talvalia.myphototext.util.ShowDialog1;
import com.talvalia.myphototext.util.StatusBarUtil;
import com.talvalia.myphototext.util.WindowDialogView1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the preview, the four option tiles with their labels, and the rendering currently chosen;
 * all of it is built and wired in onCreate.
 */
public class CameraResultActivity extends AppCompatActivity {

    private ImageView img_result_show;
    /**
     * Source file path from the intent; every option handler decodes from it afresh rather than
     * from the bitmap on screen.
     */
    private String imagepath;

    /**
     * re_img to re_img3 are the four option tiles, no_back asks before leaving, and re_ok opens
     * the save/share dialog.
     */
    private RelativeLayout re_back,no_back,re_img,re_img1,re_img2,re_img3,re_ok;

    /**
     * Each label sits in the tile with the same suffix; its colour marks which option is selected.
     */
    private TextView tv_text,tv_text1,tv_text2,tv_text3;
    /**
     * A fresh loading dialog is created for each save and dismissed when the worker reports back.
     */
    private Loading_view loading;
    /**
     * Current rendering; null until a decode succeeds, and save and share both refuse to run while
     * it is null. It is recycled in onDestroy.
     */
    private Bitmap imgbitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        StatusBarUtil.transparencyBar(CameraResultActivity.this);
        setContentView(R.layout.activity_cameraresult);
        img_result_show  = findViewById(R.id.img_result_show);

        re_back = findViewById(R.id.re_back);
        no_back = findViewById(R.id.no_back);

        re_img =  findViewById(R.id.re_img);
        tv_text =  findViewById(R.id.tv_text);
        re_img1 = findViewById(R.id.re_img1);
        tv_text1 =  findViewById(R.id.tv_text1);
        re_img2=   findViewById(R.id.re_img2);
        tv_text2 =  findViewById(R.id.tv_text2);
        re_img3 = findViewById(R.id.re_img3);
        tv_text3 =  findViewById(R.id.tv_text3);

        re_ok= findViewById(R.id.re_ok);
        //获取选择的图片
        imagepath = getIntent().getStringExtra("imgresult");
        Log.i("photoresulttext=","" + imagepath);
        if (imagepath != null){
            // The file is decoded twice, so the preview and imgbitmap start out as separate bitmap
            // objects.
            img_result_show.setImageBitmap(BitmapFactory.decodeFile(imagepath));
            imgbitmap =  BitmapFactory.decodeFile(imagepath);
        }
        //取消
        no_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button closes the screen without saving anything; the negative
                // button only closes the dialog.
                new ShowDialog1().show2(CameraResultActivity.this, "温馨提示", "您确定不保存当前内容?", new ShowDialog1.OnBottomClickListener() {
                    @Override
                    public void positive() {
                        finish();
                    }

                    @Override
                    public void negative() {

                    }
                });
            }
        });
        //原图
        re_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection styling shared by all four handlers: the chosen tile gets the
                // highlighted background and mian_button text colour, and the other three are
                // reset to white with color_text. The first tile uses drawables rather than
                // colours.
                re_img.setBackgroundResource(R.drawable.draw_img_bg1);
                tv_text.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.mian_button));

                re_img1.setBackgroundResource(R.color.color_white);
                tv_text1.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                re_img2.setBackgroundResource(R.color.color_white);
                tv_text2.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                re_img3.setBackgroundResource(R.color.color_white);
                tv_text3.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));
                img_result_show.setImageBitmap(BitmapFactory.decodeFile(imagepath));
                // Picking the original discards any earlier effect, because imgbitmap is replaced
                // by a fresh decode.
                imgbitmap = BitmapFactory.decodeFile(imagepath);
            }
        });
        //增白
        re_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                re_img.setBackgroundResource(R.drawable.draw_img_bg2);
                tv_text.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                re_img1.setBackgroundResource(R.color.color_button);
                tv_text1.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.mian_button));

                re_img2.setBackgroundResource(R.color.color_white);
                tv_text2.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                re_img3.setBackgroundResource(R.color.color_white);
                tv_text3.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                //把图片增白
                Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
                // If decoding fails the transform is skipped, so imgbitmap becomes null and the
                // later save or share shows the "scan first" toast.
                if (bitmap != null) bitmap =  increaseBrightness(bitmap);
                imgbitmap = bitmap;
                img_result_show.setImageBitmap(bitmap);
            }
        });
        //素描
        re_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                re_img.setBackgroundResource(R.drawable.draw_img_bg2);
                tv_text.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                re_img1.setBackgroundResource(R.color.color_white);
                tv_text1.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                re_img2.setBackgroundResource(R.color.color_button);
                tv_text2.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.mian_button));

                re_img3.setBackgroundResource(R.color.color_white);
                tv_text3.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                //把图片设置为素描
                Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
                // Sketch rendering first converts to greyscale and then tints it through
                // GINGER_SKETCH_COLOR_MATRIX; a failed decode leaves imgbitmap null.
                if (bitmap != null) bitmap =  convertToSketch(bitmap);
                imgbitmap = bitmap;
                img_result_show.setImageBitmap(bitmap);

            }
        });
        //灰色
        re_img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                re_img.setBackgroundResource(R.drawable.draw_img_bg2);
                tv_text.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                re_img1.setBackgroundResource(R.color.color_white);
                tv_text1.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                re_img2.setBackgroundResource(R.color.color_white);
                tv_text2.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.color_text));

                re_img3.setBackgroundResource(R.color.color_button);
                tv_text3.setTextColor(ContextCompat.getColor(CameraResultActivity.this, R.color.mian_button));
                //把图片转为灰度图
                Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
                // Plain greyscale conversion; the view and imgbitmap now share one bitmap object.
                if (bitmap != null) bitmap =   convertGreyImg(bitmap);
                imgbitmap = bitmap;
                img_result_show.setImageBitmap(bitmap);
            }
        });
        //完成
        re_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers two actions: onPicture saves the current rendering and
                // onPhotoAlbum shares it.
                WindowDialogView1.WindowDialogView(CameraResultActivity.this,
                        new WindowDialogView1.windowDialogListener() {
                            @Override
                            public void onPicture() {
                                //保存图片
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                                        // On Android 11 and later, nothing is saved while
                                        // all-files access is missing; the dialog only points the
                                        // user to the system setting.
                                        new ShowDialog1()
                                                .show6(CameraResultActivity.this, "文件访问权限未授权", "您还没有文件访问权限，这将导致文件资源无法存储，请前往“系统设置→扫描王大师→文件访问权限”中授予此权限。", new ShowDialog1.OnBottomClickListener() {
                                                    @Override
                                                    public void positive() {
                                                        // Checked again because the permission state can
                                                        // change while the dialog is open.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                            if (!Environment.isExternalStorageManager()) {
                                                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void negative() {

                                                    }
                                                });
                                    }else {
                                        // Guards against a missing or failed decode before any
                                        // thread or dialog is started.
                                        if (imgbitmap == null){
                                            Toast.makeText(CameraResultActivity.this,"请先扫描图片",Toast.LENGTH_SHORT).show();
                                        }else {
                                            // The dialog is shown on the UI thread before the
                                            // worker starts, so it is visible during the whole
                                            // encode and write.
                                            loading = new Loading_view(CameraResultActivity.this, R.style.CustomDialog);
                                            loading.show();
                                            // PNG encoding and the file write run off the main
                                            // thread; imgbitmap is read from this thread.
                                            new Thread(() -> {
                                             @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd-HH-mm-ss-SSS").format(new Date());
                                                // The name carries the date and the time down to the
                                                // millisecond, so a save does not replace an earlier
                                                // file.
                                                String   savedPath = SaveImage(CameraResultActivity.this, imgbitmap, "/sdcard/Matter/",  "Image-" + timeStamp + ".png");
                                                // Only a written file is handed to the scanner; the
                                                // callback then broadcasts the URI the scanner
                                                // returned so gallery apps refresh.
                                                if (savedPath != null){
                                                    //刷新sdcard文件夹
                                                    MediaScannerConnection.scanFile(CameraResultActivity.this, new String[]{savedPath}, null,
                                                            (path, uri) -> {
                                                                // 扫描完成后通知媒体库
                                                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                mediaScanIntent.setData(uri);
                                                                sendBroadcast(mediaScanIntent);
                                                            });
                                                }else {
                                                    loading.dismiss();
                                                }

                                                // The toast and dialog dismissal must run on the UI
                                                // thread; the message shows either the saved path or
                                                // a failure notice.
                                                runOnUiThread(() -> {
                                                    Toast.makeText(CameraResultActivity.this, savedPath != null ? "已保存到：" + savedPath : "保存失败",Toast.LENGTH_SHORT).show();
                                                    loading.dismiss();
                                                });
                                            }).start();
                                        }
                                    }
                            }

                            @Override
                            public void onPhotoAlbum() {
                                //分享图片
                                if (imgbitmap == null){
                                    Toast.makeText(CameraResultActivity.this,"请先扫描图片",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Each share inserts a new copy of the bitmap into the system
                                // media store, and that copy is what the receiving app reads.
                                Uri imageUri = bitmapToUri(CameraResultActivity.this, imgbitmap);
                                if (imageUri == null){
                                    Toast.makeText(CameraResultActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // A send intent carrying the image URI as EXTRA_STREAM, wrapped in
                                // a chooser so the user picks the target app.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                //传递
                                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                //图片是image/*
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_TITLE, "文件分享");
                                startActivity(Intent.createChooser(intent, "分享图片到"));
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放内存，以避免内存泄漏
        if (imgbitmap != null && !imgbitmap.isRecycled()) {
            // Frees the pixel memory of the last rendering; the field is cleared so nothing later
            // sees a recycled bitmap.
            imgbitmap.recycle();
            imgbitmap = null;
        }
        System.gc(); // 请求进行垃圾回收（不一定会立即执行）
    }
    // 将Bitmap插入系统媒体库，并返回Uri
    public Uri bitmapToUri(Context context, Bitmap bitmap) {
        // insertImage compresses the bitmap into the media store under the title "Title" and
        // returns its content URI as a string.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        // insertImage gives null when the media store refuses the picture.
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Row-major 4x5 colour matrix: each of the first three rows builds one output channel from the
     * input R, G and B with no offset, and the last row passes alpha through. On grey input (R = G
     * = B = g) the outputs are g times the row sums 1.26, 1.16 and 1.01, clamped at 255, so g =
     * 200 gives (252, 232, 202) and g = 220 gives red 277, clamped to 255.
     */
    private final float[] GINGER_SKETCH_COLOR_MATRIX = new float[]{
            0.39f, 0.76f, 0.11f, 0, 0,
            0.35f, 0.68f, 0.13f, 0, 0,
            0.3f, 0.59f, 0.12f, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * Works on a mutable ARGB_8888 copy, so the caller's bitmap is untouched. With contrastFactor
     * 1.0 the formula reduces to channel + 90, clamped: red 50 becomes 140, and red 200 gives 290,
     * clamped to 255.
     */
    public Bitmap increaseBrightness(Bitmap originalBitmap) {
        // 创建一个与原始图片相同大小的Bitmap
        Bitmap newBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();

        // 设置对比度
        float contrastFactor = 1.0f; // 可以根据需要进行调整

        // Fixed amount added to every channel; raising contrastFactor above 1 would also spread
        // values away from 128.
        int brightnessAdditive = 90; // 可以根据需要进行调整

        // One int per pixel, so a 4000x3000 photo needs a 12-million-entry array on top of the
        // bitmap itself.
        int[] pixels = new int[width * height];
        newBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Rebuilds each pixel with Color.rgb, which always yields an opaque pixel, so any
        // transparency in the source is lost.
        for (int i = 0; i < pixels.length; i++) {
            // 获取当前像素的RGB值
            int pixel = pixels[i];
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);

            // 调整亮度和对比度
            red = clamp(((int) (((red - 128) * contrastFactor) + 128 + brightnessAdditive)));
            green = clamp(((int) (((green - 128) * contrastFactor) + 128 + brightnessAdditive)));
            blue = clamp(((int) (((blue - 128) * contrastFactor) + 128 + brightnessAdditive)));

            // 重新设置调整后的像素值
            pixels[i] = Color.rgb(red, green, blue);
        }
        // Writes the adjusted pixels back over the copy using the same stride and region they were
        // read with.
        newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return newBitmap;
    }

    // 将数值限制在0到255之间
    private int clamp(int value) {
        // Keeps brightened values inside one byte, so a channel over 255 saturates instead of
        // overflowing into a neighbouring channel of the packed colour.
        return Math.max(0, Math.min(value, 255));
    }

    /**
     * Edge map built from the red channel only, with the 4-neighbour Laplacian kernel. A flat area
     * gives 0, so it turns black: a centre of 50 with four neighbours of 100 gives 400 - 200 =
     * 200, a grey of 200.
     */
    public static Bitmap laplacianSharpen(Bitmap inputBitmap) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        // RGB_565 output has no alpha; border pixels keep whatever createBitmap put there, since
        // the loops never write them.
        Bitmap sharpenedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        // 拉普拉斯算子核心
        int[][] laplacianKernel = {{0, 1, 0}, {1, -4, 1}, {0, 1, 0}};

        // Starting at 1 and stopping one short of each edge keeps x + i and y + j inside the image
        // for every kernel offset.
        for (int x = 1; x < width - 1; x++) {
            for (int y = 1; y < height - 1; y++) {
                int pixelValue = 0;

                for (int i = -1; i <= 1; i++) {
                    for (int j = -1; j <= 1; j++) {
                        // Nine getPixel calls per output pixel; only the red byte of each
                        // neighbour is used.
                        int pixel = Color.red(inputBitmap.getPixel(x + i, y + j));
                        // i moves along x and j along y, but the kernel is symmetric, so the
                        // orientation does not change the result.
                        int kernelValue = laplacianKernel[i + 1][j + 1];
                        pixelValue += pixel * kernelValue;
                    }
                }

                // 限制像素值在0到255范围内
                pixelValue = pixelValue < 0 ? 0 : pixelValue > 255 ? 255 : pixelValue;

                // 将像素值应用到输出图像
                sharpenedBitmap.setPixel(x, y, Color.rgb(pixelValue, pixelValue, pixelValue));
            }
        }

        return sharpenedBitmap;
    }
    /**
     * Returns a new ARGB bitmap the size of the input, made from a greyscale pass followed by the
     * colour-matrix tint.
     */
    public Bitmap convertToSketch(Bitmap bm) {

        Bitmap bmpGrayScale = convertGreyImg(bm);
        int width = bmpGrayScale.getWidth(), height = bmpGrayScale.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix(GINGER_SKETCH_COLOR_MATRIX);
        ColorMatrixColorFilter sketchFilter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(sketchFilter);
        paint.setAntiAlias(true);

        // Drawn at the origin onto a canvas of equal size, so each pixel passes through the colour
        // filter exactly once.
        c.drawBitmap(bmpGrayScale, 0, 0, paint);
        return result;
    }

    /**
     * Returns a new opaque ARGB_8888 bitmap in which each pixel gets a weighted sum of its R, G
     * and B. For (200, 100, 50) that is 60 + 59 + 5.5 = 124.5, truncated to 124.
     */
    public static Bitmap convertGreyImg(Bitmap img) {
        int width = img.getWidth();         //获取位图的宽
        int height = img.getHeight();       //获取位图的高
        int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组
        img.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every output pixel gets full alpha, whatever alpha the input had.
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // The pixel array is row-major with stride width, so width * i + j addresses row
                // i, column j.
                int grey = pixels[width * i + j];
                // The masks pick out the colour bytes and drop alpha before the shift, so the sign
                // bit of the packed int cannot leak in.
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                // The weights add up to 1.0, so the result stays within 0 to 255 and needs no
                // clamping.
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                // Repacks the grey value into all three colour bytes under the opaque alpha.
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // A fresh bitmap, so the input is never changed.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
    /**
     * Writes the bitmap as a PNG named image_name into the folder path under the external storage
     * directory. Returns the absolute file path, or null when the bitmap is null or writing
     * throws.
     */
    public static String SaveImage(Context context, Bitmap bitmap, String path, String  image_name){
        FileOutputStream fos = null;
        if (bitmap == null){
            return null;
        }
        // The path is appended to the storage root as a plain string, so it needs its own leading
        // separator; the folder is created only when missing.
        if (!FileUtil.isExistFile(FileUtil.getExternalStorageDir().concat(path))) {
            FileUtil.makeDir(FileUtil.getExternalStorageDir().concat(path));
        }
        File dir = new File(FileUtil.getExternalStorageDir().concat(path));
        File file = new File(dir, image_name);
        try {
            // An existing file with the same name is overwritten.
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // Returning inside try still runs the finally block, so the stream is closed on
            // success as well.
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
