/*
 * Shows a list of specials from a cursor, giving each row one of two layouts: a row whose img
 * field is empty gets a text-only layout (view type 2), and any other row gets a layout with a
 * picture (view type 1). getItemViewType turns the row into a Special through SpecialDao each time
 * it is called. newView inflates the layout for that type and stores a matching holder in the
 * view's tag. bindView reads the holder back, so both methods must get the same type for a
 * position, or the holder cast fails.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.SpecialDao;
import net.minerex.newapp.data.pojo.Special;
import net.minerex.newapp.support.util.ImageUtils;

/**
 * 专题&活动列表
 */
public class SpecialCursorAdapter extends CursorAdapter {
	private LayoutInflater mInflater;
	private SpecialDao currentDao = null;
	protected Context context;

	public SpecialCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		currentDao = new SpecialDao(XiciApp.getContext());
		this.context = context;
	}

	/**
	 * Moves the adapter's cursor to position through getItem and converts that row, so a new
	 * Special is built on every call.
	 */
	public Special getSpecialItem(int position) {
		Cursor cursor = (Cursor) getItem(position);
		Special item = currentDao.fromCursor(cursor);
		return item;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Works out the type again from the cursor's current row, so the holder cast below matches
		// the layout that newView inflated for this row.
		int viewtype = getItemViewType(cursor.getPosition());
		Special special = currentDao.fromCursor(cursor);
		switch (viewtype) {
		case 1:
			HolderView1 holder = (HolderView1) view.getTag();
			// Only type 1 gets the first bracketed prefix; any other type value gets the second.
			if (special.type == 1) {
				holder.title.setText("[专题]" + special.title);
			} else {
				holder.title.setText("[事件]" + special.title);
			}
			holder.summy.setText(special.summy);
			ImageUtils.displayWebImage(special.img, holder.pic);
			break;
		case 2:
			HolderView2 holder2 = (HolderView2) view.getTag();
			if (special.type == 1) {
				holder2.title.setText("[专题]" + special.title);
			} else {
				holder2.title.setText("[事件]" + special.title);
			}
			holder2.summy.setText(special.summy);
			break;
		default:
			break;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		int viewtype = getItemViewType(cursor.getPosition());
		switch (viewtype) {
		case 1:
			HolderView1 holder = new HolderView1();
			view = mInflater.inflate(R.layout.index_list_item_type1, parent, false);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.summy = (TextView) view.findViewById(R.id.summary);
			holder.pic = (ImageView) view.findViewById(R.id.pic);
			view.setTag(holder);
			break;
		case 2:
			HolderView2 holder2 = new HolderView2();
			view = mInflater.inflate(R.layout.index_list_item_type2, parent, false);
			holder2.title = (TextView) view.findViewById(R.id.title);
			holder2.summy = (TextView) view.findViewById(R.id.summary);
			view.setTag(holder2);
			break;
		default:
			break;
		}
		return view;
	}

	class HolderView1 {
		TextView title;
		TextView summy;
		ImageView pic;
	}

	class HolderView2 {
		TextView title;
		TextView summy;

	}

	public int getViewTypeCount() {
		// view types are 1 and 2, so the recycler needs room for index 2
		return 3;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so a Special with no image goes to the
	 * text-only type 2 layout.
	 */
	public int getItemViewType(int position) {
		Special special = getSpecialItem(position);
		return (TextUtils.isEmpty(special.img)) ? 2 : 1;
	}
}
