/*
 * Shows a full-size ViewPager with a translucent bar across its bottom that holds a single-line
 * title and a row of dots. setViewUrls copies the URL list, rebuilds the dots and the adapter, and
 * shows page 0. All timing goes through schedule(), which posts the next runnable only while auto
 * play is on, there are at least two pictures and the view is attached. The runnable turns the
 * page and calls schedule() again, so a single pending post keeps the loop going. Page selection
 * calls showPosition, which sets the title and the dot colours.
 */
package net.minerex.newapp.support.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture banner: a pager of web pictures with an optional title and a dot per picture at the
 * bottom. Once started it turns to the next picture every few seconds (back to the first after
 * the last), pausing while the user drags it and while it is off the window.
 */
public class BannerLayout extends RelativeLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long INTERVAL = 4000;

    private final ViewPager pager;
    private final TextView titleView;
    private final LinearLayout dots;
    private List<String> urls = new ArrayList<>();
    private List<String> titles;
    private OnBannerItemClickListener listener;
    private boolean autoPlay;

    /**
     * Wraps to the first page after the last: with 3 URLs, from item 2 it goes to (2 + 1) % 3 = 0;
     * calling schedule() again keeps the loop alive only while schedule's conditions still hold.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size());
            }
            schedule();
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 8dp of horizontal padding in the bar, and half that above and below.
        int pad = Utils.dpToPx(8, getResources());
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        bar.setBackgroundColor(0x66000000);
        titleView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        titleView.setSingleLine(true);
        // Zero width with weight 1 lets the title fill all the space left of the dots, and a
        // single line keeps the bar's height fixed.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dots = new LinearLayout(context);
        bar.addView(dots);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, barParams);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Cancelling the timer on a drag stops a timed turn from fighting the swipe;
                // SETTLING is ignored, so the timer restarts only once the page comes to rest.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    removeCallbacks(next);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    schedule();
                }
            }
        });
    }

    public void setViewUrls(List<String> urls) {
        setViewUrls(urls, null);
    }

    /** titles, if given, pairs with urls by index. */
    public void setViewUrls(List<String> urls, List<String> titles) {
        // A copy is kept, so later changes to the caller's list do not reach the adapter; null
        // becomes an empty list, which schedule() treats as nothing to play.
        this.urls = urls == null ? new ArrayList<String>() : new ArrayList<>(urls);
        this.titles = titles;
        dots.removeAllViews();
        int size = Utils.dpToPx(6, getResources());
        // A single picture gets no dots; with 4 URLs there are four 6dp dots, each with a 3dp left
        // margin.
        for (int i = 0; i < this.urls.size() && this.urls.size() > 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            dots.addView(dot, lp);
        }
        // A new adapter returns the pager to its first page, which showPosition(0) matches.
        pager.setAdapter(new Adapter());
        showPosition(0);
        // Restarts the timer, so the first automatic turn comes a full interval after the new
        // data.
        schedule();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    public void startAutoPlay() {
        // The flag alone is enough before attach; onAttachedToWindow calls schedule() and posts
        // the first turn then.
        autoPlay = true;
        schedule();
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(next);
    }

    private void schedule() {
        // Removing the pending post first keeps at most one turn queued, so repeated calls never
        // make the rotation faster.
        removeCallbacks(next);
        if (autoPlay && urls.size() > 1 && isAttachedToWindow()) {
            postDelayed(next, INTERVAL);
        }
    }

    private void showPosition(int position) {
        // A missing or short title list hides the title: with 3 URLs and 2 titles, page 2 has
        // none; INVISIBLE keeps the title's space, so the dots stay at the right end.
        String title = titles != null && position < titles.size() ? titles.get(position) : null;
        titleView.setText(title);
        titleView.setVisibility(title == null ? INVISIBLE : VISIBLE);
        // Each dot gets a new oval, opaque white for the current page and half transparent for the
        // others; with fewer than two URLs there are no dots to colour.
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? 0xffffffff : 0x80ffffff);
            dots.getChildAt(i).setBackground(d);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending turns are removed before detaching, so none runs while the view is off the
        // window.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reads the field, so the count follows whatever list setViewUrls last stored.
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView that instantiateItem added and returned.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the picture's index, captured when the page was created.
                        listener.onItemClick(position);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageUtils.displayWebImage(urls.get(position), image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
