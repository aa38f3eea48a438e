/*
 * Fetches a question configuration from the server and loads its question lists into a map that
 * every instance shares. getQuestionsList asks for config metadata: an md5, a file name, a file
 * URL and a version. It builds a target path under the storage directory and rejects names that
 * resolve outside it. If the stored version already matches, the local file is parsed only when
 * the map is still empty. Otherwise the file is downloaded, parsed into the map, its version
 * saved, and the callback posted. Parsing turns each config entry into a type-to-questions list.
 */
package com.qihoo.qchatkit.manager;

import com.bralefen.comm.im.Logger;
import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.MultiDownloadManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtilsLite;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionManager {
    private static final String TAG = "AskQuestionManager";
    private static final String KEY_ASK_QUESTION_VERSION = "key_ask_question_version";
    /**
     * Notified after each refresh of questionMap; it may be null, and every call site checks for
     * that.
     */
    AskQuestionCallback questionCallback;

    /**
     * The map is static, so all managers read and rebuild the same data, keyed by the "type" field
     * of each config entry.
     */
    public static HashMap<Integer, List<String>> questionMap = new HashMap<>();

    public AskQuestionManager(AskQuestionCallback questionCallback) {
        this.questionCallback = questionCallback;
    }

    public interface AskQuestionCallback {
        void onDataRefresh();
    }

    private void downLoadQuestionFile(final String downloadUrl, final String destFilePath, final String md5, final int version) {
        final CommonDownloadInfo info = new CommonDownloadInfo(downloadUrl, destFilePath);
        // The md5 is passed to the download manager with the request.
        info.md5 = md5;

        MultiDownloadManager.getInstance().download(info, new MultiDownloadManager.MultiDownloadListener() {
            @Override
            public void onLoadFailed(String url) {
                Logger.error(TAG, "---downLoadQuestionFile failed---url:" + url);
            }

            @Override
            public void onAsyncLoadSuccess(String url, File file) {
                // A null file is ignored: the map, the stored version and the callback are all
                // left untouched.
                if (file == null) {
                    return;
                }

                String jsonStr = FileUtilsLite.readFileAsString(file.getAbsolutePath());
                // The map is cleared before parsing, so the new file replaces the old data rather
                // than merging with it. If the file has no usable entries, the map stays empty.
                questionMap.clear();
                parseQuestionList(jsonStr);
                // The version is saved after parsing, whether or not the parse put anything in the
                // map, so the same version is not downloaded again.
                PreferenceManagerLite.putIntPref(KEY_ASK_QUESTION_VERSION, version);
                // The callback is posted through ThreadUtils instead of being called from the
                // download callback itself.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (questionCallback != null) {
                            questionCallback.onDataRefresh();
                        }
                    }
                });

            }
        });
    }

    /**
     * Expects the shape {"config":[{"type":n,"list":[...]}]} and ignores anything else. Only the
     * JSONObject constructor can throw here, because all the lookups below use opt methods, so
     * text that cannot be parsed adds nothing to the map.
     */
    private void parseQuestionList(final String jsonStr) {
        if (jsonStr == null) {
            return;
        }

        try {
            //用于解析json数据
            JSONArray jsonArray;
            JSONObject jsonObject = new JSONObject(jsonStr);
            //查询对应的节点
            jsonArray = jsonObject.optJSONArray("config");
            if (jsonArray == null) {
                return;
            }
            if (jsonArray.length() == 0) {
                return;
            }

            for (int index = 0; index < jsonArray.length(); index++) {
                //获取数据项里的对应字段
                JSONObject jsonObjectDetail = jsonArray.optJSONObject(index);
                if (jsonObjectDetail != null) {
                    // A missing type reads as 0 through optInt.
                    int type = jsonObjectDetail.optInt("type");
                    JSONArray tempArray = jsonObjectDetail.optJSONArray("list");
                    if (tempArray == null) {
                        continue;
                    }
                    // Entries whose list is missing or empty are skipped and create no key.
                    if (tempArray.length() > 0) {
                        List<String> questions = new ArrayList<String>();
                        for (int i = 0; i < tempArray.length(); i++) {
                            questions.add(tempArray.optString(i));
                        }
                        // If two entries share a type, the later one overwrites the earlier.
                        questionMap.put(type, questions);
                    }
                }
            }

        } catch (JSONException e) {
            Logger.error(TAG, "parseQuestionList::" + e.getMessage());
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." parts, before they are compared. A
     * separator is added to the base so that a sibling such as "/data/app2" does not match the
     * base "/data/app". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public void getQuestionsList() {
        // Without a network connection the request is skipped silently and the callback never
        // fires.
        if (!GlobalUtils.getInternetState(AppEnvLite.getContext())) {
            return;
        }
        GroupUtils.getQuestionsList(new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject jsonObject) {
                Logger.i(TAG, "---getQuestionsList---error:" + errno + ",msg:" + msg);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson == null) {
                    return;
                }
                JSONObject configJson = dataJson.optJSONObject("config");
                if (configJson == null) {
                    return;
                }
                String txtMD5 = configJson.optString("md5");
                String fileName = configJson.optString("file_name");
                String fileUrl = configJson.optString("file");
                int version = configJson.optInt("version");
                String filePath = FileUtilsLite.getStorageDir() + fileName;
                // A file_name such as "../x.txt" resolves outside the storage directory and is
                // logged and rejected before any read or download.
                if (!isInsideDir(String.valueOf(FileUtilsLite.getStorageDir()), filePath)) {
                    Logger.error(TAG, "---getQuestionsList---invalid file_name:" + fileName);
                    return;
                }
                //版本号一样就不下载
                if (PreferenceManagerLite.getInt(KEY_ASK_QUESTION_VERSION, -1) == version) {
                    // With the version unchanged, the local file is read only while the map is
                    // still empty. Here the callback is called directly rather than posted through
                    // ThreadUtils.
                    if (questionMap.size() == 0) {
                        String jsonStr = FileUtilsLite.readFileAsString(filePath);
                        parseQuestionList(jsonStr);
                        if (questionCallback != null) {
                            questionCallback.onDataRefresh();
                        }
                    }
                } else {
                    downLoadQuestionFile(fileUrl, filePath, txtMD5, version);
                }
            }
        });
    }
}
