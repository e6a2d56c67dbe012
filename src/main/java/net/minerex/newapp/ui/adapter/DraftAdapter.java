/*
 * Shows draft items in a list, reusing row views through a holder stored in each view's tag. Each
 * row gets a board label, a title line and a formatted time from one DraftItem.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.DraftItem;
import net.minerex.newapp.support.util.DateUtils;

public class DraftAdapter extends ArrayAdapter<DraftItem> {

	public DraftAdapter(Context ctx, ArrayList<DraftItem> l) {
		super(ctx, l);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled view is passed; the holder is kept in the tag so the
		// lookups run once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mine_draft_list_view,
					parent, false);
			holder.bname = (TextView) convertView.findViewById(R.id.draft_bname);
			holder.title = (TextView) convertView.findViewById(R.id.draft_title);
			holder.time = (TextView) convertView.findViewById(R.id.draft_time);
			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();

		DraftItem item = getItem(position);
		// Type 3 shows the title, or the content when the title is null or empty.
		if(item.deafttype==3){
			holder.bname.setText("发帖在["+item.bname+"]");
			if(TextUtils.isEmpty(item.title))
			{
				holder.title.setText(item.content);
			}
			else {
				holder.title.setText(item.title);
			}
		}
		// Type 4 always shows the content, since this type has no title.
		if(item.deafttype==4){
			holder.bname.setText("跟帖在["+item.bname+"]");
			holder.title.setText(item.content);
		}
		holder.time.setText(DateUtils.formatDateTime_CmsTime(item.time));
		return convertView;
	}
	class ViewHolder {
		TextView bname, title,time;
	}
	
}
