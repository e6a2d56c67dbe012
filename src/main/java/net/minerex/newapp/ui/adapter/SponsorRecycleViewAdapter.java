/*
 * Shows a ranked list of sponsors in a RecyclerView. setData replaces the whole result and addData
 * appends to its list; both redraw every row. Each row shows the board name, a summary with counts
 * of activities and users, a 1-based rank badge and a rounded logo. The constructor's type picks
 * one badge colour for all rows. Tapping a row opens that sponsor's board through
 * XiciApp.InToBoard.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.ActiveSponsor;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.ui.base.BaseHolder;

public class SponsorRecycleViewAdapter extends RecyclerView.Adapter<BaseHolder> {

    private ActiveSponsor.ActiveSponsorResult sponsoeResult;

    private Context context;

    private int maxWidth;
    /**
     * Fixed at construction: 1 gives every rank badge the green background, and any other value
     * gives the red one.
     */
    private int mType;

    public SponsorRecycleViewAdapter(Context mContext, int type) {
        context = mContext;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        maxWidth = dm.widthPixels;
        mType = type;
    }

    public void addData(ActiveSponsor.ActiveSponsorResult mResult) {
        // Appends only after setData has supplied a result with a list; otherwise the new page is
        // dropped without notice. addAll changes the same list object that was passed to setData.
        if (mResult == null || mResult.list == null || sponsoeResult == null || sponsoeResult.list == null) {
            return;
        }
        sponsoeResult.list.addAll(mResult.list);
        notifyDataSetChanged();
    }

    public void setData(ActiveSponsor.ActiveSponsorResult mResult) {
        // A null result is allowed: getItemCount then reports 0 rows.
        sponsoeResult = mResult;
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_list_item, parent, false);
        return new HolderSponsorItem(view);
    }

    @Override
    public int getItemCount() {
        // Reports 0 when no result has been set or the result has no list, so the list shows empty
        // instead of failing.
        return sponsoeResult != null && sponsoeResult.list != null ? sponsoeResult.list.size() : 0;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (holder instanceof HolderSponsorItem) {
            // The rank comes from the adapter position, not from the item: position 0 shows "NO.1"
            // and position 4 shows "NO.5".
            final ActiveSponsor item = sponsoeResult.list.get(position);

            ((HolderSponsorItem) holder).sponsor_name.setText(item.board.name);

            ((HolderSponsorItem) holder).sponsor_summary.setText(item.activities + "场活动 | " + item.users + "人参加");
            ((HolderSponsorItem) holder).sponsor_index.setText("NO." + String.valueOf(position + 1));

            FrescoImgUtils.displayCornerImage(item.board.logo, ((HolderSponsorItem) holder).sponsor_img);

            if (mType == 1) {
                ((HolderSponsorItem) holder).sponsor_index.setBackgroundResource(R.drawable.nomberbg_green);
            } else {
                ((HolderSponsorItem) holder).sponsor_index.setBackgroundResource(R.drawable.nomberbg_red);
            }

            // A new listener is set on every bind and holds this row's item, so a recycled view
            // opens the board of the sponsor it shows now. The board's id goes into boardUrl.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Board board = new Board();
                    board.boardUrl = item.board.id;
                    board.boardName = item.board.name;
                    XiciApp.InToBoard(context, board, 0);
                }
            });
        }
    }

    /**
     * Looks up the four views once when the row is created, so binds don't have to search the
     * layout again.
     */
    public class HolderSponsorItem extends BaseHolder {
        private final TextView sponsor_name;
        private final TextView sponsor_summary;
        private final TextView sponsor_index;
        private final DraweeView sponsor_img;

        public HolderSponsorItem(View itemView) {
            super(itemView);
            sponsor_name = (TextView) itemView.findViewById(R.id.sponsor_name);
            sponsor_summary = (TextView) itemView.findViewById(R.id.sponsor_summary);
            sponsor_index = (TextView) itemView.findViewById(R.id.sponsor_index);
            sponsor_img = (DraweeView) itemView.findViewById(R.id.sponsor_img);
        }
    }
}
