/*
 * Reads an image path from the launching Intent, shows that image and sends it to the OCR SDK's
 * business-license recognizer, then turns the JSON reply into a labeled plain-text summary in an
 * editable text box. The flow is onCreate, then initAccessToken and recognizeBusinessLicense, then
 * the SDK callback, which parses on a new worker thread and posts the finished text to the
 * main-thread Handler as message 10. Failures from the token request, the SDK or the parser all go
 * through alertText, which shows a dialog on the UI thread. The text box is the shared source for
 * share and copy, and mfilepath gates printing, which renders the image view rather than the file.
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
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.ShowDialog1;
import com.talvalia.myphototext.util.StatusBarUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OCRLicenseActivity extends AppCompatActivity implements View.OnClickListener{
    private static final int REQUEST_CODE_CAMERA = 106;
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    public static final int TAKE_PHOTO = 1;
    /**
     * Set true by the token callback, but onCreate also overwrites it from whether a path arrived,
     * so it is not used as a gate on the token.
     */
    private boolean hasGotToken = false;
    private ImageView img_show;
    private EditText text_result;
    private Button gallery_button,camera_button;
    private AlertDialog.Builder alertDialog;
    /**
     * Path of the image to recognize; null when the Intent carried no "imagelicense" extra, which
     * disables printing.
     */
    private String mfilepath;
    private Uri imageUri;
    /**
     * Built in onCreate on the main thread, so its handleMessage runs there and may touch views;
     * the recognition worker thread must post through it instead of setting text directly.
     */
    private Handler handler;
    private RelativeLayout re_share,re_check,re_copy,re_print,re_save,
            no_back,re_check_t,re_check_b;
    /**
     * Click counter for the image toggle; only its parity matters. Even after overflow to
     * -2147483648 it keeps alternating, because negative odd values give -1, which is still != 0.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        StatusBarUtil.transparencyBar(this); //改变状态栏为透明
        StatusBarUtil.StatusBarLightMode(this); //改变字体颜色为深色

        setContentView(R.layout.activity_ocrlicense);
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

        // 判断是否含有导航栏
        if(NavigationBarUtil.hasNavigationBar(this)){
            // Adjusts the root content view for devices that report a navigation bar.
            NavigationBarUtil.initActivity(findViewById(android.R.id.content));
        }


        mfilepath = getIntent().getStringExtra("imagelicense");
        // Concatenating "" turns a null path into the text "null", so Log.i never gets a null
        // message.
        Log.i("imagelicense=",mfilepath+"");
        // Only message code 10 is handled; its obj is the finished summary text built by the
        // recognition thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String results = String.valueOf(msg.obj);
                switch (msg.what) {
                    case 10:
                        if (results != null) {
                            text_result.setText(results);
                        }
                    break;
                }

            }
        };
        // Starts the asynchronous token request; recognition below is started without waiting for
        // its result.
        initAccessToken();
        // Must be assigned before any alertText call runs, since alertText uses this builder.
        alertDialog = new AlertDialog.Builder(this);
        // Recognition starts right away whenever a path came in, whatever the token request's
        // outcome.
        hasGotToken = mfilepath != null;
        if (hasGotToken && mfilepath!=null) {
            // 营业执照识别
            recognizeBusinessLicense(mfilepath);
        }

        no_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shares the current box text through the system chooser as text/plain; an empty box shows
        // a toast instead.
        re_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text_result.getText().toString().equals("")){
                    //系统的分享功能
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    //纯文本
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text_result.getText().toString());
                    startActivity(Intent.createChooser(intent, "分享到"));
                }else {
                    Toast.makeText(OCRLicenseActivity.this, "没有需分享的内容", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each tap flips between showing the image with the re_check_b view and hiding it with the
        // re_check_t view: tap 1 (count 1, odd) shows the image, tap 2 (count 2) hides it.
        re_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                if (count%2!=0){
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

        // Copies the box text to the system clipboard under the label "TAG"; an empty box only
        // shows a toast.
        re_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text_result.getText().toString().equals("")){
                    Toast.makeText(OCRLicenseActivity.this, "没有可复制的内容", Toast.LENGTH_SHORT).show();
                }else {
                    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("TAG", text_result.getText().toString()));
                    Toast.makeText(OCRLicenseActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Printing needs a path first. On Android 11 (API 30) and later without all-files access,
        // a dialog appears and printing is not started; the user must grant access and tap again.
        re_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mfilepath!=null){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {

                            new ShowDialog1().show6(OCRLicenseActivity.this,"文件访问权限未授权", "您还没有文件访问权限，这将导致文件资源无法缓存，请前往“系统设置→扫描王大师→文件访问权限”中授予此权限。", new ShowDialog1.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                    // The positive button re-checks access and opens the system
                                    // all-files-access settings screen only if it is still
                                    // missing; the negative button does nothing.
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
                            getprint();
                        }
                    } else {
                        getprint();
                    }
                }else {
                    Toast.makeText(OCRLicenseActivity.this, "请先扫描证件", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Renders img_show into a bitmap and prints it. The view is measured at exactly the screen
     * width with at most the screen height, then laid out at the origin so getWidth and getHeight
     * return the measured size. A 1080×2340 screen, for example, gives a 1080-wide bitmap whose
     * height is whatever the image needs, up to 2340. A zero measured width or height makes
     * Bitmap.createBitmap throw.
     */
    private void getprint(){
        if (mfilepath!=null){
            //获取窗口管理器
            WindowManager windowManager = getWindowManager();
            //获取显示参数对象
            DisplayMetrics metrics = new DisplayMetrics();
            //获取默认的显示对象
            Display display = windowManager.getDefaultDisplay();
            //给显示参数对象赋值
            display.getMetrics(metrics);
            //从显示参数对象中获取宽和高
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int w = View.MeasureSpec.makeMeasureSpec(width,View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
            img_show.measure(w,h);
            img_show.layout(0,0,img_show.getMeasuredWidth(),img_show.getMeasuredHeight());
            //2.创建一个空的图片Bitmap，准备一个Canvas
            Bitmap bitmap = Bitmap.createBitmap(img_show.getWidth(), img_show.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            //在Canvas上面一边绘制，就可以在Bitmap上面一边绘制内容
            canvas.drawColor(Color.WHITE);
            img_show.draw(canvas);
            //3.调用系统打印
            doPrintPictures(bitmap);
        }
    }

    private void doPrintPictures(Bitmap bitmap) {
        // SCALE_MODE_FIT scales the whole bitmap to fit the page without cropping; the string
        // passed to printBitmap is the job name shown by the print system.
        PrintHelper printHelper = new PrintHelper(this);
// 缩放模式
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap("droids.jpg - photo print", bitmap);
    }

    @Override
    public void onClick(View v) {
        // The onCreate views each use their own anonymous listeners, so no click reaches this
        // switch.
        switch (v.getId()){
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    //营业执照
    private void recognizeBusinessLicense(String filePath) {
        OcrRequestParams ocrrequestParams = new OcrRequestParams();
        ocrrequestParams.setImageFile(new File(filePath));

        mfilepath = filePath;
        if (filePath!=null){
            // decodeFile returns null for a file it cannot decode, which leaves the image view
            // empty while recognition still goes ahead.
            Bitmap bm = BitmapFactory.decodeFile(filePath);
            img_show.setImageBitmap(bm);
        }
        Log.i("mfilepath==",filePath);


        OCR.getInstance(this).recognizeBusinessLicense(ocrrequestParams, new OnResultListener<OcrResponseResult>() {

            @Override
            public void onResult(final OcrResponseResult result) {
                if (result!=null){
                    // Parsing runs on a fresh thread, so results reach the view only through
                    // handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String stringresult = result.getJsonRes();
                            Log.i("response==",stringresult+"==");
                            try {
                                // A missing named field reads as empty and the others are still
                                // shown. A response without words_result throws JSONException; a
                                // dialog tells the user and the text box keeps its old contents.
                                JSONObject jb = new JSONObject(stringresult);
                                String words_result = jb.getString("words_result");
                                String log_id = jb.optString("log_id");
                                Log.i("log_id==",log_id+"==");

                                Log.i("words_result==",words_result+"==");

                                JSONObject objResult = new JSONObject(words_result);
                                // Each field is read as text with "{}" as default and parsed
                                // again: {"单位名称":{"words":"X"}} yields "X", while an absent label
                                // yields "{}", an empty object, and so "". A label whose value is
                                // not a JSON object throws and ends up in the failure dialog.
                                String creditCode = objResult.optString("社会信用代码", "{}");
                                Log.i("creditCode==",creditCode+"==");
                                JSONObject creditCodeObj = new JSONObject(creditCode);
                                String creditCodeString = creditCodeObj.optString("words");
                                Log.i("creditCodeString==",creditCodeString+"==");


                                String words_re = objResult.optString("经营范围", "{}");
                                Log.i("words_re==",words_re+"==");
                                JSONObject objjingying = new JSONObject(words_re);
                                String word = objjingying.optString("words");
                                Log.i("word==",word+"==");


                                String namestring = objResult.optString("单位名称", "{}");
                                Log.i("namestring==",namestring+"==");
                                JSONObject namestringobj = new JSONObject(namestring);
                                String namestringobjString = namestringobj.optString("words");
                                Log.i("namestringobjString==",namestringobjString+"==");


                                String faren = objResult.optString("法人", "{}");
                                Log.i("faren==",faren+"==");
                                JSONObject farenobj = new JSONObject(faren);
                                String farenname = farenobj.optString("words");
                                Log.i("farenname==",farenname+"==");

                                String daima = objResult.optString("社会信用代码", "{}");
                                Log.i("daima==",daima+"==");
                                JSONObject daimaobj = new JSONObject(daima);
                                String daimastring = daimaobj.optString("words");
                                Log.i("daimastring==",daimastring+"==");


                                String ziben = objResult.optString("注册资本", "{}");
                                Log.i("ziben==",ziben+"==");
                                JSONObject zibenobj = new JSONObject(ziben);
                                String zibenobjString = zibenobj.optString("words");
                                Log.i("zibenobjString==",zibenobjString+"==");

                                String youxiaoqi = objResult.optString("有效期", "{}");
                                Log.i("youxiaoqi==",youxiaoqi+"==");
                                JSONObject youxiaoqiobj = new JSONObject(youxiaoqi);
                                String youxiaoqiobjString = youxiaoqiobj.optString("words");
                                Log.i("youxiaoqiobjString==",youxiaoqiobjString+"==");

                                String hezhunriqi = objResult.optString("核准日期", "{}");
                                Log.i("hezhunriqi==",hezhunriqi+"==");
                                JSONObject hezhunriqiobj = new JSONObject(hezhunriqi);
                                String hezhunriqiobjString = hezhunriqiobj.optString("words");
                                Log.i("hezhunriqiobjString==",hezhunriqiobjString+"==");

                                String chengliriqi = objResult.optString("成立日期", "{}");
                                Log.i("chengliriqi==",chengliriqi+"==");
                                JSONObject chengliriqiobj = new JSONObject(chengliriqi);
                                String chengliriqiobjString = chengliriqiobj.optString("words");
                                Log.i("chengliriqiobjString==",chengliriqiobjString+"==");

                                String dizhi = objResult.optString("地址", "{}");
                                Log.i("dizhi==",dizhi+"==");
                                JSONObject dizhiobj = new JSONObject(dizhi);
                                String dizhiobjString = dizhiobj.optString("words");
                                Log.i("dizhiobjString==",dizhiobjString+"==");

                                String dengjijiguan = objResult.optString("登记机关", "{}");
                                Log.i("dengjijiguan==",dengjijiguan+"==");
                                JSONObject dengjijiguanobj = new JSONObject(dengjijiguan);
                                String dengjijiguanobjString = dengjijiguanobj.optString("words");
                                Log.i("dengjijiguanobjString==",dengjijiguanobjString+"==");

                                String style = objResult.optString("类型", "{}");
                                Log.i("style==",style+"==");
                                JSONObject styleobj = new JSONObject(style);
                                String styleobjString = styleobj.optString("words");
                                Log.i("styleobjString==",styleobjString+"==");

                                // Builds a header line plus eleven "label：value" lines, each
                                // ending with a newline; the credit code shown comes from
                                // daimastring.
                                String ceshi = "营业执照"+"\n"
                                        +"统一社会信用代码："+ daimastring + "\n"
                                        +"名称："+ namestringobjString +"\n"
                                        +"类型："+ styleobjString +"\n"
                                        +"法定代表人："+ farenname +"\n"
                                        +"经营范围："+ word + "\n"
                                        +"注册资本："+ zibenobjString +"\n"
                                        +"成立日期："+ chengliriqiobjString +"\n"
                                        +"营业期限："+ youxiaoqiobjString +"\n"
                                        +"住所："+ dizhiobjString +"\n"
                                        +"登记机关："+ dengjijiguanobjString +"\n"
                                        +"核准日期："+ hezhunriqiobjString +"\n";

                                // Code 10 is the only value the Handler acts on; any other code
                                // would be dropped.
                                Message m = new Message();          //向Handler发送消息,更新UI
                                m.obj = ceshi;
                                m.what = 10;
                                handler.sendMessage(m);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                alertText("识别失败", e.getMessage());
                            }
                        }
                    }).start();
                }


            }


            @Override
            public void onError(OCRError error) {
                // Logs the SDK error and reports it in a dialog; the text box keeps its previous
                // contents.
                Log.i("Tag=",""+error.getMessage());
                alertText("识别失败", error.getMessage());
            }
        });
    }

    /**
     * Same display steps as the license path but uses general text recognition with orientation
     * detection. Each recognized word line is joined with a trailing newline, so three lines give
     * "a\nb\nc\n". Errors are only logged, with no dialog.
     */
    private void recognizeGeneralText(String filePath) {
        GeneralBasicParams params = new GeneralBasicParams();
        params.setDetectDirection(true);
        params.setImageFile(new File(filePath));

        mfilepath = filePath;
        if (filePath!=null){
            Bitmap bm = BitmapFactory.decodeFile(filePath);
            img_show.setImageBitmap(bm);
        }
        Log.i("mfilepath==",filePath);

// 调用通用文字识别服务
        OCR.getInstance(this).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(final GeneralResult result) {
                StringBuilder sb = new StringBuilder();
                for (WordSimple wordSimple : result.getWordList()) {
                    // wordSimple不包含位置信息
                    sb.append(wordSimple.getWords());
                    sb.append("\n");
                }

                text_result.setText(sb);
            }

            @Override
            public void onError(OCRError error) {
                Log.i("Tag=",""+error.getMessage());
            }
        });
    }

    // 以license文件方式获取token
    private void initAccessToken() {
        // Requests a token through the SDK's license-file mode using the application context. On
        // success only the flag changes; the token string stays local to the callback.
        OCR.getInstance(getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                final String token = accessToken.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                // Failure is reported through the dialog helper, which works from any thread.
                alertText("licence方式获取token失败", error.getMessage());
            }
        },getApplicationContext());
    }

    /**
     * Shows a one-button dialog from any thread by posting to the UI thread. The single shared
     * builder is reconfigured on each call, so each dialog carries only the latest title and
     * message.
     */
    private void alertText(final String title, final String message) {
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

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void StatusColor(boolean isBlack) {
        // Runs only above API 23 (M). Passing a single flag replaces the whole system UI
        // visibility value, so any other flags set earlier on the decor view are cleared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (isBlack) {
                //设置状态栏黑色字体
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                //恢复状态栏白色字体
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
}
