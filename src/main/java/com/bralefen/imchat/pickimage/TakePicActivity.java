package com.bralefen.imchat.pickimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.utils.JobWorker;

import java.io.File;

/**
 * Takes a photo with the camera for the private chat and sends it to the user of the "uid" extra
 * as an image message. Cancelling the camera sends nothing; the page closes either way.
 */
public class TakePicActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    private static final String KEY_PATH = "path";

    private String uid;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString(KEY_PATH);
            return;
        }
        File dir = new File(getCacheDir(), "im_camera");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        filePath = file.getAbsolutePath();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            startActivityForResult(camera, REQUEST_CAMERA);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PATH, filePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && !TextUtils.isEmpty(uid)
                && filePath != null && new File(filePath).exists()) {
            final String path = filePath;
            final String receiver = uid;
            JobWorker.submit_IO(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, bounds);
                    ImageMsgDealing.getInstance().sendImage(receiver, path, bounds.outWidth, bounds.outHeight);
                }
            });
        }
        finish();
    }
}
