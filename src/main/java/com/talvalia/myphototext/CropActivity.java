/*
 * Lets the user rotate and crop a photo whose file path arrives in the "cropimage" extra, then
 * hands the saved crop to CameraResultActivity. The image is decoded into the cropping view and
 * again into originalBitmap. Both rotate buttons read the shared tap counts and redraw from
 * originalBitmap at the net angle, so rotations never compound. The confirm button crops whatever
 * the view currently holds, writes it as pic.jpg in app-private storage, and starts the result
 * screen with that path before closing this one.
 */
package com.talvalia.myphototext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talvalia.myphototext.util.StatusBarUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropActivity extends AppCompatActivity {

    private static final String TAG = "CropActivity";
    private CropImageView iv_crop;
    private Bitmap originalBitmap;
    private String imagepath;
    public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;//图片路径
    private File file;
    public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/AndroidMedia/";
    private RelativeLayout re_back ,re_ok ,re_left ,re_right;
    private View content;
    /**
     * Tap totals for each rotate button. Both listeners read both counts and neither is ever
     * reset, so together they fix the net angle for the whole session.
     */
    private int leftcount ,rightcount;
    /**
     * Last angle computed by each button, in degrees; positive values turn clockwise.
     */
    private float leftDegrees,rightDegrees;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);

        setContentView(R.layout.activity_crop);

        imagepath = getIntent().getStringExtra("cropimage");

        Log.i("photoresulttext=",""+imagepath);

        iv_crop = findViewById(R.id.iv_crop);
        re_ok = findViewById(R.id.re_ok);
        re_back = findViewById(R.id.re_back);
        re_left = findViewById(R.id.re_left);
        re_right = findViewById(R.id.re_right);


        iv_crop.setImageToCrop(BitmapFactory.decodeFile(imagepath));
        // decodeFile returns null for an unreadable path, and the rotate handlers then show a
        // toast instead of rotating.
        originalBitmap = BitmapFactory.decodeFile(imagepath);



        re_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The library check runs before crop(); when it fails, nothing is cropped and only
                // a toast is shown.
                if (iv_crop.canRightCrop()) {
                    Bitmap croped = iv_crop.crop();

                    if (croped != null) {
                        // The file is written before navigating, so the next screen only receives
                        // the path of a finished write.
                        File saved = saveBitmapFile(croped);
                        if (saved == null) {
                            Toast.makeText(CropActivity.this, "无法保存裁剪", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        setResult(RESULT_OK);
                        Intent intent = new Intent();
                        intent.setClass(CropActivity.this,CameraResultActivity.class);
                        // The File is passed as its string path, which is absolute because
                        // getFilesDir() is absolute.
                        intent.putExtra("imgresult",""+saved);
                        startActivity(intent);
                        finish();
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                }else{
                    Toast.makeText(CropActivity.this, "无法正确裁剪", Toast.LENGTH_SHORT).show();
                }

            }
        });

        re_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        re_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leftcount ++;
                Matrix m;


                // Both branches give (rightcount - leftcount) * 90, since with rightcount 0 that
                // equals leftcount * -90. Example: 3 left taps after 1 right tap gives (1 - 3) *
                // 90 = -180.
                if (rightcount == 0){
                    //逆时针
                     leftDegrees = leftcount * -90;
                }else{
                    // The angle is (right taps - left taps) * 90: one right tap, then a left tap
                    // gives 0.
                    leftDegrees = (rightcount - leftcount) * 90;
                }

                Log.i("count==",""+leftcount+"||"+leftDegrees);
                //在这里设置旋转的角度
                if(originalBitmap!=null){

                    m = new Matrix();
                    m.setRotate(leftDegrees);
                    int width = originalBitmap.getWidth();// 获得原始图片的宽
                    int height = originalBitmap.getHeight();// 获得原始图片的高
                    // The net angle is applied to the untouched original rather than to the bitmap
                    // on screen, so repeated taps never stack rotations. For odd quarter turns the
                    // output swaps width and height; true enables filtering.
                    Bitmap rotated = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, m, true);

                    iv_crop.setImageToCrop(rotated);
                }else {
                    Toast.makeText(CropActivity.this, "无法正确旋转", Toast.LENGTH_SHORT).show();
                }

            }
        });

        re_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在这里设置旋转的角度

                rightcount ++;
                Matrix m;

                // Mirrors the left handler. Example: 2 right taps after 3 left taps gives (2 - 3)
                // * 90 = -90, a quarter turn counter-clockwise.
                if (leftcount == 0){
                //顺时针
                    rightDegrees = rightcount * 90;
                }else{
                    // The angle is (right taps - left taps) * 90: one left tap, then a right tap
                    // gives 0.
                    rightDegrees = (rightcount - leftcount) * 90;
                }

                Log.i("count==",""+rightcount+"||"+rightDegrees);

                if(originalBitmap!=null){
                    //顺时针
                    m = new Matrix();
                    m.setRotate(rightDegrees);
                    int width = originalBitmap.getWidth();// 获得原始图片的宽
                    int height = originalBitmap.getHeight();// 获得原始图片的高
                    Bitmap rotated = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, m, true);

                    iv_crop.setImageToCrop(rotated);
                }else {
                    Toast.makeText(CropActivity.this, "无法正确旋转", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 把Bitmap 转为File保存到应用私有目录中
     */
    public File saveBitmapFile(Bitmap bitmap) {

        // The same name is used on every save, so each crop overwrites the previous one.
        File file = new File(getApplication().getFilesDir(), "pic.jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // Quality 100 is the highest JPEG setting. The try-with-resources closes the stream
            // even when compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Null when the write failed, so no stale or missing file is passed on.
            return null;
        }
        return file;
    }

    /**
     * Applies only above Android M. setSystemUiVisibility replaces the whole flag set, so choosing
     * either value clears any other system UI flags set earlier.
     */
    private void StatusColor(boolean isBlack) {
        // 设置状态栏黑色字体
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (isBlack) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Lets content draw behind a translucent status bar. Lollipop and later also get the
     * full-screen and stable layout flags, KitKat gets only the translucent flag, and older
     * versions are left unchanged.
     */
    protected void SetStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//状态栏透明和间距处理
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
