/*
 * Shows the current user's profile card with a generated QR code and a referral area, and lets the
 * user share or save the card as an image. Arguments from newinstance supply the user id, screen
 * name, registration time and referral count. onActivityCreated reads them, uses the registration
 * time to decide whether the user is still inside the referral window, starts the user lookup and
 * builds the QR image in the background. The lookup picks which of two button groups is visible.
 * Entering a referrer code calls the bind endpoint and switches the view to the first group.
 */
package net.minerex.newapp.ui.attention;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.MyUser;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.QRCodeUtil;
import net.minerex.newapp.support.util.UMeng5Util;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseFragment;

import org.apache.http.Header;

public class MyQRCodeFragment extends BaseFragment implements View.OnClickListener {

    private DraweeView avatar;
    private TextView name;
    private TextView summary;
    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayout myqrView;
    private Button mBtnPut;
    private RelativeLayout mButtonOne;
    private RelativeLayout mButtonTwo;
    /**
     * Holds the most recent bitmap: first the QR image from the background task, then a capture of
     * the whole card when the user shares or saves.
     */
    private Bitmap mBitmap;
    private Button mBtnHistory;
    private Button mBtnHistory2;

    private String username;
    private String userid;
    private String create_at;
    private String affiliates;
    /**
     * Holds the result of DateUtils.returnLimtTime; only element 0 is read, compared against 7 and
     * logged as a day count.
     */
    private long[] times;
    ImageView mQRimg;

    /**
     * Both flags stay false unless the registration is after the cutoff. The seven-day flag is
     * only set inside that branch, so it can only be true when is_morethan_618 is also true.
     */
    private boolean is_morethan_SevenDay = false;  //超过七天
    private boolean is_morethan_618 = false; //在2016-6-18 之后注册


