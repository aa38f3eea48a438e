/*
 * Bridges one OkHttp call to its HttpRequest: enqueue starts the call with this task as the
 * callback, and the outcome is routed to the request's onResponse or onFailure. Transport failures
 * may be reported with a stack trace and counted per host in HostErrorCounter, while any response
 * clears the host's count. cancel stops both the call and the request.
 */
package com.bralefen.network;

import android.text.TextUtils;

import com.bralefen.apmlibrary.ReportManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.host.HostErrorCounter;
import com.bralefen.user.UserUtilsLite;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpTask implements Callback {

    protected Call call;
    protected HttpRequest request;

    /**
     * Sends the user id, the URL and a trace built as "--message--" followed by one
     * "Class.method:line" line per frame, under the http_request_error event. Nothing is sent for
     * a null exception, and any error while reporting is swallowed so failure handling goes on.
     */
    private static void reportError(Exception ex, String url) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", UserUtilsLite.getUid());
            params.put("url", url);
            if (ex != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("--" + ex.getMessage() + "--");
                StackTraceElement[] stackTrace = ex.getStackTrace();
                for (StackTraceElement element : stackTrace) {
                    String className = element.getClassName();
                    String methodName = element.getMethodName();
                    int line = element.getLineNumber();
                    sb.append("\n" + className + "." + methodName + ":" + line);
                }
                params.put("stack", sb.toString());
                ReportManager.report("http_request_error", params, null);
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }

    }

    public void cancel() {
        if (this.call != null) {
            if (!this.call.isCanceled()) {
                this.call.cancel();
            }
        }
        if (this.request != null) {
            this.request.cancel();
        }
    }

    /**
     * A task holds one call: a second enqueue or a null call returns false and starts nothing.
     */
    public boolean enqueue(Call newCall) {
        if ((newCall == null) || (this.call != null)) {
            return false;
        }
        this.call = newCall;
        newCall.enqueue(this);
        return true;
    }

    public void setRequest(HttpRequest httpRequest) {
        this.request = httpRequest;
    }

    /**
     * Reports the error only for users HostErrorCounter marks with isExceptionReportUser. It
     * counts connection-type failures against the host under the same isGrayUser or isLocalSwitch
     * and network checks as the synchronous path, then wraps the IOException in an HttpError for
     * the request.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        if (call != null && call.request() != null && call.request().url() != null) {
            if (HostErrorCounter.INSTANCE.isExceptionReportUser()) {
                reportError(e, call.request().url().toString());
            }
        }
        HostErrorCounter instance = HostErrorCounter.INSTANCE;
        if (instance.isGrayUser() || instance.isLocalSwitch()) {
            // 检查连接类错误
            if (e instanceof UnknownHostException ||
                    e instanceof ConnectException ||
                    e instanceof SSLException ||
                    e instanceof SocketTimeoutException) {
                String host = call.request().url().host();
                if (!TextUtils.isEmpty(host)) {
                    new StringBuilder().append("httptask check e: ").append(e.toString());
                    if (instance.checkHost(host)) {
                        if (HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
                            instance.countFailure(host);
                        }
                    }
                }
            }
        }
        if(request != null){
            request.onFailure(new HttpError(e));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Getting any response, successful or not, removes the host from the error counter.
        String host = call.request().url().host();
        if (!TextUtils.isEmpty(host)) {
            HostErrorCounter.INSTANCE.removeHost(host);
        }
        if ( this.request != null) {
            if(response == null){
                this.request.onFailure(new HttpError("response==null" , 1));
                return;
            }
            // Non-2xx responses become an HttpError carrying the status code and are closed here;
            // a successful response is passed to the request unclosed.
            if(response.isSuccessful()){ //成功
                this.request.onResponse(response);
            }else{
                this.request.onFailure(new HttpError("response.code=" + response.code(), 1));
                response.close();
            }
        }
    }
}
