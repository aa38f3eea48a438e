/*
 * Lifecycle helpers for a face verification session that wrap SDK singletons and log instead of
 * throwing. init loads the native library and clears the handler pool, initWorkState prepares
 * image storage and sets the INIT state, initCallBack installs the OCR and final-result callbacks,
 * updateResult moves captured data into a DTResponse and clears it, and release frees the pool and
 * images. Apart from getFaceGuardVersion, each method catches every Throwable and passes it to
 * RecordService.
 */
package com.dratelix.livenessverify.api;

import android.content.Context;
import android.content.Intent;

import com.dtf.face.ToygerConfig;
import com.dtf.face.ToygerPresenter;
import com.dtf.face.ToygerResponse;
import com.dtf.face.WorkState;
import com.dtf.face.ZIMFinallImage;
import com.dtf.face.api.IDTUIListener;
import com.dtf.face.entity.OCRResultCallBack;
import com.dtf.face.log.RecordService;
import com.dtf.face.security.SecurityExt;
import com.dtf.face.sms.verify.DTFSMSFacade;
import com.dtf.face.verify.ISMSResultCallback;
import com.dtf.face.verify.IVerifyResultCallBack;
import com.dtf.toyger.base.HandlerThreadPool;
import com.dtf.toyger.base.algorithm.Toyger;

import java.util.ArrayList;
import java.util.HashMap;

public class DTFacadeFaceExt {

    /**
     * Loads the native library using the context already stored in ToygerConfig, so that context
     * must be set before this call; a load failure is only recorded.
     */
    public static void init() {
        try{
            //加载SO库
            Toyger.loadLibrary(ToygerConfig.getInstance().getContext());
            HandlerThreadPool.clear();
        }catch (Throwable e){
            RecordService.getInstance().recordException(e);
        }
    }

    public static void release() {
        try{
            // The pool is cleared before the stored images are released; a Throwable from the
            // first step skips the second.
            HandlerThreadPool.clear();
            //释放内存图像
            ZIMFinallImage.getInstance().release();
        }catch (Throwable e){
            RecordService.getInstance().recordException(e);
        }
    }

    public static void initWorkState() {
        try{
            //图片存储
            ZIMFinallImage.getInstance().init();
            //初始化工作状态为INIT
            ToygerPresenter.getInstance().setWorkState(WorkState.INIT);
        }catch (Throwable e){
            RecordService.getInstance().recordException(e);
        }
    }

    public static void initOthers(Context context, boolean checkAar) {
        try{
            SecurityExt.init(context, checkAar);
        }catch (Throwable e){
            RecordService.getInstance().recordException(e);
        }
    }

    /**
     * Registers the callbacks for one verification; the result callback holds dtFacade and answers
     * through it.
     */
    public static void initCallBack(final DTFacade dtFacade, HashMap<String, String> extParams, Intent intent) {
        try{
            //OCR数据回调。
            ToygerConfig.getInstance().setOcrResultCallBack(new OCRResultCallBack());
            // With null extParams the video flag on ToygerConfig is left as it was; otherwise it
            // is overwritten.
            if (extParams != null) {
                if (extParams.containsKey("ext_params_key_use_video")) {
                    // Only the exact string "true" turns video on; "TRUE", "1" or a missing key
                    // all set it to false.
                    if ("true".equals(extParams.get("ext_params_key_use_video"))) {
                        ToygerConfig.getInstance().setUseVideo(true);
                    } else {
                        ToygerConfig.getInstance().setUseVideo(false);
                    }
                } else {
                    ToygerConfig.getInstance().setUseVideo(false);
                }
            }
            //结果回调
            ToygerPresenter.getInstance().setVerifyResultCallback(
                new IVerifyResultCallBack() {
                    @Override
                    public void sendResAndExit(final String s, final String s2) {
                        try {
                            //内部做结果的拦截。只有认定好了后才返回true。
                            DTFSMSFacade.updateSMSCallback(new ISMSResultCallback() {
                                @Override
                                public IDTUIListener getUiCustomListener() {
                                    return ToygerConfig.getInstance().getUiCustomListener();
                                }

                                @Override
                                public void sendResponse(String to, String s) {
                                    dtFacade.sendResponse(to, s);
                                }
                            });
                            // If the SMS step declines by returning false, the result is sent
                            // straight back under the current zimId.
                            if (!DTFSMSFacade.verify(ToygerConfig.getInstance().getContext(), s, s2, ToygerConfig.getInstance().getZimId(), null)) {
                                dtFacade.sendResponse(ToygerConfig.getInstance().getZimId(), s);
                            }
                        } catch (Throwable err) {
                            // If the SMS step throws, the result is still delivered, under the
                            // current zimId, so the caller is never left without a response.
                            dtFacade.sendResponse(ToygerConfig.getInstance().getZimId(), s);
                        }
                    }
                }
            );
        }catch (Throwable e){
            RecordService.getInstance().recordException(e);
        }
    }

    public static String getFaceGuardVersion() {
        return SecurityExt.getFaceGuardVersion();
    }

    /**
     * Copy must happen before clear at the end, since all fields are read from the ToygerResponse
     * singleton.
     */
    public static void updateResult(DTResponse response) {
        try{
            response.lastBitmap = ToygerResponse.getInstance().lastBitmap;
            //视频
            if (ToygerConfig.getInstance().isUseVideo()) {
                // videoFilePath is copied only when video was enabled, otherwise the response
                // keeps its own value.
                response.videoFilePath = ToygerResponse.getInstance().videoFilePath;
            }
            response.bitmap = ToygerResponse.getInstance().bitmap;
            if (ToygerResponse.getInstance().faceImageContent != null && ToygerResponse.getInstance().faceImageContent.size() > 0) {
                // Elements are copied into a new list, so clearing the singleton afterwards does
                // not empty the caller's list; an empty or null source leaves the response field
                // untouched.
                response.faceImageContent = new ArrayList();
                response.faceImageContent.addAll(ToygerResponse.getInstance().faceImageContent);
            }
            if (ToygerConfig.getInstance().isOcrEnabled()) {
                // The OCR front and back bitmaps are taken only when OCR is enabled.
                response.ocrFrontBitmap = ToygerResponse.getInstance().ocrFrontBitmap;
                response.ocrBackBitmap = ToygerResponse.getInstance().ocrBackBitmap;
            }
            if (ToygerResponse.getInstance().extInfo != null && ToygerResponse.getInstance().extInfo.size() > 0) {
                // Same copy-before-clear rule as faceImageContent: entries go into a new map the
                // response owns.
                response.extInfo = new HashMap();
                response.extInfo.putAll(ToygerResponse.getInstance().extInfo);
            }
            // Clearing here prevents the next session from seeing this session's images and
            // extras; if any earlier step throws, this line is skipped.
            ToygerResponse.getInstance().clear();
        }catch (Throwable e){
            RecordService.getInstance().recordException(e);
        }
    }
}
