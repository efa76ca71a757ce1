/*
 * Shows an about screen with the app name, version and icon taken from AppUtils, the name drawn in
 * a font bundled in assets, a back row that closes the screen, and a text row that opens
 * WebviewActivity on a fixed address.
 */
package com.talvalia.myphototext;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvalia.myphototext.util.AppUtils;
import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.StatusBarUtil;

public class OpinionActivity extends AppCompatActivity {

    private RelativeLayout no_back;
    private ImageView ig_logo;
    private TextView aboutVersion,tv_appname,icp_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();//去掉标题栏
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_opinion);
        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.initActivity(findViewById(android.R.id.content));
        }
        initviewrun();

    }

    private void initviewrun() {
        //点击返回按钮
        no_back = findViewById(R.id.no_back);
        ig_logo = findViewById(R.id.ig_logo);
        tv_appname = findViewById(R.id.tv_appname);
        aboutVersion = findViewById(R.id.aboutVersion);
        icp_text = findViewById(R.id.icp_text);
        // Name, version and icon are read at creation time, so they always match the installed
        // package.
        tv_appname.setText(AppUtils.getAppName(this));
        aboutVersion.setText("版本号："+AppUtils.getVersionName(this));
        ig_logo.setImageBitmap(AppUtils.getBitmap(this));

        //导入自定义字体，（app名称）
        Typeface fontTitle = Typeface.createFromAsset(getAssets(), "fonts/al.ttf");
        tv_appname.setTypeface(fontTitle);

        no_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpinionActivity.this.finish();
            }
        });

        icp_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OpinionActivity.this, WebviewActivity.class);
                // WebviewActivity receives false in "makeview" and the page address in "makeurl".
                intent.putExtra("makeview", false);//是否设置WebView
                intent.putExtra("makeurl", "https://beian.miit.gov.cn/");//链接内容
                startActivity(intent);
            }
        });

    }

    /**
     * Above Android 6.0, true sets the light status bar flag and false resets the flags to
     * visible; each call replaces all current system UI flags.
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
