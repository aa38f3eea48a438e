/*
 * Backs an emoji grid by binding a list of EmojiModel entries to recycled cells, where each
 * entry's index also serves as its view type. getView gets the type from getItemViewType and
 * builds a cell only when no recycled view is passed in. A new cell is sized from EmojiHelper
 * dimensions and keeps its child views in an EmojiViewHolder tag. The image is then filled from
 * EmojiCache or from the entry's resource. Type 1 and 3 cells also show or hide the exclusive
 * indicator and lock icon, based on a gate check made once when the adapter is created.
 */
package com.bralefen.face.faceview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.baseui.R;
import com.bralefen.imchat.face.facehelper.EmojiCache;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.jiaoyoucard.api.JiaoyouCardServices;
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardBenefit;
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardGateContext;

import java.util.List;

public class EmojiViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Set once from the list size in the constructor, and getCount reports it, so later changes to
	 * the list show only if this field is updated as well.
	 */
	public int itemCount = 0;
	private List<EmojiModel> models;

	public int layoutMode;
	/**
	 * Shared across getView calls, so each call reassigns it to the holder of the cell being bound
	 * before using it.
	 */
	private EmojiViewHolder holder = null;
	// When set, the lock indicator and icon on exclusive emojis are hidden
	private boolean exclusiveLocked = JiaoyouCardServices.getGateService().evaluate(new JiaoyouCardGateContext(JiaoyouCardBenefit.ExclusiveEmoji, "baseui", "emoji_view_adapter_lock")).isAllowed();
	private Context context;

	public EmojiViewAdapter(Context context, List<EmojiModel> models, int layoutMode) {
		inflater = LayoutInflater.from(context);
		this.models = models;
		this.layoutMode = layoutMode;
		this.itemCount = models.size();
		this.context = context;
	};

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every value from getItemViewType to fall between 0 and 4, so each model's
		// index must stay in that range.
		return 5;
	}

	@Override
	public synchronized int getItemViewType(int position) {
		// Positions past the end of the list fall back to type 0 instead of throwing.
		if (models.size() > position)
			return models.get(position).index;
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiModel emojiModel;
		
			emojiModel = models.get(position);
		
		int type = getItemViewType(position);
		
		// A recycled cell already carries its holder as its tag, set when it was first built for
		// the same view type, so only new cells are inflated and sized.
		if (convertView == null) {
			if (type == 0) {

				holder = new EmojiViewHolder();
				convertView = inflater.inflate(R.layout.a0, null);
				holder.image = (ImageView) convertView.findViewById(R.id.O0);
				holder.container = (View) convertView.findViewById(R.id.Q0);
				holder.overlay = (ImageView) convertView.findViewById(R.id.P0);
				holder.indicator = convertView.findViewById(R.id.F5);
				holder.lockIcon = (ImageView) convertView.findViewById(R.id.s1);

				RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				// Square image of emojiSize inside a square container of thumbSize.
				imageLayoutParams.height = imageLayoutParams.width = EmojiHelper.emojiSize;
				holder.image.setLayoutParams(imageLayoutParams);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
				layoutParams.height = layoutParams.width = EmojiHelper.thumbSize;
				holder.container.setLayoutParams(layoutParams);

				convertView.setTag(holder);
			} else if (type == 1 || type == 3) {

				holder = new EmojiViewHolder();
				convertView = inflater.inflate(R.layout.a0, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.O0);
				holder.container = (View) convertView.findViewById(R.id.Q0);
				holder.overlay = (ImageView) convertView.findViewById(R.id.P0);
				holder.indicator = convertView.findViewById(R.id.F5);
				holder.lockIcon = (ImageView) convertView.findViewById(R.id.s1);

				RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				imageLayoutParams.width = EmojiHelper.itemHeight;
				imageLayoutParams.height = EmojiHelper.pageItemHeight;
				holder.image.setLayoutParams(imageLayoutParams);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
				layoutParams.width = EmojiHelper.cellWidth;
				layoutParams.height = EmojiHelper.cellHeight;
				holder.container.setLayoutParams(layoutParams);
				
				RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) holder.indicator.getLayoutParams();
				// The indicator is made a square as wide as the cell.
				indicatorParams.height = indicatorParams.width = EmojiHelper.cellWidth;
				holder.indicator.setLayoutParams(indicatorParams);

				convertView.setTag(holder);
			}
		} else {
			holder = (EmojiViewHolder) convertView.getTag();
		}
		if (type == 0) {
			// Hidden on every bind, so a recycled cell never carries its overlay over.
			holder.overlay.setVisibility(View.GONE);

			// Order matters here: the delete key is matched by resource first, an entry with an
			// empty code gets a cleared image, and only the remaining entries are looked up by
			// code.
			if (emojiModel.resId == R.drawable.emoji_delete) {
				holder.image.setImageResource(emojiModel.resId);
			} else if (TextUtils.isEmpty(emojiModel.code))
			{
				holder.image.setImageDrawable(null);
			} else {
				holder.image.setTag(emojiModel);
				// The cache is keyed by code, and when no bitmap is cached the bundled resId image
				// is shown instead.
				if (EmojiCache.get(emojiModel.code) == null) {
					holder.image.setImageResource(emojiModel.resId);
				} else {
					holder.image.setImageBitmap(EmojiCache.get(emojiModel.code));
				}
			}
		} else if (type == 1 || type == 3) {
			holder.overlay.setVisibility(View.GONE);

			if (emojiModel.resId == R.drawable.emoji_delete) {
				holder.image.setImageResource(emojiModel.resId);
			} else if (TextUtils.isEmpty(emojiModel.code))
			{
				holder.image.setImageDrawable(null);
			} else {
				holder.image.setTag(emojiModel);
				if (EmojiCache.get(emojiModel.code) == null) {
					holder.image.setImageResource(emojiModel.resId);
				} else {
					holder.image.setImageBitmap(EmojiCache.get(emojiModel.code));
				}
			}
			
			// Set on every bind rather than only when the cell is built, so a recycled cell shows
			// no stale visibility.
			holder.indicator.setVisibility(exclusiveLocked?View.GONE:View.VISIBLE);
			holder.lockIcon.setVisibility(exclusiveLocked?View.GONE:View.VISIBLE);
		}

		return convertView;
	}

	public static class EmojiViewHolder {
		public View container;
		public View indicator;
		public ImageView image;
		public ImageView lockIcon;
		public ImageView overlay;
	}
}
