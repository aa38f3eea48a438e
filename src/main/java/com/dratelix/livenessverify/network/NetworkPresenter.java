/*
 * Network back end for the face SDK: gateway RPCs for session init and validation, log upload with
 * a fallback address list, and object storage uploads. init must run before the other methods,
 * since it sets the RPC service's addresses and context and fills the log address list. zimInit,
 * zimValidate and uploadLog check their input on the caller's thread, then run the request on
 * ThreadControl and report through the APICallback; uploadFile runs on the caller's thread. Every
 * boolean method returns true whatever the outcome, so results come only through the callback.
 */
package com.dratelix.livenessverify.network;

import android.content.Context;

import antdigitalfacadeverify.LogUploader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dratelix.livenessverify.network.mpass.biz.model.ZimInitGwRequest;
import com.dratelix.livenessverify.network.mpass.biz.model.ZimInitGwResponse;
import com.dratelix.livenessverify.network.mpass.biz.model.ZimValidateGwResponse;
import com.dratelix.livenessverify.network.mpass.biz.model.ZimValidateJsonGwRequest;
import com.dratelix.livenessverify.network.mpass.biz.rpc.FaceVerifyRpcService;
import com.dratelix.livenessverify.network.mpass.biz.rpc.exception.IRpcException;
import com.dratelix.livenessverify.network.mpass.biz.rpc.exception.RpcException;
import com.dtf.face.ToygerConfig;
import com.dtf.face.config.OSSConfig;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.APICallback;
import com.dtf.face.network.IDTNetWokProxy;
import com.dtf.face.thread.DTFVerifyRunnable;
import com.dtf.face.thread.ThreadControl;
import com.dtf.face.utils.LogUtils;
import com.dtf.face.utils.OSSUploadUtils;
import com.dtf.face.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkPresenter implements IDTNetWokProxy{

    /**
     * Shared, mutable list of log addresses; failing addresses are removed as uploads fail and
     * stay removed for later uploads until init rebuilds the list. Reads and writes in uploadLog
     * lock this presenter.
     */
    public List<String> ossFallbackUrls = new ArrayList<>();

    @Override
    public void init(Context context, Map<String, Object> map) {

        List<String> urls = new ArrayList<>();
        // The first gateway address is set as the active remote and also placed first in the full
        // list passed to the service.
        FaceVerifyRpcService.getRpcService().setRemoteUrl("https://mgw.mpaas.cn-hangzhou.aliyuncs.com/mgw.htm");
        urls.add("https://mgw.mpaas.cn-hangzhou.aliyuncs.com/mgw.htm");
        urls.add("https://gw3.example/mgw.htm");
        urls.add("https://cn-hangzhou-mgs-gw.cloud.alipay.com/mgw.htm");
        urls.add("https://gw1.example/mgw.htm");
        urls.add("https://mgs.mpaas.cn-hangzhou.aliyuncs.com");
        urls.add("https://gw2.example");
        FaceVerifyRpcService.getRpcService().setUrls(urls);
        FaceVerifyRpcService.getRpcService().setContext(context);

        //日志上报地址
        this.ossFallbackUrls = new ArrayList<>();
        ossFallbackUrls.add("https://mdap.mpaas.cn-hangzhou.aliyuncs.com");
        ossFallbackUrls.add("https://log1.example");
        ossFallbackUrls.add("https://mas.mpaas.cn-hangzhou.aliyuncs.com");
        ossFallbackUrls.add("https://log2.example");
        // The same address appears twice; indexOf in onError removes only the first copy, so it
        // can be tried again later.
        ossFallbackUrls.add("https://log1.example");
    }

    @Override
    public boolean uploadLog(Map<String, Object> map, APICallback<Map<String, Object>> apiCallback) {
        // A null map fails at once, with all-null error fields, and nothing is scheduled.
        if (map == null) {
            if (apiCallback != null) {
                apiCallback.onError(null, null, null);
            }
            return true;
        }
        // Without a callback no upload is attempted, because nothing could receive the result.
        if (apiCallback == null) {
            return true;
        }
        // Filled on the worker thread; also read by the upload retries below.
        List<String> uploadlog = new ArrayList<>();
        Object datarequest = map.get("data");
        ThreadControl.execute(new DTFVerifyRunnable(DTFVerifyRunnable.DEFAULT) {
            @Override
            public void run() {
                try{
                    Object obj = datarequest;
                    // When data is not a String the list stays empty and an empty payload is still
                    // uploaded.
                    if (obj instanceof String){
                        try {
                            // Each array element becomes one log line; for example ["a,b","c,d"]
                            // yields two entries.
                            JSONArray array = JSON.parseArray((String)obj);
                            int length = array.size();
                            for (int i = 0; i < length; i++){
                                uploadlog.add(array.getString(i));
                            }
                        }catch (Throwable e){
                            // A parse failure is recorded, reported through the callback, and ends
                            // the task without uploading.
                            RecordService.getInstance().recordEvent(4, "zimUploadLog", "status", "error", "errMsg",RecordService.getStackTraceString(e));
                            if (apiCallback != null) {
                                apiCallback.onError(null, null, null);
                            }
                            return;
                        }
                    }
                    if (LogUtils.needLog()) {
                        try {
                            for (String str : uploadlog) {
                                String[] strArr = str.split(",");
                                // Field 15 of the comma split is the save tag, so a line needs at
                                // least 16 fields; a shorter line throws, is recorded, and stops
                                // local saving for the rest, while the upload still goes ahead.
                                LogUtils.save(ToygerConfig.getInstance().getZimId(), strArr[15], str);
                            }
                        } catch (Throwable e) {
                            RecordService.getInstance().recordException(e);
                        }
                    }
                }catch (Throwable e){}
                // Lines are joined with no separator, so entries "a" and "b" are sent as "ab".
                String str = StringUtil.join(uploadlog, "");
                final LogUploader uploader = new LogUploader(ToygerConfig.getInstance().getContext());
                String firstUrl;
                synchronized (NetworkPresenter.this) {
                    // The upload always starts at the current head of the shared list, which
                    // reflects earlier failures.
                    firstUrl = ossFallbackUrls.get(0);
                }
                uploader.upload("FintechFaceVerify", firstUrl, str, new APICallback() {
                    @Override
                    public void onError(String code, String msg, String url) {
                        // Decides under the lock whether to retry and where, then acts outside the
                        // lock so the upload call is not made while holding it.
                        String next = null;
                        boolean dropped = false;
                        synchronized (NetworkPresenter.this) {
                            // With several addresses left, the failing one is removed if it is
                            // listed and the retry goes to the new head; for example, five
                            // addresses and a failing first entry leave four, and the second is
                            // tried next.
                            if (ossFallbackUrls.size() > 1) {
                                int index = ossFallbackUrls.indexOf(url);
                                if (index >= 0) {
                                    ossFallbackUrls.remove(index);
                                }
                                dropped = true;
                                next = ossFallbackUrls.get(0);
                            } else if (!ossFallbackUrls.contains(url)) {
                                next = ossFallbackUrls.get(0);
                            }
                        }
                        if (dropped) {
                            // The drop is recorded outside the lock, after the list has been
                            // changed.
                            RecordService.getInstance().recordEvent(3, "invalidLogUrl", "url", url);
                        }
                        if (next == null) {
                            // No next address means the failure is passed to the caller with the
                            // last code, message and url.
                            apiCallback.onError(code, msg, url);
                        } else {
                            // Passing this same callback makes the retries chain until an upload
                            // succeeds or the list is down to its last address.
                            uploader.upload("FintechFaceVerify", next, str, this);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The success payload is handed on unchecked as a map, so the uploader
                        // must deliver a Map<String, Object>.
                        apiCallback.onSuccess((Map<String, Object>) o);
                    }
                });
            }
        });
        return true;
    }

    @Override
    public boolean uploadFile(Map<String, Object> param, APICallback<Map<String, Object>> callback) {
        // A missing map, a missing ossConfig key or a value of another type all report the message
        // "NULL" with null code and url.
        if (param == null || !param.containsKey("ossConfig")) {
            if (callback != null) {
                callback.onError(null, "NULL", null);
            }
        }else {
            Object config = param.get("ossConfig");
            if (!(config instanceof OSSConfig)) {
                if (callback != null) {
                    callback.onError(null, "NULL", null);
                }
            }else {
                OSSConfig ossConfig = (OSSConfig) config;
                String filePath = (String) param.get("fileName");
                byte[] fileValue = (byte[]) param.get("fileContent");
                // Runs on the caller's thread and blocks until OSSUploadUtils returns, unlike the
                // other methods, which schedule work.
                OSSUploadUtils.OssInteralCB resultCB = OSSUploadUtils.upload(ossConfig.OssEndPoint, ossConfig.AccessKeyId,
                        ossConfig.AccessKeySecret, ossConfig.SecurityToken, ossConfig.BucketName, filePath, fileValue);
                // A null result from the upload is treated like a missing config and reported as
                // "NULL".
                if (resultCB != null) {
                    if (callback != null) {
                        if (resultCB.success) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError(null, resultCB.errorMessage, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(null, "NULL", null);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean zimInit(Map<String, Object> param, final APICallback<Map<String, Object>> callback) {
        // A null param fails at once; a null callback returns without sending the request.
        if (param == null) {
            if (callback != null) {
                callback.onError(null, null, null);
            }
            return true;
        }else if (callback == null) {
            return true;
        }
        Object obj = param.get("data");
        ZimInitGwRequest initRequest = null;
        // Non-String data leaves initRequest null, and that null is still sent to faceVerifyInit.
        if (obj instanceof String) {
            try {
                initRequest = JSON.parseObject((String) obj, ZimInitGwRequest.class);
            }catch (Throwable e) {
                RecordService.getInstance().recordEvent(4, "zimInit", "status", "error", "errMsg", RecordService.getStackTraceString(e));
                callback.onError(null, null, null);
                return true;
            }
        }
        // An empty bizId is used as the local log key when there is no parsed request.
        final String bizId = (initRequest == null) ? "" : initRequest.zimId;
        try {
            if (LogUtils.needLog()) {
                // The whole param map is saved as text before sending; a failure here is ignored.
                LogUtils.save(bizId, "InitDevice", param.toString());
            }
        } catch (Throwable t) {
        }
        final ZimInitGwRequest faceVerifyRequest = initRequest;
        ThreadControl.execute(new Runnable() {
            @Override
            public void run() {
                FaceVerifyRpcService rpcService = FaceVerifyRpcService.getRpcService();
                try {
                    long starttime = System.currentTimeMillis();
                    // Blocks this worker thread; timing covers only the RPC call.
                    ZimInitGwResponse response = rpcService.faceVerifyInit(faceVerifyRequest);
                    long timecost = System.currentTimeMillis() - starttime;
                    RecordService.getInstance().recordEvent(2, "InitDeviceResOK", "status", "success", "cost", String.valueOf(timecost));
                    // 日志保存失败不影响结果回调
                    try {
                        if (LogUtils.needLog()) {
                            LogUtils.save(bizId, "InitDevice", response.toString());
                        }
                    } catch (Throwable t) {
                    }
                    Map<String, Object> returnObj = new HashMap<>();
                    // The response is serialised even when null, in which case "data" holds the
                    // JSON text of null.
                    returnObj.put("data", JSON.toJSONString(response));
                    if (response != null) {
                        // Sub-code and message go to ToygerConfig before the callback, so the
                        // caller can read them while handling success.
                        ToygerConfig.getInstance().setSubCode(response.retCodeSub, response.retMessageSub);
                    }
                    if (callback != null) {
                        callback.onSuccess(returnObj);
                    }
                } catch (Throwable e) {
                    // The code is chosen by exception type: over-rate gives Z1028, another
                    // IRpcException gives Z1012, and any other Throwable gives Z7001; the message
                    // is the stack trace.
                    String errorCode = RpcException.hasOverRateException(e) ? "Z1028" : "Z1012";
                    if (!(e instanceof IRpcException)) {
                        errorCode = "Z7001";
                    }
                    if (callback != null) {
                        callback.onError(errorCode, RecordService.getStackTraceString(e), null);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean zimValidate(Map<String, Object> param, final APICallback<Map<String, Object>> callback) {
        // Same guard rules as zimInit: null param fails at once, null callback skips the request.
        if (param == null) {
            if (callback != null) {
                callback.onError(null, null, null);
            }
            return true;
        }else if (callback == null) {
            return true;
        }
        Object obj = param.get("data");
        ZimValidateJsonGwRequest zimValidateRequest = null;
        // Non-String data leaves the request null, and faceVerifyValidate is still called with it.
        if (obj instanceof String) {
            try {
                zimValidateRequest = JSON.parseObject((String) obj, ZimValidateJsonGwRequest.class);
            }catch (Throwable e) {
                RecordService.getInstance().recordEvent(4, "zimValidate", "status", "error", "errMsg", RecordService.getStackTraceString(e));
                callback.onError(null, null, null);
                return true;
            }
        }
        try {
            if (LogUtils.needLog()) {
                // With a null request, reading zimId throws and the empty catch just skips local
                // logging.
                LogUtils.save(zimValidateRequest.zimId, "VerifyDevice", param.toString());
            }
        } catch (Throwable t) {
        }
        final ZimValidateJsonGwRequest validateRequest = zimValidateRequest;
        ThreadControl.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FaceVerifyRpcService rpcService = FaceVerifyRpcService.getRpcService();
                    long startTime = System.currentTimeMillis();
                    // Blocks the worker thread until the gateway answers or throws.
                    ZimValidateGwResponse response = rpcService.faceVerifyValidate(validateRequest);
                    long timecost = System.currentTimeMillis() - startTime;
                    RecordService.getInstance().recordEvent(2, "VerifyDeviceResOK", "status", "success", "cost", String.valueOf(timecost));
                    // 日志保存失败不影响结果回调
                    try {
                        if (LogUtils.needLog()) {
                            // Log saving is wrapped on its own so a failure here cannot turn a
                            // successful response into an error callback.
                            LogUtils.save(validateRequest.zimId, "VerifyDevice", response.toString());
                        }
                    } catch (Throwable t) {
                    }
                    Map<String, Object> returnObj = new HashMap<>();
                    returnObj.put("data", JSON.toJSONString(response));
                    if (response != null) {
                        // As in zimInit, the sub-code is stored before the caller is told of
                        // success.
                        ToygerConfig.getInstance().setSubCode(response.retCodeSub, response.retMessageSub);
                    }
                    if (callback != null) {
                        callback.onSuccess(returnObj);
                    }
                } catch (Exception ex) {
                    // Only Exception is caught here, so an Error thrown by the RPC escapes run and
                    // the callback is never called; -1 is kept when the exception is not an
                    // IRpcException.
                    int errorcode = -1;
                    if (ex instanceof IRpcException) {
                        // The error code is the IRpcException's source code, turned into a string
                        // for the callback.
                        errorcode = ((IRpcException)ex).getSourceCode();
                    }
                    if (callback != null) {
                        callback.onError(String.valueOf(errorcode), RecordService.getStackTraceString(ex), null);
                    }
                }
            }
        });

        return true;
    }
}
