/*
 * Shows a photo whose path arrives in the "image2" intent extra, sends a compressed copy to an
 * image-translation service, and displays the image that comes back. gettrandate maps the chosen
 * target label to a code, checks connectivity, shows the loading dialog, starts a 10-second
 * CountTimer and then compresses and uploads on a new thread. A JSON reply with error_code "0" is
 * posted as message 10 to the main-thread handler, which decodes the Base64 pasteImg into a
 * bitmap. The timer and the handler share codetext: if the handler has not set it to 100 when the
 * countdown ends, the screen closes. Two overlay views switch between the original and the
 * translated picture.
 */
package com.talvalia.myphototext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.talvalia.myphototext.translate.Config;
import com.talvalia.myphototext.translate.HttpStringCallback;
import com.talvalia.myphototext.translate.PicTranslate;
import com.talvalia.myphototext.util.Loading_view;
import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.PhotoUtil;
import com.talvalia.myphototext.util.StatusBarUtil;
import com.talvalia.myphototext.util.SwListDialog;
import com.zs.easy.imgcompress.EasyImgCompress;
import com.zs.easy.imgcompress.listener.OnCompressSinglePicListener;
import com.zs.easy.imgcompress.util.GBMBKBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTranslateActivity extends AppCompatActivity {
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String SECURITY_KEY = "YOUR_SECURITY_KEY";
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE"};
	private static String[] PERMISSIONS_CAMERA = {
			"android.permission.CAMERA"};
	private ImageView img_back;
	private Handler handler = null;
	private TextView languageSelectFrom, languageSelectTo;
	/**
	 * from and to hold display labels; newfrom and newto hold service codes, rewritten by
	 * getLanguage1 before each request.
	 */
	private String from = "自动检测";
	private String to = "英语";
	private String newfrom = "auto";
	private String newto = "en";
	private TextView tran_text;

	private View content;
	private PhotoView tran_imageview, tran_imageview_result;
	private RelativeLayout re_photo_tran, re_photo_tran1;
	/**
	 * Base64 text from data.pasteImg, written by the network callback and read by the handler
	 * after message 10 arrives.
	 */
	private String pasteImg;
	private String filepath;
	private Bitmap translatedBitmap;
	private String msage;
	private String codedate;
	private Loading_view loading;
	/**
	 * Set to 100 once a translated image is shown; CountTimer.onFinish only closes the screen
	 * while it differs from 100. Each new request resets it, so its own timeout still counts.
	 */
	private int codetext;
	private String filestring;
	private CountTimer countTimerView;
	/**
	 * Timeout in milliseconds for each request: 10 * 1000 = 10000 ms, ticking every 1000 ms.
	 */
	long count = 10 * 1000;


	/**
	 * Entries of the language dialog; each must match a branch in getLanguage1 exactly, otherwise
	 * the fallback code is used.
	 */
	String[] lang = {"自动检测", "中文", "英语", "日语", "韩语", "法语", "西班牙语", "俄语", "葡萄牙语",
			"德语", "意大利语", "丹麦语", "荷兰语", "马来语", "瑞典语", "印尼语", "波兰语", "罗马尼亚语",
			"土耳其语", "希腊语", "匈牙利语"};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		StatusBarUtil.transparencyBar(PhotoTranslateActivity.this);
		StatusBarUtil.StatusBarLightMode(PhotoTranslateActivity.this);
		setContentView(R.layout.activity_phototranslate);
		if (NavigationBarUtil.hasNavigationBar(PhotoTranslateActivity.this)) {
			NavigationBarUtil.initActivity(findViewById(android.R.id.content));
		}
		tran_imageview = findViewById(R.id.tran_imageview);
		img_back = findViewById(R.id.img_back);
		re_photo_tran = findViewById(R.id.re_photo_tran);
		re_photo_tran1 = findViewById(R.id.re_photo_tran1);
		tran_imageview_result = findViewById(R.id.tran_imageview_result);
		loading = new Loading_view(PhotoTranslateActivity.this, R.style.CustomDialog);
		languageSelectFrom = findViewById(R.id.languageSelectFrom2);

		languageSelectFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		languageSelectTo = findViewById(R.id.languageSelectTo2);
		languageSelectTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectLanguage(languageSelectTo);
			}
		});
		// Created on the UI thread without a Looper argument, so handleMessage runs on the main
		// looper and may touch views; only what == 10 is acted on.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String texdate = String.valueOf(msg.obj);

				if (msg.what == 10) {
					loading.dismiss();
					if (texdate != null) {
						codetext = 100;
						// Decodes the pasteImg field, which holds the same string the worker put
						// into msg.obj.
						byte[] decodedString = Base64.decode(pasteImg, Base64.DEFAULT);
						translatedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
						tran_imageview.setImageBitmap(translatedBitmap);
						tran_imageview_result.setVisibility(View.VISIBLE);
						re_photo_tran1.setVisibility(View.GONE);
						re_photo_tran.setVisibility(View.VISIBLE);
						// Stops the countdown so onFinish does not close the screen; codetext =
						// 100 above already blocks that path as well.
						countTimerView.cancel();
						Toast.makeText(PhotoTranslateActivity.this, "翻译成功", Toast.LENGTH_SHORT).show();

					}

				}
			}


		};
		filepath = getIntent().getStringExtra("image2");
		Log.i("filepath==", filepath + "");
		tran_imageview_result.setImageBitmap(BitmapFactory.decodeFile(filepath));
		// Without a path no request, loading dialog or timer is started, and the screen stays
		// open.
		if (filepath != null) {
			gettrandate();
		}


		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoTranslateActivity.this.finish();

			}
		});
		// Shows the original photo in tran_imageview_result, hides the translated view, and swaps
		// this control for re_photo_tran1.
		re_photo_tran.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tran_imageview_result.setImageBitmap(BitmapFactory.decodeFile(filepath));
				tran_imageview_result.setVisibility(View.VISIBLE);
				tran_imageview.setVisibility(View.GONE);
				re_photo_tran1.setVisibility(View.VISIBLE);
				re_photo_tran.setVisibility(View.GONE);
			}
		});
		// Reverses the toggle above: the translated view comes back and re_photo_tran is shown
		// again.
		re_photo_tran1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tran_imageview_result.setImageBitmap(BitmapFactory.decodeFile(filepath));
				tran_imageview_result.setVisibility(View.GONE);
				tran_imageview.setVisibility(View.VISIBLE);
				re_photo_tran1.setVisibility(View.GONE);
				re_photo_tran.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * getLanguage1 runs first so newto matches the current label. When offline only a toast
	 * appears: no loading dialog, timer or thread is started.
	 */
	private void gettrandate() {
		getLanguage1();
		if (!isNetworkConnected1(PhotoTranslateActivity.this)) {
			Toast.makeText(PhotoTranslateActivity.this, "噢哦，网络没有连接上哦", Toast.LENGTH_SHORT).show();
		} else {
			codetext = 0;
			loading.show();
			// The timer is created through a post to the main looper, so countTimerView is
			// assigned only after this method returns.
			timeStart(count);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Only used in the log line below.
					filestring = "file://" + filepath;
					PhotoUtil.bitmap2Path(BitmapFactory.decodeFile(filepath), filepath);
					Log.i("filestring=", filestring + newfrom + newto);
					// Compresses the file returned by PhotoUtil.bitmap2Path; the listener's
					// onSuccess receives the compressed File that is uploaded.
					EasyImgCompress.withSinglePic(PhotoTranslateActivity.this, PhotoUtil.bitmap2Path(BitmapFactory.decodeFile(filepath), filepath))
							.maxPx(2000) //设置压缩后图片的最大边长
							.maxSize(1600) //设置压缩后最终文件大小
							.enableLog(true) //是否开启日志打印
							.setOnCompressSinglePicListener(new OnCompressSinglePicListener() {
								@Override
								public void onStart() {
									Log.i("EasyImgCompress", "onStart");
								}

								@Override
								public void onSuccess(File file) {//压缩成功的返回最终压缩后的文件File
									Log.i("EasyImgCompress", "onSuccess size = " + GBMBKBUtil.getSize(file.length()) + " getAbsolutePath= " + file.getAbsolutePath());
									Config config = new Config(APP_ID, SECURITY_KEY);
									// The source code sent is the literal "auto"; only the target
									// code newto comes from the user's choice.
									config.lang("auto", newto);

									// 待译图片路径
									config.pic(file.getAbsolutePath());

									// 是否擦除原图上的文字，1：擦除
									config.erase(1);

									// 是否粘贴文字，1：粘贴
									config.paste(1);

									PicTranslate translate = new PicTranslate();
									translate.setConfig(config);
									// Any outcome other than a parsed reply with error_code "0"
									// posts nothing, so the loading dialog stays until the
									// countdown ends and closes the screen.
									translate.trans(new HttpStringCallback() {
										@Override
										protected void onSuccess(String result) {
											super.onSuccess(result);
											System.out.println("response:" + result);
											Log.i("response:", result);
											try {
												JSONObject jsonObject = new JSONObject(result);
												// getString and getJSONObject throw JSONException
												// when a key is missing; the catch below only prints
												// it, leaving the timeout to end the screen.
												codedate = jsonObject.getString("error_code");
												msage = jsonObject.getString("error_msg");
												JSONObject data = jsonObject.getJSONObject("data");
												pasteImg = data.getString("pasteImg");
												Log.i("TAG11==", pasteImg + codedate + msage);
												// Example: a reply with error_code "0" and a
												// pasteImg string posts message 10; a nonzero code
												// sends nothing.
												if (codedate.equals("0")) {
													Message message = new Message();
													message.obj = pasteImg;
													message.what = 10;
													handler.sendMessage(message);

												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										protected void onFailure(Throwable t) {
											// Failure is not reported here; the countdown's
											// onFinish handles it after 10 s.
											super.onFailure(t);
										}
									});

								}

								@Override
								public void onError(String msg) { //压缩失败调用
									// A compression error is only logged; no upload happens and
									// the timer closes the screen.
									Log.e("EasyImgCompress", "onError error = " + msg);
								}
							}).start();      //开始压缩
				}
			}).start();


		}

	}

	/**
	 * Builds the timer on the main looper so its callbacks run on the UI thread where onFinish
	 * shows a Toast and finishes the activity.
	 */
	private void timeStart(final long count) {
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				countTimerView = new CountTimer(count, 1000, getApplicationContext());
				//启动计时器
				countTimerView.start();
			}
		});


	}

	/**
	 * Inner class so onFinish can read the activity's codetext and call finish on it.
	 */
	public class CountTimer extends CountDownTimer {

		private Context context;
		private Boolean Timing;
		public CountTimer(long millisInFuture, long countDownInterval, Context context) {
			// 第一个参数：总的计时时间
			// 第二个参数：间隔时间
			super(millisInFuture, countDownInterval);
			// Stores the application context passed in by timeStart, used for the failure Toast.
			this.context = context;
		}

		/**
		 * 每个间隔的回调
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Example: with 3500 ms left the log shows seconds = 3, because integer division
			// truncates.
			Log.i("millisUntilFinished", "onTick → millisUntilFinished = " + millisUntilFinished + ", seconds = " + (millisUntilFinished / 1000));

		}

		/**
		 * 倒数结束后的回调
		 */
		@Override
		public void onFinish() {
			// Example: if the reply is handled at second 4, codetext is 100 and the timer is
			// cancelled; with no reply, this toasts and finishes after 10 s.
			if (codetext != 100) {
				Toast.makeText(context, "翻译失败，请重试...", Toast.LENGTH_SHORT).show();
				PhotoTranslateActivity.this.finish();
			}

		}

	}


	/**
	 * 把界面上的语言名称转换成翻译接口的语言代码
	 */
	private void getLanguage1() {
		// Compares the source label with each entry of lang and sets the matching code, e.g. "日语"
		// gives "jp"; any other text falls back to "auto".
		if (languageSelectFrom.getText().equals("自动检测")) {
			newfrom = "auto";
		} else if (languageSelectFrom.getText().equals("中文")) {
			newfrom = "zh";
		} else if (languageSelectFrom.getText().equals("英语")) {
			newfrom = "en";
		} else if (languageSelectFrom.getText().equals("日语")) {
			newfrom = "jp";
		} else if (languageSelectFrom.getText().equals("韩语")) {
			newfrom = "kor";
		} else if (languageSelectFrom.getText().equals("法语")) {
			newfrom = "fra";
		} else if (languageSelectFrom.getText().equals("西班牙语")) {
			newfrom = "spa";
		} else if (languageSelectFrom.getText().equals("俄语")) {
			newfrom = "ru";
		} else if (languageSelectFrom.getText().equals("葡萄牙语")) {
			newfrom = "pt";
		} else if (languageSelectFrom.getText().equals("德语")) {
			newfrom = "de";
		} else if (languageSelectFrom.getText().equals("意大利语")) {
			newfrom = "it";

		} else if (languageSelectFrom.getText().equals("丹麦语")) {
			newfrom = "dan";

		} else if (languageSelectFrom.getText().equals("荷兰语")) {
			newfrom = "nl";

		} else if (languageSelectFrom.getText().equals("马来语")) {
			newfrom = "may";

		} else if (languageSelectFrom.getText().equals("瑞典语")) {
			newfrom = "swe";
		} else if (languageSelectFrom.getText().equals("印尼语")) {
			newfrom = "id";

		} else if (languageSelectFrom.getText().equals("波兰语")) {
			newfrom = "pl";

		} else if (languageSelectFrom.getText().equals("罗马尼亚语")) {
			newfrom = "rom";

		} else if (languageSelectFrom.getText().equals("土耳其语")) {
			newfrom = "tr";

		} else if (languageSelectFrom.getText().equals("希腊语")) {
			newfrom = "el";

		} else if (languageSelectFrom.getText().equals("匈牙利语")) {
			newfrom = "hu";

		} else {
			newfrom = "auto";
		}
		// Same mapping for the target, but with no "自动检测" branch: picking that entry for the
		// target yields "en" through the final else.
		if (languageSelectTo.getText().equals("中文")) {
			newto = "zh";
		} else if (languageSelectTo.getText().equals("英语")) {
			newto = "en";
		} else if (languageSelectTo.getText().equals("日语")) {
			newto = "jp";
		} else if (languageSelectTo.getText().equals("韩语")) {
			newto = "kor";
		} else if (languageSelectTo.getText().equals("法语")) {
			newto = "fra";
		} else if (languageSelectTo.getText().equals("西班牙语")) {
			newto = "spa";
		} else if (languageSelectTo.getText().equals("俄语")) {
			newto = "ru";
		} else if (languageSelectTo.getText().equals("葡萄牙语")) {
			newto = "pt";
		} else if (languageSelectTo.getText().equals("德语")) {
			newto = "de";
		} else if (languageSelectTo.getText().equals("意大利语")) {
			newto = "it";

		} else if (languageSelectTo.getText().equals("丹麦语")) {
			newto = "dan";

		} else if (languageSelectTo.getText().equals("荷兰语")) {
			newto = "nl";

		} else if (languageSelectTo.getText().equals("马来语")) {
			newto = "may";

		} else if (languageSelectTo.getText().equals("瑞典语")) {
			newto = "swe";
		} else if (languageSelectTo.getText().equals("印尼语")) {
			newto = "id";

		} else if (languageSelectTo.getText().equals("波兰语")) {
			newto = "pl";

		} else if (languageSelectTo.getText().equals("罗马尼亚语")) {
			newto = "rom";

		} else if (languageSelectTo.getText().equals("土耳其语")) {
			newto = "tr";

		} else if (languageSelectTo.getText().equals("希腊语")) {
			newto = "el";

		} else if (languageSelectTo.getText().equals("匈牙利语")) {
			newto = "hu";

		} else {
			newto = "en";
		}
	}



	/**
	 * Returns false for a null context or when there is no active network; otherwise reports
	 * isAvailable of the active network.
	 */
	public static boolean isNetworkConnected1(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Copies lang into a list for SwListDialog; a pick writes the chosen name into the given label
	 * and reruns the request with the new languages.
	 */
	private void selectLanguage(final TextView languageSelect) {
		List<String> list = new ArrayList<>();
		for (String s : lang) {
			list.add(s);
		}
		SwListDialog dialog = new SwListDialog(PhotoTranslateActivity.this, list);
		dialog.setItemListener(new SwListDialog.ItemListener() {
			@Override
			public void click(int position, String name) {
				languageSelect.setText(name);
				from = languageSelectFrom.getText().toString();
				to = languageSelectTo.getText().toString();

				// Cancel the old timer before gettrandate creates a new one; otherwise the old one
				// still fires onFinish. There is none when the first request never started.
				if (countTimerView != null) {
					countTimerView.cancel();
				}
				gettrandate();
			}
		});
		dialog.show();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


}
