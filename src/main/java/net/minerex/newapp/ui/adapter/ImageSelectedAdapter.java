/*
 * Backs a grid of picked images that ends in an add tile, holds at most nine items, and shows each
 * image's upload state over its thumbnail. Images live in mObjects from the base ArrayAdapter, and
 * getCount adds one slot for the add tile while fewer than nine are held and adding is allowed.
 * getView sizes every cell to a third of the screen width, then draws either an image with its
 * status overlay and delete button, or the add tile. updataStatus and upAllDataStatus change
 * imgStatus and refresh the grid. The add, error and normal tap hooks have empty bodies, so those
 * taps do nothing unless a subclass overrides them.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.DraweeView;

import java.util.ArrayList;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.AddMediaItem;
import net.minerex.newapp.support.util.DeviceUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;

public class ImageSelectedAdapter extends ArrayAdapter<AddMediaItem> implements View.OnClickListener {

    //是否可以点击添加按钮;
    private boolean canAddItem = true;
    /**
     * Computed from the first cell that is bound, then shared by every image and overlay, so all
     * cells get the same square size.
     */
    private FrameLayout.LayoutParams lp;


    public ImageSelectedAdapter(Context ctx, ArrayList<AddMediaItem> images) {
        super(ctx, images);
    }

    @Override
    public int getCount() {
        // Examples: 9 images give 9 cells and no add tile. 4 images give 5 cells while canAddItem
        // is true, the fifth being the add tile, and 4 cells once it is false.
        if (mObjects.size() == 9) {
            return 9;
        } else {
            if (canAddItem) {
                return mObjects.size() + 1;
            } else {
                return mObjects.size();
            }
        }
    }

    public void onErrorClick(final int position) {
        //点击重发;
    }

    public void onAddClick(final int position) {
        //点击添加按钮;
    }

    public void onNormalClick(final int position) {
        //点击一般;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.image_item_thumbnail, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (DraweeView) v.findViewById(R.id.image);
            holder.delete = (ImageView) v.findViewById(R.id.delete);
            holder.load_layout = (RelativeLayout) v.findViewById(R.id.load_layout);
            holder.status_view = (ImageView) v.findViewById(R.id.status_view);
            holder.progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
            // This adapter is the single listener for every delete button; the position travels in
            // the button's tag, which is set during binding.
            holder.delete.setOnClickListener(this);
            v.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        if (lp == null) {
            lp = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
            // Example: on a 1080 px wide screen this is 1080 / 3 = 360 px, minus 6.7 dp converted
            // to pixels. Width and height are equal, so the cell is square.
            lp.width = DeviceUtil.getScreenWidth() / 3 - Utils.dpToPx(6.7f, context.getResources());
            lp.height = DeviceUtil.getScreenWidth() / 3 - Utils.dpToPx(6.7f, context.getResources());

        }
        holder.image.setLayoutParams(lp);
        holder.load_layout.setLayoutParams(lp);
        // Positions inside the list draw an image. The one position equal to the size exists only
        // when getCount has added the add tile, and it draws that tile.
        if (position < mObjects.size() || mObjects.size() == 9) {
            final AddMediaItem item = getItem(position);
            // originalUri is used as a local path and turned into a file URI.
            FrescoImgUtils.displayTempImage("file://" + item.originalUri, holder.image);
            holder.delete.setTag(position);
//          根据发布状态显示加载
            if (item.sended) {
                item.imgStatus = 1;//设置图片成功状态;
                holder.load_layout.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
            } else {
                holder.load_layout.setVisibility(View.VISIBLE);
                // The overlay responds only in status 4, which upAllDataStatus sets after a
                // failure, and then forwards to onErrorClick.
                holder.load_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.imgStatus == 4) {
                            onErrorClick(position);
                        }
                    }
                });
                // Status 0 hides the overlay and shows delete, and status 1 hides both. Status 2,
                // set during upload, keeps the overlay with no spinner and no status icon. Status
                // 3 shows the spinner, and status 4 shows the status icon and delete.
                switch (item.imgStatus) {
                    case 0:
                        holder.load_layout.setVisibility(View.GONE);
                        holder.delete.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.delete.setVisibility(View.GONE);
                        holder.load_layout.setVisibility(View.GONE);
                        holder.delete.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.progress_bar.setVisibility(View.GONE);
                        holder.status_view.setVisibility(View.GONE);
                        holder.delete.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.progress_bar.setVisibility(View.VISIBLE);
                        holder.status_view.setVisibility(View.GONE);
                        holder.delete.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.progress_bar.setVisibility(View.GONE);
                        holder.status_view.setVisibility(View.VISIBLE);
                        holder.delete.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.delete.setVisibility(View.VISIBLE);
                        break;
                }
            }


            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNormalClick(position);
                }
            });
        } else if (position == mObjects.size() && mObjects.size() < 9) {
            // A reused cell may have held an image, so delete and the overlay are hidden, and the
            // image is replaced by the upload drawable scaled with FIT_XY.
            holder.delete.setVisibility(View.GONE);
            holder.load_layout.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.upload_picture);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClick(position);
                }
            });
        }
        return v;
    }

    /**
     * Any exception from the lookup, such as one caused by a bad position, is printed and the
     * update is skipped.
     */
    public void updataStatus(final int position, final int state) {
        try {
            final AddMediaItem item = getItem(position);
            item.imgStatus = state;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

//更新全所有数据;

    public void upAllDataStatus(boolean isUpload) {
        // true marks every image as status 2 and removes the add tile. false marks only unsent
        // images as status 4 and leaves sent ones as they are.
        if (isUpload) {
            // 上传中,禁止添加按钮的点击;
            canAddItem = false;
            for (int i = 0; i < mObjects.size(); i++) {
                AddMediaItem item = getItem(i);
                item.imgStatus = 2;
            }

        } else {
            // 上传失败,未发送的图片标记为失败状态;
            for (int i = 0; i < mObjects.size(); i++) {
                AddMediaItem item = getItem(i);
                if (!item.sended) {
                    item.imgStatus = 4;
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                try {
                    // The tag is the position from the last bind, and the catch absorbs an index
                    // that no longer exists. After a removal the refresh rebinds the cells, which
                    // updates the tags for the shifted items.
                    int index = (int) v.getTag();
                    mObjects.remove(index);
                    notifyDataSetChanged();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //    ViewHolder 嵌套类
    class ViewHolder {
        DraweeView image;
        ImageView delete;
        RelativeLayout load_layout;
        ImageView status_view;
        ProgressBar progress_bar;
    }
}
