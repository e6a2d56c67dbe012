/*
 * Lists recommended discussion boards, each row with name, logo, description and a user count
 * shortened for large values. When there are none, it shows a single placeholder row. setData
 * replaces the shared recoResult and addData extends it. getItemCount and getItemViewType both
 * switch on whether that list has items, and the placeholder text appears only once showEmpty has
 * been called. Tapping a board logs an analytics event and opens the board.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.RecoCmsBoard;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;

public class RecoBoardRecycleViewAdapter extends RecyclerView.Adapter<BaseHolder>{

    private Context context;

    private int maxWidth;

    private RecoCmsBoard.RecoCmsBoardResult recoResult;

    /**
     * Starts false; showEmpty() is the only place that changes it, and only ever to true.
     */
    private boolean showEmpty = false;

    public RecoBoardRecycleViewAdapter(Context context) {
        this.context = context;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    //添加数据
    public void addData(RecoCmsBoard.RecoCmsBoardResult mResult){
        // Appends only when both the incoming page and the current result have lists, so it does
        // nothing before setData has supplied one.
        if(mResult ==null || mResult.list == null || recoResult ==null || recoResult.list == null){
            return;
        }
        recoResult.list.addAll(mResult.list);
        notifyDataSetChanged();
    }

    //刷新数据
    public void setData(RecoCmsBoard.RecoCmsBoardResult mResult){
        // Replaces the data; a null or empty result falls back to the single placeholder row.
        this.recoResult = mResult;
        notifyDataSetChanged();
    }

    public void showEmpty() {
        // Checking the flag first means repeat calls cause no extra rebind.
        if(!showEmpty){
            showEmpty = !showEmpty;
            notifyDataSetChanged();
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        // The placeholder type gets the shared empty holder, and every other type gets a board
        // row.
        if (viewType == EmptyHolder.EMPTY_TYPE_CODE) {
            holder = EmptyHolder.buildEmptyHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recoboard_list_item, parent, false);
            holder = new HolderRecoItem(view);
        }
        return holder;

    }

    @Override
    public int getItemCount() {
        // An absent or empty list still reports one row, so the placeholder has a slot.
        return recoResult != null && recoResult.list != null && recoResult.list.size() > 0 ? recoResult.list.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For a non-empty list, every row gets the base adapter's default type; otherwise the
        // placeholder type.
        return recoResult != null && recoResult.list != null && recoResult.list.size() != 0 ?
                super.getItemViewType(position) : EmptyHolder.EMPTY_TYPE_CODE;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, final int position) {
        if (holder instanceof EmptyHolder) {
            // The placeholder is bound as GONE until showEmpty() has run, so it stays invisible
            // while data is still pending.
            if (showEmpty) {
                holder.mView.setVisibility(View.VISIBLE);
                ((EmptyHolder) holder).emptyText.setText("暂无推荐讨论版~");
            } else {
                holder.mView.setVisibility(View.GONE);
            }
        } else if (holder instanceof HolderRecoItem) {

            final RecoCmsBoard item = recoResult.list.get(position);

            ((HolderRecoItem) holder).board_name.setText(item.name);

            // Counts of 10000 or more are divided by 10000 and shown with one decimal, a leading
            // space and a unit character. For example, 12345 gives 1.2345, formatted as 1.2.
            // Smaller counts show as they are, for example 9999.
            if(item.users>=10000){
                DecimalFormat df=new DecimalFormat("0.0");
                double getCount = item.users / 10000.0 ;
                String getCountString = df.format(getCount);
                ((HolderRecoItem) holder).board_users_count.setText(" " + getCountString + "万");
            }else{
                ((HolderRecoItem) holder).board_users_count.setText(String.valueOf(item.users));
            }

            ((HolderRecoItem) holder).board_post_count.setVisibility(View.GONE);
            ((HolderRecoItem) holder).board_description.setText(item.description);



            FrescoImgUtils.displayCornerImage(item.logo, ((HolderRecoItem) holder).board_logo);

            // A tap logs an analytics event whose map carries the board id, then opens the board
            // through XiciApp.InToBoard with a Board whose boardUrl holds the item's id and whose
            // boardName holds its name.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("版号",String.valueOf(item.id));
                    MobclickAgent.onEvent(context,"v3_boards_recommend_entry",map);

                    Board board = new Board();
                    board.boardUrl = item.id;
                    board.boardName = item.name;
                    XiciApp.InToBoard(context,board,0);
                }
            });
        }
    }

    /**
     * Looks up the board row's views once at creation; board_post_count is hidden on every bind.
     */
    public class HolderRecoItem extends BaseHolder {

        private final TextView board_description;
        private final TextView board_users_count;
        private final TextView board_post_count;
        private final TextView board_name;
        private final DraweeView board_logo;


        public HolderRecoItem(View itemView) {

            super(itemView);

            board_description = (TextView) itemView.findViewById(R.id.description);
            board_name = (TextView) itemView.findViewById(R.id.board_name);
            board_users_count = (TextView) itemView.findViewById(R.id.board_users_count);
            board_post_count = (TextView) itemView.findViewById(R.id.board_post_count);
            board_logo = (DraweeView) itemView.findViewById(R.id.board_logo);


        }


    }
}
