package com.bralefen.districtrank.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.districtrank.bean.DistrictRankListBean;
import com.bralefen.districtrank.view.LiveHostRankView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.LivingLog;

import java.io.File;

/** Requests of the district ranking and the sharing of the user's rank card. */
public class DistrictRankUtil {

    public static final String RANK_LIST = "https://" + HttpConstant.HOST + "/DistrictRank/RANK_LIST";
    public static final String MY_RANK = "https://" + HttpConstant.HOST + "/DistrictRank/MY_RANK";

    private static final String TAG = "DistrictRankUtil";

    private DistrictRankUtil() {
    }

    /** The ranking of one district (districtId) for one rank kind (rankKey). */
    public static void getRankList(String districtId, String rankKey, ModelRequestListener<DistrictRankListBean> listener) {
        ModelRequest<DistrictRankListBean> request = new ModelRequest<>(HttpRequest.METHOD_GET, RANK_LIST, listener);
        request.addGetParameter("district", districtId);
        request.addGetParameter("rank_key", rankKey);
        request.setModelClass(DistrictRankListBean.class);
        HttpClient.executeAsync(request);
    }

    /** The place of user uid in that ranking. */
    public static void getMyRank(String districtId, String rankKey, String uid, ModelRequestListener<DistrictRankBean> listener) {
        ModelRequest<DistrictRankBean> request = new ModelRequest<>(HttpRequest.METHOD_GET, MY_RANK, listener);
        request.addGetParameter("district", districtId);
        request.addGetParameter("rank_key", rankKey);
        request.addGetParameter("uid", uid);
        request.setModelClass(DistrictRankBean.class);
        HttpClient.executeAsync(request);
    }

    /**
     * Saves the captured rank card as a PNG in the app's cache and offers it to the system share
     * sheet; the rank panel closes once the sheet is asked for (the avatar is already drawn on the
     * card). Returns false (and shares nothing) when the image cannot be written.
     */
    public static boolean shareRankImage(Context context, String avatar, Bitmap bitmap, LiveHostRankView.LiveHostRankCallback callback) {
        if (context == null || bitmap == null) {
            return false;
        }
        File file = new File(context.getCacheDir(), "district_rank_" + System.currentTimeMillis() + ".png");
        if (!BitmapUtilsLite.writeBitmapFile(bitmap, file, 100, false, Bitmap.CompressFormat.PNG)) {
            LivingLog.e(TAG, "shareRankImage: the card could not be written");
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        if (callback != null) {
            callback.onClose();
        }
        return true;
    }
}
