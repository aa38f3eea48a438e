/*
 * Shows a share sheet for a picture file, with WeChat friends, WeChat Moments and Weibo entries
 * and a close button. newInstance packs the title, texts, id and image path into the arguments,
 * and onCreate reads them back. onViewCreated sets the texts and hands this fragment and the
 * view's context to one click listener per entry. shareBitmapToWeChat sends the file as an image
 * message with a thumbnail, not as a webpage. The a method maps the response it receives to a
 * toast, as in DialogShareFragment, and showProgress keeps one progress child dialog under the tag
 * "progress".
 */
package com.bralefen.main.home.notice.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stats.Analytics;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.main.home.util.ProgressDialogFragment;
import com.bralefen.utils.BitmapFileUtils;
import com.bralefen.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 浮层：第三方分享dialog，图片分享<br>
 */
@Deprecated
public class DialogSharePicFragment extends DialogFragment implements com.sina.weibo.sdk.api.share.h {


    String fid;
    String contents;
    String bitmapPath;
    private ProgressDialogFragment progressDialog;

    private String dialogTitle;
    private String dialogContents;

    /**
     * The keys do not follow the parameter names. desc goes under "contents", contents goes under
     * "dialogContents", and imgurl goes under "bitmapPath".
     */
    public static DialogSharePicFragment newInstance(String title, String contents, String id, String desc, String imgurl) {
        DialogSharePicFragment f = new DialogSharePicFragment();
        Bundle args = new Bundle();
        args.putString("fid", id);
        args.putString("contents", desc);
        args.putString("bitmapPath", imgurl);
        args.putString("dialogTitle", title);
        args.putString("dialogContents", contents);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MMTheme_DataSheet);
        fid = getArguments().getString("fid");
        contents = getArguments().getString("contents");
        bitmapPath = getArguments().getString("bitmapPath");
        dialogTitle = getArguments().getString("dialogTitle");
        dialogContents = getArguments().getString("dialogContents");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_snap_pic_view, container, false);
        // A minimum width larger than any screen makes the sheet take the widest size its dialog
        // window allows.
        view.setMinimumWidth(10000);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = view.getContext();
        final TextView titleTextView = (TextView) view.findViewById(R.id.share_title);
        final TextView contentTextView = (TextView) view.findViewById(R.id.share_content);

        // An empty title or contents leaves the layout's own text in place.
        if (!TextUtils.isEmpty(dialogTitle)) {
            titleTextView.setText(dialogTitle);
        }
        if (!TextUtils.isEmpty(dialogContents)) {
            contentTextView.setText(dialogContents);
        }

        TextView wechatLayout = (TextView) view.findViewById(R.id.wechat);
        // Each listener receives this fragment and the view's context, and shareBitmapToWeChat
        // needs a context to create the WeChat API object.
        wechatLayout.setOnClickListener(new PicWechatClickListener(this, context));

        TextView weichatCircle = (TextView) view.findViewById(R.id.weichat_circle_tv);
        weichatCircle.setOnClickListener(new PicCircleClickListener(this, context));

        TextView weibo = (TextView) view.findViewById(R.id.weibo_tv);
        weibo.setOnClickListener(new PicWeiboClickListener(this, context));

        ImageView shareCloseIV = (ImageView) view.findViewById(R.id.share_close);
        shareCloseIV.setOnClickListener(new PicCloseClickListener(this));
    }

    protected void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Any earlier progress dialog is dismissed, and a leftover fragment under the tag is removed
     * in the same transaction before the new one is added. show commits that transaction.
     */
    protected void showProgress(int id) {
        dismissProgress();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("progress");

        if (prev != null) {
            ft.remove(prev);
        }

        progressDialog = ProgressDialogFragment.newInstance(id);
        progressDialog.show(ft, "progress");
    }

    /**
     * The API object is created and registered on the first call and reused after that. The file
     * is decoded with 120 as the size argument, wrapped as the image itself, and scaled to a 120
     * by 120 thumbnail. The decoded bitmap is recycled only after both have been built from it.
     */
    public void shareBitmapToWeChat(Context context,String title,String contents,String path,boolean moments){
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
                    "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        boolean bWXAppInstalled = wxApi.isWXAppInstalled();

        if (bWXAppInstalled) {
            Bitmap bmp= BitmapFileUtils.decodeFile(path,120);
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            bmp.recycle();
            msg.setThumbImage(thumbBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction string, and moments picks
            // the timeline scene over a single chat.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if(moments) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
            }
            else
            {
                req.scene = SendMessageToWX.Req.WXSceneSession;// 朋友
            }
            // The success events are logged only when sendReq returns true.
            boolean send = wxApi.sendReq(req);
            if (send) {
                if (moments) {
                    Analytics.onEvent(MyApplication.getInstance(), "share_wechat_moments_succ");
                } else {
                    Analytics.onEvent(MyApplication.getInstance(), "share_wechat_friends_succ");
                }
            }
        } else {
            ToastUtils.show(getActivity(), R.string.TKN_text_findfriend_install_weichat);

        }
    }

    /**
     * 微信接口
     */
    private IWXAPI wxApi;


    /**
     * Values 0, 1 and 2 of the response's b field pick the success, canceled or failed toast, and
     * the failed toast has the response's c field appended. Only 0 logs the share_weibo event, and
     * other values show nothing.
     */
    @Override
    public void a(com.sina.weibo.sdk.api.share.c response) {
        switch (response.b) {
            case 0:
                ToastUtils.show(getActivity(),
                        R.string.weibosdk_demo_toast_share_success);
                Analytics.onEvent(MyApplication.getInstance(), "share_weibo");
                break;
            case 1:
                ToastUtils.show(getActivity(),
                        R.string.weibosdk_demo_toast_share_canceled);
                break;
            case 2:
                ToastUtils.show(getActivity(),
                        getString(R.string.weibosdk_demo_toast_share_failed)
                                + "Error Message: " + response.c);
                break;
        }
    }
}
