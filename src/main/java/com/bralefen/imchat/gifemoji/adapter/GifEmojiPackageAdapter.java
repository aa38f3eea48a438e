/*
 * Fills an AdapterView with EmojiModel cells, each showing the cover image from coverUrl and the
 * title.
 */
package com.bralefen.imchat.gifemoji.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.imchat.face.model.EmojiModel;

import java.util.List;

public class GifEmojiPackageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<EmojiModel> emojis;
    public int count = 0;
    public int columnCount;

    public GifEmojiPackageAdapter(Context context, List<EmojiModel> emojis, int columnCount) {
        inflater = LayoutInflater.from(context);
        this.emojis = emojis;
        // count is taken once here and getCount returns it, so changing the list later doesn't
        // change the item count unless count is reassigned.
        this.count = emojis.size();
        this.columnCount = columnCount;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private EmojiViewHolder holder = null;

    static public class EmojiViewHolder {
        SimpleDraweeView imageView;
        TextView nameView;
        public View rootView;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        EmojiModel emoji = emojis.get(position);
		// Inflates a new cell only when no recycled view is given; a recycled view carries its
		// holder as its tag, which skips the findViewById lookups.
		if (convertView == null) {
			holder = new EmojiViewHolder();
			convertView = inflater.inflate(R.layout.s,null);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.q1);
            holder.nameView = (TextView) convertView.findViewById(R.id.Y1);
			holder.rootView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (EmojiViewHolder)convertView.getTag(); 
        } 
        // Clearing the image for an empty coverUrl keeps a recycled cell from showing another
        // emoji's cover.
        if (TextUtils.isEmpty(emoji.coverUrl)) {
            holder.imageView.setImageResource(0);
        } else {
        	FrescoImageLoader.getInstance().loadImage(holder.imageView, emoji.coverUrl);
        }
        holder.nameView.setText(emoji.title);
		return convertView;
	}

}
