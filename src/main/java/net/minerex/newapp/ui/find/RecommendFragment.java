/*
 * Shows a two-pane recommendation screen: once the activity is created it requests recommendation
 * data, fills the left list with categories and the right list with the boards of the selected
 * category. A category click marks that row in LeftAdapter and swaps in a new RightAdapter over
 * that category's boards. A board click copies its name and numeric id into a Board and opens it.
 * LeftAdapter keeps the highlight in a sparse array, and its `old` field lets setSelectedItem
 * clear the previous row. A parse error is only logged, and a network failure only goes to the
 * base handler.
 */
package net.minerex.newapp.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.Recommend;
import net.minerex.newapp.data.pojo.RecommendBoard;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseFragment;

/**
 * 发现_推荐
 */

public class RecommendFragment extends BaseFragment {
    /**
     * Assigned in onCreateView. Their adapters are set only after a successful response, so both
     * lists stay empty until then.
     */
    private ListView left_List;
    private ListView right_List;
    /**
     * leftAdapter is rebuilt on every successful response. rightAdapter is replaced on each
     * category click, and the board click listener reads whichever one is current.
     */
    LeftAdapter leftAdapter;
    RightAdapter rightAdapter;

    /**
     * Prefix for board images: RightAdapter appends the board id and ".jpg", so board id "12"
     * gives this prefix followed by "12.jpg".
     */
    private static String mBoard_url = "http://img.example/board_";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, as onCreateView requires;
        // the caller attaches it.
        View v = inflater.inflate(R.layout.special, container, false);
        left_List = (ListView) v.findViewById(R.id.special_left_list);
        right_List= (ListView) v.findViewById(R.id.special_right_list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so left_List and right_List are already set when the
        // response callback uses them.
        doGetRecommend();
    }

    private void doGetRecommend(){
        // A null parse result leaves both lists as they were, with no adapters set.
        ApiClient.getRecommed(getActivity(), new XiciResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // Declared final because both click listeners below capture it and index
                    // result.list by position.
                    final Recommend.RecommendResult result = Recommend.parse(content);
                    if (null!=result){
                        leftAdapter=new LeftAdapter(getActivity(),result.list);
                        left_List.setAdapter(leftAdapter);
                        // The highlight comes from LeftAdapter's selected array in getView, not
                        // from the list's checked state.
                        left_List.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                        left_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // setSelectedItem only updates the array, so notifyDataSetChanged
                                // is needed to redraw the row colours. Both adapters index the
                                // same result.list, so position picks the matching category.
                                leftAdapter.setSelectedItem(position);
                                leftAdapter.notifyDataSetChanged();
                                rightAdapter=new RightAdapter(getActivity(),result.list.get(position).recommendBoardList);
                                right_List.setAdapter(rightAdapter);
                            }
                        });
                        // The first category starts selected. When result.list is empty nothing is
                        // selected and the right list stays without an adapter.
                        if (!result.list.isEmpty()) {
                            // No notify call here: the row is drawn as selected whenever getView
                            // next runs for position 0.
                            leftAdapter.setSelectedItem(0);
                            rightAdapter=new RightAdapter(getActivity(),result.list.get(0).recommendBoardList);
                            right_List.setAdapter(rightAdapter);
                        }
                        right_List.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                        right_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // rightAdapter is read at click time, so the item comes from the
                                // category currently shown.
                                RecommendBoard recommendBoard=rightAdapter.getItem(position);
                                Board board=new Board();
                                board.boardName=recommendBoard.board_name;
                                // board_id must be a decimal integer string; for example "305"
                                // becomes 305.
                                board.boardUrl=Integer.parseInt(recommendBoard.board_id);
                                XiciApp.InToBoard(getActivity(),board,0);
                            }
                        });
                    }
                } catch (XiciException e) {
                    // On a parse error nothing on screen changes.
                    Log.e("RecommendFragment", "recommend parse failed", e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // No UI change on failure beyond what the base handler does.
                super.onFailure(throwable);
            }
        });
    }
     /**
      * Left-pane adapter over categories. It shows each category's name, drawn white with blue
      * text when selected and gray with black text otherwise.
      */
     class LeftAdapter extends BaseAdapter{
        Context context;
        List<Recommend> mlist;
        /**
         * Maps position to highlighted; positions never put read as false.
         */
        SparseBooleanArray selected;
        boolean isSingle=true;
        /**
         * Last selected position, or -1 before any selection.
         */
        int old=-1;

        public LeftAdapter(Context context, List<Recommend> mlist) {
            this.context=context;
            this.mlist=mlist;
            selected=new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Recommend getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listeners use position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (null==convertView){
                convertView=LayoutInflater.from(context).inflate(R.layout.special_left_list_item,parent,false);
                viewHolder=new ViewHolder();
                viewHolder.textView=(TextView)convertView.findViewById(R.id.special_left_list_title);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }
            Log.d("selected position == "+position,"hashCode == "+convertView.hashCode());
            // Both branches set colours, because a recycled row still carries the colours of the
            // row it last showed.
            if (selected.get(position)){
                convertView.setBackgroundResource(R.color.white);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.new_blue_bg));
            }else{
                convertView.setBackgroundResource(R.color.new_gray_square_bg);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.new_black_text));
            }
            viewHolder.textView.setText(mlist.get(position).name);
            return convertView;
        }

        public void setSelectedItem(int position){
            // Example: the first call setSelectedItem(0) sees old -1, so it only puts 0 as true
            // and sets old to 0. A later setSelectedItem(3) puts 0 as false, puts 3 as true and
            // sets old to 3. Picking the same row twice leaves it true, because the true is put
            // after the false.
            isSingle=old!=-1;
            if (isSingle){
                selected.put(old,false);
            }
            selected.put(position,true);
            old=position;
        }
        /**
         * Stored as the row's tag so a reused row skips findViewById.
         */
        class ViewHolder{
            public TextView textView;
        }
    }

    /**
     * Right-pane adapter over one category's boards. It shows each board's name and an image
     * loaded from the board id.
     */
    class RightAdapter extends BaseAdapter{
        Context context;
        List<RecommendBoard> mlist;

        public RightAdapter(Context context, List<RecommendBoard> mlist) {
            this.context=context;
            this.mlist=mlist;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public RecommendBoard getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the board click listener uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null==convertView){
                convertView=LayoutInflater.from(context).inflate(R.layout.special_right_list_item,parent,false);
                viewHolder=new ViewHolder();
                viewHolder.textView=(TextView)convertView.findViewById(R.id.recommend_name);
                viewHolder.img=(RoundedImageView) convertView.findViewById(R.id.recommend_img);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }
            viewHolder.textView.setText(mlist.get(position).board_name);

            // The same prefix + id + ".jpg" URL is built again for the log line below.
            ImageUtils.displayWebImage(mBoard_url+mlist.get(position).board_id+".jpg", viewHolder.img);
            Log.d("devuser",mBoard_url+mlist.get(position).board_id+".jpg" );
            return convertView;
        }
        class ViewHolder{
            public TextView textView;
            public RoundedImageView img;
        }
    }

}
