/*
 * Shows a list of picture addresses in a GalleryViewPager, one TouchImageView per page, and keeps
 * the toolbar title at "position/count". The urls list is shared by the pager adapter and the
 * delete action. A delete removes the address from urls, records it in deleted and asks the
 * adapter to refresh, and getItemPosition then decides which pages are kept. Both lists go into
 * the saved instance state, so a recreated screen keeps its removals. Every close through onfinish
 * in delete mode returns the deleted list.
 */
package net.minerex.newapp.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.minerex.newapp.R;
import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.support.widget.touchview.GalleryViewPager;
import net.minerex.newapp.support.widget.touchview.TouchImageView;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * Full-screen pictures (web URLs or local paths) in a swipeable, zoomable pager, titled "n/total".
 * Opened with viewOnly false, it lets the user delete pictures and returns RESULT_OK with the
 * deleted ones (ArrayList<String>) in "extras_images"; viewing only, a tap on a picture closes it.
 */
public class ImageViewActivity extends BaseActionBarActivity {

    /**
     * The same public key names the result extra and the saved-state entry for the deleted list.
     */
    public static final String EXTRA_IMAGES = "extras_images";
    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_VIEW_ONLY = "view_only";
    private static final int MENU_DELETE = 1;

    private GalleryViewPager pager;
    private ArrayList<String> urls;
    private final ArrayList<String> deleted = new ArrayList<>();
    private boolean viewOnly;

    public static Intent getIntent(Context context, ArrayList<String> urls, int index) {
        // Without the flag the screen opens for viewing only.
        return getIntent(context, urls, index, true);
    }

    public static Intent getIntent(Context context, ArrayList<String> urls, int index, boolean viewOnly) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_VIEW_ONLY, viewOnly);
        return intent;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_image_view;
    }

    @Override
    protected int getTitleToolBar() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra also means view only, so the delete menu stays hidden.
        viewOnly = getIntent().getBooleanExtra(EXTRA_VIEW_ONLY, true);
        urls = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_URLS);
        // A null list becomes an empty one: the pager has no pages and the title is "".
        if (urls == null) {
            urls = new ArrayList<>();
        }
        if (savedInstanceState != null) {
            // The saved list replaces the intent's list because it already lacks the pictures
            // deleted before recreation; the intent still carries the original list.
            urls = savedInstanceState.getStringArrayList(EXTRA_URLS);
            deleted.addAll(savedInstanceState.getStringArrayList(EXTRA_IMAGES));
        }
        pager = (GalleryViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition();
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // The index is clamped into range: 7 with three pictures gives 2, -3 gives 0, and an empty
        // list gives max(0, min(i, -1)) = 0. Passing false switches without animation.
        pager.setCurrentItem(Math.max(0, Math.min(index, urls.size() - 1)), false);
        // Set directly because no page change may fire here (opening at index 0, for example), and
        // the title must still show.
        showPosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_URLS, urls);
        outState.putStringArrayList(EXTRA_IMAGES, deleted);
    }

    private void showPosition() {
        if (getSupportActionBar() != null) {
            // For example, the second of five pictures shows "2/5".
            getSupportActionBar().setTitle(urls.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + urls.size());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item exists only when the caller allowed editing.
        if (!viewOnly) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.image_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DELETE) {
            deleteCurrent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Drops the shown picture; with none left the screen closes. */
    private void deleteCurrent() {
        // Nothing to remove; this also keeps remove() from being called on an empty list.
        if (urls.isEmpty()) {
            return;
        }
        // Removes the address at the current page and records it. For example, with [a, b, c] on
        // page 1, urls becomes [a, c] and deleted becomes [b].
        deleted.add(urls.remove(pager.getCurrentItem()));
        // Makes the pager ask getItemPosition for every live page, so the removed page is dropped
        // and later pages shift.
        pager.getAdapter().notifyDataSetChanged();
        if (urls.isEmpty()) {
            // Removing the last picture closes the screen through onfinish, which sets the result.
            onfinish();
        } else {
            showPosition();
        }
    }

    @Override
    protected void onfinish() {
        // In view-only mode no result is set.
        if (!viewOnly) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGES, deleted));
        }
        super.onfinish();
    }

    /** A web URL as it is; a local path as a file URI for the image loader. */
    private static String imageUri(String url) {
        return url != null && url.startsWith("/") ? "file://" + url : url;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView image = new TouchImageView(container.getContext());
            // The tag keeps the page's address so getItemPosition can locate the page after a
            // delete.
            image.setTag(urls.get(position));
            // In delete mode taps do not close the screen, so the user can zoom and pan without
            // leaving.
            if (viewOnly) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onfinish();
                    }
                });
            }
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageUtils.displayWebImage(imageUri(urls.get(position)), image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager asks the shown picture whether a swipe should zoom/pan it or turn the page.
            pager.mCurrentView = (TouchImageView) object;
        }

        /** After a delete, pages are rebuilt unless their picture still sits at the same place. */
        @Override
        public int getItemPosition(Object object) {
            // For example, [a, b, c] with b deleted: page a stays at 0, page c moves to 1, and
            // page b is not found, so it is destroyed. With duplicate addresses indexOf matches
            // the first one.
            int position = urls.indexOf(((View) object).getTag());
            return position < 0 ? POSITION_NONE : position;
        }
    }
}
