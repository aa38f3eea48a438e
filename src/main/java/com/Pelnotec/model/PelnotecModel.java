/*
 * Copies bundled model files from the app's assets into a FaceModels folder on external storage so
 * they can be opened by file path. copyFiles creates the folder, then for each index copies asset
 * MODEL_NAME_LIST[i] to MODEL_PATH_LIST[i]; files already present are skipped, and a failed copy
 * deletes its output file.
 */
package com.Pelnotec.model;

import android.content.Context;
import android.os.Environment;

import com.Pelnotec.utils.GlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PelnotecModel {

    /**
     * Ends with a separator so file names can be appended directly; it is computed once, when the
     * class loads.
     */
    public static final String MODEL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FaceModels" + File.separator;
    public static final String[] MODEL_NAME_LIST = {"resnext22_s_v1_d.dat", "resnext22_whole_body.dat"};
    /**
     * Must stay index-aligned with MODEL_NAME_LIST, because copyModelToSDCard uses one index to
     * pick both the asset name and the target path.
     */
    public static final String[] MODEL_PATH_LIST = {MODEL_ROOT + "resnext22_s_v1_d.dat", MODEL_ROOT + "resnext22_whole_body.dat"};

    public PelnotecModel() {
    }

    public static void copyFiles(Context context) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File modelRoot = new File(sdPath + File.separator + "FaceModels");


        if (!modelRoot.exists()) {
            modelRoot.mkdir();
        }

        for (int i = 0; i < MODEL_PATH_LIST.length; i++) {
            copyModelToSDCard(context, i);
        }
    }

    private static void copyModelToSDCard(Context context, int index) {

        // Only the file's presence is checked, not its size or content.
        if (new File(MODEL_PATH_LIST[index]).exists()) {
            return;
        }

        try {
            copyBigDataToSDCard(context, MODEL_NAME_LIST[index], MODEL_PATH_LIST[index]);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so the next copyFiles call retries this model
            // instead of skipping it at the exists check.
            new File(MODEL_PATH_LIST[index]).delete();
        }
    }

    private static void copyBigDataToSDCard(Context context, String filename, String sdPath) throws IOException {
        InputStream myInput = null;
        FileOutputStream myOutput = null;
        try {
            myInput = context.getAssets().open(filename);
            myOutput = new FileOutputStream(sdPath);
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            // read returns -1 at end of stream, so the loop stops there.
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // Runs whether or not the copy threw, so either stream can still be null here if
            // opening the asset or the output file failed.
            GlUtils.flushOutStream(myOutput);
            GlUtils.closeInStream(myInput);
            GlUtils.closeOutStream(myOutput);
        }
    }
}
