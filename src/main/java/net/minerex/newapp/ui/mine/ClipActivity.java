/*
 * Loads the image file named by the "path" extra, decoded in the background with 600 by 600
 * limits, and shows it in a clip view. Tapping the bottom bar clips the image on a worker thread
 * and saves it as a PNG under a cache folder on external storage. It then finishes with RESULT_OK
 * and the saved file's path in the "path" extra. If write permission is missing, the tap only
 * requests it with code 1001, and the clip and save continue in doNext once the result arrives.
 * Clip failures reported as IllegalArgumentException go through the Handler, which shows a toast
 * on the main thread.
 */
package net.minerex.newapp.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import net.minerex.newapp.R;
import net.minerex.newapp.support.util.ImageTools;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.widget.clip.ClipImageLayout;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * 裁剪图片的界面
 */

public class ClipActivity extends BaseActionBarActivity {
    /**
     * View that displays the decoded bitmap and returns the clipped bitmap from clip().
     */
    private ClipImageLayout mClipImageLayout;
    private View rl_botom;

    /**
     * Rebuilt on every tap of the bottom bar, and dismissed later by the worker thread or by
     * doNext.
     */
    private MaterialDialog progressDialog;
    /**
     * Source image path from the intent; the saved result uses a local variable of the same name.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        // With no readable file the method returns before any views are wired or the image load
        // starts.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        rl_botom = findViewById(R.id.rl_botom);
        rl_botom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the permission check, so doNext can dismiss it on
                // either outcome.
                progressDialog = new MaterialDialog.Builder(ClipActivity.this).title("").content(R.string.cut).progress(true, 0).progressIndeterminateStyle(false).show();
                if (ContextCompat.checkSelfPermission(ClipActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The request code 1001 here is the only one doNext acts on.
                    ActivityCompat.requestPermissions(ClipActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1001);
                } else {
                    // Clipping and disk writes run off the main thread; setResult and finish are
                    // called from this worker.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog.dismiss();
                                Bitmap bitmap = mClipImageLayout.clip();
                                // The current time in milliseconds becomes the file name, so each
                                // clip gets its own file, e.g.
                                // ".../XiciHeadPhoto/cache/1700000000000.png".
                                String path = Environment.getExternalStorageDirectory() + "/XiciHeadPhoto/cache/" + System.currentTimeMillis() + ".png";
                                // mkdirs also creates any missing parent folder before the PNG is
                                // written.
                                File file = new File(Environment.getExternalStorageDirectory(), "XiciHeadPhoto/cache");
                                if (!file.exists()) {
                                    file.mkdirs();
                                }

                                ImageTools.savePhotoToSDCard(bitmap, path);
                                Intent intent = new Intent();
                                intent.putExtra("path", path);
                                setResult(Activity.RESULT_OK, intent);
                                ClipActivity.this.finish();
                            } catch (IllegalArgumentException e) {
                                // Toasts cannot be shown from this worker thread, so the message
                                // is posted to the handler.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                }
            }
        });
        // Decodes the bitmap off the UI thread; onPostExecute runs on the UI thread, where the
        // view can be updated.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                return ImageTools.convertToBitmap(path, 600, 600);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A null result from convertToBitmap leaves the clip view empty and only shows a
                // toast.
                if (bitmap == null) {
                    Toast.makeText(ClipActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
                } else {
                    mClipImageLayout.setBitmap(bitmap);
                }
            }
        }.execute();
    }

    /**
     * Built during field initialization on the main thread, so handleMessage runs there. Any
     * message, whatever its what value, shows the same clip-failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UIUtil.showToast(ClipActivity.this, "图片裁剪失败，请重新拍摄");
        }
    };


    /**
     * Continues a tap that had to ask for permission. On a grant it clips and saves like the click
     * path and returns the file path. Otherwise it dismisses the dialog and shows a toast.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 1001) {
            // An empty grantResults array, which occurs when the request is interrupted, is
            // handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = mClipImageLayout.clip();
                            String path = Environment.getExternalStorageDirectory() + "/XiciHeadPhoto/cache/" + System.currentTimeMillis() + ".png";
                            ImageTools.savePhotoToSDCard(bitmap, path);
                            progressDialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("path", path);
                            setResult(Activity.RESULT_OK, intent);
                            ClipActivity.this.finish();
                        } catch (IllegalArgumentException e) {
                            progressDialog.dismiss();
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            } else {
                progressDialog.dismiss();
                UIUtil.showToast(this, "您没有读取权限");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for request codes other than 1001 reach doNext but are ignored there.
        doNext(requestCode, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_clipimage;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.cut;
    }

}
