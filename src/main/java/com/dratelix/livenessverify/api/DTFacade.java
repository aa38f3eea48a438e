/*
 * Entry point of the face verification flow: static methods set up state shared across the
 * process, and each instance runs one verification and turns its outcome into a DTResponse. verify
 * needs isInited to be true. getMetaInfo calls init and delayInit itself, so callers can fetch
 * metadata first. verify stores the caller's callback and checks the context, any running
 * activity, class checks and init state. It then copies reserved options into ToygerConfig and
 * UICustomParams and starts a landscape or portrait loading activity. The result comes back
 * through an IVerifyResultCallBack into sendResponse, which maps the reason to a numeric code,
 * logs a finalResult event, calls the callback and tears down shared SDK state.
 */
package com.dratelix.livenessverify.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import antdigitalfacadeverify.SdkBootstrap;

import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.dratelix.livenessverify.antdigitalfacadeverify.R;
import com.dtf.face.ToygerConfig;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.APICallback;
import com.dtf.face.network.model.NetworkEnv;
import com.dtf.face.request.VerifyTask;
import com.dtf.face.thread.ThreadControl;
import com.dtf.face.ui.LandFaceLoadingActivity;
import com.dtf.face.ui.PortFaceLoadingActivity;
import com.dtf.face.ui.UICustomParams;
import com.dtf.face.ui.ZimActivityLifeCircle;
import com.dtf.face.utils.LocalPreferencesUtil;
import com.dtf.face.utils.MobileUtil;
import com.dtf.face.utils.ModelDownloadUtil;
import com.dtf.face.utils.MultiLangUtils;
import com.dtf.face.utils.ProguardCheckUtil;
import com.dtf.face.verify.IVerifyResultCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTFacade {

    // EN: Whether the SDK has been initialized; LV: Vai SDK ir jau inicializēts; AR: هل تم تهيئة SDK.
    public static boolean isInited = false;
    // EN: Delayed initialization flag; LV: Aizkavētās inicializēšanas karodziņš; AR: علم التهيئة المتأخرة.
    public static boolean sDelayInited = false;
    /**
     * Caller's callback for the current verification. verify sets it first and sendResponse clears
     * it after use, so only the first sendResponse after a verify reaches it.
     */
    public IDTCallback zimCallback = null;
    // EN: Flow start time; LV: Plūsmas sākuma laiks; AR: وقت بدء التدفق.
    public long flowStartTime = 0;
    // EN: Cached device token; LV: Kešotais ierīces tokens; AR: رمز الجهاز المخزن مؤقتاً.
    public static String deviceToken = null;
    // EN: Cached application context; LV: Kešotais lietojumprogrammas konteksts; AR: سياق التطبيق المخزن مؤقتاً.
    public Context ctx = null;

    /**
     * Hands the given context to ToygerConfig as it is, but keeps only its application context in
     * ctx. With a null context, ctx stays null and verify answers Z1035.
     */
    public DTFacade(Context context) {
        ToygerConfig.getInstance().setContext(context);
        if (context != null) {
            ctx = context.getApplicationContext();
        }
    }

    /**
     * Runs the one-time deferred setup and returns false on the first call; every later call
     * returns true and does nothing.
     */
    public static boolean delayInit(final Context finalContext) {
        if (sDelayInited) {
            return true;
        }
        // Set before any work because the apdid callbacks call getMetaInfo, which calls delayInit
        // again; the early return stops that re-entry.
        sDelayInited = true;

        ToygerConfig.getInstance().setChannel("ant");
        RecordService.getInstance().reportLogs();
        initSgomInfo(finalContext);
        // The token returned at once is kept until a callback fires. The callback then replaces it
        // with the result, or with an empty string on error, and rebuilds the metadata.
        deviceToken = DTFacadeExt.initApdid(finalContext, new APICallback<String>() {
            @Override
            public void onSuccess(String s) {
                deviceToken = s;
                getMetaInfo(finalContext, null);
            }

            @Override
            public void onError(String code, String msg, String traceId) {
                deviceToken = "";
                getMetaInfo(finalContext, null);
            }
        });
        NetworkEnv networkEnv = ToygerConfig.getInstance().getNetworkEnv();
        // IPv6 is assumed when no network environment is configured yet.
        boolean isIPv6 = true;
        if (networkEnv != null) {
            isIPv6 = networkEnv.isIPv6;
        }
        DTFacadeFaceExt.initOthers(finalContext, isIPv6);

        //多语言加载
        MultiLangUtils.loadLanguage(finalContext);
        return false;
    }

    /**
     * Builds the device and SDK metadata JSON, stores it in ToygerConfig and returns it; extParams
     * is only passed on to init. With a null context, init is skipped, appName and appVersion are
     * empty and nfcSupport is N.
     */
    public static String getMetaInfo(Context context, Map<String, Object> extParams) {
        // EN: Ensure init is executed.
        // LV: Nodrošina, ka init tiek izpildīts.
        // AR: ضمان تنفيذ التهيئة.
        if (context != null && !isInited) {
            // The return code of init is not checked here; a failing init leaves isInited false,
            // and the next call tries again.
            init(context, extParams);
        }

        if (context != null) {
            context = context.getApplicationContext();
        }

        // EN: Delayed initialization.
        // LV: Aizkavēta inicializēšana.
        // AR: التهيئة المتأخرة.
        delayInit(context);
        JSONObject metainfo = new JSONObject();

        // Falls back to the token from SgomInfoManager when the apdid token is null or empty, for
        // example after the error callback has set it to an empty string.
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = SgomInfoManager.getTokenResult(context);
        }


        metainfo.put("apdidToken", deviceToken);

        String appName = context == null ? "" : context.getPackageName();
        metainfo.put("appName", appName);

        String appVersion = "";
        // Any failure, including a null context or a missing package, leaves appVersion as the
        // empty string.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {

        }
        metainfo.put("appVersion", appVersion);

        String deviceModel = Build.MODEL;
        metainfo.put("deviceModel", deviceModel);
        final String deviceType = "android";
        metainfo.put("deviceType", deviceType);

        String osVersion = Build.VERSION.RELEASE;
        metainfo.put("osVersion", osVersion);

        metainfo.put("bioMetaInfo", "7.1.5:393216,0");

        metainfo.put("zimVer", "1.0.0");

        metainfo.put("sdkVersion", "2.3.40.4");

        final String nfcSupport = context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) ? "Y" : "N";
        metainfo.put("nfcSupport", nfcSupport);
        metainfo.put("sessionId", RecordService.getInstance().getSessionId());
        try {
            metainfo.put("voiceSdkVersion", "1.0.0");
        } catch (Throwable e) {
            RecordService.getInstance().recordException(e);
        }

        // The security fields are added only when initEnv returns a non-empty code; deepSecVersion
        // and securityChannel are also left out when empty.
        String secInitCode = SgomInfoManager.initEnv();
        if (!TextUtils.isEmpty(secInitCode)) {
            metainfo.put("securityVersion", secInitCode);
            if (!TextUtils.isEmpty(SgomInfoManager.getDeepSecVersion())) {
                metainfo.put("deepSecVersion", SgomInfoManager.getDeepSecVersion());
            }
            String securityChannel = SgomInfoManager.getSecChannel();
            if (!TextUtils.isEmpty(securityChannel)) {
                metainfo.put("securityChannel", securityChannel);
            }
        }

        // The guard version and guard token are optional and are left out of the JSON when empty.
        String guardVersion = DTFacadeFaceExt.getFaceGuardVersion();
        if (!TextUtils.isEmpty(guardVersion)) {
            metainfo.put("guardVersion", guardVersion);
        }

        String guardToken = ToygerConfig.getInstance().getGuardToken();
        if (!TextUtils.isEmpty(guardToken)) {
            metainfo.put("guardToken", guardToken);
        }

        String metaInfoString = metainfo.toJSONString();
        // Cached in ToygerConfig; verify also passes the returned string to the loading activity
        // as toyger_meta_info.
        ToygerConfig.getInstance().setMetaInfo(metaInfoString);
        return metaInfoString;
    }

    /**
     * Registers a reporter that forwards SgomInfoManager events and exceptions to RecordService,
     * then runs initEnv. When an event carries a throwable, the params are extended with the
     * message and the stack trace. For example, params [a, b] with an empty msg become [a, b,
     * errMsg, stack trace].
     */
    public static void initSgomInfo(Context context) {
        SgomInfoManager.setContext(context, new SgomInfoManager.IReport() {
            @Override
            public void onReport(String eventCode, String msg, Throwable tr, String... params) {
                if (tr != null) {
                    List<String> list = new ArrayList<>();
                    if (params != null && params.length > 0) {
                        // Copied into an ArrayList because Arrays.asList returns a fixed-size list
                        // that would reject add.
                        list = new ArrayList<String>(Arrays.asList(params));
                    }
                    list.add(TextUtils.isEmpty(msg) ? "errMsg" : msg);
                    list.add(RecordService.getStackTraceString(tr));
                    params = list.toArray(new String[0]);
                }
                RecordService.getInstance().recordEvent(4, eventCode, params);
            }

            @Override
            public void onException(Throwable tr) {
                RecordService.getInstance().recordException(tr);
            }
        });
        SgomInfoManager.initEnv();
    }

    /**
     * Returns 0 on success or when already initialized, -1 for a null context, -3 when the
     * ProguardCheckUtil init check returns a message, and -2 when SDK validation fails. Only the
     * success path sets isInited, so after a failure the next call runs every check again.
     */
    public static int init(Context context, Map<String, Object> extParams) {
        // EN: Check input parameters.
        // LV: Pārbauda ievades parametrus.
        // AR: التحقق من معلمات الإدخال.
        if (context == null) {
            return -1;
        }


        // The application context and preferences are set on every call, before the isInited
        // check, so a repeated init still refreshes them.
        Context appCtx = context.getApplicationContext();
        ToygerConfig.getInstance().setApplicationContext(appCtx);
        LocalPreferencesUtil.init(appCtx);
        // EN: Check if SDK already initialized.
        // LV: Pārbauda, vai SDK jau inicializēts.
        // AR: التحقق مما إذا تم تهيئة SDK بالفعل.
        if (isInited) {
            return 0;
        }

        ToygerConfig.getInstance().setChannel("ant");
        boolean isIPv6 = true;
        // isIPv6 stays true unless the value is a Boolean; a string such as "false" is ignored.
        if (extParams != null && extParams.containsKey("isIPv6")) {
            Object iPv6 = extParams.get("isIPv6");
            if (iPv6 instanceof Boolean) {
                isIPv6 = (Boolean) iPv6;
            }
        }
        DTFacadeExt.initNetwork(isIPv6);
        DTFacadeExt.initNetworkProxy(appCtx);

        String packageName = appCtx.getPackageName();
        RecordService.getInstance().initSDK(appCtx, packageName);
        // EN: Code obfuscation check.
        // LV: Koda obfuskācijas pārbaude.
        // AR: فحص تعتيم الكود.
        String proguardCheckResult = ProguardCheckUtil.checkForInit();
        if (!TextUtils.isEmpty(proguardCheckResult)) {
            return -3;
        }
        // EN: SDK integrity check.
        // LV: SDK integritātes pārbaude.
        // AR: فحص سلامة SDK.
        String errorCode = DTFacadeExt.validateSdk();
        if (!TextUtils.isEmpty(errorCode)) {
            return -2;
        }
        // 初始化成功
        isInited = true;
        return 0;
    }

    /**
     * Starts model downloads from optional modelURL and qualityModelURL strings and loads language
     * resources. A null context reports NULL-PARAMS, with the session id as the message, and
     * stops. A missing or non-string URL gives an empty list, which is still passed to
     * downloadModels.
     */
    public static void preload(Context context, Map<String, Object> extParams, APICallback<String> callback) {
        if (context == null) {
            if (callback != null) {
                callback.onError("NULL-PARAMS", RecordService.getInstance().getSessionId(), null);
            }
            return;
        }

        ToygerConfig.getInstance().setApplicationContext(context.getApplicationContext());
        LocalPreferencesUtil.init(context);
        // EN: Model download preload.
        // LV: Modeļa lejupielādes ielāde.
        // AR: تحميل مسبق للنموذج.
        Object modelUrl = null;
        if (extParams != null) {
            modelUrl = extParams.get("modelURL");
        }
        List<String> modelUrls = new ArrayList<>();
        if (modelUrl != null && modelUrl instanceof String) {
            modelUrls.add((String) modelUrl);
        }
        Object qualityModelUrl = null;
        if (extParams != null) {
            qualityModelUrl = extParams.get("qualityModelURL");
        }
        List<String> qualityModelUrls = new ArrayList<>();
        if (qualityModelUrl != null && qualityModelUrl instanceof String) {
            qualityModelUrls.add((String) qualityModelUrl);
        }
        ModelDownloadUtil.downloadModels(context, modelUrls, qualityModelUrls, true, callback);

        //loadModel失败，也会尝试一下加载相应语言
        //多语言加载
        MultiLangUtils.setLanguageParams(extParams, "preload");
        MultiLangUtils.loadLanguage(context);
    }

    public void release() {
    }

    /**
     * Delivers the final result to the current callback, then tears down the flow's shared state.
     * An empty reason becomes Z1000. The teardown runs even when zimCallback is null, so a
     * repeated call skips the callback but still resets state.
     */
    public void sendResponse(String zimId, String reason) {
        if (TextUtils.isEmpty(reason)) {
            reason = "Z1000";
        }

        if (zimCallback != null) {
            DTResponse resp = new DTResponse();
            resp.reason = reason;
            // msg and id both carry zimId; DTFacadeFaceExt.updateResult receives resp before the
            // code is chosen.
            resp.msg = zimId;
            resp.id = zimId;
            resp.deviceToken = ToygerConfig.getInstance().getDeviceToken();
            resp.retMessageSub = ToygerConfig.getInstance().getRetMessageSub(reason);

            DTFacadeFaceExt.updateResult(resp);

            // Example: Z6000 gives code 1000, Z1041 gives 1003, Z1028 gives 2002, 2003 gives 2003,
            // and any reason not listed, such as the default Z1000, gives 1001.
            if ("Z5120".equals(reason) || "Z6000".equals(reason)) {
                resp.code = 1000;
            } else if (reason.startsWith("VerifyError|") || reason.equals("A7001")) {
                // For example, VerifyError|X splits into two parts and the reason becomes X.
                // A7001, or a reason with more than one pipe, keeps the full string.
                String[] errorArray = reason.split("\\|");
                if (2 == errorArray.length) {
                    resp.reason = errorArray[1];
                }
                resp.code = 2006;
            } else if ("Z1025".equals(reason) || "Z1026".equals(reason) || "Z1027".equals(reason)
                    || "Z1011".equals(reason) || "Z1012".equals(reason) || "Z1028".equals(reason)
                    || Integer.toString(2002).equals(reason) || "Z1040".equals(reason) || "Z1042".equals(reason)
                    || "Z1043".equals(reason)
                    || "Z5116".equals(reason) || "Z6002".equals(reason)) {
                resp.code = 2002;
            } else if ("Z1008".equals(reason) || "Z1009".equals(reason) || "Z1005".equals(reason)
                    || "Z1006".equals(reason) || "Z1013".equals(reason) || "Z1041".equals(reason) || "Z1044".equals(reason)
                    || "Z3001".equals(reason)) {
                resp.code = 1003;
            } else {
                if ("2003".equals(reason)) {
                    // Parsing the literal always yields 2003.
                    resp.code = Integer.parseInt("2003");
                } else {
                    resp.code = 1001;
                }
            }
            //添加拓展字段
            List<String> extparams = new ArrayList<>();
            // Keys and values alternate for the finalResult event; each key must be followed by
            // its value, or every later pair shifts.
            extparams.add("code");
            extparams.add(String.valueOf(resp.code));

            extparams.add("reason");
            extparams.add(resp.reason);

            extparams.add("msg");
            extparams.add(resp.msg);

            extparams.add("retMessageSub");
            extparams.add(resp.retMessageSub);
            // The face model path is logged only for a model that is not built in. It comes from
            // the stored faceModelURL preference, then the model file path, then the literal
            // faceModelURL.
            boolean shouldTransform = !ModelDownloadUtil.isBuiltInModel(ctx);
            if (shouldTransform) {
                String faceModelPath = LocalPreferencesUtil.getString("faceModelURL", null);
                if (faceModelPath == null) {
                    File faceModelFile = ModelDownloadUtil.getFaceModelFile(ctx);
                    if (faceModelFile != null) {
                        faceModelPath = faceModelFile.getAbsolutePath();
                    } else {
                        faceModelPath = "faceModelURL";
                    }
                }
                extparams.add("faceModelURL");
                extparams.add(faceModelPath);
            }
            extparams.add("encrypted");
            extparams.add(ToygerConfig.getInstance().isEncrypted() ? "1" : "0");

            extparams.add("timeCost");
            // Early returns in verify reach here before flowStartTime is set for the current run,
            // so the time then counts from the previous run or from 0.
            extparams.add(String.valueOf(System.currentTimeMillis() - flowStartTime));

            String flowCode = ToygerConfig.getInstance().getFlowCode();
            // Reasons starting with Z51 replace the configured flow code with nfcVerify or
            // faceVerify, depending on isNfcVerify.
            if (resp.reason.startsWith("Z51")) {
                if (ToygerConfig.getInstance().isNfcVerify()) {
                    flowCode = "nfcVerify";
                } else {
                    flowCode = "faceVerify";
                }
            }

            // EN: Record number of NFC reads.
            // LV: Reģistrē NFC nolasījumu skaitu.
            // AR: تسجيل عدد عمليات قراءة NFC.
            if (ToygerConfig.getInstance().isNfcVerify()) {
                extparams.add("nfcReadCount");
                String nfcReadCount = ToygerConfig.getInstance().getNfcReadCount();
                extparams.add(nfcReadCount);
            }

            // EN: If multi-factor auth is enabled, record steps/total.
            // LV: Ja ieslēgta daudzfaktoru autorizācija, reģistrē soļus/kopsummu.
            // AR: إذا تم تفعيل المصادقة متعددة العوامل، تسجيل الخطوات/الإجمالي.
            if (ToygerConfig.getInstance().getMultiFactorInfo() != null) {
                // Each multifactor value is logged only when non-empty.
                String multifactorCurrent = ToygerConfig.getInstance().getMultifactorCurrent();
                if (!TextUtils.isEmpty(multifactorCurrent)) {
                    extparams.add("multifactorCurrent");
                    extparams.add(multifactorCurrent);
                }
                String multifactorTotal = ToygerConfig.getInstance().getMultifactorTotal();
                if (!TextUtils.isEmpty(multifactorTotal)) {
                    extparams.add("multifactorTotal");
                    extparams.add(multifactorTotal);
                }
            }

            if (!TextUtils.isEmpty(flowCode)) {
                extparams.add("flowCode");
                extparams.add(String.valueOf(flowCode));
            }
            RecordService.getInstance().recordEvent(
                    2,
                    "finalResult",
                    extparams.toArray(new String[extparams.size()])
            );
            // The callback runs before the teardown below, so ToygerConfig still holds this flow's
            // state while it runs.
            zimCallback.response(resp);
        }

        // The teardown runs whether or not a callback was set; it also resets ToygerConfig and
        // shuts down ThreadControl.
        VerifyTask.stopAll();
        RecordService.getInstance().zimEnd();

        // EN: Release SgomInfoManager's state.
        // LV: Atlaiž SgomInfoManager stāvokli.
        // AR: تحرير حالة SgomInfoManager.
        SgomInfoManager.release();

        // EN: Release DTFacadeFaceExt's resources.
        // LV: Atlaiž DTFacadeFaceExt resursus.
        // AR: تحرير موارد DTFacadeFaceExt.
        DTFacadeFaceExt.release();

        // EN: Clear data.
        // LV: Notīra datus.
        // AR: مسح البيانات.
        zimCallback = null;

        ToygerConfig.getInstance().reset();

        MultiLangUtils.release();

        ThreadControl.shutdown();

        // In sendResponse, only Z1045 also closes the flow's activities.
        if ("Z1045".equals(reason)) {
            ZimActivityLifeCircle.getInstance().finishActivities();
        }
    }

    /**
     * Replaces the context held by ToygerConfig and swallows any error; ctx keeps the application
     * context from the constructor.
     */
    public void updateContext(Context context) {
        try {
            ToygerConfig.getInstance().setContext(context);
        } catch (Throwable e) {

        }
    }

    /**
     * Starts one verification for zimId. Early failures go through sendResponse: Z1035 for no
     * context, Z1024 for a flow already running, Z1056 for a failed class check, the validation
     * error code, Z1036 when not initialized and Z1037 for a null or empty zimId. The callback is
     * stored first, so even these failures reach it.
     */
    public void verify(final String zimId, boolean faceOnly, HashMap<String, String> reserved, IDTCallback callback) {
        zimCallback = callback;

        // EN: Check the context.
        // LV: Pārbauda kontekstu.
        // AR: التحقق من السياق.
        if (ctx == null) {
            sendResponse(zimId, "Z1035");
            return;
        }

        // EN: Check whether a flow is already running.
        // LV: Pārbauda, vai plūsma jau izpildās.
        // AR: التحقق مما إذا كان التدفق يعمل بالفعل.
        if (ZimActivityLifeCircle.getInstance().hasRunningActivity()) {
            // The new request is rejected, the running flow's activities are closed and the work
            // state is reset.
            sendResponse(zimId, "Z1024");
            ZimActivityLifeCircle.getInstance().finishActivities();
            DTFacadeFaceExt.initWorkState();
            return;
        }
        ToygerConfig.getInstance().setChannel("ant");
        SdkBootstrap.init();
        RecordService.getInstance().init(ctx, zimId);
        // EN: Verify integrity of the proguard config.
        // LV: Pārbauda proguard konfigurācijas integritāti.
        // AR: التحقق من سلامة تكوين proguard.
        String proguardCheckResult = ProguardCheckUtil.checkForVerify();
        // The DTFacadeExt class check runs only when the first check passes, so at most one result
        // is logged.
        if (TextUtils.isEmpty(proguardCheckResult)) {
            proguardCheckResult = DTFacadeExt.checkClass();
        }
        if (!TextUtils.isEmpty(proguardCheckResult)) {
            RecordService.getInstance().recordEvent(
                    2,
                    "proguardCheck",
                    "classNotFoundException",
                    proguardCheckResult
            );
            sendResponse(zimId, "Z1056");
            return;
        }

        // 封装公有的 SDK 错误码
        String errorMsg = DTFacadeExt.validateSdk();
        if (!TextUtils.isEmpty(errorMsg)) {
            sendResponse(zimId, errorMsg);
            return;
        }


        // The init check comes after the class and validation checks, so their errors take
        // precedence over Z1036.
        if (!isInited) {
            sendResponse(zimId, "Z1036");
            return;
        }

        if (zimId == null || zimId.isEmpty()) {
            sendResponse(zimId, "Z1037");
            return;
        }

        //更新sgom相关信息
        initSgomInfo(ctx);
        // On its first call delayInit runs initApdid itself and returns false. On later calls it
        // returns true, so initApdid runs again here on every verify after the first, and also
        // whenever the token is still empty.
        if (DTFacade.delayInit(ctx) || TextUtils.isEmpty(deviceToken)) {
            deviceToken = DTFacadeExt.initApdid(ctx, new APICallback<String>() {
                @Override
                public void onSuccess(String s) {
                    deviceToken = s;
                    getMetaInfo(ctx, null);
                }

                @Override
                public void onError(String code, String msg, String traceId) {
                    deviceToken = "";
                    getMetaInfo(ctx, null);
                }
            });
        }


        DTFacadeExt.verifyInit();
        DTFacadeFaceExt.init();
        DTFacadeElemeExt.init();
        DTFacadeExt.initNetworkProxy(ctx);
        // EN: Fragment workState.
        // LV: Fragment darba stāvoklis.
        // AR: حالة عمل الجزء.
        DTFacadeFaceExt.initWorkState();

        // The zimId goes into FaceDataFrameInfo.info_cache, and info_got is cleared below before
        // the flow starts.
        FaceDataFrameInfo.info_cache = zimId;

        // Pairs for the verifyGetSession event: token status, the token or NULL, the CPU ABI, then
        // every reserved entry, with empty values written as NULL.
        List<String> zimInitParams = new ArrayList<>();

        zimInitParams.add("status");
        String zloz = deviceToken;
        if (TextUtils.isEmpty(zloz)) {
            zimInitParams.add("false");
        } else {
            zimInitParams.add("true");
        }

        zimInitParams.add("token");
        zimInitParams.add(TextUtils.isEmpty(zloz) ? "NULL" : zloz);

        zimInitParams.add("archABI");
        zimInitParams.add(Build.CPU_ABI);

        // 将ext中的参数传进来
        if (reserved != null) {
            for (String key : reserved.keySet()) {
                zimInitParams.add(key);
                String value = reserved.get(key);
                if (TextUtils.isEmpty(value)) {
                    zimInitParams.add("NULL");
                } else {
                    zimInitParams.add(value);
                }
            }
        }
        RecordService.getInstance().
                recordEvent(2, "verifyGetSession", zimInitParams.toArray(new String[0]));

        // The previous verify config is cleared before the new zimId is set.
        ToygerConfig.getInstance().setVerifyConfig(null);
        ToygerConfig.getInstance().setZimId(zimId);
        ToygerConfig.getInstance().setApplicationContext(ctx);

        SgomInfoManager.updateSgomInfo(1544293176, null);
        FaceDataFrameInfo.info_got = false;
        ToygerConfig.getInstance().setFaceOnly(faceOnly);
        // Most options apply only when their key is present, so an absent key keeps the colors,
        // top tip and full-screen setting from the previous verify. The webview, permission toast
        // and face notice flags and both timeouts are reset instead.
        if (reserved != null) {
            if (reserved.containsKey("ext_params_key_ocr_bottom_button_color")) {
                String ocrBottomColorStr = reserved.get("ext_params_key_ocr_bottom_button_color");
                if (!TextUtils.isEmpty(ocrBottomColorStr)) {
                    try {
                        // parseColor only validates the string. The original string is stored, and
                        // an invalid one sets the color to null.
                        Color.parseColor(ocrBottomColorStr);
                        UICustomParams.ocrBottomButtonColor = ocrBottomColorStr;
                    } catch (Exception e) {
                        UICustomParams.ocrBottomButtonColor = null;
                    }
                } else {
                    UICustomParams.ocrBottomButtonColor = null;
                }
            }
            if (reserved.containsKey("ext_params_key_face_progress_color")) {
                String faceProgressColorStr = reserved.get("ext_params_key_face_progress_color");
                if (!TextUtils.isEmpty(faceProgressColorStr)) {
                    try {
                        Color.parseColor(faceProgressColorStr);
                        UICustomParams.faceProgressColor = faceProgressColorStr;
                    } catch (Exception e) {
                        UICustomParams.faceProgressColor = null;
                    }
                } else {
                    UICustomParams.faceProgressColor = null;
                }
            }
            if (reserved.containsKey("ext_params_key_top_tip_index")) {
                String topTipIndex = reserved.get("ext_params_key_top_tip_index");
                if (!TextUtils.isEmpty(topTipIndex) && topTipIndex != null) {
                    // Only the value ext_params_key_tip_index_tt sets a top tip, read from
                    // localized strings; any other value leaves topTip unchanged.
                    if ("ext_params_key_tip_index_tt".equals(topTipIndex)) {
                        UICustomParams.topTip = MultiLangUtils.getString(ToygerConfig.getInstance().getContext(), "scanCompare", R.string.scan_compare);
                    }
                }
            }
            if (reserved.containsKey("ext_params_key_open_webview_render")) {
                if ("true".equals(reserved.get("ext_params_key_open_webview_render"))) {
                    UICustomParams.openWebViewRender = true;
                } else {
                    UICustomParams.openWebViewRender = false;
                }
            } else {
                UICustomParams.openWebViewRender = false;
            }

            if (reserved.containsKey("params_key_need_permission_toast")) {
                // Whenever the key is present the duration starts at 2000 ms. A custom duration
                // replaces it only when the flag is true and the number parses; a bad number is
                // logged and 2000 ms is kept.
                UICustomParams.permissionToastDuration = 2000L;
                if ("true".equals(reserved.get("params_key_need_permission_toast"))) {
                    try {
                        if (!TextUtils.isEmpty(reserved.get("params_key_need_permission_toast_duration"))) {
                            UICustomParams.permissionToastDuration = Long.parseLong(reserved.get("params_key_need_permission_toast_duration"));
                        }
                    } catch (Throwable e) {
                        RecordService.getInstance().recordException(e);
                    }
                    UICustomParams.needPermissionToast = true;
                } else {
                    UICustomParams.needPermissionToast = false;
                }
            } else {
                UICustomParams.needPermissionToast = false;
            }
            if (reserved.containsKey("params_key_need_face_notice")) {
                UICustomParams.needFaceNotice = "true".equals(reserved.get("params_key_need_face_notice"));
            } else {
                UICustomParams.needFaceNotice = false;
            }
            if (reserved.containsKey("ext_params_key_timeout_for_init")) {
                String uNetworkTimeoutForInitCamera = reserved.get("ext_params_key_timeout_for_init");
                // Parsed as an integer and raised to at least 1: "0" becomes 1, "abc" keeps 20,
                // and a null value also keeps 20 because parseInt throws NumberFormatException for
                // null.
                int value = 20;
                try {
                    value = Math.max(1, Integer.parseInt(uNetworkTimeoutForInitCamera));
                } catch (NumberFormatException e) {
                    // do nothing.
                }
                ToygerConfig.getInstance().setTimeoutForInit(value);
            } else {
                ToygerConfig.getInstance().setTimeoutForInit(20);
            }
            if (reserved.containsKey("ext_params_key_timeout_for_verify")) {
                String uTimeoutForVerify = reserved.get("ext_params_key_timeout_for_verify");
                int value = 20;
                try {
                    value = Math.max(1, Integer.parseInt(uTimeoutForVerify));
                } catch (NumberFormatException e) {
                    // do nothing.
                }
                ToygerConfig.getInstance().setTimeoutForVerify(value);
            } else {
                ToygerConfig.getInstance().setTimeoutForVerify(20);
            }
            if (reserved.containsKey("ext_params_key_open_fullscreen")) {
                String uOpenFullScreen = reserved.get("ext_params_key_open_fullscreen");
                // Only the exact string false disables full screen; any other value leaves the
                // current setting.
                if ("false".equals(uOpenFullScreen)) {
                    ToygerConfig.getInstance().setDisableFullScreen(true);
                }
            }

            if (reserved.containsKey("ext_params_key_languageFromApp")) {
                String language = reserved.get("ext_params_key_languageFromApp");
                Map<String, Object> params = new HashMap<>();
                params.put("ext_params_key_languageFromApp", language);
                MultiLangUtils.setLanguageParams(params, "verify");
            }
            if (reserved.containsKey("ext_params_key_ok_http_opt")) {
                boolean okHttpOpt = false;
                try {
                    // Any value other than true, ignoring case, gives false.
                    okHttpOpt = Boolean.parseBoolean(reserved.get("ext_params_key_ok_http_opt"));
                } catch (Throwable e) {
                    RecordService.getInstance().recordEvent(
                            4, "errMsg", Log.getStackTraceString(e)
                    );
                }
                ToygerConfig.getInstance().setOkHttpOpt(okHttpOpt);
            }
        } else {
            // With no reserved map, the UI options and both timeouts go back to their defaults,
            // and the device level is recorded.
            UICustomParams.ocrBottomButtonColor = null;
            UICustomParams.faceProgressColor = null;
            UICustomParams.topTip = "";
            UICustomParams.openWebViewRender = false;
            UICustomParams.needPermissionToast = false;
            ToygerConfig.getInstance().setTimeoutForInit(20);
            ToygerConfig.getInstance().setTimeoutForVerify(20);
            ToygerConfig.getInstance().setDeviceLevel(MobileUtil.getDeviceLevel());
        }


        // get metaInfo when config is present
        String metaInfo = DTFacade.getMetaInfo(ctx, null);

        // The activity starts from the context held in ToygerConfig, which may be an Activity set
        // through updateContext; without one it falls back to the application context.
        Context imageviewContext = ToygerConfig.getInstance().getContext();
        if (imageviewContext == null) {
            imageviewContext = ctx;
        }

        Intent intent = null;
        // Landscape is chosen only for the exact value ext_params_val_screen_land, and that value
        // is also forwarded to the landscape activity.
        if (reserved != null && reserved.containsKey("ext_params_key_screen_orientation") && reserved.get("ext_params_key_screen_orientation").equals("ext_params_val_screen_land")) {
            intent = new Intent(imageviewContext, LandFaceLoadingActivity.class);
            intent.putExtra("ext_params_key_screen_orientation", reserved.get("ext_params_key_screen_orientation"));
            ToygerConfig.getInstance().setLandscape(true);
        } else {
            intent = new Intent(imageviewContext, PortFaceLoadingActivity.class);
            ToygerConfig.getInstance().setLandscape(false);
        }


        intent.putExtra("toyger_meta_info", metaInfo);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(imageviewContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("comeFrom", DTFacade.class.getName());

        // Result hook handed to the flow through ToygerConfig. It calls sendResponse on the main
        // thread, posting itself to a main-looper Handler when called from another thread.
        IVerifyResultCallBack iVerifyResultCallBack = new IVerifyResultCallBack() {
            @Override
            public void sendResAndExit(final String zimId, final String reason) {
                //不在主线程中的，放到主线程里面
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    sendResponse(ToygerConfig.getInstance().getZimId(), zimId);
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendResAndExit(zimId, reason);
                        }
                    });
                }
            }
        };
        ToygerConfig.getInstance().setVerifyResultCallBack(iVerifyResultCallBack);
        DTFacadeFaceExt.initCallBack(this, reserved, intent);
        // Set just before the launch, so timeCost in sendResponse covers the activity flow.
        flowStartTime = System.currentTimeMillis();
        imageviewContext.startActivity(intent);
    }
}
