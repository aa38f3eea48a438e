/*
 * Drives the row of user avatars at the top of a live room: position 0 is an emperor-dragon badge,
 * position 1 is a knight-group card, and every later position is one viewer avatar. The two fixed
 * items are created once and keep their slots; when hidden they are sized to zero rather than
 * removed, so viewer rows always start at index 2. Viewer lists arrive through setData, which runs
 * on the UI thread, moves users being named to the front and rebuilds the viewer items. Knight
 * updates pass a timestamp check, may start or cancel a shared countdown, and refresh row 1 after
 * a 300 ms delay.
 */
package com.bralefen.views.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.proom.bean.NamingUser;
import com.bralefen.proom.virtualview.event.AuchorChangeEvent;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ViewUtilsLite;
import com.bralefen.utils.cache.AuchorPool;
import com.bralefen.views.DynamicAvatarScene;
import com.bralefen.views.GoldBorderRoundedView;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	//直播间上方头像显示
	public static final int AVATAR_WIDTH_BORDERED = DisplayUtils.dip2px(35F);
	/**
	 * Width used when the avatar view reports a successful load; the narrower bordered width is
	 * the fallback for a failed load.
	 */
	public static final int AVATAR_WIDTH = DisplayUtils.dip2px(41F);
	public static final int AVATAR_HEIGHT = DisplayUtils.dip2px(44F);
	/**
	 * One countdown shared by every bind of the knight row; it is started, tracked by the bound
	 * holder, and cancelled here and in reset().
	 */
	private KnightCountDownWrapper mKnightCountDown = new KnightCountDownWrapper();
	private static final int TYPE_VISITOR = 3;
	private static final int TYPE_EMPEROR_DRAGON = 1;
	private static final int TYPE_KNIGHT = 0;
	/**
	 * Backing list for the adapter: [emperor, knight, visitor...]. reset, getItemCount and
	 * onBindViewHolder lock on it.
	 */
	private final List<UserItemData> mItems = new ArrayList<UserItemData>();
	private final UserItemData mEmperorDragonItem = new UserItemData(TYPE_EMPEROR_DRAGON, false);
	private final UserItemData mKnightItem = new UserItemData(TYPE_KNIGHT, false);
	private final List<UserItemData> mAuchorItems = new ArrayList<>();
	/**
	 * Number of fixed leading items, 2 once initItems has run on an empty list.
	 */
	private int mFixedCount = 0;
	private LayoutInflater mInflater;
	/**
	 * Bound to the main looper, so every posted Runnable runs on the UI thread.
	 */
	private Handler mHandler;
	private final List<AuchorBean> mAuchors = new ArrayList<AuchorBean>();
	public static final int KNIGHT_WIDTH = DisplayUtils.dip2px(132F);
	public static final int KNIGHT_HEIGHT = DisplayUtils.dip2px(54F);
	public static final int EMPEROR_WIDTH = DisplayUtils.dip2px(130F);
	public static final int EMPEROR_HEIGHT = DisplayUtils.dip2px(50F);
	private View.OnClickListener mClickListener;
	private Context mContext;
	private String mGroupName;
	private String mGroupIcon;
	@Nullable
	private DynamicAvatarScene mAvatarScene;
	/**
	 * Read once from preferences (default true) and passed to each avatar bind.
	 */
	private boolean mSupportBorderAnim = true;
	//拿来记录正在起名字的人总数量
	private volatile int mNamingCount = 0;
	/**
	 * Handed to each knight holder in onCreateViewHolder, so it must be set before that row is
	 * first created.
	 */
	NobleInvisibleHelper.InvisibleCallBack mInvisibleCallBack;

	/**
	 * Users being named, in display order; setData moves each one that is in the room and naming
	 * to the front of the viewers.
	 */
	private final List<NamingUser> mNamingUsers = new ArrayList<NamingUser>();

	/**
	 * Copies the initial viewers, builds the two fixed items and then the viewer items behind
	 * them.
	 */
	public UserListAdapter(final Context context, List<AuchorBean> visitorsData,
						   final View.OnClickListener clickListener) {
		super();
		this.mSupportBorderAnim = PreferenceManagerLite.getBooleanPref("maixu_support_border_anim", true);
		this.mInflater = LayoutInflater.from(context);
		mAuchors.addAll(visitorsData);
		this.mClickListener = clickListener;
		this.mContext = context;
		this.mHandler = new Handler(mContext.getMainLooper());
		initItems();
		refreshAuchorItems(visitorsData);
	}
	/**
	 * Builds only the two fixed items; no click listener or context is kept, so setClickListener
	 * should be called before binding.
	 */
	public UserListAdapter(final Context context){
		super();
		this.mSupportBorderAnim = PreferenceManagerLite.getBooleanPref("maixu_support_border_anim", true);
		this.mInflater = LayoutInflater.from(context);
		this.mHandler = new Handler(context.getMainLooper());
		initItems();
	}
	/**
	 * Returns the adapter to its empty state: both fixed items hidden, knight state back to -1,
	 * countdown stopped, listeners and naming data dropped, and all viewer items removed by
	 * clearing the list and rebuilding only the fixed pair.
	 */
	public void reset() {
		synchronized (mItems) {
			mEmperorDragonItem.show = false;
			mEmperorDragonItem.emperorDragonImage = null;
			mKnightItem.show = false;
			mKnightItem.mKnightState = -1;
			if (mKnightCountDown != null) {
				mKnightCountDown.cancel();
			}
			if (mClickListener != null) {
				mClickListener = null;
			}
			if (mInvisibleCallBack != null) {
				mInvisibleCallBack = null;
			}
			mNamingUsers.clear();
			mNamingCount = 0;
			mItems.clear();
			initItems();
			notifyDataSetChanged();
		}
	}

	/** Whether the guard sofa shows in front of the list (the sofa helper keeps the two in step). */
	private boolean mSofaVisible;

	/**
	 * Only records the flag.
	 */
	public void setSofaVisible(boolean visible) {
		mSofaVisible = visible;
	}

	public void setGroupInfo(String groupName, String groupIcon) {
		this.mGroupName = groupName;
		this.mGroupIcon = groupIcon;
	}

	/**
	 * The finish listener hides the knight row through updateKnightData(false, null), which passes
	 * the timestamp check because the data is null.
	 */
	private void startCountDownTimer(final KnightGroupBusBeanGetter kngithGroupBusData) {
		if (kngithGroupBusData == null) {
			return;
		}
		mKnightCountDown.setTimerFinishListener(new KnightCountDownWrapper.TimerFinishListener() {
			public void onFinish() {
				mHandler.post(new Runnable() {
					public void run() {
						//倒数结束，隐藏
						updateKnightData(false, null);
					}
				});
			}
		});

		// Starts the countdown on the UI thread from the data's current time and end time.
		mHandler.post(new Runnable() {
			public void run() {
				mKnightCountDown.start(kngithGroupBusData.getTime(), kngithGroupBusData.getEndTime());
			}
		});
	}

	private void cancelCountDown() {
		if (mKnightCountDown != null) {
			mHandler.post(new Runnable() {
				public void run() {
					mKnightCountDown.cancel();
				}
			});
		}
	}

	/**
	 * Besides rebuilding the rows, pushes the list into the shared AuchorPool and posts an
	 * AuchorChangeEvent so other views can refresh.
	 */
	private void refreshAuchorItems(List<AuchorBean> rankData) {
		if (rankData == null) {
			return;
		}
		AuchorPool.Companion.getInstance().refresh(rankData);
		EventBusManager.getInstance().getBus().post(new AuchorChangeEvent());
		// removeAll uses UserItemData.equals, so the old viewer items are matched by uid or
		// identity and the fixed items stay.
		mItems.removeAll(mAuchorItems);
		mAuchorItems.clear();
		for (AuchorBean auchor : rankData) {
			mAuchorItems.add(new UserItemData(TYPE_VISITOR, auchor));
		}
		// Index 2 places the viewers right after the emperor and knight items; this relies on
		// initItems having added them.
		mItems.addAll(2, mAuchorItems);
	}

	/**
	 * The first argument is the show flag. The countdown starts only on a change: from state -1 or
	 * 0 to status 1 or 2, or from 1 to 2. For example 1 then 1 again keeps the running timer,
	 * while 1 then 2 restarts it.
	 */
	private void updateKnightItem(boolean context, KnightGroupBusBeanGetter kngithGroupBusData) {
		mKnightItem.show = context;
		mKnightItem.type = TYPE_KNIGHT;
		//骑士状态满足以下变化时开启倒计时
		if (kngithGroupBusData != null && (((mKnightItem.mKnightState == -1 && kngithGroupBusData.getStatus() == 1) || (mKnightItem.mKnightState == 0 && kngithGroupBusData.getStatus() == 1) || (mKnightItem.mKnightState == -1 && kngithGroupBusData.getStatus() == 2) || (mKnightItem.mKnightState == 0 && kngithGroupBusData.getStatus() == 2)) || (mKnightItem.mKnightState == 1 && kngithGroupBusData.getStatus() == 2))) {
			String.format("mKnightData.mKnightState:%d,kngithGroupBusData.getStatus():%d", mKnightItem.mKnightState, kngithGroupBusData.getStatus());
			startCountDownTimer(kngithGroupBusData);
		} else {
			String.format("don't startCountDownTimer =>");
		}
		/**
		 * 刷新骑士状态，不显示时取消倒计时
		 */
		if (kngithGroupBusData != null && context) {
			// The stored state is what the next call compares against; hiding resets it to -1 so a
			// later show restarts the countdown.
			mKnightItem.setKnightState(kngithGroupBusData.getStatus());
		} else {
			mKnightItem.setKnightState(-1);
			cancelCountDown();
		}
		mKnightItem.kngithGroupBusData = kngithGroupBusData;
	}

	/**
	 * Order matters: emperor must be index 0 and knight index 1, matching notifyItemChanged(0) and
	 * (1) elsewhere.
	 */
	private void initItems() {
		mItems.add(mEmperorDragonItem);
		mKnightItem.mKnightState = -1;
		mItems.add(mKnightItem);
		mFixedCount = this.mItems.size();
	}

	/**
	 * Status 0 schedules a hide; 1 and 2 show members with different backgrounds and attach the
	 * holder to the countdown display.
	 */
	private void bindKnightGroup(final KnightGroupViewHolder holder, UserItemData item) {
		final KnightGroupBusBeanGetter kngithGroupBusData = item.kngithGroupBusData;
		if (kngithGroupBusData == null) {
			return;
		}
		//群名字和图片
		holder.bindGroupInfo(mGroupName, mGroupIcon);
		holder.bindKnight(item.kngithGroupBusData);
		String.format("onBindDataKnightDataView knightGroupBusBean.getStatus:%d", kngithGroupBusData.getStatus());
		// Posted instead of called directly so the item and notify are not changed while
		// RecyclerView is still binding.
		if (kngithGroupBusData.getStatus() == 0) {
			mHandler.post(new Runnable() {
				public void run() {
					//隐藏骑士
					updateKnightData(false, null);
				}
			});
		} else if (kngithGroupBusData.getStatus() == 1) {
			holder.setMembers(kngithGroupBusData.getMembers());
			holder.itemView.setBackgroundResource(com.bralefen.knightgroup.R.drawable.b);
			if (mKnightCountDown != null) {
				mKnightCountDown.track(holder);
			}
		} else if (kngithGroupBusData.getStatus() == 2) {
			holder.setMembers(kngithGroupBusData.getMembers());
			holder.itemView.setBackgroundResource(com.bralefen.knightgroup.R.drawable.a);
			if (mKnightCountDown != null) {
				mKnightCountDown.track(holder);
			}
			// The club name shows only when the data asks for display, the member list is empty
			// and a name exists; otherwise it is hidden so a reused holder does not keep an old
			// name.
			if (kngithGroupBusData.isDisplay() && kngithGroupBusData.getMembers().size() <= 0 && !TextUtils.isEmpty(kngithGroupBusData.getClubName())) {
				holder.showClubName(kngithGroupBusData.getClubName());
			} else {
				holder.hideClubName();
			}
		}
	}

	/**
	 * Sets the fields right away but refreshes row 0 only after 300 ms.
	 */
	public void updateEmperorDragon(boolean show, String emperorDragonImage) {
		mEmperorDragonItem.show = show;
		mEmperorDragonItem.emperorDragonImage = emperorDragonImage;

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				notifyItemChanged(0);
			}
		}, 300);
	}

	/**
	 * 刷新骑士的显示状态
	 *
	 * @param context               是否显示到界面上
	 * @param kngithGroupBusData 骑士的实体对象
	 */
	public void updateKnightData(final boolean context, final KnightGroupBusBeanGetter kngithGroupBusData) {
		if (kngithGroupBusData != null) {
			String.format("updateKnightData show:%b,getStatus:%d,getTime:%d,getEndTime:%d", context, kngithGroupBusData.getStatus(), kngithGroupBusData.getTime(), kngithGroupBusData.getEndTime());
		} else {
			String.format("kngithGroupBusData == null");
		}
		// Stale data is dropped: if the stored data has time 500 and the new data time 400,
		// nothing changes.
		if (!shouldUpdateKnight(kngithGroupBusData)) {
			return;
		}
		updateKnightItem(context, kngithGroupBusData);
		// Row 1 is the knight item; the refresh is delayed 300 ms like the emperor row.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				notifyItemChanged(1);
			}
		}, 300);
	}

	/**
	 * Null data always passes, so hiding is never blocked; equal times pass too.
	 */
	private boolean shouldUpdateKnight(KnightGroupBusBeanGetter kngithGroupBusData) {
		if (kngithGroupBusData == null) {
			//骑士信息为null直接更新
			return true;
		}
		if (mKnightItem != null && mKnightItem.kngithGroupBusData != null) {
			//新数据的time早于当前数据时不更新
			if (mKnightItem.kngithGroupBusData.getTime() > kngithGroupBusData.getTime()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getItemCount() {
		synchronized (mItems) {
			// Capped at 43 rows: the 2 fixed items plus up to 41 viewers; extra viewers stay in
			// mItems but are never bound.
			return this.mItems.size() > 43 ? 43 : this.mItems.size();
		}
	}

	/**
	 * Returns -1 for an empty slot; onCreateViewHolder builds no holder for that type.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < mItems.size()) {
			UserItemData item = mItems.get(position);
			if (item != null) {
				return item.type;
			}
		}
		return -1;
	}

	/**
	 * Each branch also checks the holder class, so a holder of a different kind is left untouched.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 final int position) {
		synchronized (mItems) {
			// Checked against the capped count, so positions 43 and beyond bind nothing.
			if (position >= getItemCount()) {
				return;
			}
		}
		UserItemData item = null;
		// The list can change between the count check and this read; a failed read leaves item
		// null and the bind returns.
		try {
			synchronized (mItems) {
				item = mItems.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item == null || holder == null) {
			return;
		}
		switch (item.type) {
		case TYPE_EMPEROR_DRAGON:
			if (holder instanceof EmperorDragonViewHolder) {
				if (item.show) {
					// Hidden fixed rows are shrunk to 0x0 instead of removed, which keeps later
					// positions stable.
					ViewUtilsLite.setSize(holder.itemView, EMPEROR_WIDTH, EMPEROR_HEIGHT);
					//设置头像
					((EmperorDragonViewHolder) holder).setImage(item.emperorDragonImage);
				} else {
					//隐藏
					ViewUtilsLite.setSize(holder.itemView, 0, 0);
				}
			}
			break;
		case TYPE_KNIGHT:
			if (holder instanceof KnightGroupViewHolder) {
				if (item.show) {
					bindKnightGroup((KnightGroupViewHolder) holder, item);
					ViewUtilsLite.setSize(holder.itemView, KNIGHT_WIDTH, KNIGHT_HEIGHT);
				} else {
					String.format("onBindViewHolder TYPE_KNIGHT item.show:false");
					ViewUtilsLite.setSize(holder.itemView, 0, 0);
					//隐藏
					((KnightGroupViewHolder) holder).setClubName("");
				}
			}
			break;
		case TYPE_VISITOR:
			if (holder instanceof AvatorViewHolder && item.auchorBean != null) {
				boolean success;
				if (mAvatarScene != null) {
					// With a scene set, the scene-aware bind is used; both paths return whether
					// the avatar was set, which picks the view width below.
					success = ((AvatorViewHolder)holder).avatarView.setAuchorWithScene(item.auchorBean, mAvatarScene,"",0,null,true, mSupportBorderAnim);
				}else{
					success = ((AvatorViewHolder)holder).avatarView.setAuchor(item.auchorBean, mSupportBorderAnim);
				}
				// A failed bind uses the narrower bordered width; the height is the same either
				// way.
				if (!success) {
					ViewUtilsLite.setSize(((AvatorViewHolder)holder).avatarView, AVATAR_WIDTH_BORDERED, AVATAR_HEIGHT);
				} else {
					ViewUtilsLite.setSize(((AvatorViewHolder)holder).avatarView, AVATAR_WIDTH, AVATAR_HEIGHT);
				}
				((AvatorViewHolder)holder).avatarView.setTag(item.auchorBean);
				((AvatorViewHolder)holder).avatarView.setOnClickListener(mClickListener);
				//头像下方贡献值
				if (item.auchorBean.contribute_score > 0 && !item.auchorBean.isNaming) {
					((AvatorViewHolder)holder).scoreView.setVisibility(View.VISIBLE);
					// mutate() gives this row its own drawable, so recoloring one badge does not
					// recolor the shared background of the other rows.
					GradientDrawable myGrad = (GradientDrawable) ((AvatorViewHolder)holder).scoreView.getBackground().mutate();
					// Naming users sit first, so subtracting their count turns position into rank:
					// with one naming user the first ranked viewer is at position 3, rank 3-1 = 2,
					// and gets the first of the three colors; ranks 3 and 4 get the next two,
					// higher ranks the dark default, and rank 0 or below keeps the current color.
					int rank = position - mNamingCount;
					if (rank > 0) {
						if (rank == 2) {
							myGrad.setColor(Color.parseColor("#CCFFB300"));
						} else if (rank == 3) {
							myGrad.setColor(Color.parseColor("#CC9AC6DC"));
						} else if (rank == 4) {
							myGrad.setColor(Color.parseColor("#CCD07432"));
						} else {
							myGrad.setColor(Color.parseColor("#7f000000"));
						}
					}
					String format = NumberUtils.formatYi(item.auchorBean.contribute_score);
					// Drops the text from the dot up to the last character and keeps that last
					// character: "3.0k" becomes "3k", and "123.45k" (longer than 5) becomes
					// "123k".
					if(format.contains(".0")||(format.contains(".")&& format.length()>5)){
						format = format.substring(0,format.indexOf("."))+format.substring(format.length()-1);
					}
					((AvatorViewHolder)holder).scoreView.setText(format);
				}else{
					((AvatorViewHolder)holder).scoreView.setVisibility(View.INVISIBLE);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Viewer rows inflate the avatar layout and look up their two views; knight and emperor rows
	 * come from their holders' factories and get their full size at once.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_VISITOR) {
			View view = mInflater.inflate(R.layout.E2, parent, false);
			AvatorViewHolder holder = new AvatorViewHolder(view);
			holder.avatarView = view.findViewById(R.id.la0);
			holder.scoreView = view.findViewById(R.id.ha0);
			return holder;
		} else if (viewType == TYPE_KNIGHT) {
			KnightGroupViewHolder holder = KnightGroupViewHolder.create(mInflater, parent);
			int knightViewType = KnightGroupViewHolder.VIEW_TYPE;
			holder.setInvisibleCallBack(mInvisibleCallBack);
			ViewUtilsLite.setSize(holder.itemView, KNIGHT_WIDTH, KNIGHT_HEIGHT);
			return holder;
		} else if (viewType == TYPE_EMPEROR_DRAGON) {
			RecyclerView.ViewHolder holder = EmperorDragonViewHolder.create(mInflater, parent);
			ViewUtilsLite.setSize(holder.itemView, EMPEROR_WIDTH, EMPEROR_HEIGHT);
			return holder;
		}
		return null;
	}

	/**
	 * Returns the live list, not a copy; changes to it affect the next setData.
	 */
	public List<NamingUser> getNamingUserList() {
		return mNamingUsers;
	}

	/**
	 * False when the list is empty, otherwise true only if a fixed row is shown; viewers are not
	 * counted.
	 */
	public boolean hasVisibleItems() {
		if (mItems.isEmpty()) {
			return false;
		}
		return mKnightItem.show || mEmperorDragonItem.show;
	}

	/**
	 * Null input is ignored. The work runs in onComplete on the UI thread, and the naming reorder
	 * and notify sit in finally so they still run if the copy fails.
	 */
	public void setData(final List<AuchorBean> visitorsData) {
		if (visitorsData == null) {
			return;
		}
		JobWorker.submitOnUiThread(new JobWorker.Task<Void>() {
			@Override
			public void onComplete(Void aVoid) {
				try{
					mAuchors.clear();
					mAuchors.addAll(visitorsData);
				}catch (NegativeArraySizeException e){
					LogManager.getLogger().error("UserListAdapter",e);
				}finally {
					if (mNamingUsers != null && !mNamingUsers.isEmpty()) {
						synchronized (mAuchors) {
							int size = mNamingUsers.size();
							// Walks backwards and inserts each at index 0, so the front of the
							// list ends up in the same order as mNamingUsers.
							for (int i = size - 1; i >= 0; --i) {
								NamingUser namingUser = mNamingUsers.get(i);
								if (namingUser == null) {
									continue;
								}
								// A naming user missing from the new list is still shown, using
								// the user held by the NamingUser; a found one is moved rather
								// than added twice.
								int index = mAuchors.indexOf(namingUser);
								if (namingUser.getIn_room() && namingUser.isNaming()) {
									AuchorBean user = null;
									if (index == -1) {
										user = namingUser.getUser();
									} else {
										user = mAuchors.get(index);
										mAuchors.remove(user);
									}
									user.isNaming = true;
									user.namingImage = namingUser.getImage();
									mAuchors.add(0, user);
								}
							}
						}
					}
					// Rebuilds the viewer items from the reordered list; every branch below ends
					// in a full notify.
					refreshAuchorItems(mAuchors);
					if (mItems.size() > mFixedCount) {
						try {
							notifyDataSetChanged();
						}catch (Exception e){
							e.printStackTrace();
							notifyDataSetChanged();
						}
					} else {
						notifyDataSetChanged();
					}
				}

			}
		});

	}

	/*
	 * 正在起名的用户置顶显示
	 */
	public void updateData(final List<AuchorBean> rankData, final List<NamingUser> namingUsers) {
		// Naming users are set first so setData can move them to the front; the naming count is
		// taken against the viewers held before this call.
		updateNamingUsers(namingUsers);
		setData(rankData);
	}

	public void setAvatarScene(@Nullable DynamicAvatarScene avatarScene){
		this.mAvatarScene = avatarScene;
	}

	/**
	 * Clears the naming flag and image on every old naming user still in the viewer list before
	 * replacing the list, so users who stopped naming show normally.
	 */
	public void updateNamingUsers(final List<NamingUser> namingUsers) {
		if (mNamingUsers == null) {
			return;
		}
		if (!mNamingUsers.isEmpty()) {
			synchronized (mAuchors) {
				int size = mNamingUsers.size();
				for (int i = 0; i < size; i++) {
					int index = mAuchors.indexOf(mNamingUsers.get(i));
					if (index != -1) {
						AuchorBean user = mAuchors.get(index);
						user.isNaming = false;
						user.namingImage = "";
					}
				}
			}
		}
		// A null or empty list leaves no naming users and a count of 0.
		mNamingUsers.clear();
		if (namingUsers == null || namingUsers.isEmpty()) {
			mNamingCount = 0;
			return;
		}
		mNamingUsers.addAll(namingUsers);
		updateNamingCount();
	}

	/**
	 * Counts only naming users that match a current viewer and are still naming; this count is the
	 * offset used for score ranks.
	 */
	private void updateNamingCount() {
		int totalCount = 0;
		synchronized (mAuchors) {
			for (NamingUser namingUser : mNamingUsers) {
				for (AuchorBean auchorBean : mAuchors) {
					if (namingUser.equals(auchorBean) && namingUser.isNaming()) {
						totalCount++;
					}
				}
			}
		}
		mNamingCount = totalCount;
	}
	/**
	 * The room's noble-invisible callback, handed to the knight group row when it is created.
	 */
	public void setNobleInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
		mInvisibleCallBack = callBack;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.mClickListener = listener;
	}
	/**
	 * Width of three full avatars.
	 */
	public int getAvatarRowWidth() {
		return AVATAR_WIDTH * 3;
	}

	public class AvatorViewHolder extends RecyclerView.ViewHolder {
		public GoldBorderRoundedView avatarView;
		public TextView scoreView;

		public AvatorViewHolder(View itemView) {
			super(itemView);
		}

	}

	/**
	 * One row of the list. The fixed rows use show, the emperor image and the knight fields;
	 * viewer rows use auchorBean. The parcel form writes and reads nothing, so a parceled item
	 * comes back with the field defaults.
	 */
	public static class UserItemData implements Parcelable {
		public AuchorBean auchorBean;
		public int type = TYPE_VISITOR;
		public boolean show = true;
		public String emperorDragonImage;
		//骑士团数据
		public KnightGroupBusBeanGetter kngithGroupBusData;
		public int mKnightState = -1;

		public UserItemData(int type) {
			this.type = type;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			// Two viewer items are equal when their users' uids match; any other pair falls back
			// to identity, which removeAll in refreshAuchorItems relies on.
			UserItemData itemData = (UserItemData) obj;
			if (auchorBean != null && itemData != null && itemData.type == TYPE_VISITOR && itemData.auchorBean != null) {
				if (TextUtils.equals(auchorBean.getUid(), itemData.auchorBean.getUid())) {
					return true;
				}
			}
			return super.equals(obj);
		}

		public void setKnightState(int mKnightState) {
			this.mKnightState = mKnightState;
		}

		public UserItemData(int type, boolean show) {
			this.type = type;
			this.show = show;
		}

		public UserItemData(int type, AuchorBean auchor) {
			this.type = type;
			this.auchorBean = auchor;
		}
		protected UserItemData(Parcel in) {
		}

		public static final Creator<UserItemData> CREATOR = new Creator<UserItemData>() {
			@Override
			public UserItemData createFromParcel(Parcel in) {
				return new UserItemData(in);
			}

			@Override
			public UserItemData[] newArray(int size) {
				return new UserItemData[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

	}

	public interface ItemCountChangeListener {
	}

	// The game room (GameBase) fills the list with its watchers and the users being named (who
	// come first), and names its anchor and room.
	public void setData(List<AuchorBean> visitorsData, List<AuchorBean> namingList) {
		// Null viewers means no change even when a naming list is given; a null naming list is
		// simply skipped.
		if (visitorsData == null) {
			return;
		}
		List<AuchorBean> all = new ArrayList<>();
		if (namingList != null) {
			all.addAll(namingList);
		}
		all.addAll(visitorsData);
		setData(all);
	}

	/**
	 * Delegates to setAuthorAndRoom.
	 */
	public void setRoomInfo(String authorId, String roomId) {
		setAuthorAndRoom(authorId, roomId);
	}
	// ---- The legacy room (LiveBase) calls these. ----

	private String authorUid;
	private String roomId;
	private boolean userScrolled;
	private com.bralefen.bean.chat.KnightGroupBusBean knightGroupData;

	public void setAuthorAndRoom(String authorUid, String roomId) {
		this.authorUid = authorUid;
		this.roomId = roomId;
	}

	public void setItemClickListener(View.OnClickListener listener) {
		this.mClickListener = listener;
	}

	/** Whether the viewer scrolled the list away from its start (the room then keeps its place). */
	public boolean isUserScrolled() {
		return userScrolled;
	}

	public void setUserScrolled(boolean scrolled) {
		userScrolled = scrolled;
	}

	/**
	 * Keeps the bean only when show is true; it does not touch the knight row or trigger a
	 * refresh.
	 */
	public void setKnightGroupData(boolean show, com.bralefen.bean.chat.KnightGroupBusBean bean) {
		knightGroupData = show ? bean : null;
	}
}
