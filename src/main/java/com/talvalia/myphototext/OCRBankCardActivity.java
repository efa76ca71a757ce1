/*
 * Shows a bank card photo whose path comes in the "imagebankcard" extra, and fills an editable
 * text field with the card number, bank name and card type returned by the Baidu OCR SDK. onCreate
 * binds the views, requests an access token and, when a path was given, starts recognition at
 * once. The result callback writes the text, and failures from either SDK call go through
 * alertText to a dialog. Share and copy use the field's current text, the view button toggles the
 * photo, and print renders the photo view to a bitmap, asking for all-files access first on
 * Android 11 and later.
 */
package com.talvalia.myphototext;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.ShowDialog1;
import com.talvalia.myphototext.util.StatusBarUtil;

import java.io.File;

public class OCRBankCardActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_show;
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    private static final int REQUEST_CODE_CAMERA = 106;
    private AlertDialog.Builder alertDialog;
    private boolean hasGotToken = false;
    public static final int TAKE_PHOTO = 1;
    private Button gallery_button,camera_button;
    private Uri imageUri;
    private EditText text_result;//结果文字
    private RelativeLayout re_share,re_check,re_copy,re_print,re_save ,re_check_t,re_check_b;
    /**
     * Tap counter for the view toggle; its parity decides whether the photo is shown.
     */
    private int count;//判断查看模式
    private RelativeLayout no_back;
    /**
     * Also set by recBankCard; printing is only allowed once this is non-null.
     */
    private String mfilepath;//获取传下来的image路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);

        setContentView(R.layout.activity_ocrbankcard);

        img_show = findViewById(R.id.img_show);
        text_result = findViewById(R.id.text_result);
        gallery_button = findViewById(R.id.gallery_button);
        re_share = findViewById(R.id.re_share);
        re_check = findViewById(R.id.re_check);
        re_copy = findViewById(R.id.re_copy);
        re_print = findViewById(R.id.re_print);
        re_save = findViewById(R.id.re_save);
        re_check_t = findViewById(R.id.re_check_t);
        re_check_b = findViewById(R.id.re_check_b);
        no_back = findViewById(R.id.no_back);


        // Adjusts the content view only when the device reports a navigation bar.
        if (NavigationBarUtil.hasNavigationBar(OCRBankCardActivity.this)) {
            View contentView = findViewById(android.R.id.content);
            NavigationBarUtil.initActivity(contentView);
        }

        mfilepath = getIntent().getStringExtra("imagebankcard");
        Log.i("imagebankcard=",""+mfilepath);

        initAccessToken();

        alertDialog = new AlertDialog.Builder(this);

        hasGotToken = mfilepath != null;
        // With no path, no recognition runs and the text field keeps its layout contents.
        if (mfilepath != null){
            recBankCard(mfilepath);
        }

        no_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        re_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the text as it currently is in the field, so the user's edits to the
                // recognised result are included. An empty field only shows a toast.
                if (!text_result.getText().toString().equals("")){
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, ""+text_result.getText().toString());
                    shareIntent = Intent.createChooser(shareIntent, "分享到");
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(OCRBankCardActivity.this, "没有需分享的内容", Toast.LENGTH_SHORT).show();
                }

            }
        });

        re_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                count++;
                // Odd counts show the photo and swap the two toggle icons, and even counts hide it
                // again. The first tap (count 1) shows it.
                if (count%2 != 0){
                    img_show.setVisibility(View.VISIBLE);
                    re_check_t.setVisibility(View.GONE);
                    re_check_b.setVisibility(View.VISIBLE);
                }else {
                    img_show.setVisibility(View.GONE);
                    re_check_t.setVisibility(View.VISIBLE);
                    re_check_b.setVisibility(View.GONE);
                }

            }
        });

        re_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the field's current text as plain text under the label TAG; empty text
                // gives a toast instead.
                String str=text_result.getText().toString();
                if (str.equals("")){

                    Toast.makeText(OCRBankCardActivity.this, "没有可复制的内容", Toast.LENGTH_SHORT).show();

                }else {

                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    //data是要复制的内容
                    ClipData cDa = ClipData.newPlainText("TAG", text_result.getText().toString());
                    cmb.setPrimaryClip(cDa);
                    Toast.makeText(OCRBankCardActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //打印逻辑
        re_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已有扫描图片才可打印
                if (mfilepath != null) {

                    // On Android 11 (API 30) and later, printing first needs all-files access.
                    // Without it a dialog opens, its positive button leads to the system settings
                    // page, and nothing is printed on that tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        //11版本适配
                        if (!Environment.isExternalStorageManager()) {

                            new ShowDialog1().show6(OCRBankCardActivity.this, "文件访问权限未授权", "您还没有文件访问权限，这将导致文件资源无法缓存，请前往“系统设置→扫描王大师→文件访问权限”中授予此权限。", new ShowDialog1.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                    //前往
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        // Checked again because the grant may have changed while
                                        // the dialog was open.
                                        if (!Environment.isExternalStorageManager()) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                            startActivity(intent);
                                        }
                                    }
                                }

                                @Override
                                public void negative() {
                                    //取消
                                }
                            });
                        } else {
                            //打印
                            getprint();
                        }
                    } else {
                        getprint();
                    }
                } else {
                    Toast.makeText(OCRBankCardActivity.this, "请先扫描证件", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Renders img_show as it would look at full screen width. The width spec is EXACTLY the
     * display width and the height spec is AT_MOST the display height, then layout at the origin
     * fixes the size used for the bitmap. Filling the canvas with white first makes any
     * transparent areas print white.
     */
    private void getprint() {
        if (mfilepath != null) {
            WindowManager wm = this.getWindowManager();
            DisplayMetrics d = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(d);
            int widthPixels = d.widthPixels;
            int heightPixels = d.heightPixels;

            int widthSpec = View.MeasureSpec.makeMeasureSpec(widthPixels, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(heightPixels, View.MeasureSpec.AT_MOST);

            img_show.measure(widthSpec, heightSpec);
            img_show.layout(0, 0, img_show.getMeasuredWidth(), img_show.getMeasuredHeight());

            Bitmap bmp = Bitmap.createBitmap(img_show.getWidth(), img_show.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            img_show.draw(canvas);

            doPrintPictures(bmp);
        }
    }

    private void doPrintPictures(Bitmap droid) {
        PrintHelper photoPrinter = new PrintHelper(this);
        // SCALE_MODE_FIT scales the whole bitmap onto the page without cropping; the string is the
        // print job name.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("droids.jpg - photo print", droid);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //录入银行卡信息
    private void recBankCard(String fliepath) {
        BankCardParams param = new BankCardParams();
        // The SDK reads the image from this File, so the path must point to a readable image.
        param.setImageFile(new File(fliepath));

        // Stores the path so the print handler sees the image that is being recognised.
        this.mfilepath = fliepath;

        if (fliepath != null){

            // The photo is decoded separately for display; the OCR request uses the file itself.
            img_show.setImageBitmap(BitmapFactory.decodeFile(fliepath));

        }

        Log.i("mfilepath==",""+fliepath);

        // 调用银行卡识别服务
        OCR.getInstance(this).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(final BankCardResult result) {
                String bankCardType = "";
                // Credit and Debit get their own labels, and any other value gets the
                // not-recognised label.
                if (result.getBankCardType() == BankCardResult.BankCardType.Credit) {
                    bankCardType = "信用卡";
                } else if (result.getBankCardType() == BankCardResult.BankCardType.Debit) {
                    bankCardType = "借记卡";
                } else {
                    bankCardType = "不能识别";
                }
                String msg = "";
                if (bankCardType != null) {
                    // A missing number or name becomes an empty string, so the message always has
                    // all three labelled lines, separated by blank lines.
                    msg = "银行卡号: " + (!TextUtils.isEmpty(result.getBankCardNumber()) ? result.getBankCardNumber() : "") + "\n\n" +
                            "银行名称: " + (!TextUtils.isEmpty(result.getBankName()) ? result.getBankName() : "") + "\n\n" +
                            "银行类型: "+bankCardType+"\n";
                }
                Log.i("TAG=res",""+bankCardType);
                // Replaces any earlier text in the field.
                text_result.setText(msg);
            }
            // Errors are shown in a dialog. The result field keeps its earlier text.
            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError对象
                Log.i("Tag=",""+error.getMessage());
                alertText("识别失败", error.getMessage());
            }
        });
    }

    //弹出对话内容
    private void alertText(final String title, final String message) {
        // Posts to the UI thread so the dialog can be shown whichever thread the SDK callback runs
        // on. The shared builder is reconfigured on each call, and show() creates a new dialog
        // every time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    private void initAccessToken() {

        // Uses the license method with the application context. On success only hasGotToken
        // changes; on failure the error message is shown in a dialog.
        OCR.getInstance(getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // 调用成功，返回AccessToken对象
                String token = accessToken.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError子类SDKError对象
                error.printStackTrace();
                alertText("licence方式获取token失败", error.getMessage());
            }
        }, getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Acts only above Android M. setSystemUiVisibility sets the full flag value, so the chosen
     * flag replaces all others.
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

}
