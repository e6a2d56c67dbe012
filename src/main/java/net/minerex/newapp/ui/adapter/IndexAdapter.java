/*
 * Builds list rows for Index items held in a list, using one of three row layouts picked by each
 * item's type. getView first gets a view holder that matches the type. It either inflates the
 * layout with the superclass's inflater and caches the child views in the view's tag, or reads the
 * tag of a recycled view. It then copies the item's title, summary and picture into that holder.
 * getItemViewType and getViewTypeCount tell the list which rows may share recycled views.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Index;
import net.minerex.newapp.support.util.ImageUtils;

public class IndexAdapter extends ArrayAdapter<Index>{

	protected Context context;
	
	public IndexAdapter(Context ctx,ArrayList<Index> l) {
		super(ctx,l);
		
	}

	/**
	 * The type stored in the item is used directly as the view type, so it must lie in 0 to 3 to
	 * fit the count of 4 below; only types 1 to 3 get a layout and a holder.
	 */
	@Override
	public int getItemViewType(int position) {

		return getItem(position).getType();
	}


	/**
	 * Four slots allow view types 0 through 3, so the highest bound type, 3, passes because 3 < 4.
	 */
	@Override
	public int getViewTypeCount() {

		return 4;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The list only hands back a recycled view of the same view type, which is why each cast
		// of the tag in the else branch matches the holder created for that type.
		int type = getItemViewType(position);
        HolderView1 holderView1 = null;
        HolderView2 holderView2 = null;
        HolderView3 holderView3 = null;
		
       // A recycled view is reused only if it already carries a holder; a view without a tag is
       // replaced by a newly inflated one.
       if (convertView==null || convertView.getTag()==null){
        	
            switch (type) {
			case 1:
				convertView = mInflater.inflate(R.layout.index_list_item_type1, parent, false);
				holderView1 = new HolderView1();
				holderView1.title = (TextView)convertView.findViewById(R.id.title);
				holderView1.summy = (TextView)convertView.findViewById(R.id.summary);
				holderView1.pic = (ImageView)convertView.findViewById(R.id.pic);

				convertView.setTag(holderView1);
				
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.index_list_item_type2, parent, false);
				holderView2 = new HolderView2();
				holderView2.title = (TextView)convertView.findViewById(R.id.title);
				holderView2.summy = (TextView)convertView.findViewById(R.id.summary);

				convertView.setTag(holderView2);
				
				break;
			case 3:
				convertView = mInflater.inflate(R.layout.index_list_item_type3, parent, false);
				holderView3 = new HolderView3();
				holderView3.title = (TextView)convertView.findViewById(R.id.title);

				convertView.setTag(holderView3);
				
				break;

			default:
				break;
			}

        }else {
			switch (type) {
			case 1:
				
				holderView1 = (HolderView1) convertView.getTag();
				break;
			case 2:
				holderView2 = (HolderView2) convertView.getTag();
				break;
			case 3:
				holderView3 = (HolderView3) convertView.getTag();
				break;
			default:
				break;
			}
			
		}
       
		Index item = getItem(position);

		// Type 1 also loads the picture from its URL into the image view; types 2 and 3 show text
		// only, and type 3 has no summary.
		switch (type) {
		case 1:
			holderView1.title.setText(item.getTitle());
			holderView1.summy.setText(item.getSummy());
			ImageUtils.displayWebImage(item.getPic_url(), holderView1.pic);
			break;
		case 2:	
			
			holderView2.title.setText(item.getTitle());
			holderView2.summy.setText(item.getSummy());
			break;
		case 3:
			holderView3.title.setText(item.getTitle());
			break;
		default:
			break;
		}
		
		
		return convertView;
	

	}

	class HolderView1 {
		TextView title;
		TextView summy;
		ImageView pic;
	} 
	
	class HolderView2{
		TextView title;
		TextView summy;
	}
	
	class HolderView3{
		TextView title;
	}
	
}
