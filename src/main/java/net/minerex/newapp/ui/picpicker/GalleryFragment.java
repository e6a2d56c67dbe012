/*
 * A picture picker: a grid of device images, grouped into buckets that are switched from the
 * action-bar list navigation. Up to nine images can be picked, and the choice is returned to the
 * calling activity. The selection map arrives in the arguments under "map" and is the shared
 * state: the grid's selection marks, the strip of selected thumbnails and the OK button's count
 * all read it. loadTask reads the albums off the UI thread and prepends two buckets, "recent" and
 * "all"; onPostExecute then builds the navigation and shows bucket 0. Pressing OK sends the map
 * back under "map" with RESULT_OK and finishes the activity.
 */
package net.minerex.newapp.ui.picpicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.data.pojo.ImageBucket;
import net.minerex.newapp.support.util.AlbumHelper;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.support.util.UIUtil;
import android.widget.ArrayAdapter;
import net.minerex.newapp.ui.base.BaseFragment;

public class GalleryFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView gridView;
	private TextView btn_ok;
	private ImageGalleryAdapter mAdapter;
	private int gridViewImageWidth;

	/**
	 * Keyed by image path (originalUri). The same path is set as the tag on the strip views, and
	 * removeImage and the delete handler use it to match them.
	 */
	private LinkedHashMap<String, AddMediaItem> mSleectedImages;
	private LinearLayout selected_photos_container;

	private List<ImageBucket> contentList;
	private AlbumHelper albumHelper;
	private Context appContext;

	/**
	 * Starts at 0 to match the bucket that onPostExecute shows first.
	 */
	private int navindex = 0;
	protected ActionBar mActionBar;

	public static GalleryFragment newInstance(Bundle b) {
		GalleryFragment fragment = new GalleryFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_picpicker, container,
				false);
		gridView = (GridView) view.findViewById(R.id.gallery_grid);
		selected_photos_container = (LinearLayout) view
				.findViewById(R.id.selected_photos_container);
		btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle("选择图片");
		// Each cell is a third of the screen width, e.g. 1080 px wide gives 360 px square cells.
		gridViewImageWidth = XiciApp.getDisplayMetrics().widthPixels / 3;
		mAdapter = new ImageGalleryAdapter(getActivity(), null);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		// Image loading pauses while the grid scrolls and resumes once scrolling is idle.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ImageUtils.resume();
				} else {
					ImageUtils.pause();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		// The "map" argument is required; without it, serializable is null and reading
		// serializable.map throws.
		AddMediaItem.AddMediaItemSerializable serializable = (AddMediaItem.AddMediaItemSerializable) getArguments()
				.getSerializable("map");
		mSleectedImages = serializable.map;
		// Rebuilds the strip for images chosen earlier. addMedia inserts at index 0, so the strip
		// shows them in reverse map order.
		for (Map.Entry<String, AddMediaItem> entry : mSleectedImages.entrySet()) {
			AddMediaItem addMediaItem = entry.getValue();
			addMedia(addMediaItem);
		}
		setBtnOk();
		// appContext must be set before execute, because doInBackground reads it.
		appContext = getActivity().getApplicationContext();
		new loadTask().execute();
	}

	private class loadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and fills contentList, which onPostExecute then reads on the
			// UI thread.
			albumHelper = AlbumHelper.getHelper();
			albumHelper.init(appContext);

			contentList = albumHelper.getImagesBucketList(true);

			List<AddMediaItem> dataList = new ArrayList<AddMediaItem>();
			// The "all" bucket joins every album's list as it stands; items that appear in several
			// albums are not merged.
			for (int i = 0; i < contentList.size(); i++) {
				dataList.addAll(contentList.get(i).imageList);
			}
			ImageBucket allBucket = new ImageBucket();
			allBucket.bucketName = "所有图片";
			allBucket.imageList = dataList;
			allBucket.count = allBucket.imageList.size();
			contentList.add(0, allBucket);

			ImageBucket nearlyBucket = new ImageBucket();
			nearlyBucket.bucketName = "最近图片";
			nearlyBucket.imageList = nearlyImage();
			nearlyBucket.count = nearlyBucket.imageList.size();
			// Both inserts go to index 0, so with albums A and B the list becomes [recent, all, A,
			// B].
			contentList.add(0, nearlyBucket);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			buildActionBarNav();
			// Shows bucket 0, the recent images, which matches navindex 0.
			mAdapter.addAll(contentList.get(0).imageList);
		}
	}

	// Up to 200 JPEG/PNG images, most recently modified first.
	private List<AddMediaItem> nearlyImage() {
		List<AddMediaItem> imageList = new ArrayList<AddMediaItem>();
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = appContext
				.getContentResolver();
		Cursor mCursor = mContentResolver.query(mImageUri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, "date_modified DESC");
		// A null cursor makes this return an empty list.
		if (mCursor != null) {
			while (mCursor.moveToNext() && imageList.size() < 200) {
				String path = mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				new File(path).getParentFile().getName();
				AddMediaItem addMediaItem = new AddMediaItem();
				addMediaItem.originalUri = path;
				imageList.add(addMediaItem);
			}
			mCursor.close();
		}
		return imageList;
	}

	private void buildActionBarNav() {
		// onPostExecute can run after the fragment is detached, and then getActivity would not be
		// usable for the adapter.
		if (!isAdded()) {
			return;
		}
		if (contentList == null || contentList.size() == 0) {
			return;
		}
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle("");
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Each label is the bucket name with its count in parentheses, e.g. a bucket of 12 images
		// reads name(12).
		String[] strings = new String[contentList.size()];
		for (int i = 0; i < contentList.size(); i++) {
			strings[i] = contentList.get(i).bucketName + "("
					+ contentList.get(i).count + ")";
		}
		SpinnerAdapter navadapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_dropdown_item_black, strings);
		mActionBar.setListNavigationCallbacks(navadapter,
				new ActionBar.OnNavigationListener() {
					@Override
					public boolean onNavigationItemSelected(int itemPosition,
							long itemId) {
						// Selecting the position already shown, such as 0 when the navigation is
						// first set up, leaves the grid untouched.
						if (navindex != itemPosition && isAdded()) {
							navindex = itemPosition;
							mAdapter.clearDontNotfy();
							mAdapter.addAll(contentList.get(navindex).imageList);
						}
						return true;
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AddMediaItem item = mAdapter.getItem(position);
		// A tap toggles the image: if it is selected, it leaves the map and the strip; otherwise
		// it is added while fewer than nine are chosen.
		if (mSleectedImages.containsKey(item.originalUri)) {
			mSleectedImages.remove(item.originalUri);
			// Only the tapped cell is redrawn, rather than notifying the whole grid.
			mAdapter.refreshView(position);
			removeImage(item.originalUri);
			setBtnOk();
		} else {
			// With nine already chosen, only the toast appears and nothing changes.
			if (mSleectedImages.size() < 9) {
				mSleectedImages.put(item.originalUri, item);
				mAdapter.refreshView(position);
				addMedia(item);
				setBtnOk();
			} else {
				UIUtil.showToast(getActivity(), "最多选择9张图片");
			}
		}
	}

	/**
	 * The root view and the delete button both carry the path as tag: removeImage finds the row by
	 * the root's tag, and onClick reads the button's tag. New thumbnails go to index 0, so the
	 * latest is leftmost.
	 */
	private void addMedia(AddMediaItem item) {
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.image_item_selected, null);
		ImageView thumbnail = (ImageView) rootView.findViewById(R.id.image);
		ImageView delete = (ImageView) rootView.findViewById(R.id.delete);
		rootView.setTag(item.originalUri);
		delete.setTag(item.originalUri);
		delete.setOnClickListener(this);
		ImageUtils.displayWebImageCacheMemory("file:///" + item.originalUri,thumbnail);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		selected_photos_container.addView(rootView, 0, params);
	}

	public void removeImage(String originalUri) {
		// Removes only the first strip view whose tag matches the path.
		for (int i = 0; i < selected_photos_container.getChildCount(); i++) {
			View childView = selected_photos_container.getChildAt(i);
			if (childView.getTag().equals(originalUri)) {
				selected_photos_container.removeViewAt(i);
				break;
			}
		}
	}

	private void setBtnOk() {
		if (mSleectedImages.size() == 0) {
			btn_ok.setText("确定");
		} else {
			btn_ok.setText("确定(" + mSleectedImages.size() + ")");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			Intent intent = new Intent();
			// Returns the current map, so the caller receives every selection, including the ones
			// passed in.
			intent.putExtra("map", new AddMediaItem.AddMediaItemSerializable(mSleectedImages));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;
		// A strip delete does not know which grid cell shows the image, so the whole grid is
		// notified instead of using refreshView.
		case R.id.delete:
			String tag = (String) v.getTag();
			removeImage(tag);
			mSleectedImages.remove(tag);
			mAdapter.notifyDataSetChanged();
			setBtnOk();
			break;
		}
	}

	public class ImageGalleryAdapter extends net.minerex.newapp.ui.adapter.ArrayAdapter<AddMediaItem> {
		public ImageGalleryAdapter(Context ctx,
				ArrayList<AddMediaItem> l) {
			super(ctx, l);
		}

		/**
		 * Turns an adapter position into a child index by subtracting the first visible position,
		 * e.g. position 25 with first visible 21 is child 4. It is called only for the cell just
		 * tapped, which is on screen.
		 */
		public void refreshView(int index) {
			int visiblePos = gridView.getFirstVisiblePosition();
			View view = gridView.getChildAt(index - visiblePos);
			ViewHolder holder = (ViewHolder) view.getTag();
			AddMediaItem item = (AddMediaItem) getItem(index);
			if (mSleectedImages.containsKey(item.originalUri)) {
				holder.image_selected.setVisibility(View.VISIBLE);
				holder.image_selected
						.setBackgroundResource(R.drawable.image_selected);
			} else {
				holder.image_selected.setVisibility(View.GONE);
			}
		}

		/**
		 * One params object shared by every cell. It is taken from the first inflated thumbnail
		 * and set to a square of gridViewImageWidth.
		 */
		ViewGroup.LayoutParams layoutParams;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.grid_item_gallery_thumbnail, parent, false);
				holder.mThumbnail = (DraweeView) convertView
						.findViewById(R.id.thumbnail_image);
				holder.image_selected = (ImageView) convertView
						.findViewById(R.id.image_selected);
				if (layoutParams == null) {
					layoutParams = holder.mThumbnail.getLayoutParams();
					layoutParams.width = gridViewImageWidth;
					layoutParams.height = gridViewImageWidth;
				}
				holder.mThumbnail.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views may still show an old mark, so the mark is reset before this item's
			// selection state is applied.
			holder.image_selected.setVisibility(View.GONE);
			AddMediaItem item = (AddMediaItem) getItem(position);
			if (mSleectedImages.containsKey(item.originalUri)) {
				holder.image_selected.setVisibility(View.VISIBLE);
				holder.image_selected
						.setBackgroundResource(R.drawable.image_selected);
			} else {
				holder.image_selected.setVisibility(View.GONE);
			}
			FrescoImgUtils.displayRectImage("file:///" + item.originalUri, holder.mThumbnail);
			return convertView;
		}
	}

	/**
	 * Stored as the row view's tag so a recycled view can skip the findViewById lookups.
	 */
	class ViewHolder {
		DraweeView mThumbnail;
		ImageView image_selected;
	}
}
