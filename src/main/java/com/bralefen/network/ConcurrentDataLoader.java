/*
 * Runs a batch of asynchronous HTTP requests side by side and reports once, through Callbacks,
 * with a result array in input order. Each load method resets the shared batch state (results,
 * failedResults, pendingCount, callbacks). It then attaches a listener to every request that
 * stores a parsed model or JSONObject in the request's slot, or a ConcurrentFailedResult in the
 * parallel failure array, and then calls onRequestDone. The last countdown marks the array in
 * FAILED_BATCHES when any slot failed and hands the array to onComplete. Listeners write through
 * these fields, so a new load on the same instance must wait until the previous batch completes.
 */
package com.bralefen.network;

import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ConcurrentDataLoader {
    /**
     * Receives the result array after every request of the batch has answered or been skipped as
     * null.
     */
    public interface Callbacks {
        void onComplete(Object[] resultArray);
    }

    /**
     * Told of single failures as they arrive, before the batch completes, with the failing slot's
     * index, error number and message.
     */
    public interface FailedCallback {
        void onFailed(int index, int code, String msg);
    }

    /**
     * Requests of the current batch not yet answered; it is -1 before any load, and onComplete
     * fires when it drops to 0.
     */
    private int pendingCount = -1;
    /**
     * Slot i holds request i's model or JSONObject, or null when the request was null or failed;
     * this same array goes to onComplete and is the key in FAILED_BATCHES.
     */
    private Object[] results ;
    /**
     * Parallel to results: slot i holds the failure of request i, and null otherwise.
     */
    private ConcurrentFailedResult[] failedResults;
    private Callbacks callbacks;
    private FailedCallback failedCallback;

    /**
     * Result arrays of batches in which at least one request failed (weakly held: an array leaves
     * the set when its caller drops it).
     */
    private static final Map<Object[], Boolean> FAILED_BATCHES = Collections.synchronizedMap(new WeakHashMap<Object[], Boolean>());

    /**
     * True for a null array and for the result array of a batch in which any request failed; a
     * slot that is null because its request was null is no error.
     */
    public static boolean hasError(Object[] results) {
        return results == null || FAILED_BATCHES.containsKey(results);
    }

    /**
     * Also true for an empty array; a batch where every request failed or was null yields such an
     * all-null array.
     */
    public static boolean isAllNull(Object[] objs) {
        if (objs == null) {
            return true;
        }
        for (Object obj : objs) {
            if (obj != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts one request as finished; at zero it scans failedResults and, at the first non-null
     * entry, records the batch as failed before calling onComplete, so hasError is already true
     * inside the callback.
     */
    private void onRequestDone() {
        pendingCount--;
        if (pendingCount == 0) {
            for (ConcurrentFailedResult failed : failedResults) {
                if (failed != null) {
                    FAILED_BATCHES.put(results, Boolean.TRUE);
                    break;
                }
            }
            callbacks.onComplete(results);
        }
    }

    /**
     * Returns null both for a request that did not fail and for an index past the end; a load must
     * have set failedResults first.
     */
    public ConcurrentFailedResult getFailedResult(int index) {
        if (failedResults.length > index) {
            return failedResults[index];
        }
        return null;
    }

    /**
     * Handles model requests only, each parsed with the class at the same index of parserList,
     * with failures reported to failedCallback. Null or mismatched arrays return at once and never
     * call back; empty arrays leave pendingCount at 0 with no countdown, so onComplete never
     * fires.
     */
    public void loadAdapterModels(ModelAdapterRequest[] requestList, final Class[] parserList, Callbacks callbacks) {
        if (requestList == null || parserList == null || requestList.length != parserList.length) {
            return;
        }
        final int size = requestList.length;
        results = new Object[size];
        failedResults = new ConcurrentFailedResult[size];
        this.pendingCount = size;
        this.callbacks = callbacks;
        for (int i = 0; i < size; i++) {
            final ModelAdapterRequest request = requestList[i];
            // A null request counts down at once and leaves its slot null without marking the
            // batch failed.
            if (request == null) {
                onRequestDone();
                continue;
            }
            final int index = i;
            // onAsyncResponse is left empty, so only onResponse and onFailure advance the
            // countdown.
            request.setModelListener(new ModelRequestListener() {
                @Override
                public void onAsyncResponse(Object model) {
                }

                @Override
                public void onResponse(Object model) {
                    results[index] = model;
                    onRequestDone();
                }

                @Override
                public void onFailure(HttpError error, int errorNo, String errorMsg, Object errorData) {
                    // Stored before the countdown so the completion scan sees it.
                    failedResults[index] = new ConcurrentFailedResult(error,  errorNo,  errorMsg,  errorData);
                    if (failedCallback != null) {
                        failedCallback.onFailed(index, errorNo, errorMsg);
                    }
                    onRequestDone();
                }
            });
            // The parser class is set before sending so the response is parsed into that type.
            request.setModelClass(parserList[i]);
            HttpClient.executeAsync(request);
        }
    }

    /**
     * Model requests fill slots 0 to modelRequestList.length-1 and JSON requests follow; only
     * model failures reach failedCallback. Null arrays, or a parser count that differs from the
     * model count, return without any callback.
     */
    public void loadAdapterModelsAndJson(ModelAdapterRequest[] modelRequestList, final Class[] parserList, JsonRequest[] jsonRequestList, Callbacks callbacks) {
        if (modelRequestList == null || parserList == null || modelRequestList.length != parserList.length || jsonRequestList == null) {
            return;
        }
        int size = modelRequestList.length + jsonRequestList.length;
        this.results = new Object[size];
        this.failedResults = new ConcurrentFailedResult[size];
        this.pendingCount = size;
        this.callbacks = callbacks;
        for (int i = 0; i < modelRequestList.length; i++) {
            final ModelAdapterRequest request = modelRequestList[i];
            if (request == null) {
                onRequestDone();
                continue;
            }
            final int index = i;
            request.setModelListener(new ModelRequestListener() {
                @Override
                public void onAsyncResponse(Object model) {
                }

                @Override
                public void onResponse(Object model) {
                    results[index] = model;
                    onRequestDone();
                }

                @Override
                public void onFailure(HttpError error, int errorNo, String errorMsg, Object errorData) {
                    failedResults[index] = new ConcurrentFailedResult(error,  errorNo,  errorMsg,  errorData);
                    if (failedCallback != null) {
                        failedCallback.onFailed(index, errorNo, errorMsg);
                    }
                    onRequestDone();
                }
            });
            request.setModelClass(parserList[i]);
            HttpClient.executeAsync(request);
        }

        // JSON results are shifted past the model slots: with 2 model and 3 JSON requests the
        // array has 5 slots, and JSON request 1 lands in slot 2+1=3.
        final int modelCount = modelRequestList.length;
        for (int i = 0; i < jsonRequestList.length; i++) {
            JsonRequest request = jsonRequestList[i];
            if (request == null) {
                onRequestDone();
                continue;
            }
            final int index = i;
            request.setJsonListener(new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject result) {
                    results[modelCount + index] = result;
                    onRequestDone();
                }

                @Override
                public void onFailure(HttpError error, int errorNo, String errorMsg, JSONObject errorResult) {
                    failedResults[modelCount + index] = new ConcurrentFailedResult(error,  errorNo,  errorMsg,  errorResult);
                    onRequestDone();
                }
            });
            HttpClient.executeAsync(request);
        }
    }

    /**
     * Same flow as loadAdapterModels for ModelRequest instances, with failures also reported to
     * failedCallback.
     */
    public void loadModels(ModelRequest[] modelRequestList, final Class[] parserList, Callbacks callbacks) {
        if (modelRequestList == null || parserList == null || modelRequestList.length != parserList.length) {
            return;
        }
        final int size = modelRequestList.length;
        this.results = new Object[size];
        this.failedResults = new ConcurrentFailedResult[size];
        this.pendingCount = size;
        this.callbacks = callbacks;
        for (int i = 0; i < modelRequestList.length; i++) {
            final ModelRequest request = modelRequestList[i];
            if (request == null) {
                onRequestDone();
                continue;
            }
            final int index = i;
            request.setModelListener(new ModelRequestListener() {
                @Override
                public void onAsyncResponse(Object model) {
                }

                @Override
                public void onResponse(Object model) {
                    results[index] = model;
                    onRequestDone();
                }

                @Override
                public void onFailure(HttpError error, int errorNo, String errorMsg, Object errorData) {
                    failedResults[index] = new ConcurrentFailedResult(error,  errorNo,  errorMsg,  errorData);
                    if (failedCallback != null) {
                        failedCallback.onFailed(index, errorNo, errorMsg);
                    }
                    onRequestDone();
                }
            });
            request.setModelClass(parserList[i]);
            HttpClient.executeAsync(request);
        }
    }

    /**
     * Same layout as loadAdapterModelsAndJson, but failures of either kind are only recorded in
     * failedResults; failedCallback is not called.
     */
    public void loadModelsAndJson(ModelRequest[] modelRequestList, final Class[] parserList, JsonRequest[] jsonRequestList, Callbacks callbacks) {
        if (modelRequestList == null || parserList == null || modelRequestList.length != parserList.length || jsonRequestList == null) {
            return;
        }
        int size = modelRequestList.length + jsonRequestList.length;
        this.results = new Object[size];
        this.failedResults = new ConcurrentFailedResult[size];
        this.pendingCount = size;
        this.callbacks = callbacks;
        for (int i = 0; i < modelRequestList.length; i++) {
            ModelRequest request = modelRequestList[i];
            if (request == null) {
                onRequestDone();
                continue;
            }
            final int index = i;
            request.setModelListener(new ModelRequestListener() {
                @Override
                public void onAsyncResponse(Object model) {
                }

                @Override
                public void onResponse(Object model) {
                    results[index] = model;
                    onRequestDone();
                }

                @Override
                public void onFailure(HttpError error, int errorNo, String errorMsg, Object errorData) {
                    failedResults[index] = new ConcurrentFailedResult(error,  errorNo,  errorMsg,  errorData);
                    onRequestDone();
                }
            });
            request.setModelClass(parserList[i]);
            HttpClient.executeAsync(request);
        }

        final int modelCount = modelRequestList.length;
        for (int i = 0; i < jsonRequestList.length; i++) {
            JsonRequest request = jsonRequestList[i];
            if (request == null) {
                onRequestDone();
                continue;
            }
            final int index = i;
            request.setJsonListener(new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject result) {
                    results[modelCount + index] = result;
                    onRequestDone();
                }

                @Override
                public void onFailure(HttpError error, int errorNo, String errorMsg, JSONObject errorResult) {
                    failedResults[modelCount + index] = new ConcurrentFailedResult(error,  errorNo,  errorMsg,  errorResult);
                    onRequestDone();
                }
            });
            HttpClient.executeAsync(request);
        }
    }

    /**
     * The field is read when a failure arrives, so setting it after a load starts still reaches
     * later failures.
     */
    public void setFailedCallback(FailedCallback callback) {
        this.failedCallback = callback;
    }
}
