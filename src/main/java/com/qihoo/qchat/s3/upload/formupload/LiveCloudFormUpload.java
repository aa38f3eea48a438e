/*
 * Uploads a file or an in-memory byte array as a hand-built multipart form body and reports the
 * outcome to the upload manager. uploadFile reads the whole file into memory and uploadData keeps
 * the array and its name; both wrap the payload with the token through getSendData before passing
 * it to the inherited upload. Because the instance registers itself as its own callback, the HTTP
 * results come back through onSuccess, onFailed and onProgressAdd and go on to the manager. A
 * failure makes the manager start the upload again with a higher retry count, except a 401, which
 * ends it; setToken must be called before uploading.
 */
package com.qihoo.qchat.s3.upload.formupload;

import com.qihoo.qchat.s3.network.HttpCallBack;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.qchat.s3.tools.Logger;
import com.qihoo.qchat.s3.upload.LiveCloudUploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveCloudFormUpload extends LiveCloudHttp implements HttpCallBack {

    private LiveCloudUploadManager mManager;
    private String mToken;
    private String mUrl;
    /**
     * Retry count, seeded by the manager through setCurrRetry, raised by doRetry and sent with
     * every status dot.
     */
    private AtomicInteger mCurrRetry = new AtomicInteger(0);

    private int mUploadDataType;
    private byte[] uploadByteArray;
    private String byteArrayName;

    private static final int DATA_TYPE_FILE = 1;//上传文件类型，上传文件时使用
    private static final int DATA_TYPE_BYTEARRAY = 2;//上传子数组类型，直接上传数据时使用

    public LiveCloudFormUpload(LiveCloudUploadManager manager, String url, LiveCloudHttpParam httpParam) {
        super(url, httpParam, null);
        mUrl = url;
        mManager = manager;
        // Routes the base class's HTTP results to this object's own onSuccess, onFailed and
        // onProgressAdd.
        setCallBack(this);
    }

    public void setCurrRetry(int currRetry) {
        mCurrRetry.set(currRetry);
    }

    public void setToken(String token) {
        mToken = token;
    }

    private void doRetry() {
        // This object leaves the manager first; the retry is started by the manager, not by
        // reusing this instance.
        mManager.removeHttp(this);
        // For example, a first failure with mCurrRetry at 0 passes 1 to the manager.
        int times = mCurrRetry.addAndGet(1);
        Logger.w("LiveCloudUpload" ,"LiveCloudUpload,FormUpload failed, currRetry: " + times);
        if(mUploadDataType == DATA_TYPE_FILE){//需重传时，区分当前上传类型
            mManager.startFormUpload(times);
        }else{
            // Array uploads have no file to reread, so the saved array and name are handed back
            // for the retry.
            mManager.startFormUploadForByteArray(times, uploadByteArray, byteArrayName);//上传子数组的重传需要将被传数组传入manager
        }
    }

    //状态打点
    private void doNotifyUploadData(int fu_st, int erno, int ptime, int retry){
        mManager.notifyUploadDataDot(fu_st, erno, ptime, retry, mUrl);
    }

    public void uploadFile(File file) {
        mUploadDataType = DATA_TYPE_FILE;
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            in = new FileInputStream(file);
            // Reads in 1 KB chunks until read returns -1, so the whole file ends up in memory
            // before sending.
            byte buff[] = new byte[1024];
            int len = -1;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            byte[] sendData = out.toByteArray();
            super.upload(getSendData(mToken, file.getName(), sendData));
        } catch (IOException e) {
            e.printStackTrace();
            // A read error retries instead of failing outright; the finally block still closes
            // both streams.
            doRetry();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传数组接口
     */
    public void uploadData(byte[] data,String fileName) {
        try {
            mUploadDataType = DATA_TYPE_BYTEARRAY;//用于表示是否是上传数组，重传时用
            uploadByteArray = data;
            byteArrayName = fileName;//重传需要此子数组，重传时将子数组及其name重新传入链路
            super.upload(getSendData(mToken, fileName, data));
        } catch (Exception e) {
            e.printStackTrace();
            doRetry();
        }
    }

    private byte[] getSendData(String token, String fileName, byte[] uploadData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Writes three parts (token, name, then the file bytes with a filename), each opened
            // by the boundary line, and ends with the boundary followed by "--".
            out.write("--1a2b3c\r\n".getBytes());
            out.write("Content-Disposition: form-data; name=\"token\"\r\n\r\n".getBytes());
            out.write(token.getBytes());
            out.write("\r\n".getBytes());

            out.write("--1a2b3c\r\n".getBytes());
            out.write("Content-Disposition: form-data; name=\"name\"\r\n\r\n".getBytes());
            out.write(fileName.getBytes());
            out.write("\r\n".getBytes());

            out.write("--1a2b3c\r\n".getBytes());
            out.write("Content-Disposition: form-data; name=\"file\"; filename=\"".getBytes());
            out.write(fileName.getBytes());
            out.write("\"\r\n\r\n".getBytes());
            out.write(uploadData);
            out.write("\r\n".getBytes());

        out.write("--1a2b3c--\r\n".getBytes());
        return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure triggers a retry and the method then returns null.
            doRetry();
        }finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onSuccess(String str) {
        Logger.d("LiveCloudUpload","LiveCloudUpload, FormUpload success");
        mManager.removeHttp(this);
        // A success dot carries error 0 and ptime -1 along with the retry count reached.
        doNotifyUploadData(getSt(), 0, -1, mCurrRetry.get());
        mManager.uploadFinish(str);
    }

    /**
     * 根据当前数据类型返回当前状态，用于打点
     */
    private int getSt(){
        // Status 4 marks an array upload and 1 a file upload.
        if(mUploadDataType == DATA_TYPE_BYTEARRAY){
            return 4;
        }else{
            return 1;
        }
    }

    @Override
    public void onFailed(int code, String str) {
        Logger.w("LiveCloudUpload","LiveCloudUpload, FormUpload failed, errCode: " + code + " , errMessage: " + str);
        // The failure dot is sent before the 401 check, so an unauthorized failure emits two dots:
        // this one and type 6 with ptime -4.
        doNotifyUploadData(getSt(), code, -1, mCurrRetry.get());
        // 401: unauthorized, no retry
        if (code == 401) {
            mManager.removeHttp(this);
            doNotifyUploadData(6, code, -4, mCurrRetry.get());
            mManager.uploadFailed(code, str);
            return;
        }
        doRetry();
    }

    @Override
    public void onProgressAdd(int added) {
        // Forwards each progress increment unchanged to the manager.
        mManager.updateProgress(added);
    }
}
