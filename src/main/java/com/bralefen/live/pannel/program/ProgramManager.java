/*
 * Builds request bodies for a live room's programs and program orders and sends each one
 * asynchronously through HttpClient. The caller's listener is handed straight to the request, so
 * results and errors arrive there and nothing is returned. Most methods put a JSON object into a
 * JsonPostRequest, and every JSON body carries the caller's liveId. The two data fetches use a
 * ModelRequest with a method code instead. The only state is the lazily created singleton, so the
 * methods can be called in any order.
 */
package com.bralefen.live.pannel.program;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;

public class ProgramManager {

    /**
     * Volatile is needed for the double-checked locking below, so that no thread sees a reference
     * to a partly built instance.
     */
    private static volatile ProgramManager instance = null;

    private ProgramManager() {

    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static ProgramManager getInstance() {
        if (instance == null) {
            synchronized (ProgramManager.class) {
                if (instance == null) {
                    instance = new ProgramManager();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is sent when programItem is null, and the listener is then never called. The amount
     * goes out as text, so 50 becomes "50".
     */
    public void addProgram(ProgramItem programItem, String liveId, JsonRequestListener listener) {
        if(programItem != null) {
            JSONObject obj = new JSONObject();
            // If a put throws, the trace is printed and the request is still sent with only the
            // fields added before the failure.
            try {
                obj.put("programName", programItem.programName);
                obj.put("programRemarks", programItem.programRemarks);
                obj.put("amount", String.valueOf(programItem.amount));
                obj.put("liveId", liveId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonPostRequest request = new JsonPostRequest(HttpConstant.Program.PROGRAM_ADD, listener, obj.toString());
            HttpClient.executeAsync(request);
        }
    }

    public void fetchProgramList(String liveId, JsonRequestListener listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("liveId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest request = new JsonPostRequest(HttpConstant.Program.PROGRAM_LIST, listener, obj.toString());
        HttpClient.executeAsync(request);
    }

    public void createProgramOrder(ProgramItem programItem, String liveId, JsonRequestListener listener) {
        if(programItem != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("programId", programItem.programId);
                obj.put("programName", programItem.programName);
                obj.put("amount", String.valueOf(programItem.amount));
                // The value joins the current milliseconds, the user id and the program id with no
                // separator between the last two. For time t, user 42 and program 7 this gives
                // "a:programOrder:create:t:427".
                obj.put("dcsn", "a:programOrder:create:" + System.currentTimeMillis() + ":" + UserUtilsLite.getUserId() + programItem.programId);
                obj.put("liveId", liveId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonPostRequest request = new JsonPostRequest(HttpConstant.Program.ORDER_CREATE, listener, obj.toString());
            HttpClient.executeAsync(request);
        }
    }

    /**
     * Deletion is not a separate endpoint: it posts to the update endpoint with delStatus "1".
     */
    public void deleteProgram(String programId, String liveId, JsonRequestListener listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("programId", programId);
            obj.put("delStatus", "1");
            obj.put("liveId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest request = new JsonPostRequest(HttpConstant.Program.PROGRAM_UPDATE, listener, obj.toString());
        HttpClient.executeAsync(request);
    }

    /**
     * Sends the same fields as addProgram plus programId, to the same endpoint that deleteProgram
     * uses.
     */
    public void updateProgram(ProgramItem programItem, String liveId, JsonRequestListener listener) {
        if(programItem != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("programId", programItem.programId);
                obj.put("programName", programItem.programName);
                obj.put("programRemarks", programItem.programRemarks);
                obj.put("amount", String.valueOf(programItem.amount));
                obj.put("liveId", liveId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonPostRequest request = new JsonPostRequest(HttpConstant.Program.PROGRAM_UPDATE, listener, obj.toString());
            HttpClient.executeAsync(request);
        }
    }

    public void fetchProgramData(String liveId, ModelRequestListener<ProgramData> listener) {
        // method 0: GET
        ModelRequest<ProgramData> request = new ModelRequest(0, HttpConstant.Program.PROGRAM_DATA, listener);
        // liveId travels as a query parameter here, not in a JSON body.
        request.addGetParameter("liveId", liveId);
        HttpClient.executeAsync(request);
    }

    /**
     * This is the only request that sends no liveId or any other parameter.
     */
    public void fetchProgramTemplates(ModelRequestListener<ProgramData> listener){
        // method 1: POST
        ModelRequest<ProgramData> request = new ModelRequest(1, HttpConstant.Program.PROGRAM_TEMPLATES, listener);
        HttpClient.executeAsync(request);
    }

    /**
     * programOrderId and opStatus are put as numbers, unlike amount elsewhere, which is sent as
     * text. The dcsn value follows the same pattern as in createProgramOrder, with the order id
     * appended directly to the user id.
     */
    public void submitProgramOrder(int programOrderId, int opStatus, String liveId, String year, JsonRequestListener listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("programOrderId", programOrderId);
            obj.put("opStatus", opStatus);
            obj.put("dcsn", "a:programOrder:submit:" + System.currentTimeMillis() + ":" + UserUtilsLite.getUserId() + programOrderId);
            obj.put("liveId", liveId);
            obj.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest request = new JsonPostRequest(HttpConstant.Program.ORDER_SUBMIT, listener, obj.toString());
        HttpClient.executeAsync(request);
    }

}
