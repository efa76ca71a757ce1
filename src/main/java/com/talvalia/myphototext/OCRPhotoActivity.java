/*
 * Shows an image whose file path arrives in the "image1" intent extra, sends that file to the OCR
 * SDK's general basic recognition, and fills an editable text field with the recognised words.
 * onCreate binds the views, starts the access-token request and, when a path is present, starts
 * recognition straight away; the result callback writes text_result, which the action buttons then
 * read. Share sends that text through a chooser, copy puts it on the clipboard, save writes it
 * under /sdcard/MyOcr, and print draws the field into a paged PDF and passes the file to the print
 * service. A tap counter switches between showing and hiding the source image.
 */
package com.talvalia.myphototext;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.talvalia.myphototext.util.FileUtils;
import com.talvalia.myphototext.util.MyPrintAdapter;
import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.ShowDialog1;
import com.talvalia.myphototext.util.StatusBarUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OCRPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_show;
    private EditText text_result;
    private Button camera_button,gallery_button;
    /**
     * Clickable rows, one per action; re_check_t and re_check_b are shown alternately by the check
     * toggle.
     */
    private RelativeLayout no_back,re_share,re_check,re_copy,re_print,re_save,re_check_t,re_check_b;

    private static final int REQUEST_CODE_CAMERA = 106;
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    public static final int TAKE_PHOTO = 1;

    /**
     * Set from whether a path was given in onCreate, and set to true again when the token request
     * succeeds.
     */
    private boolean hasGotToken = false;
    /**
     * One builder is reused by alertText, so each call overwrites the previous title and message.
     */
    private AlertDialog.Builder alertDialog;
    private Uri imageUri;
    /**
     * Image path to recognise; null when the activity starts without the "image1" extra, and then
     * save only shows a prompt.
     */
    private String mfilepath;
    /**
     * Taps on re_check; it starts at 0, so the first tap makes it odd and shows the image.
     */
    private int count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();//去掉标题栏
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_ocrphoto);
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
        Intent intent = getIntent();
        mfilepath = intent.getStringExtra("image1");
        Log.i("photoresulttext=",""+mfilepath);

        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.initActivity(findViewById(android.R.id.content));
        }
        // The token request is asynchronous, and recognition below starts without waiting for it.
        initAccessToken();
        alertDialog = new AlertDialog.Builder(this);
        hasGotToken = (mfilepath != null);
        if (mfilepath != null) {
            recGeneralBasic(mfilepath);
        }


        //返回
        no_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OCRPhotoActivity.this.finish();
            }
        });
        //分享
        re_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With empty text only a toast is shown and no chooser opens.
                if(!text_result.getText().toString().equals("")) {
                    //分享功能
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    //添加分享内容
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text_result.getText().toString());
                    // The chooser wrapper makes the user pick a target app on every share.
                    shareIntent = Intent.createChooser(shareIntent, "分享到");
                    startActivity(shareIntent);
                }else{
                    Toast.makeText(OCRPhotoActivity.this, "没有需分享的内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //效验
        re_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: first tap gives count 1 (odd), so the image and re_check_b show; second
                // tap gives 2, so the image hides and re_check_t shows.
                count ++;
                if(count % 2 != 0){
                    img_show.setVisibility(View.VISIBLE);
                    re_check_t.setVisibility(View.GONE);
                    re_check_b.setVisibility(View.VISIBLE);

                } else{
                    img_show.setVisibility(View.GONE);
                    re_check_t.setVisibility(View.VISIBLE);
                    re_check_b.setVisibility(View.GONE);
                }


            }
        });
        //复制
        re_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(text_result.getText().toString().equals("")) {
                    Toast.makeText(OCRPhotoActivity.this, "没有可复制的内容", Toast.LENGTH_SHORT).show();
                }else{
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the field's current text, including any edits the user made after
                    // recognition.
                    clip.setPrimaryClip(ClipData.newPlainText("TAG", text_result.getText().toString()));
                    Toast.makeText(OCRPhotoActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //保存
        re_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving depends only on an image path being set, not on the text being non-empty.
                if(mfilepath != null) {

                        // On Android 11 and later without all-files access, nothing is written;
                        // the dialog's positive button opens the system page for that permission,
                        // and the user must tap save again afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager())
                        {
                            new ShowDialog1().show6(OCRPhotoActivity.this, "文件访问权限未授权", "您还没有文件访问权限，这将导致文件资源无法缓存，请前往“系统设置→扫描王大师→文件访问权限”中授予此权限。", new ShowDialog1.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    startActivity(intent);
                                }

                                @Override
                                public void negative() {

                                }
                            });

                        }else {

                            // The name is the current time in milliseconds plus ".docx", so each
                            // save creates a new file.
                            FileUtils.writeTxtToFile(text_result.getText().toString(), "/sdcard/MyOcr", System.currentTimeMillis()+".docx");
                            // The confirmation toast is posted to run 618 ms later on this
                            // thread's looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OCRPhotoActivity.this, "成功保存到/sdcard/MyOcr/", Toast.LENGTH_SHORT).show();
                                }
                            }, 618);
                        }
                } else{
                    Toast.makeText(OCRPhotoActivity.this, "请先识别后再保存", Toast.LENGTH_SHORT).show();

                }

            }
        });
        //打印
        re_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap builds a new PdfDocument, which pdfInterviewContent closes.
                    pdfInterviewContent(new PdfDocument());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

     //打印
    private void pdfInterviewContent(PdfDocument pdfDocument) throws FileNotFoundException
    {
        // A page holds 30 text lines, so its height is lineHeight * 30 and the page count rounds
        // up: 65 lines gives 65 / 30 = 2 with remainder 5, so 3 pages.
        int lineHeight = text_result.getLineHeight();//获取行高
        int pageHeight = lineHeight * 30;
        int totalLines = text_result.getLineCount();//获取文本总行数
        int realNumber = totalLines % 30;//30为每页显示的行数
        int pagenumber = totalLines / 30;//获得pdf的总页数
        if (realNumber != 0)
        {
            pagenumber++;
        }
        //for循环是绘制每页的内容
        for (int j = 0; j < pagenumber; j++) {
            //绘制页面的大小以及页码等
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(text_result.getWidth(), pageHeight + 20, 1).setContentRect(new Rect(100, 60, text_result.getWidth(), pageHeight + 20)).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            canvas.translate(0, -pageHeight * j);
            //绘制相应页面显示的内容
            text_result.draw(canvas);
            pdfDocument.finishPage(page);
        }
        String displayName = "table.pdf";
        // Fixed name in the external storage root, so each print overwrites the previous file.
        String path = Environment.getExternalStorageDirectory( )+ File.separator+displayName;
        File file=new File(path);
        // A FileNotFoundException here passes to the caller. A failed write is reported and
        // nothing is printed.
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            pdfDocument.writeTo(out);
        }
        catch (IOException e)
        {
            e.printStackTrace( );
            pdfDocument.close();
            Toast.makeText(this, "打印失败", Toast.LENGTH_SHORT).show();
            return;
        }
        finally
        {
            // The stream is closed on both the success and the failure path; the document is
            // closed in the catch on failure and after the try on success.
            try { out.close(); } catch (IOException e) { e.printStackTrace( ); }
        }
        pdfDocument.close();
        // MyPrintAdapter is given the file path, so the print job reads the PDF written above.
        PrintManager printManager=(PrintManager)this.getSystemService(Context.PRINT_SERVICE);
        PrintAttributes.Builder builder=new PrintAttributes.Builder();
        builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
        MyPrintAdapter myPrintAdapter=new MyPrintAdapter(this,path);
        printManager.print("test pdf print",myPrintAdapter,builder.build());

    }

    @Override
    public void onClick(View v) {
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void recGeneralBasic(String mfilepath) {
        GeneralBasicParams param = new GeneralBasicParams();
        // Asks the SDK to detect the image's orientation as well as its text.
        param.setDetectDirection(true);
        param.setImageFile(new File(mfilepath));
        // Stores the path in the field, which is what enables saving.
        this.mfilepath = mfilepath;
        if (mfilepath != null){
            // BitmapFactory.decodeFile returns null for an unreadable file, which leaves the
            // ImageView empty.
            img_show.setImageBitmap(BitmapFactory.decodeFile(mfilepath));
        }
        Log.i("mfilepath==",mfilepath);

        // Recognition is asynchronous; the listener below receives either the word list or an
        // error.
        OCR.getInstance(this).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder sb = new StringBuilder();
                // Each recognised word entry becomes one line, so the result ends with a newline.
                // On error a dialog tells the user and the text field keeps its old content.
                for (WordSimple wordSimple : result.getWordList()) {
                    sb.append(wordSimple.getWords());
                    sb.append("\n");
                }
                // The new text replaces the whole field, including earlier edits.
                text_result.setText(sb);
            }
            @Override
            public void onError(OCRError error) {
                Log.i("Tag=",""+error.getMessage());
                alertText("识别失败", error.getMessage());
            }
        });
    }


    private void initAccessToken() {
        // Uses the application context for both the SDK instance and the token request.
        OCR.getInstance(getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                String token = accessToken.getAccessToken();
                // On success only the flag changes; the token string is not kept.
                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                // A failed token request is shown in a dialog with the SDK's message.
                alertText("licence方式获取token失败", error.getMessage());
            }
        }, getApplicationContext());
    }

    /**
     * Goes through runOnUiThread, so callers such as OCR callbacks can call it from any thread.
     */
    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null listener on the positive button means the button just dismisses the
                // dialog.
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
    /**
     * Above Android 6.0 (SDK > 23), true sets the light status bar flag and false resets to
     * SYSTEM_UI_FLAG_VISIBLE; either call replaces all current system UI flags.
     */
    private void StatusColor(boolean dartmodle)
    {
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M)
        {
            if(dartmodle)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            else
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

}
