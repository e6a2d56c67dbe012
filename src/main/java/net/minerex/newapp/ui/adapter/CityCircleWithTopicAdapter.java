/*
 * Extends the time-sorted city feed with a topic row. setDate puts a placeholder Feed of type
 * topics_row at index 0 before handing the result to the parent. getItemViewType reports that row
 * as TYPE_TOPICS; onCreateViewHolder inflates the header for it, and onBindViewHolder fills it
 * from the topics stored by setTopicActivities. The topics and the feeds may arrive in either
 * order: whichever comes second binds the row with the current topics.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CityActivity;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.city.CityActivitiesActivity;
import net.minerex.newapp.ui.city.CityActivityDetailActivity;

/**
 * The time-sorted city feed (CityCircleRecyclerViewAdapter) with a row of current topics on top.
 * The row rides in the feed list as a placeholder item at index 0, so list indices, adapter
 * positions and the list the fragment reads back with getDate() all stay the same as the parent's.
 */
public class CityCircleWithTopicAdapter extends CityCircleRecyclerViewAdapter {

    /**
     * View type of the topic row, checked in onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_TOPICS = 100;
    /**
     * Type marker that identifies the placeholder Feed.
     */
    private static final String TOPICS_ROW = "topics_row";

    private final Context context;
    private CityActivity.CityActivitiesResult topics;

    public CityCircleWithTopicAdapter(Context context) {
        super(context, "time");
        this.context = context;
    }

    /** Adds the topic row in front of the feeds unless the list already has it. */
    @Override
    public void setDate(Feed.FeedResult result) {
        // Checking index 0 keeps the row from being added twice when the same result is passed
        // again; a null result or list goes to the parent unchanged.
        if (result != null && result.list != null && !isTopicsRow(result, 0)) {
            Feed row = new Feed();
            row.id = "";
            row.type = TOPICS_ROW;
            // Inserts into the caller's list in place, so the list the parent holds includes the
            // row.
            result.list.add(0, row);
        }
        super.setDate(result);
    }

    public void setTopicActivities(CityActivity.CityActivitiesResult result) {
        topics = result;
        // Refreshes only when the row is already present; otherwise the row is bound after a later
        // setDate.
        if (isTopicsRow(getDate(), 0)) {
            notifyItemChanged(0);
        }
    }

    private static boolean isTopicsRow(Feed.FeedResult result, int pos) {
        return result != null && result.list != null && result.list.size() > pos
                && TOPICS_ROW.equals(result.list.get(pos).type);
    }

    @Override
    public int getItemViewType(int pos) {
        // Reads the parent's current list, so a type always matches the data being shown.
        return isTopicsRow(getDate(), pos) ? TYPE_TOPICS : super.getItemViewType(pos);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TOPICS) {
            return new BaseHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.city_topic_header, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Goes by view type rather than position, matching what onCreateViewHolder inflated.
        if (getItemViewType(position) != TYPE_TOPICS) {
            super.onBindViewHolder(holder, position);
            return;
        }
        // Without topics the row keeps no height.
        boolean show = topics != null && topics.list.size() > 0;
        holder.mView.findViewById(R.id.topic_header).setVisibility(show ? View.VISIBLE : View.GONE);
        LinearLayout list = (LinearLayout) holder.mView.findViewById(R.id.topic_list);
        // A row that is bound again, for example after notifyItemChanged(0), would otherwise keep
        // its old cards and show duplicates.
        list.removeAllViews();
        if (!show) {
            return;
        }
        holder.mView.findViewById(R.id.topic_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CityActivitiesActivity.class));
            }
        });
        for (final CityActivity topic : topics.list) {
            View card = LayoutInflater.from(context).inflate(R.layout.city_topic_header_item, list, false);
            ((TextView) card.findViewById(R.id.topic_title)).setText("#" + topic.title + "#");
            FrescoImgUtils.displayBigRectImage(topic.image, (DraweeView) card.findViewById(R.id.topic_image));
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the topic's detail screen by its id.
                    CityActivityDetailActivity.start(context, topic.id);
                }
            });
            list.addView(card);
        }
    }
}
