package com.qihoo.qchat.s3.upload.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a block upload's request (Object.request): how many blocks go up side by side,
 * the address of each block and the address that commits the file.
 */
public class ObjectRequestResult {
    public int parallel;
    public String commit_url;
    public List<BlockHead> block_heads = new ArrayList<>();

    public static class BlockHead {
        public String next_block_url;
    }

    /** Reads the answer; a missing part gives no blocks. */
    public static ObjectRequestResult parse(String text) throws org.json.JSONException {
        JSONObject json = new JSONObject(text);
        ObjectRequestResult result = new ObjectRequestResult();
        result.commit_url = json.optString("commit_url");
        JSONArray heads = json.optJSONArray("block_heads");
        if (heads != null) {
            for (int i = 0; i < heads.length(); i++) {
                BlockHead head = new BlockHead();
                head.next_block_url = heads.optJSONObject(i) != null ? heads.optJSONObject(i).optString("next_block_url") : "";
                result.block_heads.add(head);
            }
        }
        result.parallel = Math.min(json.optInt("parallel", result.block_heads.size()), result.block_heads.size());
        return result;
    }
}
