/*
 * Backs a grid of picked images capped at nine. While fewer than nine are picked, an add tile
 * follows the images. getCount and getView agree on that extra slot, and each image's delete
 * button removes its item from the backing list and redraws the grid.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.DraweeView;

import java.util.ArrayList;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.support.util.FrescoImgUtils;

public class PicSelectedAdapter extends ArrayAdapter<AddMediaItem> implements View.OnClickListener  {

    public PicSelectedAdapter(Context ctx, ArrayList<AddMediaItem> dataList) {
        super(ctx, dataList);
    }

    @Override
    public int getCount() {
        // Example: 3 items give 4 slots, the last being the add tile; 9 items give exactly 9 slots
        // and no add tile.
        return mObjects.size()!=9?mObjects.size()+1:9;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A new view is inflated and wired only when there is none to recycle. The adapter handles
        // every delete tap itself, so the listener is set once and only the tag changes on each
        // bind.
        if (v == null) {
            v = mInflater.inflate(R.layout.pic_item_thumbnail, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (DraweeView) v.findViewById(R.id.image);
            viewHolder.delete = (ImageView)v.findViewById(R.id.delete);
            viewHolder.delete.setOnClickListener(this);
            v.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        // Image slot: the delete button's tag holds the position, so onClick knows which item to
        // remove.
        if(position<mObjects.size()||mObjects.size()==9){
            final AddMediaItem item = getItem(position);
            FrescoImgUtils.displayTempImage("file://"+item.originalUri,holder.image);
            holder.delete.setTag(position);
            holder.delete.setVisibility(View.VISIBLE);
        }else if(position==mObjects.size()&&mObjects.size()<9){
            holder.delete.setVisibility(View.GONE);
            holder.image.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.btn_image_add));
        }

        return v;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.delete:
                try {
                    // Removing an item shifts later items down by one, and the rebind after
                    // notifyDataSetChanged refreshes every tag. An index past the end is caught
                    // and its stack trace printed.
                    int index = (int)v.getTag();
                    mObjects.remove(index);
                    notifyDataSetChanged();
                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
                break;
        }
    }

    class ViewHolder {
        DraweeView image;
        ImageView delete;
    }
}
