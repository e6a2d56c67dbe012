/*
 * Feeds a RecyclerView with a discovery list. Position 0 is a header row with four shortcut text
 * buttons and an optional banner built from the first slide, and each later position shows one
 * trending post. setData stores the result and asks for a full rebind. Until then, or while
 * trending is null, the list has no rows at all, not even the header. Taps on the banner or a post
 * go through openCMS, which picks a destination screen from the post's open_type; header buttons
 * go through TopButtonOnClickListener by a fixed index.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.CmsExplore;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.city.CityActivityDetailActivity;
import net.minerex.newapp.ui.city.FeedDetailActivity;
import net.minerex.newapp.ui.find.ActivitesSquareActivity;
import net.minerex.newapp.ui.find.RecommendActivity;
import net.minerex.newapp.ui.find.RecommendAppActivity;
import net.minerex.newapp.ui.find.SpecialActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;
import net.minerex.newapp.ui.web.NewWebViewHuodongActivity;

import org.apache.http.Header;

public class CmsFindRecycleViewAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Screen width in pixels, read once in the constructor and used to size the banner.
     */
    private   int maxWidth;

    /**
     * Null until setData is called; getItemCount treats null as an empty list.
     */
    private CmsExplore.CmsExploreResult result;
    private Context context;

    public CmsFindRecycleViewAdapter(Context context) {
        this.context = context;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Type 1 inflates the header and type 2 a post row. Any other value also gets a header, though
     * getItemViewType only returns 1 or 2.
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        switch (viewType) {
            case 1:
                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.cms_find_item_head, parent, false);
                holder = new HeadHolder(viewHeader);
                break;

            case 2:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cms_find_list_item, parent, false);
                holder = new HolderCmsItem(view);
                break;

            default:
                View viewDefault = LayoutInflater.from(parent.getContext()).inflate(R.layout.cms_find_item_head, parent, false);
                holder = new HeadHolder(viewDefault);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every other position is a post row.
        return  position == 0 ?1:2;

    }

    /**
     * notifyDataSetChanged rebinds every row, including the header, so the banner picks up new
     * slides.
     */
    public void setData(CmsExplore.CmsExploreResult result) {
        this.result = result;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        //首位有一条列表头
        return result!=null&&result.trending!=null? result.trending.size() + 1 :0;
    }



    /**
     * Listeners are set again on every bind, so a recycled holder always points at the item now
     * bound to it.
     */
    @Override
    public void onBindViewHolder(BaseHolder holder, final int position) {
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).txt_hdgx.setOnClickListener(new TopButtonOnClickListener(1));
            ((HeadHolder) holder).txt_xczt.setOnClickListener(new TopButtonOnClickListener(2));
            ((HeadHolder) holder).txt_tjtlb.setOnClickListener(new TopButtonOnClickListener(3));
            ((HeadHolder) holder).txt_yytj.setOnClickListener(new TopButtonOnClickListener(4));


            // Only the first slide is shown; with no slides the banner is hidden with GONE, so it
            // takes no space.
            if (result != null && result.Slides != null && result.Slides.size() > 0) {

                // Declared final so the click listener below can capture the slide.
                final CmsPost item = result.Slides.get(0);
                ((HeadHolder) holder).banner.setVisibility(View.VISIBLE);
                //初始化banner 高度
                FrescoImgUtils.displayBigRectImage(item.image, ((HeadHolder) holder).banner, maxWidth, (int) (maxWidth * 0.35), true);
                ((HeadHolder) holder).banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCMS(item);
                    }
                });
            } else {
                ((HeadHolder) holder).banner.setVisibility(View.GONE);
            }
        } else if (holder instanceof HolderCmsItem) {
            // Shifted by one because the header takes position 0, so position 3 shows
            // trending.get(2).
            final CmsPost item = result.trending.get(position - 1);
            ((HolderCmsItem) holder).cms_find_name.setText(item.title);
            ((HolderCmsItem) holder).cms_find_summary.setText(item.description);

            FrescoImgUtils.displayCornerImage(item.image,((HolderCmsItem) holder).cms_find_img );

            ((HolderCmsItem) holder).cms_find_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCMS(item);
                }
            });
        }
    }


    /**
     * Header row: the banner image plus the four shortcut text views that get
     * TopButtonOnClickListener indexes 1 to 4.
     */
    public class HeadHolder extends BaseHolder {

        private final DraweeView banner;
        private final TextView txt_hdgx;
        private final TextView txt_xczt;
        private final TextView txt_tjtlb;
        private final TextView txt_yytj;

        public HeadHolder(View itemView) {
            super(itemView);
            banner = (DraweeView) itemView.findViewById(R.id.banner);
            txt_hdgx =(TextView)itemView.findViewById(R.id.find_hdgc);
            txt_xczt =(TextView)itemView.findViewById(R.id.find_xczt);
            txt_tjtlb =(TextView)itemView.findViewById(R.id.find_tjtlb);
            txt_yytj =(TextView)itemView.findViewById(R.id.find_yytj);
        }
    }


    /**
     * One trending post: title, description, corner image and the clickable container.
     */
    public class HolderCmsItem extends BaseHolder {
        private final TextView cms_find_name;
        private final TextView cms_find_summary;
        private final DraweeView cms_find_img;
        private final LinearLayout cms_find_view;

        public HolderCmsItem(View itemView) {
            super(itemView);
            cms_find_name = (TextView) itemView.findViewById(R.id.cms_find_name);
            cms_find_summary = (TextView) itemView.findViewById(R.id.cms_find_summary);
            cms_find_img = (DraweeView) itemView.findViewById(R.id.cms_find_img);
            cms_find_view = (LinearLayout) itemView.findViewById(R.id.cms_find_view);
        }
    }


    /**
     * Chooses the screen from open_type 0 to 5; any other value does nothing.
     */
    private void openCMS(CmsPost cmsPost) {
        switch (cmsPost.open_type) {
            case 0://web
                NewWebViewActivity.start(context, cmsPost.url, cmsPost.title);
                break;
            case 1://版块
                Board board = new Board();
                // Only the board id and name are copied into the new Board before opening it.
                board.boardUrl = cmsPost.board.id;
                board.boardName = cmsPost.board.name;
                XiciApp.InToBoard(context, board, 0);
                break;
            case 2://楼层
                net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
                // The post id must be numeric text here; otherwise Long.parseLong throws
                // NumberFormatException.
                thread.tid = Long.parseLong(cmsPost.id);
                Intent intent =FloorListActivity.getIntent(context, 0, thread, 0);
                // Starting an activity from a Context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 3://活动页
                // The post id goes into the URL path, with a fixed query flag added after it.
                String url = "http://events.example/" + (cmsPost.id) + "?xiciapp=1";
                NewWebViewHuodongActivity.start(context, url, cmsPost.title);
                break;
            case 4://个人轨迹页
                FeedDetailActivity.start(context, cmsPost.id);
                break;
            case 5:
                CityActivityDetailActivity.start(context, cmsPost.id);
                break;
            default:
                break;
        }
    }
    /**
     * Sends a follow-feeds request with an empty second argument; both callbacks only defer to the
     * handler's own behavior.
     */
    private void getData()
    {
        ApiCityClient.get_my_follow_feeds(context,"",new XiciResponseHandler()
        {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Maps a header button index to its target activity; an index outside 1 to 4 does nothing.
     */
    class TopButtonOnClickListener implements  View.OnClickListener{
        int index;
        public TopButtonOnClickListener(int index){
            this.index=index;
        }

        @Override
        public void onClick(View v) {
            switch (index){
                case 1:
                    context.startActivity(new Intent(context,ActivitesSquareActivity.class));
                    break;
                case 2:
                    context.startActivity(new Intent(context, SpecialActivity.class));
                    break;
                case 3:
                    context.startActivity(new Intent(context, RecommendActivity.class));
                    break;
                case 4:
                    context.startActivity(new Intent(context, RecommendAppActivity.class));
                    // Runs after the activity start call, so the request and the screen switch
                    // happen on the same tap.
                    getData();
                    break;
            }
        }
    }
}
