/*
 * Shows a five-column grid of face effect entries from BarResManager, lets the user pick one, and
 * downloads and unpacks an entry's zip the first time it is picked before reporting the choice. A
 * tap goes through the inner adapter's onItemClick, which either tells the outer handler at once
 * or starts downloadAndUnzip on one background thread. That worker posts back through weakHandler,
 * so handleMessage updates the entry flags on the main thread and reports the entry if it is still
 * selected. selectedId and previousId are shared by the adapter and the handler, so a failed
 * download can fall back to the earlier pick.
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

public class BarChooseFaceLayout extends RelativeLayout implements WeakHandler.IHandler {
    /**
     * Message codes sent to the outer handler: MSG_FACE_SELECTED carries the chosen entry id as
     * obj, and MSG_FACE_NONE has no payload.
     */
    public static final int MSG_FACE_SELECTED = 2 + 9810;
    public static final int MSG_FACE_NONE = 3 + 9810;
    public static final int MSG_RESERVED = 6 + 9810;

    /**
     * Codes posted from the download thread to weakHandler; arg1 holds the entry's list position.
     */
    private static final int MSG_DOWNLOAD_DONE = 11;
    private static final int MSG_DOWNLOAD_FAILED = 12;
    /**
     * Sentinel id meaning no face is selected.
     */
    private static final String EMPTY_FACE_ID = "empty_faceu_id";

    protected RecyclerView recyclerView;

    DisplayMetrics displayMetrics;
    Handler outerHandler;
    /**
     * Set by destroy and checked by the download worker and handleMessage, so results that arrive
     * later are dropped.
     */
    boolean destroyed = false;
    /**
     * Delivers download results back to this view through the IHandler callback handleMessage.
     */
    WeakHandler weakHandler = new WeakHandler(this);

    private TextView lockTipView;

    /**
     * previousId holds the selection from before the latest tap, so a failed download can restore
     * it.
     */
    private String selectedId = EMPTY_FACE_ID;
    private String previousId = selectedId;
    protected List<BarConfig.Mengyan> mengyanList = new ArrayList<>();
    private int horizontalSpacing;
    private int verticalSpacing;
    private int itemWidth;
    private InnerHorRecyclerViewAdapter adapter = new InnerHorRecyclerViewAdapter();
    /**
     * Created lazily by downloadAndUnzip and shut down on detach; a later download creates a new
     * one.
     */
    ExecutorService executor = null;

    /**
     * Lets scrollToSelected scroll only once; reset re-arms it.
     */
    boolean needScrollToSelected = true;
    Context context;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdown lets an already queued download finish but takes no new tasks on this executor.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public BarChooseFaceLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BarChooseFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BarChooseFaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void destroy() {
        destroyed = true;
    }

    public void setOuterHandler(Handler handler) {
        this.outerHandler = handler;
    }

    /**
     * Item size depends on orientation. In portrait, if dip2px(12) is 36 px on a 1080 px wide
     * screen, then (1080 - 36 * 6) / 5 = 172 px per item, with six gaps around five columns.
     * Landscape uses a fixed 60 dp item.
     */
    protected void initView() {
        if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
            horizontalSpacing = DisplayUtils.dip2px(15);
            verticalSpacing = DisplayUtils.dip2px(10);
            itemWidth = DisplayUtils.dip2px(60);
        } else {
            horizontalSpacing = DisplayUtils.dip2px(12);
            verticalSpacing = DisplayUtils.dip2px(10);
            itemWidth = (AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels - horizontalSpacing * 6) / 5;
        }
        inflate(context, getLayoutId(), this);

        recyclerView = (RecyclerView) findViewById(R.id.category_view);
        displayMetrics = getResources().getDisplayMetrics();
        lockTipView = (TextView) findViewById(R.id.bar_faceu_lock_tip);

        // Data is loaded before the adapter is attached, so the first layout already has items.
        loadData();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(new GridItemDecoration(horizontalSpacing, verticalSpacing));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Below Lollipop the grid is hidden behind a fixed upgrade tip, whatever lock is. Otherwise
     * lock switches between the tip and the grid.
     */
    public void showLockTip(boolean lock) {
        if (!BarConstant.isLollipopOrLater()) {
            lockTipView.setVisibility(VISIBLE);
            lockTipView.setText("仅支持手机系统5.0以上使用，请尽快升级~");
            recyclerView.setVisibility(GONE);
            return;
        }

        if (lock) {
            lockTipView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            lockTipView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Subclasses may override the layout and the layout manager; the layout must contain
     * category_view and bar_faceu_lock_tip.
     */
    protected int getLayoutId() {
        return R.layout.bar_choose_faceu_layout;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 5);
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 is the index into mengyanList from when the download started, so the list must
        // still hold the same entries in the same order.
        switch (msg.what) {
            case MSG_DOWNLOAD_DONE:
                if (destroyed) return;

                mengyanList.get(msg.arg1).b_downloading = false;
                mengyanList.get(msg.arg1).b_is_downloaded = true;
                mengyanList.get(msg.arg1).isFileChecked = true;
                // Also flags any other entry that shares this id.
                markDownloaded(mengyanList.get(msg.arg1).id);
                // The entry is reported only if the user has not moved to another one while it
                // downloaded.
                if (TextUtils.equals(mengyanList.get(msg.arg1).id, selectedId) && outerHandler != null) {
                    outerHandler.sendMessage(outerHandler.obtainMessage(MSG_FACE_SELECTED, mengyanList.get(msg.arg1).id));
                }
                refreshAdapter();
                break;

            case MSG_DOWNLOAD_FAILED:
                if (destroyed) return;
                mengyanList.get(msg.arg1).b_downloading = false;
                mengyanList.get(msg.arg1).b_is_downloaded = false;
                mengyanList.get(msg.arg1).isFileChecked = false;
                // A failed entry that is still selected loses the selection. selectedId falls back
                // to previousId, which is either the earlier pick or the empty sentinel.
                if (TextUtils.equals(selectedId, mengyanList.get(msg.arg1).id)) {
                    if (!TextUtils.equals(previousId, EMPTY_FACE_ID)) {
                        selectedId = previousId;
                    } else {
                        selectedId = EMPTY_FACE_ID;
                    }
                }
                refreshAdapter();
                break;
        }
    }

    /**
     * A null or empty id is ignored; every entry with a matching id gets the downloaded flags.
     */
    private void markDownloaded(String id) {
        if (TextUtils.isEmpty(id)) return;
        for (BarConfig.Mengyan item : mengyanList) {
            if (item != null && id.equals(item.id)) {
                item.b_downloading = false;
                item.b_is_downloaded = true;
                item.isFileChecked = true;
            }
        }
    }

    public void refreshAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * An entry counts as downloaded when its folder under the resource dir exists and contains the
     * check file that CheckPngManager names for that folder. For example, id abc is checked as the
     * folder abc plus that file name.
     */
    private static boolean isMengyanDownloaded(BarConfig.Mengyan entry) {
        if (null == entry) return false;
        String folderPath = getResourceDir() + entry.id + File.separator;
        File folder = new File(folderPath);
        String pngFilePath = folderPath + CheckPngManager.getCheckFileName(folderPath);
        File file = new File(pngFilePath);
        return folder.isDirectory() && file.isFile();
    }

    /**
     * Takes the list reference from BarResManager. A null result leaves the adapter with its
     * earlier data while mengyanList becomes null.
     */
    public void loadData() {
        mengyanList = BarResManager.getInstance().getMengyanList();
        if (mengyanList != null) {
            adapter.setData(mengyanList);
        }
    }

    private static String getResourceDir() {
        return FileUtilsLite.getBarFaceuDir();
    }

    /**
     * Extracts every entry of the zip at path into directory and returns false if any exception
     * occurs; files written before the failure stay on disk.
     */
    private boolean unzip(String path, String directory) {
        boolean succeed = true;
        ZipInputStream zipInputStream = null;
        FileOutputStream fos = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(path));
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String fileName = entry.getName();
                // Entry names containing ../ are skipped rather than resolved against directory.
                if (fileName.contains("../")) {
                    continue;
                }

                if (entry.isDirectory()) {
                    // Directory entry names end with a slash, which is cut before the folder is
                    // created; for example, faces/ becomes faces.
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File folder = new File(directory + File.separator + fileName);
                    folder.mkdirs();
                    continue;
                }

                // Zip entry names use forward slashes, so the part before the last one is the
                // parent folder to create.
                int index = fileName.lastIndexOf("/");
                if (index != -1) {
                    String folderName = fileName.substring(0, index);
                    String folderPath = directory + File.separator + folderName;
                    File folder = new File(folderPath);
                    if (!folder.isDirectory()) {
                        folder.mkdirs();
                    }
                }
                File file = new File(directory + File.separator + fileName);
                // createNewFile leaves an existing file in place; the stream opened below then
                // truncates it.
                file.createNewFile();
                fos = new FileOutputStream(file);
                int bytes_read;
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the current entry, not at the end of the whole
                // archive.
                while (-1 != (bytes_read = zipInputStream.read(buffer))) {
                    fos.write(buffer, 0, bytes_read);
                    fos.flush();
                }
                fos.close();
                fos = null;
            }
            zipInputStream.close();
        } catch (Throwable e) {
            succeed = false;
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(zipInputStream);
        }
        return succeed;
    }

    /**
     * Copies until end of stream. An exception ends the copy without being rethrown, so the caller
     * relies on its length check to notice a short file.
     */
    private void copyStream(InputStream inputStream, OutputStream out) {
        try {
            byte[] buffer = new byte[5 * 1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Tasks run on one worker thread, so downloads are handled one at a time in tap order.
     * position comes back as arg1 for handleMessage.
     */
    private void downloadAndUnzip(final String resource, final int position) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean downloadSucceed = true;
                // The temp name includes the current time, so successive downloads into the same
                // dir get different names.
                File tmpFile = new File(getResourceDir() + "ziptmp_" + System.currentTimeMillis());
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream outStream = null;
                try {
                    URL url = new URL(resource);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(10000);
                    conn.setInstanceFollowRedirects(true);
                    is = conn.getInputStream();
                    // When the server sends no length this is -1, and the size check below is
                    // skipped.
                    long l = conn.getContentLength();
                    outStream = new FileOutputStream(tmpFile);
                    copyStream(is, outStream);
                    // A length mismatch deletes the temp file. tmpFile.isFile() is then false,
                    // unzip is skipped, and the result becomes MSG_DOWNLOAD_FAILED.
                    if (l >= 0 && tmpFile.length() != l) {
                        tmpFile.delete();
                    }
                    outStream.close();
                    is.close();

                } catch (Throwable e) {
                    downloadSucceed = false;
                } finally {
                    IOUtils.closeQuietly(outStream);
                    IOUtils.closeQuietly(is);
                    if (conn != null) conn.disconnect();
                }

                boolean unzipSucceed = false;
                if (downloadSucceed && tmpFile.isFile()) {
                    // Unpacks into the resource dir itself; isMengyanDownloaded later looks there
                    // for a folder named after the entry id.
                    unzipSucceed = unzip(tmpFile.getAbsolutePath(), getResourceDir());
                    // The temp zip is removed whether or not unzip succeeded.
                    FileUtilsLite.deleteFile(tmpFile.getAbsolutePath());
                }

                // After destroy no message is sent, so the entry's downloading flag stays set.
                if (destroyed) return;
                if (unzipSucceed) {
                    weakHandler.sendMessage(weakHandler.obtainMessage(MSG_DOWNLOAD_DONE, position, 0));
                } else {
                    weakHandler.sendMessage(weakHandler.obtainMessage(MSG_DOWNLOAD_FAILED, position, 0));
                }
            }
        });
    }

    /**
     * Scrolls to the first entry whose id equals selectedId. If none matches, the flag stays true
     * and a later call tries again.
     */
    public void scrollToSelected() {
        if (mengyanList == null || !needScrollToSelected) {
            return;
        }

        for (int i = 0; i < mengyanList.size(); i++) {
            if (TextUtils.equals(selectedId, mengyanList.get(i).id)) {
                recyclerView.smoothScrollToPosition(i);
                needScrollToSelected = false;
                break;
            }
        }
    }

    /**
     * Sets both ids to the same value, so a download that fails right after falls back to this id.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        this.previousId = selectedId;
        scrollToSelected();
        refreshAdapter();
    }

    /**
     * Clears the selection and re-arms scrollToSelected for the next setSelectedId.
     */
    public void reset() {
        previousId = EMPTY_FACE_ID;
        selectedId = EMPTY_FACE_ID;
        refreshAdapter();
        needScrollToSelected = true;
    }

    /**
     * Only changes the tip text; showLockTip decides whether the tip is visible.
     */
    public void showDrunkTip(int wineLevel) {
        lockTipView.setText("醉酒值" + wineLevel + "以上，才可以体验哦");
    }
    /**
     * Uses the same list object as mengyanList, and reads and writes the outer selection fields
     * and the per-entry download flags.
     */
    public class InnerHorRecyclerViewAdapter extends RecyclerView.Adapter<InnerHorRecyclerViewAdapter.ViewHolder> {
        List<BarConfig.Mengyan> items;

        protected InnerHorRecyclerViewAdapter() {

        }

        @Override
        public InnerHorRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item is wrapped in a vertical LinearLayout so the inflated layout gets a square
            // size of itemWidth by itemWidth.
            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
            // the ViewHolder looks the inflated item up by this id
            layout.setId(1);

            linearLayout.addView(layout, params);
            return new ViewHolder(linearLayout);
        }

        protected int getItemLayoutId() {
            return R.layout.bar_live_horscroll_layout;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView imageView;
            public ImageView downloadIcon;
            public ProgressBar progressBar;
            public View selectBg;
            public ImageView lockMask;

            public ViewHolder(View itemView) {
                super(itemView);
                View root = itemView.findViewById(1);
                imageView = (SimpleDraweeView) root.findViewById(R.id.img);
                downloadIcon = (ImageView) root.findViewById(R.id.img_download);
                progressBar = (ProgressBar) root.findViewById(R.id.progress);
                selectBg = root.findViewById(R.id.bg_sel);
                lockMask = (ImageView)root.findViewById(R.id.item_lock_mask);
            }
        }

        /**
         * Checks run in order. A frozen state allows only the default entry, a locked entry shows
         * its message if it has one, and only then does the selection change. Tapping the entry
         * that is already selected only refreshes.
         */
        private void onItemClick(int position) {
            BarConfig.Mengyan entry = items.get(position);
            if (entry == null) {
                return;
            }
            //醉酒态下，只有默认漫颜特判一下
            if (BarStateManager.getInstance().isWineEnough() && !entry.isDef) {
                ToastUtils.showToast(AppEnvLite.getContext(),"酩酊状态下被冻结啦，无法使用哦~");
                return;
            }

            if(!entry.isUnLock()){
                if(!TextUtils.isEmpty(entry.unlocked_msg)){
                    ToastUtils.showToast(AppEnvLite.getContext(),entry.unlocked_msg);
                }
                return;
            }

            String id = entry.id;
            if (!TextUtils.equals(selectedId, id)) {
                previousId = selectedId;
                selectedId = id;
                // An entry that is already downloading just becomes selected; handleMessage
                // reports it when the download ends.
                if (items.get(position).b_downloading) {
                    refreshAdapter();
                    return;
                }

                if (isItemDownloaded(items.get(position))) {
                    if (outerHandler != null) {
                        outerHandler.sendMessage(outerHandler.obtainMessage(MSG_FACE_SELECTED, items.get(position).id));
                    }
                } else {
                    items.get(position).b_downloading = true;
                    // Any partial folder is removed before downloading, so isMengyanDownloaded
                    // cannot pass on stale files.
                    FileUtilsLite.deleteRecursive(getResourceDir() + items.get(position).id + File.separator);
                    downloadAndUnzip(items.get(position).resource, position);
                }
            }
            refreshAdapter();
        }

        /**
         * Each bind sets every visibility and the click listener again, because holders are reused
         * across positions.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
			if (items == null)  return;

			BarConfig.Mengyan entry = items.get(position);
            if (TextUtils.equals(entry.id, selectedId)) {
                holder.selectBg.setVisibility(VISIBLE);
            } else {
                holder.selectBg.setVisibility(INVISIBLE);
            }

            // The first node is the "no face" item. It has a fixed drawable and no progress or
            // download icon, and a tap clears both ids and sends MSG_FACE_NONE.
            if (entry.b_is_first_node) {
                holder.progressBar.setVisibility(INVISIBLE);

                // Padding is 10 dp here and 5 dp for other items, converted by screen density; at
                // density 3 this is 30 px.
                int padding = (int) (10 * displayMetrics.density);
                holder.imageView.setPadding(padding, padding, padding, padding);
                holder.imageView.setImageResource(R.drawable.live_not_use_faceu);
                holder.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previousId = EMPTY_FACE_ID;
                        selectedId = EMPTY_FACE_ID;
                        holder.selectBg.setVisibility(VISIBLE);
                        refreshAdapter();
                        if (outerHandler != null) {
                            outerHandler.sendEmptyMessage(MSG_FACE_NONE);
                        }
                    }
                });

                holder.downloadIcon.setVisibility(View.INVISIBLE);
            } else {
                int padding = (int) (5 * displayMetrics.density);
                holder.imageView.setVisibility(VISIBLE);
                holder.imageView.setPadding(padding, padding, padding, padding);
                FrescoImageLoader.getInstance().displayImage(holder.imageView, entry.icon);

                if (entry.b_downloading) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }

                if (entry.b_downloading) {
                    holder.imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(position);
                        }
                    });
                } else {
                    holder.imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(position);
                        }
                    });
                }

                if (entry.b_downloading) {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                } else {
                    // The first bind of each entry may check the disk; isItemDownloaded caches the
                    // answer.
                    holder.downloadIcon.setVisibility(isItemDownloaded(entry) ? View.INVISIBLE : View.VISIBLE);
                }

                // In the frozen state, non-default entries get the mask and no entry shows a
                // download icon. Otherwise a locked entry gets the mask and its download icon is
                // hidden.
                if(BarStateManager.getInstance().isWineEnough()){
                    holder.lockMask.setVisibility(View.GONE);
                    if(!entry.isDef){
                        holder.lockMask.setVisibility(VISIBLE);
                    }else{
                        holder.lockMask.setVisibility(View.GONE);
                    }
                    holder.downloadIcon.setVisibility(View.GONE);
                }else if(!entry.isUnLock()){
                    holder.lockMask.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                }else{
                    holder.lockMask.setVisibility(View.GONE);//不显示锁
                }
			}
        }

        /**
         * The disk check runs once per entry. After that the cached flag is returned until
         * handleMessage changes it.
         */
        public boolean isItemDownloaded(BarConfig.Mengyan entry) {
            if (entry.isFileChecked) {
                return entry.b_is_downloaded;
            } else {
                entry.b_is_downloaded = isMengyanDownloaded(entry);
                entry.isFileChecked = true;
                return entry.b_is_downloaded;
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Keeps the list reference itself, so flags set on mengyanList entries show up here.
         */
        private void setData(List<BarConfig.Mengyan> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
