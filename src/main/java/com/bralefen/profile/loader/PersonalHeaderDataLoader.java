/*
 * Loads the header data of a personal page: one user-info request run through
 * ConcurrentDataLoader, whose AuchorBean goes to the listener's onBeanLoaded, with onLoadFailed
 * called otherwise. The callback is a static class holding only weak references to the loader and
 * to the ConcurrentDataLoader, so a pending request does not keep the loader reachable; if either
 * has been collected, the result is dropped. Each call to load starts a new request for the
 * current uid.
 */
package com.bralefen.profile.loader;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.ConcurrentFailedResult;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 功能说明： 个人首页加载数据
 */
public class PersonalHeaderDataLoader {

    private String uid;
    /**
     * Receives each outcome; when it is null, handleLoadResult returns without toasts or
     * callbacks.
     */
    private LoadPersonalHeaderDataListener listener;

    public PersonalHeaderDataLoader(String uid, LoadPersonalHeaderDataListener listener) {
        this.uid = uid;
        this.listener = listener;
    }

    public interface LoadPersonalHeaderDataListener {
        public void onBeanLoaded(AuchorBean bean);

        public void onLoadFailed();
    }

    /**
     * Being static, it holds no hidden reference to an enclosing instance; only the weak
     * references below reach the loader.
     */
    public static class WeakCallBack implements ConcurrentDataLoader.Callbacks {
        private WeakReference<PersonalHeaderDataLoader> loaderRef = null;
        private WeakReference<ConcurrentDataLoader> dataLoaderRef = null;

        public WeakCallBack(PersonalHeaderDataLoader loader, ConcurrentDataLoader dataLoader) {
            loaderRef = new WeakReference<>(loader);
            dataLoaderRef = new WeakReference<>(dataLoader);
        }

        @Override
        public void onComplete(Object[] result) {
            // Returns silently when the loader has been collected, so no listener is called and no
            // toast appears.
            if (loaderRef == null || loaderRef.get() == null) {
                return;
            }

            if (dataLoaderRef == null || dataLoaderRef.get() == null) {
                return;
            }

            loaderRef.get().handleLoadResult(result, dataLoaderRef.get());
        }
    }

    /**
     * Requests USER_INFO with the with_living=1 query for uid, marked from=personal, and parses
     * the reply with AuchorBeanParser.
     */
    private ModelAdapterRequest<AuchorBean> buildAuchorRequest() {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uid", String.valueOf(uid));
        postParams.put("from", "personal");

        ModelAdapterRequest<AuchorBean> auchorRequest = new ModelAdapterRequest<>(1, HttpConstant.Login.USER_INFO + "?with_living=1");
        auchorRequest.setParser(new AuchorBeanParser());
        auchorRequest.setPostParameters(postParams);
        return auchorRequest;
    }

    /**
     * Toasts only for codes 1103 and 1105, the latter with a fixed string resource; any other
     * failure stays silent.
     */
    private void showLoadError(ConcurrentDataLoader dataLoader) {
        ConcurrentFailedResult result = dataLoader.getFailedResult(0);
        if (result != null) {
            String errorToast = UserNetHelper.getErrorMessage(result.errorCode, result.errorMessage);
            if (1103 == result.errorCode || 1105 == result.errorCode) {
                if (result.errorCode == 1105) {
                    errorToast = StringUtils.getString(R.string.error_code_1105_tip);
                }
                ToastUtils.showToast(BaseApplication.getContext(), errorToast);
            }
        }
    }


    private void handleLoadResult(Object[] result, ConcurrentDataLoader dataLoader) {
        if (listener == null) {
            return;
        }
        // A recorded failure of the request wins over any result: the toast rules of showLoadError
        // apply and onLoadFailed is called.
        ConcurrentFailedResult failResult = dataLoader.getFailedResult(0);
        if (failResult != null) {
            String errorMsg = UserNetHelper.getErrorMessage(failResult.errorCode, failResult.errorMessage);
            if (1103 == failResult.errorCode || 1105 == failResult.errorCode) {
                if (failResult.errorCode == 1105) {
                    errorMsg = StringUtils.getString(R.string.error_code_1105_tip);
                }
                ToastUtils.showToast(BaseApplication.getContext(), errorMsg);
            }
            if (listener != null) {
                listener.onLoadFailed();
            }
            return;
        }
        // Success requires index 0 to hold an AuchorBean; an all-null array or another type falls
        // through to the failure path below.
        if (result != null && !ConcurrentDataLoader.isAllNull(result)) {
            AuchorBean auchorBean;
            if (result.length > 0 && result[0] instanceof AuchorBean) {
                auchorBean = (AuchorBean) result[0];
                if (listener != null) {
                    listener.onBeanLoaded(auchorBean);
                }
                return;
            }
        }
        showLoadError(dataLoader);
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    public void load() {
        ModelAdapterRequest[] jsonRequests = new ModelAdapterRequest[]{
                buildAuchorRequest()
        };
        Class[] models = new Class[]{
                AuchorBean.class
        };

        ConcurrentDataLoader dataLoader = new ConcurrentDataLoader();
        WeakCallBack weakCallBack = new WeakCallBack(this, dataLoader);
        dataLoader.loadAdapterModels(jsonRequests, models, weakCallBack);
    }

    /**
     * Only later load calls see the new uid; a request already built keeps the old value.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
}
