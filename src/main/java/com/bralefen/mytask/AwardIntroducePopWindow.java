/*
 * Shows a list of mission awards in a non-focusable PopupWindow placed relative to an anchor view.
 * The constructor inflates the content, wires a vertical RecyclerView to AwardListAdaper over the
 * given list, and creates the window once. showAtAnchor, isShowing and dismiss then all act on
 * that one window.
 */
package com.bralefen.mytask;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.mytask.bean.MissionBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.List;

public class AwardIntroducePopWindow {

	private Context context;
	private PopupWindow popupWindow;
	private View contentView;
	private RecyclerView recyclerView;
	private List<MissionBean.AwardItem> missionAwards;

	private String tag = AwardIntroducePopWindow.class.getSimpleName();
	private AwardListAdaper listAdapter;

	/**
	 * @param context 上下文
	 * @param missionAwards 奖励列表
	 */
	public AwardIntroducePopWindow(Context context,
								   List<MissionBean.AwardItem> missionAwards) {
		this.context = context;

		this.missionAwards = missionAwards;

		// Inflated with a null root, so the layout's root LayoutParams are ignored; the
		// PopupWindow below sets the size instead.
		contentView = LayoutInflater.from(context).inflate(R.layout.award_intro_layout, null, false);
		recyclerView = contentView.findViewById(R.id.awards_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		listAdapter = new AwardListAdaper(this.context, missionAwards);
		recyclerView.setAdapter(listAdapter);

		// The width is 188dp converted to pixels by DisplayUtils, and the height wraps the list
		// contents.
		popupWindow = new PopupWindow(contentView, DisplayUtils.dip2px(188), ViewGroup.LayoutParams.WRAP_CONTENT, false);
	}

	/**
	 * PopupWindow展示
	 */
	public void showAtAnchor(View anchorView) {
		int[] locations = new int[2];
		// The anchor's screen coordinates become the offsets. With TOP|CENTER_HORIZONTAL, x shifts
		// from the horizontal center, so an anchor at (200, 600) puts the popup 200px right of
		// center with its top 600px down.
		anchorView.getLocationOnScreen(locations);
		LivingLog.d(tag, "anchor position:(" + locations[0] + "," + locations[1] + ")");
		popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, locations[0], locations[1]);
	}

	/**
	 * PopupWindow是否正在显示?
	 */
	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * PopupWindow消失
	 */
	public void dismiss() {
		// Guarded, so calling dismiss while the popup is hidden does nothing.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public static class AwardListAdaper extends RecyclerView.Adapter<AwardListAdaper.AwardItemViewHolder>{
		private final Context context;
		List<MissionBean.AwardItem> awardItems;

		public AwardListAdaper(Context context,
							   List<MissionBean.AwardItem> awardItems) {
			this.context = context;
			this.awardItems = awardItems;
		}

		@Override
		public int getItemCount() {
			// The list passed to the popup is used directly here and must not be null.
			return awardItems.size();
		}

		@Override
		public AwardItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int paramInt) {
			return createItemViewHolder(viewGroup, paramInt);
		}

		@Override
		public void onBindViewHolder(AwardItemViewHolder holder, int position) {
			bindItem(holder, position);
		}

		public AwardItemViewHolder createItemViewHolder(ViewGroup parent, int paramInt) {
			// Inflated against the parent without attaching, so the row's XML LayoutParams apply
			// and RecyclerView attaches the view itself.
			View itemView = LayoutInflater.from(context).inflate(R.layout.award_item, parent, false);
			return new AwardItemViewHolder(itemView);
		}

		public void bindItem(AwardItemViewHolder paramV, int paramInt) {
			MissionBean.AwardItem awardItem = awardItems.get(paramInt);
			// Joins the title and count with "*"; an award with title "Coin" and num 5 shows as
			// "Coin*5".
			paramV.titleView.setText(awardItem.title + "*" + awardItem.num);
			paramV.descView.setText(awardItem.desc);
		}

		/**
		 * Finds the two TextViews once per row, so binding does not search the view tree each
		 * time.
		 */
		public static class AwardItemViewHolder extends RecyclerView.ViewHolder{
			TextView titleView;
			TextView descView;

			public AwardItemViewHolder(View itemView) {
				super(itemView);

				titleView = itemView.findViewById(R.id.award_item_title);
				descView = itemView.findViewById(R.id.award_item_desc);
			}
		}
	}
}
