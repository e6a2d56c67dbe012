/*
 * Feeds a RecyclerView with a mixed content list: an optional header row with banner slides,
 * weather and shortcut buttons, date separator rows, text and image post rows, and a horizontally
 * scrolling row of recommended boards. One of three constructors picks the data source and sets
 * channelType, which openCMS later reads to label analytics events, while the setters swap in new
 * lists and call notifyDataSetChanged. getItemViewType turns each post's content type into a
 * layout code, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it by
 * checking the holder's class. Taps on posts and slides all go through openCMS, which stores the
 * post as read in Hawk, logs an Umeng event and starts a screen chosen by open_type.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.CmsChannels;
import net.minerex.newapp.data.pojo.CmsOriginal;
import net.minerex.newapp.data.pojo.CmsPortal;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.data.pojo.CmsWeather;
import net.minerex.newapp.data.pojo.RecoCmsBoard;
import net.minerex.newapp.support.util.DeviceUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.widget.BannerLayout;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.city.CityActivitiesActivity;
import net.minerex.newapp.ui.city.CityActivityDetailActivity;
import net.minerex.newapp.ui.city.CmsOriginalActivity;
import net.minerex.newapp.ui.city.FeedDetailActivity;
import net.minerex.newapp.ui.find.ActivitesSquareActivity;
import net.minerex.newapp.ui.find.RecmdBoardActivity;
import net.minerex.newapp.ui.find.RecommendActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;
import net.minerex.newapp.ui.web.NewWebViewHuodongActivity;

/**
 * Header and post rows share one position space: when fragmentPosition is 0, position 0 is the
 * header, and every other position indexes cmsPostsList directly, so the post at index 0 is not
 * bound as a post row there.
 */
public class HuTongKouRecycleViewAdapter extends RecyclerView.Adapter<BaseHolder> {

    /**
     * Backing list for all non-header rows; each constructor falls back to an empty list when its
     * source object is null, and setData or setCmsBoards replace it with the caller's own list,
     * which addData then appends to in place.
     */
    private List<CmsPost> cmsPostsList;
    /**
     * Banner entries for the header row; null or empty is handled separately from one entry and
     * from several entries when binding.
     */
    private List<CmsPost> Slides;
    private Context context;
    /**
     * Controls whether the EmptyHolder row is visible; showEmpty only switches it from false to
     * true, and nothing in this adapter resets it.
     */
    private boolean showEmpty = false;
    /**
     * 0 marks the portal front page, which gets a header row at position 0; with channelType 0 it
     * also selects the channel name for analytics, and the original-content constructor forces it
     * to 1 so no header appears.
     */
    private int fragmentPosition;
    /**
     * Index into channelses used by openCMS only when channelType is 1.
     */
    private int cmsPostion;
    private List<CmsChannels> channelses;
    /**
     * The header and board codes (11, 12, 13) lie above the layout codes 0 to 5 that
     * getItemViewType derives from post types, so the cases in onCreateViewHolder cannot collide.
     */
    private final int TYPE_HEAD = 11;
    private final int TYPE_ANOTHER_HEAD = 12;
    private final int TYPE_BOARD = 13;
    /**
     * Filled by setWeather or setCmsSingleData and shown only by AnotherHeadHolder, and only when
     * there are no slides.
     */
    private CmsWeather cmsWeather;
    /**
     * Recommended boards for the TYPE_BOARD row; the nested board adapter reads this field
     * directly on each bind, so replacing it through setCmsBoards changes what that row shows
     * after the next notify.
     */
    private List<RecoCmsBoard> cmsBoardList;
    /**
     * Screen width in pixels, read once in the constructor and used to size post images.
     */
    private int maxWidth;
    /**
     * Set to 0 by the portal constructor, 1 by the original-content constructor and 2 by the
     * single-result constructor; openCMS switches on it to choose the channel label.
     */
    private int channelType = 0;//频道来源

