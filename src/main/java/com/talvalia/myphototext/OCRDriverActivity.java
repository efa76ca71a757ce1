/*
 * Shows a driving licence photo whose file path arrives in the "imagedriver" intent extra, sends
 * it to the OCR SDK's driving licence recognition, and writes the recognised fields as labelled
 * text into an editable box. The SDK callback hands the raw JSON to a worker thread, which parses
 * it and posts the finished text through a main-thread Handler with what 10. Token and recognition
 * failures both go through alertText, which shows a dialog on the UI thread. The handler must be
 * created before recognition starts. Buttons then share, copy or print the result, toggle the
 * photo, or close the screen.
 */
package com.talvalia.myphototext;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.ShowDialog1;
import com.talvalia.myphototext.util.StatusBarUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import static android.widget.Toast.LENGTH_SHORT;

/**
 * Each button gets its own anonymous listener in onCreate; the interface's onClick here has an
 * empty body.
 */
public class OCRDriverActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    private static final int REQUEST_CODE_CAMERA = 106;
    public static final int TAKE_PHOTO = 1;

    private Button gallery_button, camera_button;

    private boolean hasGotToken = false;
    private AlertDialog.Builder alertDialog;
    private RelativeLayout re_share,re_check,re_copy,re_print,re_save,no_back;
    private RelativeLayout re_check_t,re_check_b;
    private ImageView img_show;
    private EditText text_result;
    private Uri imageUri;
    /**
     * Click counter for the view-image button; only its parity matters: odd shows the photo, even
     * hides it.
     */
    private int count;
    /**
     * Local path of the photo to recognise; null when the intent carried no path, and print then
     * refuses with a toast.
     */
    private String mfilepath;


    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once the
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_ocrpassport);
        img_show= findViewById(R.id.img_show);
        text_result= findViewById(R.id.text_result);
        gallery_button = findViewById(R.id.gallery_button);

        re_share= findViewById(R.id.re_share);
        re_check= findViewById(R.id.re_check);
        re_copy= findViewById(R.id.re_copy);
        re_print= findViewById(R.id.re_print);
        re_save= findViewById(R.id.re_save);

        re_check_t= findViewById(R.id.re_check_t);
        re_check_b= findViewById(R.id.re_check_b);

        no_back= findViewById(R.id.no_back);

        // Only when the device has a navigation bar is the content root adjusted for it.
        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.initActivity(findViewById(android.R.id.content));
        }

        // The path arrives as a plain string extra, so a missing extra yields null and the log
        // shows "null".
        mfilepath =getIntent().getStringExtra("imagedriver");
        Log.i("imagedriver=",mfilepath+"");

        // Created on the main thread in onCreate, so it runs handleMessage on the main looper and
        // can touch views that the worker thread must not.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final String results=String.valueOf(msg.obj);

                // Only messages with what 10, the code the parsing thread uses, replace the result
                // text; others are ignored.
                if (msg.what==10){
                    if (results!=null){
                        text_result.setText(results);
                    }
                }

            }
        };
        // The token request is asynchronous, and recognition below is issued right away without
        // waiting for its callback.
        initAccessToken();
        alertDialog = new AlertDialog.Builder(this);
        // With no path there is nothing to recognise, so the screen stays empty and only the back
        // button does anything useful.
        if (mfilepath!=null){
            hasGotToken = true;
            recDrivingCard(mfilepath);
        }else {
            hasGotToken = false;
        }

        //返回
        no_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //分享
        re_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs non-empty text; the chooser lets the user pick the target app for
                // the plain-text ACTION_SEND.
                if (!text_result.getText().toString().equals("")){
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,text_result.getText().toString());
                    shareIntent = Intent.createChooser(shareIntent, "分享到");
                    startActivity(shareIntent);
                }else {
                    Toast.makeText(OCRDriverActivity.this,"没有需分享的内容", LENGTH_SHORT).show();
                }
            }
        });
        //查看图片
        re_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first click makes count 1 (odd) and shows the photo with the bottom
                // arrow; the second makes it 2 (even) and hides it again.
                count++;
                if (count % 2 != 0) {
                    img_show.setVisibility(View.VISIBLE);
                    re_check_t.setVisibility(View.GONE);
                    re_check_b.setVisibility(View.VISIBLE);
                } else {
                    img_show.setVisibility(View.GONE);
                    re_check_t.setVisibility(View.VISIBLE);
                    re_check_b.setVisibility(View.GONE);
                }
            }
        });
        //复制
        re_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text_result.getText().toString().equals("")){
                    Toast.makeText(OCRDriverActivity.this,"没有可复制的内容", LENGTH_SHORT).show();
                }else {
                    // The clip label "TAG" is only a description; the copied value is the current
                    // text, including any user edits.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("TAG", text_result.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(OCRDriverActivity.this,"复制成功", LENGTH_SHORT).show();
                }
            }
        });
        //打印
        re_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A path is the only precondition checked; the photo view is printed, not the
                // recognised text.
                if (mfilepath != null){
                        // On API 30 and above, printing waits for all-files access.
                        //先判断有没有权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                            // On API 30 and up without all-files access, a dialog explains the
                            // missing permission instead of printing.
                            new ShowDialog1().show6(OCRDriverActivity.this, "文件访问权限未授权", "您还没有文件访问权限，这将导致文件资源无法缓存，请前往“系统设置→扫描王大师→文件访问权限”中授予此权限。", new ShowDialog1.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                    // Positive opens the system page for all-files access;
                                    // printing does not resume afterwards, so the user must tap
                                    // print again.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (!Environment.isExternalStorageManager()) {
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                            startActivity(intent);
                                        }
                                    }
                                }

                                @Override
                                public void negative() {
                                }
                            });
                        } else {
                            // Reached directly on API levels below 30, or when all-files access is
                            // already granted.
                            getprint();
                        }
                }else {
                    Toast.makeText(OCRDriverActivity.this,"请先扫描证件", LENGTH_SHORT).show();
                }

            }
        });

    }

    private void getprint(){
        if (mfilepath != null){
            //创建要打印的View
            // 获得设备的宽度和高度(当然这里设置全屏)
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // 设置宽度和高度，如果使用屏幕的宽度和高度
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(dm.widthPixels,
                    View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(dm.heightPixels,
                    View.MeasureSpec.AT_MOST);
            // Measuring and laying out by hand gives the view a real size even if it is currently
            // hidden and was never laid out by the window.
            this.img_show.measure(measuredWidth, measuredHeight);
            // 设置大小和位置
            img_show.layout(0, 0,
                    img_show.getMeasuredWidth(), img_show.getMeasuredHeight());

            // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 600 view needs 2,592,000 bytes; a
            // zero width or height makes createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(this.img_show.getWidth(), this.img_show.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Filled white first so transparent areas of the image print as white paper rather
            // than black.
            canvas.drawColor(Color.WHITE);
            img_show.draw(canvas);
            doPrintPictures(bitmap);
        }

    }

    private void doPrintPictures(Bitmap bitmap) {
        PrintHelper printHelper = new PrintHelper(this);
        // SCALE_MODE_FIT shrinks or enlarges the bitmap to fit the page without cropping it.
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        // 传入Bitmap对象
        printHelper.printBitmap("droids.jpg - photo print", bitmap);

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Assigned in onCreate before recDrivingCard runs, so the worker thread always finds it set.
     */
    private Handler handler;

    /**
     * The image is shown before the request is sent, so it is visible even if recognition fails.
     * Errors are shown in a dialog and leave text_result unchanged.
     */
    private void recDrivingCard(String mfilepath) {
        // The SDK reads the image from this file; the same path is also decoded for display below.
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(mfilepath));
        this.mfilepath=mfilepath;
        if (mfilepath!=null){
            // decodeFile returns null for a file it cannot decode, which leaves the ImageView
            // blank while the request still goes out.
            img_show.setImageBitmap(BitmapFactory.decodeFile(mfilepath));
        }


        Log.i("mfilepath==",mfilepath);

        // 调用驾驶证识别服务
        OCR.getInstance(this).recognizeDrivingLicense(param,new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(final OcrResponseResult result) {
                // A null result ends silently: no text and no dialog.
                if (result!=null){
                    // JSON parsing runs on a separate thread, and its only way back to the views
                    // is the handler message or alertText.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String s = result.getJsonRes();
                            Log.i("response===", s+"==");


                            JSONObject jsonobj = null;
                            // A missing field reads as empty and the others are still shown. A
                            // response without words_result ends in a JSONException: a dialog
                            // tells the user, and text_result keeps its previous content.
                            try {

                                jsonobj = new JSONObject(s);

                            // getString throws when words_result is absent, which jumps straight
                            // to the catch block before any field is read.
                            String wordsResult = jsonobj.getString("words_result");
                            String logid = jsonobj.optString("log_id");
                            Log.i("log_id==", logid+"==");
                            Log.i("words_result==", wordsResult+"==");

                                // Each entry of words_result is itself an object whose "words"
                                // member holds the recognised string for that label.
                                JSONObject jsonObjectWordsResult = new JSONObject(wordsResult);



                            // The "至" entry holds the end of the validity period; with "有效期限"
                            // words A and "至" words B the last line reads "有效期限：A 至 B".
                            String youxiaoqi = jsonObjectWordsResult.optString("至", "{}");
                            Log.i("youxiaoqi==", youxiaoqi+"==");
                                JSONObject jsonObjectyouxiaoqi = new JSONObject(youxiaoqi);
                                 String youxiaoqiString = jsonObjectyouxiaoqi.optString("words");
                                Log.i("youxiaoqiString==", youxiaoqiString+"==");

                            String name =  jsonObjectWordsResult.optString("姓名", "{}");
                                Log.i("name ==", name+"==");
                                JSONObject jsonObjectname = new JSONObject(name);
                                String nameString = jsonObjectname.optString("words");
                                Log.i("nameString==", nameString+"==");



                                String brithday =   jsonObjectWordsResult.optString("出生日期", "{}");
                                Log.i("brithday==", brithday+"==");
                                JSONObject jsonObjectbrithday = new JSONObject(brithday);
                                String brithdayString = jsonObjectbrithday.optString("words");
                                Log.i("brithdaystring==", brithdayString+"==");

                                String idnubobj =   jsonObjectWordsResult.optString("证号", "{}");
                                Log.i("idnub==", idnubobj+"==");
                                JSONObject jsonObjectidnubobj = new JSONObject(idnubobj);
                                String idnubobjString = jsonObjectidnubobj.optString("words");//证件号码
                                Log.i("idnubobjString==", idnubobjString+"==");


                                String zhuzhi =   jsonObjectWordsResult.optString("住址", "{}");
                                Log.i("zhuzhi==", zhuzhi+"==");
                                JSONObject jsonObjectzhuzhi = new JSONObject(zhuzhi);
                                String zhuzhiobjString = jsonObjectzhuzhi.optString("words");
                                Log.i("zhuzhiobjString==", zhuzhiobjString+"==");


                            String fa =   jsonObjectWordsResult.optString("发证单位", "{}");
                                Log.i("fa==", fa+"==");
                                JSONObject jsonObjectfa = new JSONObject(fa);
                                String faobjString = jsonObjectfa.optString("words");
                                Log.i("faobjString==", faobjString+"==");

                            String first =   jsonObjectWordsResult.optString("初次领证日期", "{}");
                                Log.i("first==", first+"==");
                                JSONObject jsonObjectfirst = new JSONObject(first);
                                String firstobjString = jsonObjectfirst.optString("words");
                                Log.i("firstobjString==", firstobjString+"==");

                            String guoji =   jsonObjectWordsResult.optString("国籍", "{}");
                                Log.i("guoji==", guoji+"==");
                                JSONObject jsonObjectguoji = new JSONObject(guoji);
                                String guojiobjString = jsonObjectguoji.optString("words");
                                Log.i("guojiobjString==", guojiobjString+"==");

                                //style"准驾车型",
                            String style =   jsonObjectWordsResult.optString("准驾车型", "{}");
                                Log.i("style==", style+"==");
                                JSONObject jsonObjectstyle = new JSONObject(style);
                                String styleobjString = jsonObjectstyle.optString("words");
                                Log.i("styleobjString==", styleobjString+"==");
                            String sex =   jsonObjectWordsResult.optString("性别", "{}");
                                Log.i("sex==", sex+"==");
                                JSONObject jsonObjectsex = new JSONObject(sex);
                                String sexobjString = jsonObjectsex.optString("words");
                                Log.i("sexobjString==", sexobjString+"==");


                            String youxiao =   jsonObjectWordsResult.optString("有效期限", "{}");
                                Log.i("youxiao==", youxiao+"==");
                                JSONObject jsonObjectyouxiao = new JSONObject(youxiao);
                                String youxiaoString = jsonObjectyouxiao.optString("words");
                                Log.i("youxiaoString==", youxiaoString+"==");


                                 // Fields are joined in a fixed order under a fixed heading, one
                                 // "label：value" per line, ending with a newline.
                                 String licenceText="中华人民共和国机动车驾驶证\n证号："+idnubobjString+"\n姓名："+nameString+
                                         "\n性别："+sexobjString+"\n国籍："+guojiobjString+"\n住址："+zhuzhiobjString+
                                         "\n发证单位："+faobjString+"\n出生日期："+brithdayString+"\n初次领证日期："+firstobjString+
                                         "\n准驾车型："+styleobjString+"\n有效期限："+youxiaoString+" 至 "+youxiaoqiString+"\n";

                                // Passing the text in obj with what 10 matches the only case the
                                // handler acts on.
                                Message message = new Message();
                                message.obj=licenceText;
                                message.what=10;
                                handler.sendMessage(message);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // alertText is safe to call from this worker thread because it
                                // posts the dialog to the UI thread itself.
                                alertText("识别失败", e.getMessage());
                            }


                        }
                    }).start();

                }

            }
            @Override
            public void onError(OCRError error) {
                // SDK errors such as network or quota failures reach here on whatever thread the
                // SDK uses, hence the alertText route.
                Log.i("Tag=",error.getMessage()+"");
                alertText("识别失败", error.getMessage());
            }
        });

    }

    private void initAccessToken() {
        // The application context is used so the SDK singleton does not hold on to this activity.
        OCR.getInstance(getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // Success only flips hasGotToken; the token string itself is not stored anywhere.
                String token = accessToken.getAccessToken();
                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                alertText("licence方式获取token失败", error.getMessage());
            }
        }, getApplicationContext());
    }

    /**
     * Wraps the dialog in runOnUiThread so callers on any thread, including SDK and worker
     * threads, can report errors.
     */
    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The single builder is reused, so each call overwrites the previous title and
                // message and show creates a fresh dialog.
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    //状态栏字体颜色
    private void StatusColor(boolean isBlack) {
        // Light status bar flags exist from API 23, and this check only applies them above that
        // level; false clears every system UI flag, not just the light one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if(isBlack) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

}
