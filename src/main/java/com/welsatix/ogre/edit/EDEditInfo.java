/*
 * Top-level container for an edit: three groups holding lists of mesh, skeleton and attachment
 * records. serialInfo and deserialInfo write the whole tree to one JSON string and read it back,
 * catching exceptions and returning null instead. Each group class wraps one list, so a caller
 * reaches records as, for example, getAttachment().getAttachmentArray().
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class EDEditInfo {

    private static final String TAG = "EDEditInfo";

    public EditMeshCtrl mesh;
    public EditSkeletonCtrl skeleton;
    public EditAttachmentCtrl attachment;

    /**
     * All three groups start null; a caller must create and set each group before adding records
     * to it.
     */
    public EDEditInfo() {
    }

    public EditMeshCtrl getMesh() {
        return mesh;
    }

    public void setMesh(EditMeshCtrl mesh) {
        this.mesh = mesh;
    }

    public EditSkeletonCtrl getSkeleton() {
        return skeleton;
    }

    public void setSkeleton(EditSkeletonCtrl skeleton) {
        this.skeleton = skeleton;
    }

    public EditAttachmentCtrl getAttachment() {
        return attachment;
    }

    public void setAttachment(EditAttachmentCtrl attachment) {
        this.attachment = attachment;
    }

    /**
     * Null input and a toJson exception both yield null, the latter after logging.
     */
    public static String serialInfo(EDEditInfo edinfo) {
        if(edinfo == null )
            return null;
        String data = null;
        try {
            data = MTJSONUtils.toJson(edinfo);
        }
        catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"serialGameInfo failed");
        }
        return data;
    }

    /**
     * Input rejected by MTUtils.isValidString yields null unparsed; a fromJson exception is logged
     * and also yields null.
     */
    public static EDEditInfo deserialInfo(String parameter) {
        if( !MTUtils.isValidString(parameter) )
            return null;
        EDEditInfo ob = null;
        try {
            ob = MTJSONUtils.fromJson(parameter,EDEditInfo.class);
        }
        catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
        }
        return ob;
    }

    /**
     * Each group constructor starts its list empty, never null. Its setter stores whatever list it
     * is given, null included, as the same reference rather than a copy.
     */
    public static class EditAttachmentCtrl {

        public List<EDAttachmentInfo> attachmentArray;

        public EditAttachmentCtrl() {
            this.attachmentArray = new ArrayList<EDAttachmentInfo>();
        }

        public List<EDAttachmentInfo> getAttachmentArray() {
            return attachmentArray;
        }

        public void setAttachmentArray(List<EDAttachmentInfo> attachmentArray) {
            this.attachmentArray = attachmentArray;
        }
    }

    public static class EditMeshCtrl {

        public List<EDMeshInfo> meshArray;

        public EditMeshCtrl() {
            this.meshArray = new ArrayList<EDMeshInfo>();
        }

        public List<EDMeshInfo> getMeshArray() {
            return meshArray;
        }

        public void setMeshArray(List<EDMeshInfo> meshArray) {
            this.meshArray = meshArray;
        }
    }

    public static class EditSkeletonCtrl {

        public List<EDSkeletonInfo> skeletonArray;

        public EditSkeletonCtrl() {
            this.skeletonArray = new ArrayList<EDSkeletonInfo>();
        }

        public List<EDSkeletonInfo> getSkeletonArray() {
            return skeletonArray;
        }

        public void setSkeletonArray(List<EDSkeletonInfo> skeletonArray) {
            this.skeletonArray = skeletonArray;
        }
    }
}