    /**
     * Portal constructor: only the tab with fragmentPosition 0 keeps the initial post list, and
     * other tabs start empty to be filled later by setData or addData, while slides and channels
     * are kept for every tab.
     */
    public HuTongKouRecycleViewAdapter(Context context, int fragmentPosition, CmsPortal.CmsPortalResult cmsPortalData) {
        this.context = context;
        this.fragmentPosition = fragmentPosition;
        channelType = 0;
        if (cmsPortalData != null) {
            if (fragmentPosition == 0) {
                this.cmsPostsList = cmsPortalData.result;
            } else {
                this.cmsPostsList = new ArrayList<>();
            }
            this.Slides = cmsPortalData.Slides;
            this.channelses = cmsPortalData.Channels;
        } else {
            this.cmsPostsList = new ArrayList<>();
        }
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Original-content constructor: forcing fragmentPosition to 1 removes the header row, and
     * cmsPosition is kept so openCMS can find this tab's channel name.
     */
    public HuTongKouRecycleViewAdapter(Context context, int cmsPosition, CmsOriginal.CmsOriginalResult cmsData) {
        this.context = context;
        this.fragmentPosition = 1;
        this.cmsPostion = cmsPosition;
        channelType = 1;
        if (cmsData != null) {
            this.cmsPostsList = cmsData.result;
            this.channelses = cmsData.Channels;
        } else {
            this.cmsPostsList = new ArrayList<>();
        }
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Single-result constructor: stores only the posts, and slides and weather arrive later
     * through setCmsSingleData.
     */
    public HuTongKouRecycleViewAdapter(Context context, int fragmentPosition, CmsPortal.CmsSingleResult cmsPortalData) {
        this.context = context;
        this.fragmentPosition = fragmentPosition;
        channelType = 2;
        if (cmsPortalData != null) {
            this.cmsPostsList = cmsPortalData.result;
        } else {
            this.cmsPostsList = new ArrayList<>();
        }
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Inflates one layout per code returned by getItemViewType; any code not listed, including the
     * empty-row code, falls to EmptyHolder.buildEmptyHolder.
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        View view;
        switch (viewType) {
            case TYPE_ANOTHER_HEAD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutongkou_another_head, parent, false);
                holder = new AnotherHeadHolder(view);
                break;
            case TYPE_HEAD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutongkou_head, parent, false);
                holder = new HeadHolder(view);
                break;
            case TYPE_BOARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutongkou_board, parent, false);
                holder = new CommandBoardHolder(view);
                break;
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutongkou_date, parent, false);
                holder = new HolderTypeDate(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutongkou_type1, parent, false);
                // Layout code 1 is the plain text row; codes 2 to 5 create subclasses of
                // HolderTypeText, which onBindViewHolder relies on.
                holder = new HolderTypeText(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutongkou_type2, parent, false);
                holder = new HolderTypeImageRight(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutongkou_type3, parent, false);
                holder = new HolderTypeImageBottom(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutongkou_type4, parent, false);
                holder = new HolderTypeImageThree(view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hutongkou_type5, parent, false);
                holder = new HolderTypeImageBig(view);
                break;
            default:
                holder = EmptyHolder.buildEmptyHolder(parent);
        }
        return holder;
    }

    /**
     * Decides in this order: header for position 0 on the front page, then the empty code when
     * there are no posts or only one post on the front page, then a mapping from the post's type
     * to a layout code.
     */
    @Override
    public int getItemViewType(int position) {
        // Starts as the empty-row code so both early-return cases share it; the switch below
        // overwrites it for real posts.
        int type = EmptyHolder.EMPTY_TYPE_CODE;
        if (fragmentPosition == 0 && position == 0) {
            // Chooses the weather-capable AnotherHeadHolder when a city is selected (non-null,
            // non-empty) and it is not the one fixed code compared here; otherwise the plain
            // header with shortcut buttons is used.
            return XiciApp.mSelectCityCode != null && !XiciApp.mSelectCityCode.equals("") && !XiciApp.mSelectCityCode.equals("142320100") ? TYPE_ANOTHER_HEAD : TYPE_HEAD;

        } else if (cmsPostsList.size() == 0 || (fragmentPosition == 0 && cmsPostsList.size() == 1))
            return type;
        // 内容类型映射为布局类型
        switch (cmsPostsList.get(position).type) {
            // Post type 1 shows the right-hand image layout (code 2), type 2 the plain text row
            // (code 1), and type 3 keeps code 3 for the wide bottom image.
            case 1:
                type = 2;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 3;
                break;
            // Post type 4 maps to the large 4:3 image layout (code 5) and type 5 to the
            // three-image layout (code 4), so the codes cross over here.
            case 4:
                type = 5;
                break;
            case 5:
                type = 4;
                break;
            // Post type 13 marks where the recommended-board strip sits in the list.
            case 13:
                type = TYPE_BOARD;
                break;
            // Any other post type, such as 0, becomes a date separator row that shows only the
            // post's title.
            default:
                type = 0;
                break;
        }
        return type;
    }

    /**
     * Replaces the slide list and rebinds everything so the header picks the no-slide, one-slide
     * or multi-slide path again.
     */
    public void setSliderImages(List<CmsPost> sliderImages) {
        this.Slides = sliderImages;
        notifyDataSetChanged();

    }

    /**
     * Replaces boards and posts together, so the position of the type-13 entry and the board list
     * it shows come from the same response.
     */
    public void setCmsBoards(List<RecoCmsBoard> cmsBoardList, List<CmsPost> cmsPostsList) {
        this.cmsBoardList = cmsBoardList;
        this.cmsPostsList = cmsPostsList;
        notifyDataSetChanged();
    }

    public void setWeather(CmsWeather cmsWeather) {
        this.cmsWeather = cmsWeather;
        notifyDataSetChanged();
    }

    /**
     * Expects a non-null argument; weather, posts and slides are all replaced before one full
     * refresh.
     */
    public void setCmsSingleData(CmsPortal.CmsSingleResult cmsSingleData) {
        this.cmsWeather = cmsSingleData.cmsWeather;
        this.cmsPostsList = cmsSingleData.result;
        this.Slides = cmsSingleData.Slides;
        notifyDataSetChanged();
    }

    public void setData(List<CmsPost> cmsPost) {
        this.cmsPostsList = cmsPost;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list, so any list passed earlier to setData or a constructor
     * is modified as well; a null argument is ignored and triggers no refresh.
     */
    public void addData(List<CmsPost> cmsPost) {
        if (cmsPost != null) {
            this.cmsPostsList.addAll(cmsPost);
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes only on the first call; later calls do nothing because the flag is already set.
     */
    public void showEmpty() {
        if (!showEmpty) {
            showEmpty = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, so callers' changes show up in the adapter without a notify
     * call.
     */
    public List<CmsPost> getData() {
        return cmsPostsList;
    }


    /**
     * Dispatches on the holder's class, not on the view type; the image holders extend
     * HolderTypeText and so are handled inside its branch.
     */
    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        // The empty row exists whenever the list is empty, but it is visible only after showEmpty
        // has been called.
        if (holder instanceof EmptyHolder) {
            if (showEmpty)
                holder.mView.setVisibility(View.VISIBLE);
            else
                holder.mView.setVisibility(View.GONE);
        } else if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).topButtonHd.setOnClickListener(new TopButtonOnClickListener(6));
            ((HeadHolder) holder).topButtonHj.setOnClickListener(new TopButtonOnClickListener(5));//婚介
            ((HeadHolder) holder).topButtonJx.setOnClickListener(new TopButtonOnClickListener(4));
            ((HeadHolder) holder).topButtonCh.setOnClickListener(new TopButtonOnClickListener(8));//吃喝玩乐
            ((HeadHolder) holder).topButtonMg.setOnClickListener(new TopButtonOnClickListener(9));//咪咕游戏
            // With no slides the plain header returns after wiring the buttons, so a recycled
            // banner area keeps whatever visibility it had before.
            if (Slides == null || Slides.size() == 0) {
                return;
            }
            // URLs passed to BannerLayout; the one-slide branch puts in a single empty entry only
            // to reset the hidden carousel.
            List<String> images = new ArrayList<>();
            if (Slides.size() == 0) {
                ((HeadHolder) holder).banner_layout.setVisibility(View.GONE);
                images.add("");
                ((HeadHolder) holder).banner.setViewUrls(images);

            } else if (Slides.size() == 1) {
                ((HeadHolder) holder).banner_layout.setVisibility(View.VISIBLE);
                ((HeadHolder) holder).banner.setVisibility(View.GONE);
                ((HeadHolder) holder).bannerSingle.setVisibility(View.VISIBLE);
                ((HeadHolder) holder).title_single.setVisibility(View.VISIBLE);
                // One slide: the carousel is hidden and the static bannerSingle image shows that
                // slide, along with its title.
                images.add("");
                ((HeadHolder) holder).banner.setViewUrls(images);

                ((HeadHolder) holder).bannerSingle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // One-slide taps log the fixed event name with the slide URL as the value
                        // before opening the slide.
                        MobclickAgent.onEvent(context,"v3_index_banner_1",Slides.get(0).url);
                        openCMS(Slides.get(0));

                    }
                });

                ((HeadHolder) holder).title_single.setText(Slides.get(0).title);
                // Loads the single slide's image into bannerSingle through FrescoImgUtils.
                FrescoImgUtils.displayBigRectImage(Slides.get(0).image, ((HeadHolder) holder).bannerSingle);
            } else {
                ((HeadHolder) holder).banner_layout.setVisibility(View.VISIBLE);
                ((HeadHolder) holder).banner.setVisibility(View.VISIBLE);
                ((HeadHolder) holder).bannerSingle.setVisibility(View.GONE);
                ((HeadHolder) holder).title_single.setVisibility(View.GONE);
                // Image and title lists are built in the same order as Slides, so the click
                // position reported by the carousel indexes Slides directly.
                List<String> title = new ArrayList<>();
                for (int i = 0; i < Slides.size(); i++) {
                    images.add(Slides.get(i).image);
                    title.add(Slides.get(i).title);
                }

                ((HeadHolder) holder).banner.setViewUrls(images, title);
                ((HeadHolder) holder).banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Logs the URL together with a 1-based position; a tap on the third slide
                        // (position 2) records "3".
                        HashMap<String, String> eventValue = new HashMap<>();
                        eventValue.put("URL", Slides.get(position).url);
                        eventValue.put("位置", String.valueOf(position + 1));
                        MobclickAgent.onEvent(context, "v3_index_banner", eventValue);
                        openCMS(Slides.get(position));

                    }
                });
                ((HeadHolder) holder).banner.startAutoPlay();

            }
        } else if (holder instanceof AnotherHeadHolder) {
            ((AnotherHeadHolder) holder).topButtonLeft.setOnClickListener(new TopButtonOnClickListener(6));
            ((AnotherHeadHolder) holder).topButtonRight.setOnClickListener(new TopButtonOnClickListener(7));//论坛

            // Unlike the plain header, the no-slide case here still goes on to show weather; when
            // slides exist, the weather area is made visible but is not filled in this method.
            List<String> images = new ArrayList<>();
            if (Slides == null || Slides.size() == 0) {
                ((AnotherHeadHolder) holder).banner_layout.setVisibility(View.GONE);
                images.add("");
                ((AnotherHeadHolder) holder).banner.setViewUrls(images);
                // Weather is filled only when both the weather object and its temperature list are
                // present; otherwise the whole weather block is hidden.
                if (cmsWeather != null && cmsWeather.temperatures != null) {
                    holder.mView.findViewById(R.id.weather_layout).setVisibility(View.VISIBLE);
                    ((AnotherHeadHolder) holder).city.setText("" + this.cmsWeather.city);
                    ((AnotherHeadHolder) holder).weather.setText("" + this.cmsWeather.weather);
                    ((AnotherHeadHolder) holder).temperature.setText(this.cmsWeather.temperature + "°");
                    ((AnotherHeadHolder) holder).pm2_5.setText("空气质量 " + this.cmsWeather.quality);
                    try {
                        // Parses the day as yyyy-MM-dd; Calendar.MONTH counts from 0, so a month
                        // field of 3 gives 2 and is shown as 3月.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(this.cmsWeather.day);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(date.getTime());
                        ((AnotherHeadHolder) holder).date.setText(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 " + this.cmsWeather.week);
                    } catch (ParseException e) {
                        // A day string that cannot be parsed leaves the date text as it was and
                        // does not stop the rest of the weather binding.
                        e.printStackTrace();
                    }
                    // Joins the temperature list with slashes, so [12, 20] becomes "12°C/20°C"; an
                    // empty list leaves the text empty.
                    String temperatureNearly = "";
                    for (int i = 0; i < this.cmsWeather.temperatures.size(); i++) {
                        if (i == 0) {
                            temperatureNearly = String.valueOf(this.cmsWeather.temperatures.get(i)) + "°C";
                        } else {
                            temperatureNearly += ("/" + this.cmsWeather.temperatures.get(i) + "°C");
                        }
                    }
                    ((AnotherHeadHolder) holder).temper_nearly.setText(temperatureNearly);
                    // Loads the weather background image into weatherImg.
                    FrescoImgUtils.displayHuTongKouTopImage(this.cmsWeather.image, ((AnotherHeadHolder) holder).weatherImg);
                } else
                    holder.mView.findViewById(R.id.weather_layout).setVisibility(View.GONE);
            } else if (Slides.size() == 1) {
                // One slide with the weather header: the weather area stays visible and the static
                // single image replaces the carousel, just as in the plain header.
                holder.mView.findViewById(R.id.weather_layout).setVisibility(View.VISIBLE);
                ((AnotherHeadHolder) holder).banner_layout.setVisibility(View.VISIBLE);
                ((AnotherHeadHolder) holder).banner.setVisibility(View.GONE);
                ((AnotherHeadHolder) holder).bannerSingle.setVisibility(View.VISIBLE);
                ((AnotherHeadHolder) holder).title_single.setVisibility(View.VISIBLE);
                images.add("");
                ((AnotherHeadHolder) holder).banner.setViewUrls(images);
                ((AnotherHeadHolder) holder).bannerSingle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(context,"v3_index_banner_1",Slides.get(0).url);
                        openCMS(Slides.get(0));

                    }
                });

                ((AnotherHeadHolder) holder).title_single.setText(Slides.get(0).title);
                FrescoImgUtils.displayBigRectImage(Slides.get(0).image, ((AnotherHeadHolder) holder).bannerSingle);
            } else {
                // Several slides: the carousel shows and auto-plays, and the single-image views
                // are hidden so a recycled holder does not keep showing them.
                holder.mView.findViewById(R.id.weather_layout).setVisibility(View.VISIBLE);
                ((AnotherHeadHolder) holder).banner_layout.setVisibility(View.VISIBLE);
                ((AnotherHeadHolder) holder).banner.setVisibility(View.VISIBLE);
                ((AnotherHeadHolder) holder).bannerSingle.setVisibility(View.GONE);
                ((AnotherHeadHolder) holder).title_single.setVisibility(View.GONE);
                List<String> title = new ArrayList<>();
                for (int i = 0; i < Slides.size(); i++) {
                    images.add(Slides.get(i).image);
                    title.add(Slides.get(i).title);
                }

                ((AnotherHeadHolder) holder).banner.setViewUrls(images, title);
                ((AnotherHeadHolder) holder).banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Here the event name carries the 1-based position, so position 0 logs
                        // "v3_index_banner_1" with the URL as its value, unlike the map-based
                        // event in the plain header.
                        MobclickAgent.onEvent(context,"v3_index_banner_" + (position +1), Slides.get(position).url);
                        openCMS(Slides.get(position));

                    }
                });

                ((AnotherHeadHolder) holder).banner.startAutoPlay();

            }
        } else if (holder instanceof HolderTypeDate) {
            ((HolderTypeDate) holder).tvDate.setText(cmsPostsList.get(position).title);
        } else if (holder instanceof HolderTypeText) {
            // This branch also binds the four image row types, since they inherit the title,
            // label, board and view-count fields.
            final CmsPost cmsPost = cmsPostsList.get(position);
            if (cmsPost != null) {
                // A post counts as read if its flag is set or Hawk holds its id (openCMS writes
                // that key); copying the result into is_read lets later binds skip the Hawk
                // lookup.
                if (cmsPost.is_read || Hawk.contains(cmsPost.id)) {
                    cmsPost.is_read = true;
                    ((HolderTypeText) holder).title.setTextColor(context.getResources().getColor(R.color.new_gray_text));

                } else
                    ((HolderTypeText) holder).title.setTextColor(context.getResources().getColor(R.color.new_black_text));
                // A label is used only when its name is non-empty; with a color it becomes a
                // rounded badge, and without one it is written inline in brackets.
                if (cmsPost.cmsLabel != null && cmsPost.cmsLabel.name != null && !cmsPost.cmsLabel.name.equals("")) {
                    ((HolderTypeText) holder).tip.setVisibility(View.VISIBLE);
                    if(cmsPost.cmsLabel.color != null && !cmsPost.cmsLabel.color.equals("")) {
                        // GradientDrawable takes the corner radius in pixels, so the badge
                        // rounding does not scale with screen density.
                        int roundRadius = 10;
                        // 颜色值去掉 '#' 后补上不透明的 alpha
                        int fillColor = Integer.decode("0x" + cmsPost.cmsLabel.color.substring(1)) - 0x1000000;

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(fillColor);
                        gd.setCornerRadius(roundRadius);
                        ((HolderTypeText) holder).tip.setBackground(gd);
                        String name = cmsPost.cmsLabel.name;
                        // Badge text is cut to its first two characters, and the title gets eight
                        // leading spaces while the badge is shown.
                        if(name.length()>2) {
                            name = name.substring(0,2);
                        }
                        ((HolderTypeText) holder).tip.setText(name);
                        ((HolderTypeText) holder).title.setText("        " + cmsPost.title);
                    } else {
                        ((HolderTypeText) holder).tip.setVisibility(View.GONE);
                        ((HolderTypeText) holder).title.setText("["+cmsPost.cmsLabel.name+"]" + cmsPost.title);
                    }
                } else {
                    ((HolderTypeText) holder).tip.setVisibility(View.GONE);
                    ((HolderTypeText) holder).title.setText(cmsPost.title);
                }
                // The board name is clickable only when the board id is non-zero; otherwise the
                // listener is cleared, because a recycled holder would still have the previous
                // row's listener.
                if (cmsPost.board != null && cmsPost.board.name != null) {
                    ((HolderTypeText) holder).boardName.setText(cmsPost.board.name);
                    if (cmsPost.board.id != 0)
                        ((HolderTypeText) holder).boardName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Builds a minimal Board from the post's board id and name, which
                                // is all XiciApp.InToBoard receives here.
                                Board board = new Board();
                                board.boardUrl = cmsPost.board.id;
                                board.boardName = cmsPost.board.name;
                                XiciApp.InToBoard(context, board, 0);
                            }
                        });
                    else
                        ((HolderTypeText) holder).boardName.setOnClickListener(null);
                } else {
                    ((HolderTypeText) holder).boardName.setText("");
                    ((HolderTypeText) holder).boardName.setOnClickListener(null);
                }
                // A count of 0 hides the view count; from 10000 up it is shown in 万 with one
                // decimal, so 12345 becomes " 1.2万", and smaller counts are shown as is, with a
                // leading space.
                if (cmsPost.views_count != 0) {
                    ((HolderTypeText) holder).browserNum.setVisibility(View.VISIBLE);
                    if (cmsPost.views_count >= 10000) {
                        DecimalFormat df = new DecimalFormat("0.0");//格式化小数
                        double getCount = cmsPost.views_count / 10000.0;
                        String getCountString = df.format(getCount);

                        ((HolderTypeText) holder).browserNum.setText(" " + getCountString + "万");
                    } else {
                        ((HolderTypeText) holder).browserNum.setText(" " + cmsPost.views_count);
                    }
                } else
                    ((HolderTypeText) holder).browserNum.setVisibility(View.GONE);

                // The whole row opens the post through openCMS, which also marks it read for the
                // next bind.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCMS(cmsPost);
                    }
                });
                // The right-hand image is requested at a fixed 106dp by 80dp decode size.
                if (holder instanceof HolderTypeImageRight) {
                    FrescoImgUtils.displayBigRectImage(cmsPost.image, ((HolderTypeImageRight) holder).picRight,
                            Utils.dpToPx(106, context.getResources()),
                            Utils.dpToPx(80, context.getResources()));
                } else if (holder instanceof HolderTypeImageBottom) {
                    // Width is the screen width minus 30dp of side margins, and height is a third
                    // of it; on a 1080 px screen at density 3 that is 1080 − 90 = 990 by 330 px.
                    int picWidth = maxWidth - Utils.dpToPx(15 + 15, context.getResources());
                    int picHeight = picWidth / 3;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((HolderTypeImageBottom) holder).picBottom.getLayoutParams();
                    lp.width = picWidth;
                    lp.height = picHeight;
                    ((HolderTypeImageBottom) holder).picBottom.setLayoutParams(lp);
                    FrescoImgUtils.displayBigRectImage(cmsPost.image, ((HolderTypeImageBottom) holder).picBottom, picWidth, picHeight);
                } else if (holder instanceof HolderTypeImageBig) {
                    int picWidth = maxWidth - Utils.dpToPx(15 + 15, context.getResources());
                    // Integer division happens before the multiply, so a 990 px width gives 990 /
                    // 4 = 247, times 3 = 741 px in height.
                    int picHeight = picWidth / 4 * 3;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((HolderTypeImageBig) holder).picBig.getLayoutParams();
                    lp.width = picWidth;
                    lp.height = picHeight;
                    ((HolderTypeImageBig) holder).picBig.setLayoutParams(lp);
                    FrescoImgUtils.displayBigRectImage(cmsPost.image, ((HolderTypeImageBig) holder).picBig, picWidth, picHeight);
                } else if (holder instanceof HolderTypeImageThree) {
                    // Three square tiles share the width left after 50dp of margins and gaps; on a
                    // 1080 px screen at density 3 that is (1080 − 150) / 3 = 310 px each.
                    int picWidth = (maxWidth - Utils.dpToPx(15 * 2 + 10 * 2, context.getResources())) / 3;
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ((HolderTypeImageThree) holder).pic1.getLayoutParams();
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ((HolderTypeImageThree) holder).pic2.getLayoutParams();
                    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ((HolderTypeImageThree) holder).pic3.getLayoutParams();
                    lp1.height = picWidth;
                    lp1.width = picWidth;
                    lp2.height = picWidth;
                    lp2.width = picWidth;
                    lp3.height = picWidth;
                    lp3.width = picWidth;
                    ((HolderTypeImageThree) holder).pic1.setLayoutParams(lp1);
                    ((HolderTypeImageThree) holder).pic2.setLayoutParams(lp2);
                    ((HolderTypeImageThree) holder).pic3.setLayoutParams(lp3);
                    // If the post has fewer than three images, the IndexOutOfBoundsException moves
                    // all three tiles to the same fixed fallback image, including tiles already
                    // loaded.
                    try {
                        FrescoImgUtils.displayBigRectImage(cmsPost.images.get(0), ((HolderTypeImageThree) holder).pic1, picWidth, picWidth);
                        FrescoImgUtils.displayBigRectImage(cmsPost.images.get(1), ((HolderTypeImageThree) holder).pic2, picWidth, picWidth);
                        FrescoImgUtils.displayBigRectImage(cmsPost.images.get(2), ((HolderTypeImageThree) holder).pic3, picWidth, picWidth);
                    } catch (IndexOutOfBoundsException e) {
                        FrescoImgUtils.displayBigRectImage("http://pan.example/group5/M03/E9/8A/rBABqFljL0OEO1gtAAAAAO8TqZE395.png",
                                ((HolderTypeImageThree) holder).pic1, picWidth, picWidth);
                        FrescoImgUtils.displayBigRectImage("http://pan.example/group5/M03/E9/8A/rBABqFljL0OEO1gtAAAAAO8TqZE395.png",
                                ((HolderTypeImageThree) holder).pic2, picWidth, picWidth);
                        FrescoImgUtils.displayBigRectImage("http://pan.example/group5/M03/E9/8A/rBABqFljL0OEO1gtAAAAAO8TqZE395.png",
                                ((HolderTypeImageThree) holder).pic3, picWidth, picWidth);

                    }
                }
            }
        } else if (holder instanceof CommandBoardHolder) {
            // With no boards the row is collapsed to zero height rather than removed, so adapter
            // positions stay the same.
            if (cmsBoardList == null || cmsBoardList.size() == 0) {
                ViewGroup.LayoutParams lp = holder.mView.getLayoutParams();
                lp.height = 0;
                holder.mView.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = holder.mView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.mView.setLayoutParams(lp);
                // The nested adapter is created once per holder and reads cmsBoardList through the
                // outer adapter, so later binds only need to notify it.
                if (((CommandBoardHolder) holder).boardList.getAdapter() == null) {
                    ((CommandBoardHolder) holder).boardList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    ((CommandBoardHolder) holder).boardList.setAdapter(new RecyclerView.Adapter<CommandBoardItemHolder>() {
                        @Override
                        public CommandBoardItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_command_board_list, parent, false);
                            return new CommandBoardItemHolder(view);
                        }

                        @Override
                        public void onBindViewHolder(CommandBoardItemHolder holder, int position) {
                            // The placeholder text is always overwritten below, by the board's
                            // name or by the "more" label.
                            holder.board_name.setText("position" + position);
                            // The nested list has one more position than there are boards, and the
                            // last one (index equal to size) becomes the "more boards" entry that
                            // opens RecommendActivity.
                            if (position != cmsBoardList.size()) {
                                final RecoCmsBoard cmsBoard = cmsBoardList.get(position);
                                holder.board_name.setText(cmsBoard.name);
                                FrescoImgUtils.displayCornerImage(cmsBoard.logo, holder.board_logo);

                                holder.mView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Board board = new Board();
                                        board.boardName = cmsBoard.name;
                                        board.boardUrl = cmsBoard.id;
                                        XiciApp.InToBoard(context, board, 0);
                                    }
                                });
                            } else {
                                // 末尾的“更多”入口
                                holder.board_name.setText("更多讨论版");
                                FrescoImgUtils.displayCornerImage("", holder.board_logo);
                                holder.mView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        context.startActivity(new Intent(context, RecommendActivity.class));
                                    }
                                });
                            }

                        }

                        @Override
                        public int getItemCount() {
                            // Adds one entry for the trailing "more" item.
                            return cmsBoardList.size() + 1;
                        }


                    });
                } else {
                    ((CommandBoardHolder) holder).boardList.getAdapter().notifyDataSetChanged();
                }
                // Arrow hints are shown only with more than four boards, matching the four item
                // widths that CommandBoardItemHolder fits across the screen; otherwise both arrows
                // are drawn disabled.
                if (cmsBoardList.size() > 4) {
                    ((CommandBoardHolder) holder).leftArrow.setImageResource(R.drawable.arrow_l_disabled);
                    ((CommandBoardHolder) holder).rightArrow.setImageResource(R.drawable.arrow_r);
                    ((CommandBoardHolder) holder).boardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        // Looked up from the RecyclerView on the first scroll event and kept for
                        // later events.
                        LinearLayoutManager layoutManager;

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (layoutManager == null)
                                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // State 0 is RecyclerView's idle state and 1 is dragging: a drag
                            // enables both arrows, and coming to rest on the last or first fully
                            // visible item disables the matching arrow.
                            if (newState == 0) {
                                if (layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                                    ((CommandBoardHolder) holder).rightArrow.setImageResource(R.drawable.arrow_r_disabled);
                                } else if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                                    ((CommandBoardHolder) holder).leftArrow.setImageResource(R.drawable.arrow_l_disabled);
                                }

                            } else if (newState == 1) {
                                ((CommandBoardHolder) holder).leftArrow.setImageResource(R.drawable.arrow_l);
                                ((CommandBoardHolder) holder).rightArrow.setImageResource(R.drawable.arrow_r);
                            }
                        }
                    });
                } else {
                    ((CommandBoardHolder) holder).leftArrow.setImageResource(R.drawable.arrow_l_disabled);
                    ((CommandBoardHolder) holder).rightArrow.setImageResource(R.drawable.arrow_r_disabled);
                }

            }
        }

    }

    /**
     * Records the post as read, logs one analytics event with the channel name, then starts the
     * screen for the post's open_type.
     */
    private void openCMS(CmsPost cmsPost) {
        // The post id is the Hawk key that onBindViewHolder checks to grey out read titles; a null
        // or empty id is not stored.
        if (cmsPost != null && cmsPost.id != null && !cmsPost.id.equals(""))
            Hawk.put(cmsPost.id, true);
        //友盟统计事件
        HashMap<String, String> eventValue = new HashMap<>();
        // The publish time and URL are logged for every open, with a null URL sent as an empty
        // string.
        eventValue.put("推送日期", cmsPost.published_at);
        eventValue.put("URL", cmsPost.url == null ? "" : cmsPost.url);
        // The channel label comes from channelType, which each constructor sets: portal lists
        // (0) are at fragmentPosition, original lists (1) at cmsPostion. Type 2 uses a fixed
        // label and needs no channel list.
        switch (channelType) {
            case 0:
                if (channelses != null)
                    eventValue.put("频道", channelses.get(fragmentPosition).name);//频道
                break;
            case 1:
                if (channelses != null)
                    eventValue.put("频道", channelses.get(cmsPostion).name);//频道
                break;
            case 2:
                eventValue.put("频道", "省内胡同口");//频道
                break;
        }
        // The event is sent before navigation, so it is logged even when open_type matches no
        // case.
        MobclickAgent.onEvent(context, "v3_index_content", eventValue);
        // open_type values 0 to 5 each start a different screen; any other value starts nothing.
        switch (cmsPost.open_type) {
            case 0:
                NewWebViewActivity.start(context, cmsPost);
                break;
            case 1:
                XiciApp.InToBoard(context, cmsPost);
                break;
            case 2:
                // Only this branch adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the
                // context used to start an activity is not an Activity.
                Intent intent = FloorListActivity.getIntent(context, cmsPost);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 3:
                NewWebViewHuodongActivity.start(context, cmsPost);
                break;
            case 4:
                FeedDetailActivity.start(context, cmsPost);
                break;
            case 5:
                CityActivityDetailActivity.start(context, cmsPost);
                break;
        }
    }

    /**
     * An empty list gives 1 row (the header on the front page, otherwise the empty row); the front
     * page with one post gives 2 rows, header plus empty row; otherwise there is one row per post,
     * with position 0 taken by the header on the front page.
     */
    @Override
    public int getItemCount() {
        return cmsPostsList.size() == 0 ? 1 : fragmentPosition == 0 && cmsPostsList.size() == 1 ? cmsPostsList.size() + 1 : cmsPostsList.size();
    }

    /**
     * Date separator row; only the post title is bound into it.
     */
    public class HolderTypeDate extends BaseHolder {
        private final TextView tvDate;

        public HolderTypeDate(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Base holder for every post row that has a title, label, board name and view count; the image
     * holders add their picture views on top.
     */
    public class HolderTypeText extends BaseHolder {
        private final TextView title;
        private final TextView browserNum;
        private final TextView boardName;
        private final TextView tip;

        public HolderTypeText(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            browserNum = (TextView) itemView.findViewById(R.id.browser_num);
            boardName = (TextView) itemView.findViewById(R.id.board_name);
            tip = (TextView) itemView.findViewById(R.id.tip);
        }
    }

    /**
     * Right-hand thumbnail row; its image comes from R.id.pic in the type 2 layout.
     */
    public class HolderTypeImageRight extends HolderTypeText {
        private final DraweeView picRight;

        public HolderTypeImageRight(View itemView) {
            super(itemView);
            picRight = (DraweeView) itemView.findViewById(R.id.pic);
        }
    }

    /**
     * Wide bottom-image row; it also reads R.id.pic, but from the type 3 layout, and is resized on
     * each bind.
     */
    public class HolderTypeImageBottom extends HolderTypeText {
        private final DraweeView picBottom;

        public HolderTypeImageBottom(View itemView) {
            super(itemView);
            picBottom = (DraweeView) itemView.findViewById(R.id.pic);
        }
    }

    /**
     * Three-image row; the three tiles are resized to equal squares on each bind.
     */
    public class HolderTypeImageThree extends HolderTypeText {
        private final DraweeView pic2;
        private final DraweeView pic3;
        private final DraweeView pic1;

        public HolderTypeImageThree(View itemView) {
            super(itemView);
            pic1 = (DraweeView) itemView.findViewById(R.id.pic1);
            pic2 = (DraweeView) itemView.findViewById(R.id.pic2);
            pic3 = (DraweeView) itemView.findViewById(R.id.pic3);
        }
    }

    /**
     * Large-image row, resized to a 4:3 frame on each bind.
     */
    public class HolderTypeImageBig extends HolderTypeText {
        private final DraweeView picBig;

        public HolderTypeImageBig(View itemView) {
            super(itemView);
            picBig = (DraweeView) itemView.findViewById(R.id.big_pic);
        }
    }

    /**
     * Plain header; the banner area is set to half the screen width in height once, when the
     * holder is created.
     */
    public class HeadHolder extends BaseHolder {
        private final DraweeView bannerSingle;
        private final TextView title_single;
        private final BannerLayout banner;
        private final TextView topButtonHd;
        private final TextView topButtonHj;
        private final TextView topButtonJx;
        private final TextView topButtonCh;
        private final TextView topButtonMg;
        private final RelativeLayout banner_layout;

        public HeadHolder(View itemView) {
            super(itemView);
            banner = (BannerLayout) itemView.findViewById(R.id.banner);
            bannerSingle = (DraweeView) itemView.findViewById(R.id.banner_single);
            title_single = (TextView) itemView.findViewById(R.id.title_single);
            topButtonHd = (TextView) itemView.findViewById(R.id.top_button3);
            topButtonHj = (TextView) itemView.findViewById(R.id.top_button5);//婚介
            topButtonJx = (TextView) itemView.findViewById(R.id.top_button4);
            topButtonCh = (TextView) itemView.findViewById(R.id.top_button6);//吃喝玩乐
            topButtonMg = (TextView) itemView.findViewById(R.id.top_button7);//咪咕游戏
            banner_layout = (RelativeLayout) itemView.findViewById(R.id.banner_layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner_layout.getLayoutParams();
            params.height = (DeviceUtil.getScreenWidth()) / 2;
            banner_layout.setLayoutParams(params);
        }
    }

    /**
     * The index picks both the destination and the analytics event: 4, 5 and 6 open web pages
     * after logging, 7 opens RecmdBoardActivity, and 8 and 9 open web pages without logging.
     */
    class TopButtonOnClickListener implements View.OnClickListener {
        int index;

        public TopButtonOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Indexes not listed here do nothing when clicked.
            switch (index) {
                case 1:
                    MobclickAgent.onEvent(context, "v3_index_orignal");
                    context.startActivity(new Intent(context, CmsOriginalActivity.class));
                    break;
                case 2:
                    MobclickAgent.onEvent(context, "v3_index_topic");
                    context.startActivity(new Intent(context, CityActivitiesActivity.class));
                    break;
                case 3:
                    MobclickAgent.onEvent(context, "v3_index_activity");
                    context.startActivity(new Intent(context, ActivitesSquareActivity.class));
                    break;
                case 4:
                    MobclickAgent.onEvent(context, "v3_index_welfare");
                    NewWebViewActivity.start(context, "http://m.jiaju.example/?from=appindex", "示例家装");
                    break;
                case 5:
                    MobclickAgent.onEvent(context, "v3_index_marry");
                    NewWebViewActivity.start(context, "http://3g.huajia.example/", "示例花嫁");
                    break;
                case 6:
                    MobclickAgent.onEvent(context, "v3_index_315");
                    NewWebViewActivity.start(context, "http://315.example/service/weiquan315/index","示例维权");
                    break;
                case 7:
                    context.startActivity(new Intent(context, RecmdBoardActivity.class));
                    break;
                case 8:
                    NewWebViewActivity.start(context, "http://life.example/?from=appindex", "吃喝玩乐");
                    break;
                case 9:
                    NewWebViewActivity.start(context, "http://g.10086.cn/a/DisProvince?classid=17828&dotype=YOUR_CHANNEL_ID&qufen=YOUR_CHANNEL_CODE", "咪咕游戏");
                    break;
            }
        }
    }


    /**
     * Weather header; the weather image and the banner area are both set to half the screen width
     * in height when the holder is created, so they take the same space.
     */
    public class AnotherHeadHolder extends BaseHolder {

        private final BannerLayout banner;
        private final DraweeView bannerSingle;
        private final TextView title_single;
        private final RelativeLayout banner_layout;
        private final LinearLayout topButtonLeft;
        private final LinearLayout topButtonRight;

        private final TextView city;
        private final TextView weather;
        private final TextView date;
        private final TextView temperature;
        private final TextView temper_nearly;
        private final TextView pm2_5;
        private final DraweeView weatherImg;

        public AnotherHeadHolder(View itemView) {
            super(itemView);
            banner = (BannerLayout) itemView.findViewById(R.id.banner);
            bannerSingle = (DraweeView) itemView.findViewById(R.id.banner_single);
            title_single = (TextView) itemView.findViewById(R.id.title_single);
            banner_layout = (RelativeLayout) itemView.findViewById(R.id.banner_layout);
            topButtonLeft = (LinearLayout) itemView.findViewById(R.id.top_left);
            topButtonRight = (LinearLayout) itemView.findViewById(R.id.top_right);
            city = (TextView) itemView.findViewById(R.id.city);
            weather = (TextView) itemView.findViewById(R.id.weather);
            date = (TextView) itemView.findViewById(R.id.date);
            temperature = (TextView) itemView.findViewById(R.id.temperature);
            temper_nearly = (TextView) itemView.findViewById(R.id.temper_nearly);
            pm2_5 = (TextView) itemView.findViewById(R.id.pm2_5);
            weatherImg = (DraweeView) itemView.findViewById(R.id.weather_img);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) weatherImg.getLayoutParams();
            params.height = (DeviceUtil.getScreenWidth()) / 2;
            weatherImg.setLayoutParams(params);

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) banner_layout.getLayoutParams();
            params2.height = (DeviceUtil.getScreenWidth()) / 2;
            banner_layout.setLayoutParams(params2);
        }

    }

    /**
     * Holder for the horizontal board strip and its two arrow hints, which the outer adapter
     * updates while the strip scrolls.
     */
    public class CommandBoardHolder extends BaseHolder {
        private final RecyclerView boardList;
        private final ImageView leftArrow;
        private final ImageView rightArrow;

        public CommandBoardHolder(View itemView) {
            super(itemView);
            boardList = (RecyclerView) itemView.findViewById(R.id.board_list);
            leftArrow = (ImageView) itemView.findViewById(R.id.left_arrow);
            rightArrow = (ImageView) itemView.findViewById(R.id.right_arrow);
        }
    }

    /**
     * Board tile; the name width is a quarter of the screen width minus 60dp, so four tiles fit
     * across, and it reads the outer adapter's context to do this.
     */
    public class CommandBoardItemHolder extends BaseHolder {
        private final DraweeView board_logo;
        private final TextView board_name;

        public CommandBoardItemHolder(View itemView) {
            super(itemView);
            board_logo = (DraweeView) itemView.findViewById(R.id.board_logo);
            board_name = (TextView) itemView.findViewById(R.id.board_name);
            LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) board_name.getLayoutParams();
            lp.width = (DeviceUtil.getScreenWidth()-Utils.dpToPx(15*4,context.getResources()))/4;
            board_name.setLayoutParams(lp);
        }
    }
}
