/*
 * Wires the home buttons in onCreate. Plain entries start their screen directly through open.
 * Picking entries launch the system gallery through pick, each with a request code of its own. The
 * gallery answers in onActivityResult, which turns the returned content Uri into a file path with
 * getPath and routes on the request code to the matching recognition or crop screen, passing the
 * path under that screen's extra key.
 */
package com.talvalia.myphototext;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.talvalia.myphototext.util.NavigationBarUtil;
import com.talvalia.myphototext.util.StatusBarUtil;

/**
 * Home screen: one entry per feature. The card, licence and scan entries first let the user pick a
 * photo from the gallery and hand its file path on.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which screen a picked photo goes to; they only need
     * to differ from each other.
     */
    private static final int PICK_BANKCARD = 1;
    private static final int PICK_DRIVER = 2;
    private static final int PICK_LICENSE = 3;
    private static final int PICK_CROP = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this stays ahead of the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_main);
        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.initActivity(findViewById(android.R.id.content));
        }
        open(R.id.btn_photo, PhotoActivity.class);
        open(R.id.btn_translate, PhotoActivity1.class);
        open(R.id.btn_about, OpinionActivity.class);
        open(R.id.btn_recommend, RecomentActivity.class);
        pick(R.id.btn_bankcard, PICK_BANKCARD);
        pick(R.id.btn_driver, PICK_DRIVER);
        pick(R.id.btn_license, PICK_LICENSE);
        pick(R.id.btn_scan, PICK_CROP);
    }

    private void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    private void pick(int id, final int requestCode) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, leaves the user on the home screen.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // May be null when the image has no file path; the next screen then gets a null extra.
        String path = getPath(data.getData());
        Intent intent;
        // For example, a photo picked from the bank card entry comes back with request code 1 and
        // opens OCRBankCardActivity with its path under "imagebankcard".
        if (requestCode == PICK_BANKCARD) {
            intent = new Intent(this, OCRBankCardActivity.class).putExtra("imagebankcard", path);
        } else if (requestCode == PICK_DRIVER) {
            intent = new Intent(this, OCRDriverActivity.class).putExtra("imagedriver", path);
        } else if (requestCode == PICK_LICENSE) {
            intent = new Intent(this, OCRLicenseActivity.class).putExtra("imagelicense", path);
        } else if (requestCode == PICK_CROP) {
            intent = new Intent(this, CropActivity.class).putExtra("cropimage", path);
        } else {
            return;
        }
        startActivity(intent);
    }

    /**
     * The file path (MediaStore DATA column) of a picked image, or null when it has none.
     */
    private String getPath(Uri uri) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor != null) {
            // An empty result leaves path null; the cursor is closed either way.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
