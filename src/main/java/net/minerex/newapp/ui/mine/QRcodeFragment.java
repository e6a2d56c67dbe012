/*
 * Renders a QR code for one of two targets and lets the user save or share it. A non-empty "bid"
 * argument selects board mode: a layout with a share button is inflated, and a board URL built
 * from bid is encoded directly. Otherwise the fragment registers the current account for the event
 * named by "encode", then encodes a sign-in URL built from the returned sign code. onCreateView
 * reads the arguments and finds mQRimg, which onActivityCreated and the background encoder rely
 * on. The finished bitmap is kept in mBitmap, which the save menu action writes to public storage.
 */
package net.minerex.newapp.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.ActivityRegister;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.support.util.QRCodeUtil;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.UMeng5Util;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.views.ButtonRectangle;
import net.minerex.newapp.ui.base.BaseFragment;

public class QRcodeFragment extends BaseFragment implements View.OnClickListener {

	ImageView mQRimg;
	/**
	 * Set only in board mode, where the share button passes it as the link. It stays null in
	 * sign-in mode, which has no share button.
	 */
	private String code_url;
	private String gid;
	/**
	 * Null until setQrcode finishes encoding; while it is null the save action does nothing.
	 */
	private Bitmap mBitmap;
	private ButtonRectangle mShareButton;
	private String bid;
	private String bname;
	private CmsPost cmsPost;

	/**
	 * Left empty because arguments arrive through newinstance, and the framework re-creates
	 * fragments through this no-argument constructor.
	 */
	public QRcodeFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null here. newinstance always sets a bundle, though any of
		// its values may be null.
		gid = getArguments().getString("encode");
		bid = getArguments().getString("bid");
		bname = getArguments().getString("bname");
		cmsPost = (CmsPost)getArguments().getSerializable("cmspost");
		View view;
		// A null or empty bid falls to the sign-in layout. onActivityCreated repeats the same
		// test, so the layout and the URL always agree.
		if(!TextUtils.isEmpty(bid)){
			view = inflater.inflate(R.layout.qr_code_board, container, false);
			getActionBar().setTitle("推广本版");
			mShareButton = (ButtonRectangle) view.findViewById(R.id.share_board);
			mShareButton.setRippleSpeed(50);
			mShareButton.setOnClickListener(this);
		}else{
			view = inflater.inflate(R.layout.qr_code, container, false);
		}
		// Both layouts must contain qr_code_img, since mQRimg is used without a check later.
		mQRimg = (ImageView) view.findViewById(R.id.qr_code_img);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results to the share library so that a share started from this screen can
		// deliver its outcome.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!TextUtils.isEmpty(bid)) {
			code_url = "http://m.forum.example/b"+bid;
			setQrcode(code_url);
		} else {
			// Requires XiciApp.account to be set, because its userid and accesstoken are read
			// without a check.
			ApiClient.activitys_register(getActivity(), String.valueOf(XiciApp.account.userid), XiciApp.account.accesstoken, gid, new XiciResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						ActivityRegister result = ActivityRegister.parse(content);
						// This local variable shadows the field, so the field keeps its null value
						// in sign-in mode.
						String code_url = "http://events.forum.example/sign/" + result.sign_code + "?from=qrcode&s=180";
						setQrcode(code_url);
					} catch (XiciException e) {
						UIUtil.showToast(getActivity(), e.getMsg());
						// When the response cannot be parsed, the app logo is shown in place of a
						// code.
						mQRimg.setImageResource(R.drawable.logo);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					onAPIFailure();
				}
			});
		}
	}

	public static QRcodeFragment newinstance(String encode,String bid,String bname,CmsPost cmsPost) {
		QRcodeFragment fragment = new QRcodeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("encode", encode);
		bundle.putString("bid",bid);
		bundle.putString("bname",bname);
		bundle.putSerializable("cmspost",cmsPost);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.qr_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Writes the bitmap as a PNG into a subfolder of the public Pictures directory, then asks the
	 * media scanner to index it. The file name carries a timestamp to the second, so two saves in
	 * the same second target one file, which is then overwritten. Once the name is built, the path
	 * is returned even if writing failed; failures are reported only by a toast.
	 */
	public static String saveBitmap2File(Bitmap bitmap, Context context) {
		String filepath = null;
		String SavePath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ "/xici";
		try {
			File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"xici");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date();
			String datastr = format.format(date);
			String fileName = "xici_huodong_"+datastr+".png";
			filepath = SavePath + "/" + fileName;
			File file = new File(filepath);
			// The folder must exist before createNewFile, which otherwise fails and lands in the
			// catch.
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			if (null != fos) {
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}

			// let the media scanner pick up the saved image
			Uri localUri = Uri.fromFile(file);
			Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
			context.sendBroadcast(localIntent);
			Toast.makeText(context,"已保存图片到："+path.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return filepath;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.share_board:
				// Falls back to the board name when there is no post or its title is empty. The
				// description likewise falls back to a string resource.
				String title = (cmsPost != null && !TextUtils.isEmpty(cmsPost.title)) ? cmsPost.title : bname;
				String share_content = (cmsPost != null && !TextUtils.isEmpty(cmsPost.description)) ? cmsPost.description : getString(R.string.share_content1);

				// bid must parse as an integer here, or parseInt throws NumberFormatException.
				UMeng5Util.setWebShare(getActivity(),title,share_content,code_url, ImageUtils.getboardidurl(Integer.parseInt(bid)));

				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.action_save:
				if (mBitmap != null) {
					saveBitmap2File(mBitmap, getActivity());
				}
				break;
		}

		// Returning the super result lets other handlers still see the item.
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Builds a 250 by 250 QR bitmap with the logo on a background thread. doInBackground stores
	 * the result in mBitmap and returns null, so onPostExecute reads the field instead of its
	 * argument. Any exception is caught and leaves mBitmap unchanged, including the one raised
	 * when getActivity() returns null after the fragment is detached.
	 */
	private void setQrcode(final String code_url) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					Bitmap bitmaplogo = BitmapFactory.decodeResource(getActivity().getResources(),
							R.drawable.logo);
					mBitmap = QRCodeUtil.createImage(code_url, 250, 250, bitmaplogo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (mBitmap != null) {
					mQRimg.setImageBitmap(mBitmap);
				}
			}
		}.execute();
	}

}
