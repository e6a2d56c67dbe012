/*
 * Shows Index rows read from a database cursor, turning each row into an Index through IndexDao.
 * getItemViewType reads the row's type. newView inflates one of four layouts for types 1 to 4 and
 * caches the child views in a single holder class. bindView then fills only the holder fields that
 * the layout has. Type 4 rows reuse the title field to show an update time.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.IndexDao;
import net.minerex.newapp.data.pojo.Index;
import net.minerex.newapp.support.util.FrescoImgUtils;

public class IndexCursorAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	private IndexDao indexDao = null;
	protected Context context;
	
	
	public IndexCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		indexDao = new IndexDao(XiciApp.getContext());
        this.context = context;
	}
	
	
	/**
	 * getItem moves the cursor to the position and returns it, and the DAO converts that row, so
	 * each call builds a new Index.
	 */
	public Index getIndexItem(int position) {
        Cursor cursor = (Cursor) getItem(position);             // 获取游标对应的行
        Index index = indexDao.fromCursor(cursor);
        return index;
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// The row's own type picks the branch, matching the layout newView inflated for the same
		// type, so the holder fields used here were set.
		Index index = indexDao.fromCursor(cursor);
		HolderView holderView = (HolderView) view.getTag();
		switch (index.getType()) {
		case 1:
			holderView.title.setText(index.getTitle());
			holderView.summy.setText(index.getSummy());
			FrescoImgUtils.displayRectImage(index.getPic_url(), holderView.pic);
			break;
		case 2:	
			holderView.title.setText(index.getTitle());
			holderView.summy.setText(index.getSummy());
			break;
		case 3:
			holderView.title.setText(index.getTitle());
			break;
		// For type 4 the title field points at the date text view, so the update time lands there.
		case 4:
			holderView.title.setText(index.getUpdatetime());
			break;
		default:
			break;
		}
		
		

	}

	/**
	 * Five slots allow view types 0 to 4, so type 4 passes because 4 < 5.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	
	@Override
	public int getItemViewType(int position) {

		Index index = getIndexItem(position);
		return index.getType();
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// The cursor newView receives is already at this row, so looking up the type through
		// getItem moves it to the position it is already on.
		int viewtype = getItemViewType(cursor.getPosition());
		View view = null;
		
		// One holder class serves every layout; fields a layout lacks stay null, for example pic
		// on types 2 to 4 and summy on types 3 and 4.
		HolderView holderView = new HolderView();
        switch (viewtype) {
		case 1:
			view = mInflater.inflate(R.layout.index_list_item_type1, parent, false);
			holderView.title = (TextView)view.findViewById(R.id.title);
			holderView.summy = (TextView)view.findViewById(R.id.summary);
			holderView.pic = (DraweeView)view.findViewById(R.id.pic);
			view.setTag(holderView);
			
			break;
		case 2:
			view = mInflater.inflate(R.layout.index_list_item_type2, parent, false);
			holderView.title = (TextView)view.findViewById(R.id.title);
			holderView.summy = (TextView)view.findViewById(R.id.summary);

			view.setTag(holderView);
			
			break;
		case 3:
			view = mInflater.inflate(R.layout.index_list_item_type3, parent, false);
			holderView.title = (TextView)view.findViewById(R.id.title);

			view.setTag(holderView);
			
			break;
		case 4:
			view = mInflater.inflate(R.layout.index_list_item_type4, parent, false);
			holderView.title = (TextView)view.findViewById(R.id.tv_date);

			view.setTag(holderView);
			
			break;

		default:
			break;
		}
        
		return view;

	}
	
	class HolderView {
		TextView title;
		TextView summy;
		DraweeView pic;
	}



}
