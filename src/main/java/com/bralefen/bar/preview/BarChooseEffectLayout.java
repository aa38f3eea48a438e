/*
 * Shows a five-column grid of effects from BarResManager, keeps the current and previous selection
 * by effect id, and downloads effects that are missing on disk. When an item is tapped, a ready
 * effect is reported at once to callbackHandler as MSG_EFFECT_SELECTED. A missing effect is
 * flagged as downloading and a zip is fetched and unpacked on a single background thread. The
 * result returns through the WeakHandler as MSG_DOWNLOAD_OK or MSG_DOWNLOAD_FAILED, carrying the
 * item index in arg1, and handleMessage updates the flags, the selection and the grid. After
 * release(), download results are ignored, and detaching from the window shuts down the executor.
 */
package com.bralefen.bar.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.BarConstant;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.png.CheckPngManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BarChooseEffectLayout extends RelativeLayout implements WeakHandler.IHandler {

	/**
	 * These are the what codes posted to callbackHandler: SELECTED carries the effect id as obj,
	 * and NONE is sent when the "no effect" entry is tapped.
	 */
	public static final int MSG_EFFECT_SELECTED = 9822;
	public static final int MSG_EFFECT_NONE = 9823;
	private static final int MSG_DOWNLOAD_OK = 11;
	private static final int MSG_DOWNLOAD_FAILED = 12;

	/**
	 * Marks "no selection" in selectedId and previousId; it is compared by text, never looked up
	 * in the list.
	 */
	private static final String EMPTY_EFFECT_ID = "empty_faceu_id";

	protected RecyclerView effectList;
	DisplayMetrics displayMetrics;
	Handler callbackHandler;

	/**
	 * Set by release(). It is checked both on the worker before posting and in handleMessage, so
	 * results that arrive after release change nothing.
	 */
	boolean released = false;
	Context context;
	WeakHandler handler = new WeakHandler(this);

	private String selectedId = EMPTY_EFFECT_ID;
	/**
	 * Holds the selection from before the latest tap, so a failed download can fall back to it.
	 */
	private String previousId = selectedId;
	protected List<BarConfig.Effect> effects = new ArrayList<>();
	private InnerHorRecyclerViewAdapter adapter = new InnerHorRecyclerViewAdapter();

	/**
	 * Created on the first download and discarded on detach; because it is a single thread,
	 * downloads run one at a time in tap order.
	 */
	ExecutorService downloadExecutor = null;

	private TextView lockTip;

	private int horizontalSpacing;
	private int verticalSpacing;
	private int itemWidth;

	public BarChooseEffectLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BarChooseEffectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BarChooseEffectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	public void release(){
		released = true;
	}

	public void setCallbackHandler(Handler handler){
		callbackHandler = handler;
	}

	/**
	 * The sizes must be set before the adapter creates items, because createItemViewHolder uses
	 * itemWidth. In portrait, five items and six gaps fill the screen width: at 1080 px with 36 px
	 * spacing, itemWidth is (1080 - 216) / 5 = 172 px.
	 */
	protected void init() {
		if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
			horizontalSpacing = DisplayUtils.dip2px(15.0F);
			verticalSpacing = DisplayUtils.dip2px(10.0F);
			itemWidth = DisplayUtils.dip2px(60.0F);
		} else {
			horizontalSpacing = DisplayUtils.dip2px(12.0F);
			verticalSpacing = DisplayUtils.dip2px(10.0F);
			itemWidth = (AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels - horizontalSpacing * 6) / 5;
		}
		inflate(context, getLayoutId(), this);
		effectList = (RecyclerView) findViewById(R.id.category_view);
		lockTip = (TextView) findViewById(R.id.bar_faceu_lock_tip);
		displayMetrics = getResources().getDisplayMetrics();
		loadEffects();
		effectList.setLayoutManager(createLayoutManager());
		effectList.addItemDecoration(new GridItemDecoration(horizontalSpacing, verticalSpacing));
		effectList.setAdapter(adapter);
	}

	/**
	 * Below Lollipop the grid is hidden and the version notice replaces the tip text whatever
	 * locked says. Otherwise the tip and the grid swap visibility.
	 */
	public void setLockState(boolean locked){
		if(!BarConstant.isLollipopOrLater()){
			lockTip.setVisibility(View.VISIBLE);
			lockTip.setText("仅支持手机系统5.0以上使用，请尽快升级~");
			effectList.setVisibility(View.GONE);
		}else{
			if(locked){
				lockTip.setVisibility(View.VISIBLE);
				effectList.setVisibility(View.GONE);
			}else {
				lockTip.setVisibility(View.GONE);
				effectList.setVisibility(View.VISIBLE);
			}
		}
	}

	protected int getLayoutId() {
		return R.layout.bar_choose_faceu_layout;
	}

	protected RecyclerView.LayoutManager createLayoutManager() {
		return new GridLayoutManager(getContext(), 5);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_DOWNLOAD_OK:
				if(released){
					return;
				}
				// The tapped index is updated first; markDownloaded then also marks any other
				// entry that shares its id.
				effects.get(msg.arg1).b_downloading = false;
				effects.get(msg.arg1).b_is_downloaded = true;
				effects.get(msg.arg1).isFileChecked = true;
				markDownloaded(effects.get(msg.arg1).id);
				// The effect is reported only if it is still selected, so tapping elsewhere during
				// the download keeps the finished effect from being applied.
				if (TextUtils.equals(effects.get(msg.arg1).id, selectedId) && callbackHandler != null) {
					callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_EFFECT_SELECTED, effects.get(msg.arg1).id));
				}
				notifyDataChanged();
				break;

			case MSG_DOWNLOAD_FAILED:
				if(released){
					return;
				}
				// isFileChecked is cleared so that the next isEffectReady call checks the disk
				// again instead of trusting the cached flag.
				effects.get(msg.arg1).b_downloading = false;
				effects.get(msg.arg1).b_is_downloaded = false;
				effects.get(msg.arg1).isFileChecked = false;
				// Only when the failed effect is still selected does the selection fall back to
				// previousId, which may itself be the empty id.
				if (TextUtils.equals(selectedId, effects.get(msg.arg1).id)) {
					if (!TextUtils.equals(previousId, EMPTY_EFFECT_ID)) {
						selectedId = previousId;
					} else {
						selectedId = EMPTY_EFFECT_ID;
					}
				}
				notifyDataChanged();
				break;

			default:
				break;
		}
	}

	private void markDownloaded(String effectId) {
		if (TextUtils.isEmpty(effectId)) {
			return;
		}
		for (BarConfig.Effect effect : effects) {
			if (effect == null || !effectId.equals(effect.id)) {
				continue;
			}
			effect.b_downloading = false;
			effect.b_is_downloaded = true;
			effect.isFileChecked = true;
		}
	}

	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * An effect counts as present only if its folder under the effect directory exists and holds
	 * the check file that CheckPngManager names for that folder.
	 */
	private static boolean isEffectDownloaded(BarConfig.Effect effect) {
		if (effect == null) {
			return false;
		}

		String effectPath = getEffectDir() + effect.id + File.separator;
		String cfgFilePath = effectPath + CheckPngManager.getCheckFileName(effectPath);

		boolean isDirExist = new File(effectPath).isDirectory();
		boolean isCfgFileExist = new File(cfgFilePath).isFile();

		return isDirExist && isCfgFileExist ? true : false;
	}

	/**
	 * A null list from the manager leaves the adapter on its old list, while the field becomes
	 * null.
	 */
	public void loadEffects() {
		effects = BarResManager.getInstance().getEffectList();
		if(effects != null){
			adapter.setEffects(effects);
		}
	}

	private static String getEffectDir() {
		return FileUtilsLite.getBarEffectDir();
	}

	/**
	 * Entries whose names contain "../" or resolve outside outDir are skipped. For a file entry
	 * such as "a/b.png", the "a" folder is created first. Any exception makes the result false,
	 * and the finally block closes both streams whatever the outcome.
	 */
	private boolean unzip(String zipPath, String outDir) {
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			InputStream is = new FileInputStream(zipPath);
			zis = new ZipInputStream(is);
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				String name = entry.getName();
				if (name.contains("../") || !isInsideDir(outDir, new File(outDir + File.separator + name))) {
					continue;
				}
				if (entry.isDirectory() == true) {
					// Directory entries end with a slash, which is removed before building the
					// path.
					name = name.substring(0, name.length() - 1);
					File dir = new File(outDir + File.separator + name);
					dir.mkdirs();
				} else {
					int index = name.lastIndexOf("/");
					if (index != -1) {
						File dir = new File(outDir + File.separator + name.substring(0, index));
						if (!dir.isDirectory()) {
							dir.mkdirs();
						}
					}

					File file = new File(outDir + File.separator + name);
					file.createNewFile();
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = zis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						fos.flush();
					}
					fos.close();
				}
			}
			zis.close();
			return true;
		} catch (Throwable e) {
			return false;
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(zis);
		}
	}

	/**
	 * Paths are compared in canonical form, so links and "." parts are resolved. The separator
	 * check keeps "/x/eff2" from passing as inside "/x/eff".
	 */
	private static boolean isInsideDir(String baseDir, File target) throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Copies in 5 KB chunks until end of stream; a read or write exception ends the copy without
	 * being reported.
	 */
	private void copyStream(InputStream is, OutputStream os) {
		try {
			byte[] buffer = new byte[5 * 1024];
			int len = 0;
			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the executor thread and reports back only through the WeakHandler, so the effect
	 * flags and the grid change only inside handleMessage.
	 */
	private void downloadEffect(final String url, final int effectIndex) {
		if (downloadExecutor == null) {
			downloadExecutor = Executors.newSingleThreadExecutor();
		}
		downloadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The timestamp makes the name of each temporary zip in the effect directory
				// different.
				File zipTmpFile = new File(getEffectDir() + "ziptmp_" + System.currentTimeMillis());
				boolean isDownload = true;
				HttpURLConnection conn = null;
				InputStream conIs = null;
				OutputStream os = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// The timeouts are 3 s to connect and 10 s per read; redirects are followed.
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(10000);
					conn.setInstanceFollowRedirects(true);
					conIs = conn.getInputStream();
					long fileSize = conn.getContentLength();
					os = new FileOutputStream(zipTmpFile);
					copyStream(conIs, os);
					// A missing Content-Length reads as -1, and the size check is then skipped.
					if (fileSize >= 0 && zipTmpFile.length() != fileSize) {
						// Deleting the short file makes zipTmpFile.isFile() false below, so the
						// download is reported as failed.
						zipTmpFile.delete();
					}
					os.close();
					conIs.close();
				} catch (Throwable t) {
					isDownload = false;
				} finally {
					IOUtils.closeQuietly(os);
					IOUtils.closeQuietly(conIs);
					if (conn != null) {
						conn.disconnect();
					}
				}

				boolean unzipOK = false;
				if (isDownload == true && zipTmpFile.isFile()) {
					// The zip is unpacked straight into the effect directory root, and the
					// temporary file is then deleted whether unpacking worked or not.
					unzipOK = unzip(zipTmpFile.getAbsolutePath(), getEffectDir());
					FileUtilsLite.deleteFile(zipTmpFile.getAbsolutePath());
				}
				// Once released, nothing is posted, so handleMessage never sees this result.
				if(!released){
					if (unzipOK == true) {
						handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_OK, effectIndex, 0));
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FAILED, effectIndex, 0));
					}
				}
			}
		});
	}

	/**
	 * Sets both ids so that a later failed download falls back to this effect. It scrolls only
	 * while pendingScroll is true.
	 */
	public void setSelectedEffect(String effectId) {
		selectedId = effectId;
		previousId = effectId;
		scrollToSelected();
		notifyDataChanged();
	}

	/**
	 * Clears the selection and re-arms pendingScroll, so the next setSelectedEffect scrolls again.
	 */
	public void reset(){
		previousId = EMPTY_EFFECT_ID;
		selectedId = EMPTY_EFFECT_ID;
		pendingScroll = true;
		notifyDataChanged();
	}

	public void showAlcoholTip(int value){
		lockTip.setText("醉酒值" + value + "以上，才可以体验哦");
	}

	boolean pendingScroll = true;
	/**
	 * Scrolls once to the first entry whose id matches. pendingScroll stays true if nothing
	 * matches, so a later call can still scroll.
	 */
	public void scrollToSelected(){
		if (effects == null || pendingScroll == false) {
			return;
		}
		for (int i = 0; i < effects.size(); i++) {
			if (TextUtils.equals(selectedId, effects.get(i).id)) {
				effectList.smoothScrollToPosition(i);
				pendingScroll = false;
				break;
			}
		}
	}

	/**
	 * Reads and writes the outer selection fields and flags directly, so it works only as part of
	 * this layout.
	 */
	public class InnerHorRecyclerViewAdapter extends RecyclerView.Adapter {
		List<BarConfig.Effect> effects;

		protected InnerHorRecyclerViewAdapter() {
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindViewHolder((ViewHolder) viewHolder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			LinearLayout baseItemView = new LinearLayout(parent.getContext());
			baseItemView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
			ViewGroup contentView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
			// id used by ViewHolder to find the inflated item
			contentView.setId(1);
			baseItemView.addView(contentView, layoutParams);
			return new ViewHolder(baseItemView);
		}

		protected int getItemLayoutId() {
			return R.layout.bar_live_horscroll_layout;
		}

		/**
		 * The checks run in order: wine state (only default effects allowed), unlock state, then
		 * selection. Tapping the item that is already selected only redraws.
		 */
		private void onItemClick(int position) {
			BarConfig.Effect effect = effects.get(position);
			if(effect == null){
				return;
			}

			if(BarStateManager.getInstance().isWineEnough() && !effect.isDef){
				//醉酒状态下除了取消以外都禁用
				ToastUtils.showToast(AppEnvLite.getContext(), "酩酊状态下被冻结啦，无法使用哦~");
				return;
			}

			if(!effect.isUnLock()){
				//达成特定条件才可以解锁
				if(!TextUtils.isEmpty(effect.unlocked_msg)){
					ToastUtils.showToast(AppEnvLite.getContext(), effect.unlocked_msg);
				}
				return;
			}

			String effectId = effect.id;
			if (!TextUtils.equals(selectedId, effectId)) {
				previousId = selectedId;
				selectedId = effectId;
				// An item that is already downloading just becomes the selection; handleMessage
				// will report it when the download finishes.
				if (effects.get(position).b_downloading) {
					notifyDataChanged();
					return;
				}
				if (!isEffectReady(effects.get(position))) {
					// Any partial folder is deleted before the download so that isEffectDownloaded
					// cannot pass on leftovers.
					effects.get(position).b_downloading = true;
					FileUtilsLite.deleteRecursive(getEffectDir() + effects.get(position).id + File.separator);
					downloadEffect(effects.get(position).resource, position);
				} else {
					if (callbackHandler != null) {
						callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_EFFECT_SELECTED, effects.get(position).id));
					}
				}
			}
			notifyDataChanged();
		}

		/**
		 * position is captured in the click listener, so the callback acts on the index the item
		 * was bound with.
		 */
		public void bindViewHolder(final ViewHolder holder, final int position) {
			if (effects == null) {
				return;
			}

			BarConfig.Effect effect = effects.get(position);
			if (TextUtils.equals(effect.id, selectedId)) {
				holder.selectedBg.setVisibility(View.VISIBLE);
			} else {
				holder.selectedBg.setVisibility(View.INVISIBLE);
			}

			// The first node is the "no effect" entry: it has a fixed icon and padding, and
			// tapping it clears both ids and sends MSG_EFFECT_NONE instead of going through
			// onItemClick.
			if (effect.b_is_first_node) {
				// 不使用特效点
				holder.progress.setVisibility(View.INVISIBLE);
				int padding = (int) (displayMetrics.density * 10);
				holder.image.setPadding(padding, padding, padding, padding);
				holder.image.setImageResource(R.drawable.live_not_use_faceu);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						previousId = EMPTY_EFFECT_ID;
						selectedId = EMPTY_EFFECT_ID;
						holder.selectedBg.setVisibility(View.VISIBLE);
						notifyDataChanged();
						if (callbackHandler != null) {
							callbackHandler.sendEmptyMessage(MSG_EFFECT_NONE);
						}
					}
				});
				holder.downloadIcon.setVisibility(View.INVISIBLE);
			} else {
				// 设置缩略图
				int padding = (int) (displayMetrics.density * 5);
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setPadding(padding, padding, padding, padding);
				FrescoImageLoader.getInstance().displayImage(holder.image, effect.icon);

				if (effect.b_downloading) {
					holder.progress.setVisibility(View.VISIBLE);
				} else {
					holder.progress.setVisibility(View.INVISIBLE);
				}

				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(position);
					}
				});

				//下载情况下的状态
				if (!effect.b_downloading) {
					// The download icon appears only for an item that is neither downloading nor
					// ready. The lock rules below can hide it again.
					holder.downloadIcon.setVisibility((isEffectReady(effect) ? View.INVISIBLE : View.VISIBLE));
				} else {
					holder.downloadIcon.setVisibility(View.INVISIBLE);
				}
				//解锁条件
				if(BarStateManager.getInstance().isWineEnough()){
					holder.lockMask.setVisibility(View.GONE);
					if(!effect.isDef){
						holder.lockMask.setVisibility(View.VISIBLE);
					}else {
						holder.lockMask.setVisibility(View.GONE);
					}
					holder.downloadIcon.setVisibility(View.GONE);
				}else {
					if(!effect.isUnLock()){
						holder.lockMask.setVisibility(View.VISIBLE);
						holder.downloadIcon.setVisibility(View.INVISIBLE);
					}else {
						holder.lockMask.setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * Checks the disk at most once per effect and caches the answer in b_is_downloaded. A
		 * failed download clears isFileChecked, which forces a new check.
		 */
		public boolean isEffectReady(BarConfig.Effect effect) {
			if (effect.isFileChecked) {
				return effect.b_is_downloaded;
			}

			effect.b_is_downloaded = isEffectDownloaded(effect);
			effect.isFileChecked = true;

			return effect.b_is_downloaded;
		}

		@Override
		public int getItemCount() {
			return effects != null ? effects.size() : 0;
		}

		public void setEffects(List<BarConfig.Effect> effects) {
			this.effects = effects;
			notifyDataSetChanged();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public SimpleDraweeView image;
			public ImageView downloadIcon;
			public ProgressBar progress;
			public View selectedBg;
			public ImageView lockMask;

			public ViewHolder(View itemView) {
				super(itemView);
				// The wrapper holds the inflated content under id 1, and the item views are looked
				// up inside it.
				View view = itemView.findViewById(1);
				image = (SimpleDraweeView) view.findViewById(R.id.img);
				downloadIcon = (ImageView) view.findViewById(R.id.img_download);
				progress = (ProgressBar) view.findViewById(R.id.progress);
				selectedBg = view.findViewById(R.id.bg_sel);
				lockMask = (ImageView) view.findViewById(R.id.item_lock_mask);
			}
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(downloadExecutor != null){
			downloadExecutor.shutdown();
			downloadExecutor = null;
		}
	}
}
