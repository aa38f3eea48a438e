package com.welsatix.ogre;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the Ogre engine's role builder: it writes the role's id, standard body and parts as
 * a JSON text for the scene. The engine that would read it is not in the build.
 */
public class MTOgreRoleCreator {
    private final String id;
    private final String standard;
    private final JSONArray parts = new JSONArray();

    public MTOgreRoleCreator(String id) {
        this(id, null);
    }

    public MTOgreRoleCreator(String id, String standard) {
        this.id = id;
        this.standard = standard;
    }

    public void add(String part) {
        parts.put(part);
    }

    /** Each id is added as its folder under baseDir. */
    public void addIdArray(String baseDir, List<String> ids) {
        for (String partId : ids) {
            parts.put(baseDir + partId + File.separator);
        }
    }

    public String getRoleInfo() {
        JSONObject role = new JSONObject();
        try {
            role.put("id", id);
            role.put("standard", standard);
            role.put("parts", parts);
        } catch (JSONException ignored) {
        }
        return role.toString();
    }

    public void setTransform(com.welsatix.ogre.edit.EDTransformInfo transform) {
    }
}
