/*
 * Binds Circle search results to rows showing a logo, an HTML-parsed name and up to three tag
 * labels, reusing rows through a ViewHolder stored in the view's tag.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Circle;
import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.support.util.StringUtil;

public class CircleSearchAdapter extends ArrayAdapter<Circle> {

	public CircleSearchAdapter(Context ctx, ArrayList<Circle> circles) {
		super(ctx, circles);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.circle_search_list_item, parent, false);
			holder.circle_logo = (ImageView) convertView.findViewById(R.id.circle_logo);
			holder.circle_name = (TextView) convertView.findViewById(R.id.circle_name);
			holder.tag0 = (TextView) convertView.findViewById(R.id.tag0);
			holder.tag1 = (TextView) convertView.findViewById(R.id.tag1);
			holder.tag2 = (TextView) convertView.findViewById(R.id.tag2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Circle circle = getItem(position);
		// The logo is looked up by the circle's id rather than by an image URL.
		ImageUtils.displayboardlogo(circle.id, holder.circle_logo);
		holder.circle_name.setText(StringUtil.fromhtml(circle.bd_name_no_highlight));
		// All three tag views are hidden before any is shown, so a recycled row never keeps tags
		// from an earlier circle.
		holder.tag0.setVisibility(View.GONE);
		holder.tag1.setVisibility(View.GONE);
		holder.tag2.setVisibility(View.GONE);
		if (circle.tags != null) {

			// Each size check reveals one more label. With two tags, tag0 and tag1 show and tag2
			// stays hidden. Tags past the third are not shown, and a null list shows none.
			if (circle.tags.size() > 0) {
				holder.tag0.setVisibility(View.VISIBLE);
				holder.tag0.setText(circle.tags.get(0));
			}
			if (circle.tags.size() > 1) {
				holder.tag1.setVisibility(View.VISIBLE);
				holder.tag1.setText(circle.tags.get(1));
			}
			if (circle.tags.size() > 2) {
				holder.tag2.setVisibility(View.VISIBLE);
				holder.tag2.setText(circle.tags.get(2));
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView circle_logo;
		TextView circle_name;
		TextView tag0, tag1, tag2;
	}
}
