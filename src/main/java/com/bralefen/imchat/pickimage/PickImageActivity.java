/*
 * Shows the device's images as a three-column grid and lets the user check up to maxCount of them,
 * then sends the checked ones to a chat or hands them back as a result. onStart triggers
 * loadPhotos, which queries the MediaStore on an IO worker and swaps the shared static
 * galleryItems list in on the main thread. The adapter and item views show that list, and
 * itemCheckListener keeps checkedCount in step with each item's checked flag. The preview screen
 * is opened with startActivityForResult-style starters, and onActivityResult re-counts checks or
 * forwards the returned URLs. The done button posts the checked items through ImageMsgDealing on a
 * background task and then finishes.
 */
package com.bralefen.imchat.pickimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.im.R;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.plugin.BralefenCameraPluginUtilLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.listview.grid.BaseGridAdapter;
import com.lidroid.xutils.util.IOUtils;
import com.qihoo.qchat.utils.AppEnv;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.utils.NetworkUtils;
import com.tencent.mars.xlog.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/im/pick_image_activity")
public class PickImageActivity extends Activity implements
		View.OnClickListener {
	
	private MyBaseGridAdapter adapter = null;
	private Context context = this;
	private TextView countView;
	private Button previewButton;
	private View loadingView;
	
	/**
	 * Mirrors how many GalleryItems have checked set; it is changed one step at a time by
	 * onCheckedChanged and rebuilt with countChecked after returning from preview.
	 */
	private int checkedCount = 0;
	/**
	 * Upper limit passed to each item view and to the preview screen; canCheckMore treats a value
	 * of 1 as no limit.
	 */
	private int maxCount = 9;
	private String uid = "";
	private String groupId = "";
	private String fromIm = "";
	
	/**
	 * Bound to the main looper so the IO loader can hand its finished list back to the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so the list outlives one instance; it is replaced whole by loadPhotos and emptied in
	 * onDestroy, which makes the next onStart load again.
	 */
	public static ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
	private List<GalleryItem> selectedItems;
	private List<String> checkedImageUrls;

	/**
	 * Defaults only; onCreate replaces them with dimension resources before the adapter reads
	 * them.
	 */
	private int horizontalSpacing = 2;
	private int verticalSpacing = 2;
	private int rowSpacing = 2;
	private int itemPadding = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		// The same item padding also serves as both horizontal and vertical spacing, so the grid
		// gaps match the list's outer padding.
		itemPadding = getResources().getDimensionPixelSize(
				R.dimen.datail_gallery_item_padding);
		verticalSpacing = itemPadding;
		horizontalSpacing = itemPadding;
		rowSpacing = getResources().getDimensionPixelSize(
				R.dimen.datail_gallery_row_margin);
		ListView listView = (ListView) findViewById(R.id.grid_list);
		loadingView = findViewById(R.id.iv_loading);
		TopBarView topbar = (TopBarView)findViewById(R.id.head);
		topbar.rightButton.setText(getString(R.string.chatting_cancel));
		
		Drawable compoundDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.arrow_left);
		topbar.leftButton.setCompoundDrawablesWithIntrinsicBounds(compoundDrawable,null,null,null);
	      
		listView.setSelector(android.R.color.transparent);
		listView.setBackgroundResource(R.color.bg_preview);
		listView.setDividerHeight(0);
		listView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
		adapter = new MyBaseGridAdapter(this);
		listView.setAdapter(adapter);
		Button doneButton = (Button) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(this);
		countView = (TextView) findViewById(R.id.count);
		previewButton = (Button) findViewById(R.id.pre_image);
		previewButton.setOnClickListener(this);
		updatePreviewButtonColor();
		countView.setText(String.valueOf(checkedCount));
		// Any of these extras may come back null, and later checks use TextUtils.isEmpty so null
		// and empty are treated alike.
		try{
			uid = getIntent().getStringExtra("uid");
			groupId = getIntent().getStringExtra("groupid");
			fromIm = getIntent().getStringExtra("from_im");
		}catch (Exception e){
		
		}
	}
	
	
	/**
	 * Feeds the static galleryItems list to the grid base class, which lays items out in rows of
	 * getColumnCount cells.
	 */
	private class MyBaseGridAdapter extends BaseGridAdapter{
		MyBaseGridAdapter(Context con) {
			super(con);
		}

		@Override
		public int getItemCount()
		{
			return galleryItems.size();
		}

		@Override
		public View getItemView(final int position, View convertview, ViewGroup parent)
		{
			// New cells are square, sized by the base class; recycled cells only get their item,
			// position and listener reset.
			if (convertview == null) {
				convertview = new GalleryItemView(context, getItemSize());
				convertview.setLayoutParams(new LinearLayout.LayoutParams(getItemSize(), getItemSize()));
			}
			// Avoids an index error if the list was cleared while the grid still asks for a cell.
			if (!galleryItems.isEmpty()) {
				((GalleryItemView)convertview).setItem(galleryItems.get(position));
			}
			((GalleryItemView)convertview).setPosition(position);
			((GalleryItemView)convertview).setItemCheckListener(itemCheckListener);
			((GalleryItemView)convertview).setMaxCount(maxCount);
			return convertview;
		}

		@Override
		public int getColumnCount()
		{
			return 3;
		}

		@Override
		public int getRowSpacing()
		{
			return rowSpacing;
		}

		@Override
		public int getHorizontalSpacing()
		{
			return horizontalSpacing;
		}

		@Override
		public int getVerticalSpacing()
		{
			return verticalSpacing;
		}

		@Override
		public int getItemPadding()
		{
			return itemPadding;
		}
	}

	GalleryItemView.ItemCheckListener itemCheckListener = new GalleryItemView.ItemCheckListener() {
		@Override
		public void onItemClick(int pos) {
			openPreview(pos, false);
		}

		@Override
		public void onItemRemoved(String image_url) {
			for (GalleryItem item : galleryItems) {
				if (item.urlString().equals(image_url)) {
					galleryItems.remove(item);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public boolean canCheckMore() {
			// With maxCount 1 this always allows a check, so choosing a single image never blocks;
			// otherwise it blocks once checkedCount reaches maxCount, e.g. 9 of 9.
			if (maxCount == 1 || checkedCount < maxCount) {
				return true;
			}
			return false;
		}

		@Override
		public void onCheckedChanged(GalleryItem item) {
			// Unchecking never drives the count below zero, so an extra uncheck leaves it at 0.
			if (item.checked) {
				checkedCount++;
			} else {
				if ( checkedCount > 0 ) {
					checkedCount--;
				} else {
					checkedCount = 0;
				}
			}
			countView.setText(String.valueOf(checkedCount));
			updatePreviewButtonColor();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 106 the preview either reports that the user came back (re-count checks
		// and refresh) or returns a URL list that is forwarded to the chat; any other OK result
		// just refreshes the counts.
		if (resultCode == RESULT_OK) {
			if(requestCode == 106){
            if (data != null) {
                boolean from_im_back = data.getBooleanExtra("from_im_back", false);
                ArrayList<String> url_list = data.getStringArrayListExtra("url_list");
                TLog.i("pickimg", "宿主代码中from_im_back的值" + from_im_back);
                TLog.i("pickimg", "宿主代码中url_list的值" + url_list);
                if (from_im_back) {
                    adapter.notifyDataSetChanged();
                    checkedCount = countChecked();
                    countView.setText(String.valueOf(checkedCount));
                    updatePreviewButtonColor();
                } else {
                    returnResultToChat(url_list);
                }
            }

        }else {
			adapter.notifyDataSetChanged();
			checkedCount = countChecked();
			countView.setText(String.valueOf(checkedCount));
			updatePreviewButtonColor();
			}
		}else if (resultCode == RESULT_CANCELED && data == null){
			finish();
		}
	}

	/**
	 * 返回到聊天界面
	 */
	private void returnResultToChat(ArrayList<String> url_list){
		TLog.i("pickimg", "执行im返回结果");
		// Sets the result for the caller, finishes, and also pushes the same intent through
		// GetActivityBackData so a listener that did not start this activity still gets the URLs.
		Intent intent = new Intent();
		intent.setClassName("com.qihoo.qchatkit", "com.qihoo.qchatkit.activity.PepperGroupChatActivity");
		intent.putStringArrayListExtra("url_list",url_list);
		TLog.i("pickimg", "执行im返回结果checkedImageUrls的值：" + checkedImageUrls);
		setResult(RESULT_OK, intent);
		finish();
		GetActivityBackData.sendBackData(RESULT_OK, intent);
	}

	/**
	 * Recounts from the items themselves, used whenever the preview screen may have changed
	 * checked flags behind the listener.
	 */
	private int countChecked() {
		int c = 0;
		for (GalleryItem item : galleryItems) {
			if (item.checked) {
				c++;
			}
		}
		
		return c;
	}

	/**
	 * Shows the loading view, then reads images newest first on an IO thread; the UI list is only
	 * replaced later inside the posted runnable.
	 */
	private void loadPhotos() {
		if ( loadingView != null ) {
			loadingView.setVisibility(View.VISIBLE);
		}
		JobWorker.submit_IO(new Runnable() {
			@Override
			public void run()
			{
				// The static lock lets only one MediaStore scan run at a time, even across
				// activity instances.
				synchronized (lock) {
					final long s = System.currentTimeMillis();
					List<GalleryItem> tmplist = null;
					Cursor cursor = null;
					try {
						final String[] projection = new String[] {
								MediaStore.Images.Media._ID,
								MediaStore.Images.Media.DATA,
								MediaStore.Images.Media.MIME_TYPE,
								MediaStore.Images.Media.SIZE,
								MediaStore.Images.Media.WIDTH,
								MediaStore.Images.Media.HEIGHT
						};
						// From Android Q the sort is given through query arguments; older versions
						// use a SQL ORDER BY string on DATE_ADDED.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							Bundle queryArgs = new Bundle();
							queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{ MediaStore.Images.Media.DATE_ADDED});
							queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, queryArgs, null);
						} else {
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC ");
						}

						if (cursor != null) {
							tmplist = new ArrayList<GalleryItem>(cursor.getCount());
							// Only the ID column is required to exist; the other indexes may be -1
							// if the provider lacks them.
							final int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
							final int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							final int mimetypeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
							final int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
							final int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
							final int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
							while (cursor.moveToNext()) {
								final long imgId = cursor.getLong(idIndex);
								final Uri imgUri = buildItemUri(cursor, dataIndex, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgId);

								final String path = cursor.getString(dataIndex);
								final String mimeType = cursor.getString(mimetypeIndex);
								final int size = cursor.getInt(sizeIndex);
								final int width = cursor.getInt(widthIndex);
								final int height = cursor.getInt(heightIndex);
								new StringBuilder().append("path=").append(path).append(",mimeType=").append(mimeType).append(",size=").append(size).append(",width=").append(width).append(",height=").append(height);
								// Rows without a file path are dropped because urlString and
								// removal matching depend on filePath.
								if (!TextUtils.isEmpty(path)) {
									tmplist.add(new GalleryItem(path, mimeType, imgUri, size, width, height));
								}
							}
							// closeQuietly in finally still runs, covering the case where an
							// exception skipped this close.
							cursor.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						IOUtils.closeQuietly(cursor);
					}
					
					 // A fresh list is built so the UI thread never shares tmplist, and a failed
					 // or empty query yields an empty grid instead of null.
					 final ArrayList<GalleryItem> l = new ArrayList<GalleryItem>();
					 if (tmplist != null && tmplist.size() > 0) {
						 l.addAll(tmplist);
					 }
					
					// galleryItems is swapped and the adapter notified on the main thread, since
					// list views must only see changes there.
					mainHandler.post(new Runnable() {
						@Override
						public void run()
						{
							galleryItems = l;
							adapter.notifyDataSetChanged();
							if ( loadingView != null ) {
								loadingView.setVisibility(View.GONE);
							}
						}
					});
					final long ed = System.currentTimeMillis();
					new StringBuilder().append("getPhotosFromMedia find ").append(l.size()).append(" image, cost ").append(ed - s).append(" ms");
				}
			}
		});		
	}
	
	/**
	 * On Android Q and later returns a content URI from the row ID; earlier versions build a file
	 * URI from the DATA path, or null when the path is empty.
	 */
	private static Uri buildItemUri(Cursor cursor, int columnIndex, Uri baseUri, long imageId) {
		final Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			uri = ContentUris.withAppendedId(baseUri, imageId);
		} else {
			final String fullFileName = cursor.getString(columnIndex);
			uri = TextUtils.isEmpty(fullFileName) ? null : Uri.fromFile(new File(fullFileName));
		}
		return uri;
	}
	
	/**
	 * Grey text when nothing is checked, black otherwise, hinting that preview needs at least one
	 * image.
	 */
	private void updatePreviewButtonColor() {
		previewButton.setTextColor(Color.parseColor(checkedCount == 0 ? "#AEAEAE" : "#000000"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared list so stale checked flags and items are not shown next time; onStart
		// then reloads.
		if ( galleryItems != null ) {
			galleryItems.clear();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_done) {
			// Sending needs the network, so the tap is refused with a toast when offline.
			if(!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
				ToastUtils.showToastRes(AppEnv.getContext(), com.qihoo.qchatkit.R.string.network_anomalies);
				return;
			}
			BralefenCameraPluginUtilLite.init(getApplicationContext());
			// The selection list is reused between taps and rebuilt from the checked flags each
			// time.
			if (selectedItems == null) {
				selectedItems = new ArrayList<GalleryItem>();
			} else {
				selectedItems.clear();
			}
			for (GalleryItem item : galleryItems) {
				if (item.checked) {
					selectedItems.add(item);
				}
			}
			if (selectedItems.isEmpty()) {

				ToastUtils.showToast(context, StringUtilsLite.getString(R.string.select_one_image_at_least));
				return;
			}
			// Shows a progress dialog, sends on a background thread, then dismisses and finishes
			// on the UI thread.
			new AsyncTask<Void, Void, Void>(){
				ProgressDialog dialog = new ProgressDialog((Activity) context);
				@Override
				protected void onPreExecute() {
					if(dialog != null && !dialog.isShowing()){
						dialog.show();
						dialog.setMessage(StringUtilsLite.getString(R.string.dialog_title_refresh), false);
					}	
				}
				@Override
				protected Void doInBackground(Void... arg0) {
					// Without a uid nothing is sent, but onPostExecute still closes the picker.
					if (!TextUtils.isEmpty(uid)) {
						ImageMsgDealing.getInstance().sendImages(uid, selectedItems);
						return null;
					}
					return null;
				}
				protected void onPostExecute(Void result) {
					if(dialog != null){
						dialog.dismiss();
					}
					finish();
				}
			}.execute();
		} else if (v.getId() == R.id.pre_image) {
			// Preview opens at index 0 only when something is checked; when fromIm is set the IM
			// variant is started directly with preview flags on.
			if (countChecked() > 0) {
				if (!TextUtils.isEmpty(fromIm)) {
					ImgPrevActivity.startFromIm(this, 0, maxCount, uid,groupId,true,true);
				} else {
					openPreview(0, true);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads only when there is nothing to show, so returning from the preview keeps the
		// current items and their checks.
		if (galleryItems == null || galleryItems.isEmpty()) {
			loadPhotos();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Opens the preview at the tapped index; preview true means it was opened from the preview
	 * button, false from a grid item.
	 */
	public void openPreview(int index, boolean preview) {
		if (!TextUtils.isEmpty(fromIm)){
			ImgPrevActivity.startFromIm(this, index, maxCount, uid, groupId, preview, true);
		}else {
			ImgPrevActivity.start(this, index, maxCount, uid,groupId,preview);
		}
	}

	/**
	 * A zero-length array used only as the monitor for loadPhotos.
	 */
	private static final byte[] lock = new byte[0];

	/**
	 * One MediaStore image with its file path, type, size, dimensions and URI, plus a checked flag
	 * that carries selection state across screens.
	 */
	public static class GalleryItem implements Parcelable {

		public String filePath;
		public String mimeType;
		public int originSize;
		public int originWidth;
		public int originHeight;
		public Uri imageUri;
		boolean checked;

		GalleryItem(String file, String mimetype, Uri uri, int size, int originWidth, int originHeight) {
			this.filePath = file;
			this.mimeType = mimetype;
			this.originSize = size;
			this.originWidth = originWidth;
			this.originHeight = originHeight;
			this.imageUri = uri;
			this.checked = false;
		}

		String urlString() {
			return "file://" + filePath;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Field order here must match the Parcel constructor exactly, or reading will mix up
		 * values.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.filePath);
			dest.writeString(this.mimeType);
			dest.writeInt(this.originSize);
			dest.writeInt(this.originWidth);
			dest.writeInt(this.originHeight);
			dest.writeParcelable(this.imageUri, flags);
			dest.writeByte(this.checked ? (byte)1 : (byte)0);
		}

		GalleryItem(Parcel in) {
			this.filePath = in.readString();
			this.mimeType = in.readString();
			this.originSize = in.readInt();
			this.originWidth = in.readInt();
			this.originHeight = in.readInt();
			this.imageUri = in.readParcelable(Uri.class.getClassLoader());
			// The checked flag is stored as one byte, 1 for true and 0 for false.
			this.checked = in.readByte() == 1;
		}

		/**
		 * Lets Android rebuild GalleryItem objects and arrays of them from a Parcel through the
		 * Parcel constructor.
		 */
		public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
			@Override
			public GalleryItem createFromParcel(Parcel in) {
				return new GalleryItem(in);
			}

			@Override
			public GalleryItem[] newArray(int size) {
				return new GalleryItem[size];
			}
		};
	}
}
