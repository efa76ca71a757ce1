/*
 * Everything happens in onCreate: window setup as on the other screens, then the WebView settings,
 * then the load, then the back control, which only finishes this screen.
 */
package com.talvalia.myphototext;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.StatusBarUtil;

/**
 * Shows the page at the "makeurl" extra. "makeview" true turns on JavaScript and DOM storage.
 */
public class WebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // The bar helpers run in the same order as on the home screen: status bar first, then the
        // layout, then bottom padding that needs the content view.
        setContentView(R.layout.activity_webview);
        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.initActivity(findViewById(android.R.id.content));
        }
        WebView webView = findViewById(R.id.web_view);
        // Without the extra, the default false leaves the WebView's own settings, with JavaScript
        // off.
        if (getIntent().getBooleanExtra("makeview", false)) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
        }
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Settings are applied before loadUrl, so the first page already runs with them.
        webView.loadUrl(getIntent().getStringExtra("makeurl"));
        findViewById(R.id.no_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
