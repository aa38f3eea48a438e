/*
 * Shows a full-screen, dimmed search panel over the group @-mention picker, filters the group
 * members by nickname as the user types, and returns the picked member to the host activity. The
 * constructor inflates and wires the panel once. Afterwards the same root view is either shown as
 * this dialog's content (AddSelf, closed by deal_BackPressed) or inserted into a caller-supplied
 * FrameLayout (AddSelf_b, closed by RemoveSelf or deal_BackPressed_). Each text change builds a
 * fresh match list that ContactAdapter copies into its own list. Opening keeps asking for the soft
 * keyboard every 100 ms until it appears or the retries run out.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.activity.GroupAtPersonActivity;
import com.qihoo.qchatkit.common.DialogFullFrame;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.NoInterpolator;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ClearEditText;
import com.tencent.mars.xlog.TLog;

import java.util.ArrayList;
import java.util.List;

//全屏dialog，非dialogfragment
public class AtSearchDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Host activity: it receives the picked member through setResult, gets
	 * back_AtSearchDialog_dismiss whenever the panel closes, and is finished after a pick.
	 */
	public GroupAtPersonActivity mActivity;

	/**
	 * Container used only by the embedded path; indexOfChild(SelfView) on it decides whether the
	 * panel is currently inserted.
	 */
	FrameLayout ParentView;

	/**
	 * Root of the inflated panel, created once in init; the same instance serves both the dialog
	 * and the embedded display paths.
	 */
	DialogFullFrame SelfView;
	/**
	 * Wraps the result list; it is transparent while the query is empty and takes the BgA1 colour
	 * once text is typed.
	 */
	FrameLayout ListOut;

	/**
	 * Held by reference and only read, being scanned in full on every text change; its order is
	 * the order of the results.
	 */
	private List<QHGroupMember> alluserList; // 群成员列表

	private RelativeLayout titleRightRel;

	private ContactAdapter contactAdapter;

	private ClearEditText et_search;
	private ImageView iv_search;
	private ListView listView;
	/**
	 * Separator above the results, visible only while at least one match is listed.
	 */
	View CutLine;

	/**
	 * total_lin stays visible in both result states; at_no_internet_lin is the notice shown when a
	 * non-empty query has no matches.
	 */
	private LinearLayout total_lin;
	private LinearLayout at_no_internet_lin;

	/**
	 * Title bar of the host screen, hidden whenever the panel opens.
	 */
	LinearLayout layout_title;

	private long groupId;
	private WindowManager mWindowManager;

	/**
	 * All views are built here, before show(), so AddSelf can touch et_search and the adapter even
	 * before onCreate runs.
	 */
	public AtSearchDialog(GroupAtPersonActivity mGroupAtPersonActivity,
                          List<QHGroupMember> list,
                          FrameLayout parent_layout,
                          LinearLayout title_layout) {
		super(mGroupAtPersonActivity, R.style.Dialog_Full_Transparent);
		mActivity = mGroupAtPersonActivity;
		this.alluserList = list;
		ParentView = parent_layout;
		layout_title = title_layout;
		init(mGroupAtPersonActivity);

	}

	/**
	 * Prepares the panel view and asks the activity window to keep the keyboard up, then looks up
	 * views and attaches the text watcher; initView must run before setListener because the
	 * watcher uses the views it finds.
	 */
	private void init(final FragmentActivity mFragmentActivity) {
		TLog.i("devlog01", "--AtSearchDialog--init-->>");
		SelfView = (DialogFullFrame) View.inflate(mActivity, R.layout.activity_chat_at_search, null);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		SelfView.setLayoutParams(mParams);
		// Alpha 110 of 255 gives a black overlay of about 43% opacity, dimming the screen behind
		// the panel.
		SelfView.setBackgroundColor(Color.argb(110, 0, 0, 0));
		// An empty listener still makes the root clickable, so taps on the dimmed area are
		// consumed rather than passed to views below when the panel sits inside ParentView.
		SelfView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拦截点击事件
			}
		});
		// Sets the activity window; onCreate applies the same flags to the dialog's own window.
		mFragmentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 强制显示键盘

		initView();
		setListener();
	}

	private void initView() {
		TLog.i("devlog01", "--AtSearchDialog--init-2->>");

		ListOut = (FrameLayout) SelfView.findViewById(R.id.ListOut);
		ListOut.setBackgroundColor(Color.argb(0, 0, 0, 0));

		CutLine = (View) SelfView.findViewById(R.id.CutLine);
		CutLine.setVisibility(View.GONE);

		et_search = (ClearEditText) SelfView.findViewById(R.id.et_search);
		et_search.setClickable(true);
		et_search.setFocusable(true);
		et_search.setFocusableInTouchMode(true);
		// Focus is requested at build time and again on every open, since closing the panel clears
		// focusability.
		et_search.requestFocus();
		et_search.requestFocusFromTouch();
		et_search.findFocus();

		Tools.showSoft(SelfView.getContext(), et_search);

		TextView cancel = (TextView) SelfView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only the dialog path; deal_BackPressed does nothing if the panel was
				// embedded instead of shown.
				deal_BackPressed();
			}
		});

		listView = (ListView) SelfView.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		// The adapter starts empty, so nothing is listed until text is typed.
		contactAdapter = new ContactAdapter(mActivity);
		listView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();

		iv_search = (ImageView) SelfView.findViewById(R.id.iv_search);
		total_lin = (LinearLayout) SelfView.findViewById(R.id.total_lin);
		at_no_internet_lin = (LinearLayout) SelfView.findViewById(R.id.at_no_internet_lin);

		// Only in debuggable builds: tapping the search icon logs panel sizes and reruns the
		// ancestor-stretching walk from onCreate, here casting margin params to
		// FrameLayout.LayoutParams; any exception, including a failed cast, is caught and ends the
		// walk.
		if (Tools.isApkDebugable(getContext())) {
			iv_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ALog.i("devlog01", "--AtSearchDialog--SelfView--OnClickListener--test-2->>");
					ALog.i("devlog01", "--AtSearchDialog--test--total_lin.getWidth()-->>" + total_lin.getWidth());
					ALog.i("devlog01", "--AtSearchDialog--test--total_lin.getHeight()-->>" + total_lin.getHeight());
					ALog.i("devlog01", "--AtSearchDialog--test--total_lin.getLayoutParams().width-->>" + total_lin.getLayoutParams().width);
					ALog.i("devlog01", "--AtSearchDialog--test--total_lin.getLayoutParams().height-->>" + total_lin.getLayoutParams().height);
					ALog.i("devlog01", "--AtSearchDialog--test--SelfView.getWidth()-->>" + SelfView.getWidth());
					ALog.i("devlog01", "--AtSearchDialog--test--SelfView.getHeight()-->>" + SelfView.getHeight());
					ALog.i("devlog01", "--AtSearchDialog--test--SelfView.getLayoutParams().width-->>" + SelfView.getLayoutParams().width);
					ALog.i("devlog01", "--AtSearchDialog--test--SelfView.getLayoutParams().height-->>" + SelfView.getLayoutParams().height);

					ViewParent mViewParent;
					View mView = SelfView;
					// Climbs from SelfView through each parent until it reaches a parent that is
					// not a View.
					while ((mViewParent = mView.getParent()) != null) {
						ALog.i("devlog01", "--AtSearchDialog--test--test--mView.getClass().toString()-->>" + mViewParent.getClass().toString());
						try {
							if (mViewParent instanceof View) {
								mView = (View) mViewParent;

								ViewGroup.LayoutParams mLayoutParams = mView.getLayoutParams();
								ALog.i("devlog01", "--AtSearchDialog--test--test--mView.getClass().toString()-Params.width->>" + mLayoutParams.width);
								ALog.i("devlog01", "--AtSearchDialog--test--test--mView.getClass().toString()-Params.height->>" + mLayoutParams.height);

								mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
								mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
								if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
									ALog.i("devlog01", "--AtSearchDialog--test--test--mView.getClass().toString()-ViewGroup.MarginLayoutParams->>");
									((FrameLayout.LayoutParams) mLayoutParams).leftMargin = 0;
									((FrameLayout.LayoutParams) mLayoutParams).rightMargin = 0;
									((FrameLayout.LayoutParams) mLayoutParams).topMargin = 0;
									((FrameLayout.LayoutParams) mLayoutParams).bottomMargin = 0;
								}
								mView.setPadding(0, 0, 0, 0);

								mView.setLayoutParams(mLayoutParams);
							} else {
								break;
							}
						} catch (Exception mException) {
							mException.printStackTrace();
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * Compared only for equality in switchShowUI; any other value takes the normal branch.
	 */
	private static final int SHOW_UI_NOTHING = 405;
	private static final int SHOW_UI_NORMAL = 0;

	private void setListener() {

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The length check uses the untrimmed text, so a query of only spaces enters this
				// branch, trims to an empty string, skips the scan and shows the empty notice.
				if (s.length() > 0) {
					ListOut.setBackgroundColor(Tools.getColor(mActivity, R.color.BgA1));

					String search = et_search.getText().toString().trim();
					List<QHGroupMember> users_temp = new ArrayList<QHGroupMember>();

					// 搜索
					if (!search.equals("")) {
						// Case-sensitive substring match in list order: the query "an" matches
						// "Jian" but not "Anna", and members with a null or empty nickname never
						// match.
						for (QHGroupMember user : alluserList) {
							// 搜索条件 名称
							String nickname = user.getNickname();
							if (!TextUtils.isEmpty(nickname) && nickname.contains(search)) {
								users_temp.add(user);
							}
						}
					}

					// With no matches the adapter keeps its previous rows, but they stay hidden
					// because switchShowUI sets the list to GONE.
					if (users_temp.isEmpty()) {
						// 显示空
						switchShowUI(SHOW_UI_NOTHING, users_temp);
					} else {
						// 正常
						switchShowUI(SHOW_UI_NORMAL, users_temp);
						contactAdapter.updateData(users_temp);
						contactAdapter.notifyDataSetChanged();
						if (users_temp.size() > 0) {
							// Scrolls back to the first match so a narrower query does not leave
							// the list scrolled past its new end.
							listView.setSelection(0);
						}
					}
				} else {
					// Clearing the field empties the list and hides the separator while leaving
					// the list view visible, so the screen behind shows through the transparent
					// background.
					ListOut.setBackgroundColor(Color.argb(0, 0, 0, 0));

					List<QHGroupMember> users_temp = new ArrayList<QHGroupMember>();
					switchShowUI(SHOW_UI_NORMAL, users_temp);
					contactAdapter.updateData(users_temp);
					contactAdapter.notifyDataSetChanged();
					if (users_temp.size() > 0) {
						listView.setSelection(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 切换页面专用
	private void switchShowUI(int showType, List<QHGroupMember> users_temp) {
		// NOTHING shows the notice and hides the list and separator; any other type needs a
		// non-null list, returns early without changing visibility on null, and otherwise shows
		// the list, hides the notice and shows the separator only for a non-empty list.
		if (showType == SHOW_UI_NOTHING) {
			ALog.i("devlog01", "--GroupAtPersonActivity--switchShowUI--SHOW_UI_NOTHING-->>");
			at_no_internet_lin.setVisibility(View.VISIBLE);
			total_lin.setVisibility(View.VISIBLE);

			listView.setVisibility(View.GONE);
			CutLine.setVisibility(View.GONE);
		} else {
			if (users_temp == null) return;
			ALog.i("devlog01", "--GroupAtPersonActivity--switchShowUI--else--users_temp.size()-2->>" + users_temp.size());

			listView.setVisibility(View.VISIBLE);
			total_lin.setVisibility(View.VISIBLE);
			at_no_internet_lin.setVisibility(View.GONE);

			if (users_temp.size() > 0) {
				CutLine.setVisibility(View.VISIBLE);
			} else {
				CutLine.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds its own copy of the rows; updateData replaces them and callers must then call
	 * notifyDataSetChanged themselves.
	 */
	public class ContactAdapter extends BaseAdapter implements SectionIndexer {

		private Context mContext;
		private List<QHGroupMember> mList = new ArrayList<QHGroupMember>();

		public ContactAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public QHGroupMember getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Linear scan returning the first row whose getNicknamePY value starts with the section
		 * character, skipping null values and returning -1 when none match; with values "ZHANG",
		 * "LI", "LIU", section 'L' gives 1.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0, size = mList.size(); i < size; ++i) {
				String pYFirst = mList.get(i).getNicknamePY();
				if (pYFirst == null) continue;
				char chr = pYFirst.charAt(0);
				if (chr == section) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Fixed answers: every position maps to section 0, and getSections returns no section
		 * array.
		 */
		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * Copies the elements, so later changes to the caller's list do not reach the adapter.
		 */
		public void updateData(List<QHGroupMember> list) {
			mList.clear();
			mList.addAll(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no convertView is offered.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item_search, null);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
				holder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			QHGroupMember user = getItem(position);

			String pYfirstchar = user.getNicknamePY();
			// The separator shows only when this row's getNicknamePY equals the previous row's
			// (TextUtils.equals treats two nulls as equal), and the first row never shows it; "LI"
			// after "LI" shows it, "LIU" after "LI" hides it.
			if (position == 0) {
				holder.line.setVisibility(View.GONE);
			} else {
				QHGroupMember preuser = mList.get(position - 1);
				if (preuser != null) {
					String prePYFirstChar = preuser.getNicknamePY();
					if (TextUtils.equals(pYfirstchar, prePYFirstChar)) {
						holder.line.setVisibility(View.VISIBLE);
					} else {
						holder.line.setVisibility(View.GONE);
					}
				}
			}

			ImageUtils.showAvator(user.getAvatarUrl(), holder.ivAvatar);
			holder.tvNick.setText(user.getNickname());
			return convertView;
		}

	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvNick;
		public View line;
	}

	/**
	 * Makes the dialog window fill the screen, sets the panel as content, then stretches every
	 * View ancestor to MATCH_PARENT with zero margins and padding so the panel covers the whole
	 * window; the walk stops at the first non-View parent or on any exception.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TLog.i("devlog01", "--AtSearchDialog--onCreate-->>");
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 强制显示键盘
		setContentView(SelfView);

		ViewParent mViewParent;
		View mView = SelfView;
		while ((mViewParent = mView.getParent()) != null) {
			ALog.i("devlog01", "--AtSearchDialog--test--test--mView.getClass().toString()-->>" + mViewParent.getClass().toString());
			try {
				if (mViewParent instanceof View) {
					mView = (View) mViewParent;

					ViewGroup.LayoutParams mLayoutParams = mView.getLayoutParams();
					ALog.i("devlog01", "--AtSearchDialog--test--test--mView.getClass().toString()-Params.width->>" + mLayoutParams.width);
					ALog.i("devlog01", "--AtSearchDialog--test--test--mView.getClass().toString()-Params.height->>" + mLayoutParams.height);

					mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
						ALog.i("devlog01", "--AtSearchDialog--test--test--mView.getClass().toString()-ViewGroup.MarginLayoutParams->>");
						((ViewGroup.MarginLayoutParams) mLayoutParams).leftMargin = 0;
						((ViewGroup.MarginLayoutParams) mLayoutParams).rightMargin = 0;
						((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin = 0;
						((ViewGroup.MarginLayoutParams) mLayoutParams).bottomMargin = 0;
					}
					mView.setPadding(0, 0, 0, 0);

					mView.setLayoutParams(mLayoutParams);
				} else {
					break;
				}
			} catch (Exception mException) {
				mException.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Dialog path: shows the window, hides the title, resets the keyboard retry counter, clears
	 * the previous results and query, and starts the keyboard retries.
	 */
	public void AddSelf() {
		show();
		layout_title.setVisibility(View.GONE);
		// Resetting here gives each opening the full 40 retries, since deal_showSoft never resets
		// the counter itself.
		deal_showSoft_num = 0;
		et_search.setClickable(true);
		et_search.setFocusable(true);
		et_search.setFocusableInTouchMode(true);
		et_search.requestFocus();
		et_search.requestFocusFromTouch();
		et_search.findFocus();
		List<QHGroupMember> users_temp = new ArrayList<QHGroupMember>();
		contactAdapter.updateData(users_temp);
		et_search.getText().clear();
		deal_showSoft();
	}

	public void AddSelf_b() {
		// Embedded path: the panel is added only when it is not already a child of ParentView, so
		// repeated calls do nothing.
		int viewpos = ParentView.indexOfChild(SelfView);
		if (viewpos == -1) {
			ParentView.addView(SelfView);
			layout_title.setVisibility(View.GONE);
			deal_showSoft_num = 0;
			et_search.setClickable(true);
			et_search.setFocusable(true);
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			et_search.requestFocusFromTouch();
			et_search.findFocus();
			List<QHGroupMember> users_temp = new ArrayList<QHGroupMember>();
			contactAdapter.updateData(users_temp);
			et_search.getText().clear();
			deal_showSoft();
		}
	}

	/**
	 * Inverse of AddSelf_b: it notifies the activity, drops focus and hides the keyboard while
	 * et_search is still attached and has a window token, and only then detaches the panel.
	 */
	public void RemoveSelf() {
		int viewpos = ParentView.indexOfChild(SelfView);
		if (viewpos != -1) {
			mActivity.back_AtSearchDialog_dismiss();

			et_search.setClickable(false);
			et_search.setFocusable(false);
			et_search.clearFocus();
			et_search.setFocusableInTouchMode(false);
			autoHide();
			ParentView.removeView(SelfView);
		}
	}

	public void RecycleSelf() {
	}

	/**
	 * 自动隐藏输入法
	 */
	protected void autoHide() {
		// Uses et_search's window token with flag 0, so the keyboard is hidden whichever way it
		// was shown.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); //强制隐藏键盘
	}

	/**
	 * Returns true when it closed the showing dialog, and false otherwise so the caller can handle
	 * Back itself.
	 */
	public boolean deal_BackPressed() {
		if (isShowing()) {
			mActivity.back_AtSearchDialog_dismiss();

			et_search.setClickable(false);
			et_search.setFocusable(false);
			et_search.clearFocus();
			et_search.setFocusableInTouchMode(false);
			autoHide();
			dismiss();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Embedded-path counterpart of deal_BackPressed: true only when the panel was inside
	 * ParentView and has been removed.
	 */
	public boolean deal_BackPressed_() {
		int viewpos = ParentView.indexOfChild(SelfView);
		if (viewpos != -1) {
			RemoveSelf();
			ALog.i("devlog01", "--AtSearchDialog--deal_BackPressed--true-->>");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Number of keyboard retries scheduled since the last open; capped at 40 by deal_showSoft.
	 */
	int deal_showSoft_num = 0;

	/**
	 * Re-focuses the field, restarts the input connection and asks for the keyboard; while
	 * showSoftInput returns false it reposts itself after 100 ms, giving up after 40 retries,
	 * about four seconds after the first try.
	 */
	public void deal_showSoft() {
		et_search.setFocusable(true);
		et_search.setFocusableInTouchMode(true);
		et_search.requestFocus();
		et_search.requestFocusFromTouch();
		et_search.findFocus();

		InputMethodManager m = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.restartInput(et_search);
		boolean mb = m.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);

		ALog.i("devlog01", "--AtSearchDialog--AddSelf-showSoft-->>" + mb);
		ALog.i("devlog01", "--AtSearchDialog--AddSelf-deal_showSoft_num-->>" + deal_showSoft_num);
		// 键盘未弹出时每100ms重试，最多40次
		if (mb == false) {
			if (deal_showSoft_num < 40) {
				deal_showSoft_num++;
				et_search.postDelayed(Runnable_autoFocus, 100);
			}
		}
	}

	/**
	 * One shared instance, posted on et_search's message queue by deal_showSoft.
	 */
	Runnable Runnable_autoFocus = new Runnable() {
		@Override
		public void run() {
			deal_showSoft();
		}
	};

	/**
	 * Over 200 ms the panel slides up from 50 dp below its place while fading from half to full
	 * opacity; fill-after keeps the final state, and the listener only logs.
	 */
	public void setEnterAnima() {
		SelfView.clearAnimation();
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation mTranslateAnimation_d = new TranslateAnimation(0, 0, Tools.dip2px(mActivity, 50), 0);
		AlphaAnimation mAlphaAnimation_d = new AlphaAnimation(0.5f, 1.0f);
		animationSet.addAnimation(mAlphaAnimation_d);
		animationSet.addAnimation(mTranslateAnimation_d);

		animationSet.setFillEnabled(true);
		animationSet.setFillAfter(true);//动画执行完后view是否停留在执行完的状态
		animationSet.setFillBefore(true);//动画执行完后view是否下降到不执行.xml动画 的状态
		animationSet.setInterpolator(new NoInterpolator());
		animationSet.setDuration(200);
		SelfView.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ALog.i("devlog01", "--AtSearchDialog--setUnreadMsgAnimaVisibleDo--onAnimationStart-->>");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ALog.i("devlog01", "--AtSearchDialog--setUnreadMsgAnimaVisibleDo--onAnimationEnd-->>");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				ALog.i("devlog01", "--AtSearchDialog--setUnreadMsgAnimaVisibleDo--onAnimationRepeat-->>");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QHGroupMember users = (QHGroupMember) parent.getItemAtPosition(position);
		if (users != null) {
			Intent intent = new Intent();
			intent.putExtra("id", users.getUserId() + " ");
			intent.putExtra("name", "@" + users.getNickname() + "\u2005");
			mActivity.setResult(Activity.RESULT_OK, intent);
			dismiss();
			mActivity.finish();

			GetActivityBackData.requestCode = Activity.RESULT_OK;
			GetActivityBackData.sendBackData(Activity.RESULT_OK, intent);

		}
	}

	/**
	 * Consumes the Back key press and only records it; the closing happens on key release in
	 * onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onKeyDown_time = true;
				ALog.i("devlog01", "--AtSearchDialog--onKeyDown--KEYCODE_BACK-->>");
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Set by a Back press seen here and cleared by every key release, so a Back release whose
	 * press this dialog did not receive does not close it.
	 */
	boolean onKeyDown_time = false;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (onKeyDown_time == true) {
					ALog.i("devlog01", "--AtSearchDialog--onKeyUp--KEYCODE_BACK-->>");
					// Closes the panel; super.onKeyUp is still called afterwards on this branch.
					deal_BackPressed();
					onKeyDown_time = false;
					return super.onKeyUp(keyCode, event);
				} else {
					onKeyDown_time = false;
					return super.onKeyUp(keyCode, event);
				}
			default:
				onKeyDown_time = false;
				return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		TLog.i("devlog01", "--AtSearchDialog--onBackPressed-->>");
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Finishes the host activity when the clicked view has the id back_lin; other ids are
		// ignored.
		if (v.getId() == R.id.back_lin) {
			GlobalUtils.finishActivity(mActivity);
		}
	}

	@Override
	public void show() {
		TLog.i("devlog01", "--AtSearchDialog--show-->>");
		super.show();
	}

	/**
	 * Reached both from Back handling and from a member pick; only adds a log line before the
	 * default dismissal.
	 */
	@Override
	public void dismiss() {
		TLog.i("devlog01", "--AtSearchDialog--dismiss-->>");
		super.dismiss();
	}

	@Override
	protected void onStop() {
		TLog.i("devlog01", "--AtSearchDialog--onStop-->>");
		super.onStop();
	}
}
