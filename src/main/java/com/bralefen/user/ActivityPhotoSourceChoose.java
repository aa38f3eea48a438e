/*
 * Shows a sliding menu to take a photo, pick an image or cancel, and returns the chosen file path
 * as the "file" result extra. A click posts a delayed message to PhotoChooseHandler.
 * onActivityResult then chains the steps: a picked image is resolved to a file path, and a picked
 * or captured image goes to the system crop action when cropping was asked for. The final path is
 * set as the result. filePath is shared by every step and is replaced by a temporary output path
 * once cropping starts.
 */
package com.bralefen.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.ActivityBase;
import com.bralefen.R;
import com.bralefen.views.MenuRelativeLayout;

import java.io.File;

public class ActivityPhotoSourceChoose extends ActivityBase implements View.OnClickListener {

    MenuRelativeLayout menuLayout = null;
    private View bgView;
    private RelativeLayout cameraLayout = null;
    private RelativeLayout pickLayout = null;
    private RelativeLayout cancelLayout = null;

    /**
     * Request codes checked in onActivityResult; startCrop uses REQUEST_CROP.
     */
    private final int REQUEST_PICK = 1001;
    private final int REQUEST_CAMERA = 1002;
    private final int REQUEST_CROP = 1003;

    /**
     * Message codes posted to the handler from onClick.
     */
    private final int MSG_PICK = 1;
    private final int MSG_CAMERA = 2;
    private final int MSG_CANCEL = 3;

    String filePath = "";

    private boolean cropEnabled = false;
    /**
     * Crop defaults used when the starting intent gives no value.
     */
    private int outputWidth = 300;
    private int outputHeight = 300;
    private int aspectX = 1;
    private int aspectY = 1;
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;

    protected Handler handler = new PhotoChooseHandler(this);

    private void readCropExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // The size, aspect and format extras are read only when a "crop" extra is present; an
            // intent with only "width" keeps 300.
            if (intent.hasExtra("crop")) {
                cropEnabled = intent.getBooleanExtra("crop", false);

                if (intent.hasExtra("width")) {
                    outputWidth = intent.getIntExtra("width", 300);
                }

                if (intent.hasExtra("height")) {
                    outputHeight = intent.getIntExtra("height", 300);
                }

                if (intent.hasExtra("aspectX")) {
                    aspectX = intent.getIntExtra("aspectX", 1);
                }

                if (intent.hasExtra("aspectY")) {
                    aspectY = intent.getIntExtra("aspectY", 1);
                }

                if (intent.hasExtra("file_format")) {
                    // The "file_format" extra must be a Bitmap.CompressFormat, or this cast
                    // throws.
                    outputFormat = (Bitmap.CompressFormat) intent.getSerializableExtra("file_format");
                }
            }
        }
    }

    private void initViews() {
        bgView = findViewById(R.id.layout_bg);

        menuLayout = (MenuRelativeLayout) findViewById(R.id.layout_menu);
        cameraLayout = (RelativeLayout) findViewById(R.id.layout_camera);
        pickLayout = (RelativeLayout) findViewById(R.id.layout_pick);
        cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);

        cameraLayout.setOnClickListener(this);
        pickLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        bgView.setOnClickListener(this);
        // The 200 ms hide duration matches the 200 ms delay of the messages in onClick, so a
        // message arrives after the menu has slid away.
        menuLayout.setShowDuration(300);
        menuLayout.setHideDuration(200);
        menuLayout.show();
    }

    /**
     * Builds a path from the current time in milliseconds, e.g. <external
     * storage>/Android/data/<package>/<millis>.jpg when external storage is mounted, else under
     * the cache directory; no file or directory is created here.
     */
    final String createTempFilePath() {
        String tmpdir = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            tmpdir = sdcardDir + File.separator + "Android/data/" + getPackageName() + File.separator;
        } else {
            tmpdir = getCacheDir() + File.separator;
        }
        String now = String.valueOf(System.currentTimeMillis());
        String path = tmpdir + now + ".jpg";
        return path;
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("file", filePath);
        setResult(RESULT_OK, data);
    }

    private void startCrop() {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // The crop input uses the current filePath, which must be set before filePath is replaced
        // with the output path below.
        cropIntent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", aspectX);
        cropIntent.putExtra("aspectY", aspectY);
        cropIntent.putExtra("outputX", outputWidth);
        cropIntent.putExtra("outputY", outputHeight);
        cropIntent.putExtra("noFaceDetection", true);
        // With return-data false, the cropper writes the image to the "output" URI instead of
        // returning it in the intent, so the result is read from that path.
        cropIntent.putExtra("return-data", false);
        filePath = createTempFilePath();
        cropIntent.putExtra("output", Uri.fromFile(new File(filePath)));

        startActivityForResult(cropIntent, REQUEST_CROP);
    }

    @Override
    public void finish() {
        if (bgView != null) {
            // The background turns to color_alphe before the activity closes.
            bgView.setBackgroundColor(this.getResources().getColor(R.color.color_alphe));
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_PICK) {
            if (resultCode != Activity.RESULT_CANCELED) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    // The content URI is resolved to a file path by reading the MediaStore DATA
                    // column of the first row.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        filePath = cursor.getString(columnIndex);
                        cursor.close();

                        // When cropping starts, the return skips finish below so the activity
                        // stays open for the crop result.
                        if (cropEnabled) {
                            startCrop();
                            return;
                        } else {
                            returnResult();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (cropEnabled) {
                    startCrop();
                    return;
                } else {
                    returnResult();
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode != Activity.RESULT_CANCELED) {
                returnResult();
            }
        }

        // Every other path closes the activity; a cancel sets no result, so the caller gets
        // RESULT_CANCELED.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the background acts like cancel, while camera and pick leave the menu in
            // place.
            case R.id.layout_bg:
                menuLayout.hide();
                handler.sendEmptyMessageDelayed(MSG_CANCEL, 200);
                break;
            case R.id.layout_camera:
                handler.sendEmptyMessageDelayed(MSG_CAMERA, 200);
                break;
            case R.id.layout_pick:
                handler.sendEmptyMessageDelayed(MSG_PICK, 200);
                break;
            case R.id.layout_cancel:
                menuLayout.hide();
                handler.sendEmptyMessageDelayed(MSG_CANCEL, 200);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_source_choose);
        // Crop extras are read before the views are built.
        readCropExtras();
        initViews();
    }
}
