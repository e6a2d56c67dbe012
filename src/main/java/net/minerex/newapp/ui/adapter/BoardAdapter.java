/*
 * Binds a list of Board items to rows that show each board's name and round logo, reusing rows
 * through a ViewHolder kept in the view's tag. When a second list of the user's own boards is
 * given, a row also shows its "same board" marker if its boardUrl matches one in that list.
 */
package net.minerex.newapp.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.support.util.ImageUtils;

@SuppressLint("WrongViewCast")
public class BoardAdapter extends ArrayAdapter<Board> {
	/**
	 * Boards each row is checked against; the two-argument constructor leaves it null, which turns
	 * the marker check off.
	 */
	private List<Board> myBoards = null;

	public BoardAdapter(Context ctx, ArrayList<Board> boards, List<Board> myBoards) {
		super(ctx, boards);
		this.myBoards = myBoards;
	}

	public BoardAdapter(Context ctx, ArrayList<Board> boards) {
		super(ctx, boards);
		myBoards = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflation and the findViewById lookups run only for new rows, and recycled rows get
			// their holder back from the tag.
			convertView = mInflater.inflate(R.layout.board_list_item_simple, parent, false);
			holder.boardname = (TextView) convertView.findViewById(R.id.boardname);
			holder.bg_logo = (RoundedImageView) convertView.findViewById(R.id.bg_logo);
			holder.sameBoard = (TextView) convertView.findViewById(R.id.same_board);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Board board = getItem(position);
		holder.boardname.setText(board.boardName);
		ImageUtils.displayboardlogoRound(board.boardUrl, holder.bg_logo);
		// The marker is hidden first on every bind, so a recycled row does not keep it from the
		// item it showed before.
		holder.sameBoard.setVisibility(View.GONE);
		if (myBoards != null && myBoards.size() > 0) {
			for (Board myb : myBoards) {
				if (board.boardUrl == myb.boardUrl) {
					holder.sameBoard.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView boardname;
		RoundedImageView bg_logo;
		TextView sameBoard;
	}
}
