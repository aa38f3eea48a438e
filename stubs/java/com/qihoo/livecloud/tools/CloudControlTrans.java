// Stand-in for the live-cloud SDK's transfer section of the cloud-control configuration, which no
// registry serves: only the dump-upload switch that the crash report reads.
package com.qihoo.livecloud.tools;

import org.json.JSONObject;

public class CloudControlTrans {
    /** 1 when native crash dumps may be uploaded. */
    public int upload_dump;

    /** The section parsed from a configuration JSON ("trans" object or top level); null when there is none. */
    public static CloudControlTrans fromJsonString(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject section = root.optJSONObject("trans");
            if (section == null) {
                section = root;
            }
            if (!section.has("upload_dump")) {
                return null;
            }
            CloudControlTrans trans = new CloudControlTrans();
            trans.upload_dump = section.optInt("upload_dump", 0);
            return trans;
        } catch (Exception e) {
            return null;
        }
    }
}
