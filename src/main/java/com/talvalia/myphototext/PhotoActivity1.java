/*
 * Shows every photo on the device in a four-column grid and, when one is tapped, opens
 * PhotoTranslateActivity with that photo's path in the "image2" extra. It reuses activity_photo
 * and the same grid id as the OCR picker. The grid is first bound to the sets of a default
 * ImageContent. A background AsyncTask then loads all photos and, on the main thread, replaces the
 * imgcontent field and the adapter's data together. Taps look the path up in imgcontent.imagelist,
 * so after loading they read the list the adapter displays.
 */
package com.talvalia.myphototext;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvalia.myphototext.image.ImageAdapter;
import com.talvalia.myphototext.image.ImageContent;
import com.talvalia.myphototext.image.ImageEditUtil;
import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.StatusBarUtil;

public class PhotoActivity1 extends AppCompatActivity {
    private RelativeLayout no_back;
    private String imagepath;
    private ImageContent imgcontent;
    private RecyclerView PictureRecyclerView;
    private ImageAdapter imageadapter;
    private View content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();//去掉标题栏
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_photo);
        // The grid filled by getrecycleviewdate through initviewrun.
        PictureRecyclerView = findViewById(R.id.get_picture_recyclerview1);
        content = findViewById(R.id.content);
        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.initActivity(findViewById(android.R.id.content));
        }
        initviewrun();

    }

    private void initviewrun() {
        //点击返回按钮
        no_back = findViewById(R.id.no_back);
        no_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoActivity1.this.finish();
            }
        });
        //照片识别
        getrecycleviewdate();


    }

    private void getrecycleviewdate() {
        // Lays the photos out four to a row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        PictureRecyclerView.setLayoutManager(mLayoutManager);
        imgcontent = new ImageContent();
        // The adapter starts on the default content's sets until taggle hands it the loaded ones.
        imageadapter = new ImageAdapter(this, imgcontent.getImageSets());
        PictureRecyclerView.setAdapter(imageadapter);
        // The load is started before the click listener is attached, and taps can only arrive once
        // this method has returned.
        new getImageGrop().execute();//加载所有照片
        imageadapter.setOnRvItemClickListener(new ImageAdapter.OnImageItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position indexes the current imgcontent, which is the loaded group once
                // onPostExecute has finished.
                imagepath = imgcontent.imagelist.get(position).path;
                if (imagepath != null){

                    Intent intent = new Intent(PhotoActivity1.this, PhotoTranslateActivity.class);
                    // The path goes in as a String under "image2", not the "image1" key that
                    // PhotoActivity uses.
                    intent.putExtra("image2", "" + imagepath);
                    startActivity(intent);

                }

            }
        });

    }
    //获取所有照片
    private class getImageGrop extends AsyncTask<String, Void, ImageContent> {
        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs off the main thread and wraps all photos in one group named "ALL".
         */
        @Override
        protected ImageContent doInBackground(String... strings) {
            return new ImageContent("ALL", ImageEditUtil.getAllPhotos(PhotoActivity1.this));
        }

        @Override
        protected void onPostExecute(ImageContent imageGroup) {
            // Runs on the main thread, so it can replace the field and refresh the adapter
            // directly.
            imgcontent = imageGroup;
            imageadapter.taggle(imgcontent.getImageSets());
        }
    }


    /**
     * Above Android 6.0, true sets the light status bar flag and false resets the flags to
     * visible; either call overwrites all current system UI flags.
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

    /**
     * From 5.0, content is laid out under the status bar with stable insets and the status bar is
     * made translucent; on 4.4 only the translucent flag is added; on older versions nothing
     * happens.
     */
    protected void SetStatusBarTransparent()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {//适配Android 5.0以及以上系统的透明状态栏
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {//适配Android 4.4以及以上系统的透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
