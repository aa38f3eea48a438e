/*
 * Fetches GIF data from the chat server and keeps the hot album list in the preference cache.
 * requestAlbumsList downloads up to 80 albums, stores the raw JSON and asks EmojiHelper to rebuild
 * the hot GIF emotions. getHotGifs later turns that cached JSON into EmojiModel entries. searchGif
 * sends a keyword query and hands the response straight to the caller's listener.
 */
package com.bralefen.imchat.gifemoji;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.gifemoji.model.AlbumListBean;
import com.bralefen.imchat.gifemoji.model.HotGifListBean;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.EmojiUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class GifManager {
    public static final String TAG = "GifManager";
    public String lastKeyword;

    public void requestAlbumsList() {
        LivingLog.log(TAG, "-----------getAlbumsList----------------");
        // Offline, this returns with no request and no callback, leaving the earlier cache in
        // place.
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
        	return;
        }
        String url = HttpConstant.Chat.GIF_ALBUM_LIST;
        HttpRequest getAlbumsListRequest = new ModelRequest<BaseBean>(url, new
                ModelRequestListener<BaseBean>() {
                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                        LivingLog.log(TAG, "--------getAlbumsList--------onFailure errno,msg:" + errno + "," + msg);
                    }

                    @Override
                    public void onResponse(BaseBean bean) {

                    }

                    @Override
                    public void onAsyncResponse(BaseBean bean) {
                        LivingLog.log(TAG, "thread=" + Thread.currentThread().getName() + "--------getAlbumsList--------onAsyncResponse bean.data:" + (bean != null ? bean.data : null));
                        // The cache is written and EmojiHelper rebuilt only on errno 0; a failed
                        // or null response keeps the previous album JSON.
                        if (bean != null && bean.errno == 0) {
                            PreferenceCacheManagerLite.putString("hot_gif_album_key", bean.data);
                            EmojiHelper.getInstance().initHotGifEmotion();
                        }
                    }
                });
        getAlbumsListRequest.addGetParameter("limit", String.valueOf(80));
        HttpClient.executeAsync(getAlbumsListRequest);
    }

    public List<EmojiModel> getHotGifs() {
        String data = PreferenceCacheManagerLite.getString("hot_gif_album_key");
        LivingLog.log(TAG, "--getHotGif-data---" + data);
        List<EmojiModel> list = new ArrayList<EmojiModel>();
        // No cached albums, or an empty string, gives an empty list rather than null.
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        AlbumListBean albumListBean = JSONUtils.fromJson(AlbumListBean.class, data);
        if(albumListBean != null && albumListBean.getAlbums() != null && albumListBean.getAlbums().size() > 0) {
            for(AlbumListBean.AlbumsBean albumsBean : albumListBean.getAlbums()) {
                // Only title and coverUrl are set; width, height, index, type and resId stay 0.
                EmojiModel emojiModel = new EmojiModel();
                emojiModel.title = albumsBean.getTitle();
                emojiModel.coverUrl = albumsBean.getCoverpic();
                list.add(emojiModel);
            }
        }
        return list;
    }

    public boolean isValidKeyword(String keyword) {
        // Rejects null or empty text, any space, any '[', any emoji, and more than 10 chars; e.g.
        // "cat" passes, while "happy cat" fails on the space.
        if (TextUtils.isEmpty(keyword) || keyword.contains(" ") || keyword.contains("[") ||
                EmojiUtils.containsEmoji(keyword) || keyword.length() > 10) {
            return false;
        }
        return true;
    }

    public void searchGif(String keyword, ModelRequestListener<HotGifListBean> listener, int searchType) {
        LivingLog.log(TAG, "-----------searchGif----------------keyword:" + keyword+",searchType:"+searchType);
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            // Offline, only searchType 1 gets a callback, with errno -1 and a null error and bean;
            // any other type returns with no callback.
            if(searchType == 1 && listener != null) {
                listener.onFailure(null, -1, StringUtilsLite.getString(R.string.G0,new Object[0]),null);
            }
            return;
        }
        String url = HttpConstant.Chat.GIF_SEARCH;
        // The caller's listener goes straight into the request, so both success and server errors
        // arrive there; limit caps the results at 50.
        HttpRequest searchGifRequest = new ModelRequest<HotGifListBean>(url, listener);
        searchGifRequest.addGetParameter("keyword", keyword);
        searchGifRequest.addGetParameter("limit", String.valueOf(50));
        HttpClient.executeAsync(searchGifRequest);
    }
}
