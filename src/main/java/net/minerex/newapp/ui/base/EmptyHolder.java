/*
 * Wraps a row inflated from recycle_empty_layout and exposes its text, image and button views,
 * which are found by id. buildEmptyHolder inflates that layout against a parent, so callers get a
 * ready holder.
 */
package net.minerex.newapp.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.minerex.newapp.R;

public class EmptyHolder extends BaseHolder {

  /**
   * Value an adapter can return as the item view type for this row; it is not final, so it can be
   * reassigned.
   */
  public static int EMPTY_TYPE_CODE = 99;

  public final TextView emptyText;
  public final ImageView emptyImage;
  public final Button emptyButton;

  public EmptyHolder(View itemView) {
    super(itemView);

    emptyText = (TextView) itemView.findViewById(R.id.empty_text);
    emptyImage = (ImageView) itemView.findViewById(R.id.empty_image);
    emptyButton = (Button) itemView.findViewById(R.id.empty_btn);
  }

  /**
   * Inflates with attachToRoot false, so the RecyclerView adds the row itself while the parent's
   * layout params still apply.
   */
  public static EmptyHolder buildEmptyHolder(ViewGroup parent) {

    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    View emptyView = inflater.inflate(R.layout.recycle_empty_layout, parent, false);

    return new EmptyHolder(emptyView);
  }
}