    /**
     * create_at must be parsable by DateUtils.compare_date, because it is compared with a fixed
     * timestamp string.
     */
    public static MyQRCodeFragment newinstance(String userid, String screenname, String create_at, String affiliates) {
        MyQRCodeFragment fragment = new MyQRCodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString("user_id", userid);
        bundle.putString("screen_name", screenname);
        bundle.putString("create_at", create_at);
        bundle.putString("affiliates", affiliates);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and wires click listeners here; the views are filled later in
        // onActivityCreated, after the arguments are read.
        View view = inflater.inflate(R.layout.qr_code_my, container, false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        name = (TextView) view.findViewById(R.id.my_name);
        summary = (TextView) view.findViewById(R.id.my_summary);
        avatar = (DraweeView) view.findViewById(R.id.my_avatar);
        myqrView = (LinearLayout) view.findViewById(R.id.view_myqr);
        mButtonOne = (RelativeLayout) view.findViewById(R.id.buttom_one);
        mButtonTwo = (RelativeLayout) view.findViewById(R.id.buttom_two);

        mBtnPut = (Button) view.findViewById(R.id.put_code);
        mBtnPut.setOnClickListener(this);

        mBtnHistory = (Button) view.findViewById(R.id.my_recommend_history);
        mBtnHistory.setOnClickListener(this);

        mBtnHistory2 = (Button) view.findViewById(R.id.my_recommend_history2);
        mBtnHistory2.setOnClickListener(this);

        mQRimg = (ImageView) view.findViewById(R.id.myqrcode);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records an analytics event each time the fragment's activity is created.
        MobclickAgent.onEvent(getActivity(), "v3_my_qrcode");

        username = getArguments().getString("screen_name");
        userid = getArguments().getString("user_id");
        create_at = getArguments().getString("create_at");
        affiliates = getArguments().getString("affiliates");

        // The avatar comes from the signed-in user's stored image, not from the arguments.
        FrescoImgUtils.displayMineAvatar(avatar);
        name.setText(username);
        summary.setText("推荐码:" + userid);

        // A result of 1 is taken to mean create_at is after the cutoff. Users registered earlier
        // keep both flags false, so setButton always shows them the first group.
        if (DateUtils.compare_date(create_at, "2016-6-18 00:00:00") == 1) { //在2016-6-18之后
            Log.d("qrcode_debug", create_at + "在 2016-6-18 00:00:00 之后");
            is_morethan_618 = true;

            // For example, a times[0] of 3 leaves the seven-day flag false, so the second group
            // can still appear; a value of 8 sets the flag.
            times = DateUtils.returnLimtTime(DateUtils.getNowTime(), create_at);

            if (times[0] >= 7) {
                is_morethan_SevenDay = true;
                Log.d("qrcode_debug", times[0] + "天");

            }

        }

        // Posting defers the spinner and the user lookup until the swipe layout is attached.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                //加载最新
                mSwipeLayout.setRefreshing(true);
                geteData();
            }
        });

        // The QR code encodes a profile address built from the user id.
        setQrcode("http://3g.mobile.example/u" + userid + "/");
    }

    /**
     * This must be called on the UI thread, because AsyncTask delivers onPostExecute on the thread
     * that drives it there and the result is set on a view.
     */
    private void setQrcode(final String code_url) {

        // Logo decoding and QR generation run off the UI thread. The bitmap is handed over through
        // the task result and stored in mBitmap on the UI thread.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // getActivity() is called on the background thread, so the fragment must still
                    // be attached when the task runs.
                    Bitmap bitmaplogo = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.logo);
                    // Produces a 300 by 300 pixel code with the logo drawable embedded in it.
                    return QRCodeUtil.createImage(code_url, 300, 300, bitmaplogo);
                } catch (Exception e) {
                    // On failure the result is null, so onPostExecute shows nothing.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    mBitmap = bitmap;
                    mQRimg.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu supplies the share and save actions that onOptionsItemSelected
        // handles.
        inflater.inflate(R.menu.menu_myqr, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Share captures the view_myqr card layout as it is currently drawn, rather than
                // the QR bitmap alone.
                mBitmap = MyQRCodeFragment.loadBitmapFromView(myqrView);
                UMeng5Util.setQRShare(getActivity(), mBitmap);
                break;
            case R.id.action_save:
                mBitmap = MyQRCodeFragment.loadBitmapFromView(myqrView);
                // The capture is null only when the card view is null, and in that case nothing is
                // saved.
                if (mBitmap != null) {
                    saveBitmap2File(mBitmap);
                }

                break;
        }

        // Also passes the item to super, so default handling still runs for items not matched
        // here.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because a zero width or height makes createBitmap throw.
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        c.translate(-v.getScrollX(), -v.getScrollY());//    我们在用滑动View获得它的Bitmap时候，获得的是整个View的区域（包括隐藏的），如果想得到当前区域，则需要重新定位到当前可显示的区域
        v.draw(c);
        return screenshot;
    }

    //保存方法
    public String saveBitmap2File(Bitmap bitmap) {
        String filepath = null;
        // path and SavePath name the same fixed subfolder of the shared Pictures directory.
        String SavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/xici"; //保存路径

        try {
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xici");
            // The file name depends only on the user id, so each save for the same user overwrites
            // the earlier image.
            String fileName = "xici_" + userid + ".png";
            filepath = SavePath + "/" + fileName;
            File file = new File(filepath);
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opening the stream truncates any earlier content of the file before the new PNG is
            // written.
            FileOutputStream fos = new FileOutputStream(file);
            if (null != fos) {
                try {
                    // PNG is lossless, so the quality value of 90 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    // The stream is closed in finally, so the file handle is released even if
                    // compress or flush throws.
                    fos.close();
                }
            }
            Uri localUri = Uri.fromFile(file);
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    localUri);
            // The media-scan broadcast lets gallery apps see the new image without waiting for a
            // later scan.
            getActivity().sendBroadcast(localIntent);

            Toast.makeText(getActivity(), "已保存图片到：" + path.getAbsolutePath(), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Any exception during folder creation, writing or the broadcast ends in a short
            // failure toast and a printed stack trace.
            Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();

            e.printStackTrace();
        }
        // filepath is set before writing starts, so after a failure the method can still return
        // the path it attempted.
        return filepath;
    }

    /**
     * Shows the second group only for a user with no referrer who registered after the cutoff and
     * fewer than seven days ago; every other case shows the first group. For example, hasuser
     * false with times[0] of 3 gives the second group, and the same user at 7 days gets the first.
     */
    private void setButton(boolean hasuser) {
        if (!hasuser && is_morethan_618 && !is_morethan_SevenDay) {
            mButtonTwo.setVisibility(View.VISIBLE);
            mButtonOne.setVisibility(View.GONE);
        } else {
            mButtonTwo.setVisibility(View.GONE);
            mButtonOne.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the share SDK, so share flows started from the menu can
        // complete.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the current user to find out whether a referrer is already bound, and passes the
     * answer to setButton.
     */
    private void geteData() {
        ApiCityClient.get_my_user(this.getContext(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                MyUser mResult;
                try {
                    mResult = MyUser.parse(content);
                    if (mResult != null) {
                        // An empty or null r_user_id means no referrer has been entered yet.
                        if (TextUtils.isEmpty(mResult.r_user_id) || mResult.r_user_id == null) { //未填写过邀请码
                            setButton(false);
                        } else {
                            setButton(true);
                        }
                    }
                    // The spinner is stopped both after a parsed response and after a parse
                    // failure.
                    onFinishRequest();
                    mSwipeLayout.setRefreshing(false);
                } catch (XiciException e) {
                    onFinishRequest();
                    mSwipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }


    /**
     * The userid parameter is the typed referrer code and hides the field of the same name. On
     * success the view switches straight to the first group without fetching the user again.
     */
    private void binduser(String userid) {
        ApiCityClient.put_affiliates(this.getContext(), userid, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                mButtonTwo.setVisibility(View.GONE);
                mButtonOne.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }

        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.put_code:
                // Opens a numeric-only input dialog limited to 9 characters. The positive button
                // passes the text to onInput, which binds it as the referrer.
                new MaterialDialog.Builder(getActivity())
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputMaxLength(9)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // Cancelling hides the soft keyboard so it does not stay open
                                // after the dialog closes.
                                hideSoftInput(dialog.getInputEditText());
                            }
                        })
                        .input("输入推荐码(西祠ID)", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                binduser(input.toString());
                            }
                        }).show();
                break;
            case R.id.my_recommend_history:
                // Both history buttons open the same list and pass on the referral count from the
                // arguments for its header.
                MyRecommendActivity.start(getActivity(),affiliates);
                break;
            case R.id.my_recommend_history2:
                MyRecommendActivity.start(getActivity(),affiliates);
                break;
        }
    }


    private void hideSoftInput(EditText editText) {
        // The input manager is taken from the activity, and the edit text's window token tells it
        // which window's keyboard to close.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

}
