/*
 * Shows a fixed layout whose only action is closing itself when the no_back view is tapped. The
 * window setup hides the title and action bar, applies StatusBarUtil's transparent light status
 * bar and adjusts for a navigation bar.
 */
package com.talvalia.myphototext;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.StatusBarUtil;

public class RecomentActivity extends AppCompatActivity {
	private RelativeLayout no_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		StatusBarUtil.transparencyBar(RecomentActivity.this);
		StatusBarUtil.StatusBarLightMode(RecomentActivity.this);
		setContentView(R.layout.activity_reconment);
		// NavigationBarUtil.initActivity is applied to the content root only when hasNavigationBar
		// reports a bar.
		if (NavigationBarUtil.hasNavigationBar(RecomentActivity.this)) {
			NavigationBarUtil.initActivity(findViewById(android.R.id.content));
		}
		// Looks up no_back after setContentView, since findViewById needs the inflated layout.
		initviewrun();
	}

	private void initviewrun() {
		no_back = findViewById(R.id.no_back);
		no_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RecomentActivity.this.finish();
			}
		});

	}

	/**
	 * Applied only above API 23; on 23 itself nothing changes. SYSTEM_UI_FLAG_VISIBLE is 0, so it
	 * also clears any other system UI flags.
	 */
	private void StatusColor(boolean isBlack) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			if (isBlack) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
			} else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}
}
