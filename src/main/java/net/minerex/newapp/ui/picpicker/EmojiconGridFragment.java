package net.minerex.newapp.ui.picpicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zzhoujay.richtext.emoji.Emojicon;
import com.zzhoujay.richtext.emoji.Panda;

import net.minerex.newapp.R;
import net.minerex.newapp.support.util.DeviceUtil;

/**
 * Emoji panel of the composers: a grid of the panda emojis. A tap is passed to the parent fragment
 * when it implements OnEmojiconClickedListener, otherwise to the activity.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    public EmojiconGridFragment() {
    }

    public static EmojiconGridFragment getEmojiconGridFragment() {
        return new EmojiconGridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicon_grid, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
        gridView.setNumColumns(7);
        gridView.setAdapter(new PandaAdapter());
        gridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Emojicon emojicon = new Emojicon(Panda.EMOJICON_IMAGE_IDS[position], Panda.EMOJICON_TEXTS[position]);
        if (getParentFragment() instanceof OnEmojiconClickedListener) {
            ((OnEmojiconClickedListener) getParentFragment()).onEmojiconClicked(emojicon);
        } else if (getActivity() instanceof OnEmojiconClickedListener) {
            ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicon);
        }
    }

    private class PandaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Panda.EMOJICON_IMAGE_IDS.length;
        }

        @Override
        public Integer getItem(int position) {
            return Panda.EMOJICON_IMAGE_IDS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView icon = (ImageView) convertView;
            if (icon == null) {
                icon = new ImageView(parent.getContext());
                int size = DeviceUtil.dp2px(40);
                icon.setLayoutParams(new GridView.LayoutParams(size, size));
                icon.setPadding(size / 8, size / 8, size / 8, size / 8);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            icon.setImageResource(getItem(position));
            return icon;
        }
    }
}
