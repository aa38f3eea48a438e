/*
 * A dialog that collects a like or dislike rating, optional reason tags, free text of up to 1000
 * trimmed characters and up to three photos, then posts them to an evaluation endpoint. The
 * constructor builds and wires the views, and one onClick routes every button and tag by view id.
 * Photos come from an album picker or the camera, both launched through the owner activity; their
 * results come back only through handleActivityResult, which that activity has to call. On submit,
 * each photo is uploaded first, and the evaluation is posted once the number of returned URLs
 * equals the number of photos. pendingPhotos, satisfaction and the submitting flag are shared by
 * the UI callbacks, the upload callbacks and the request callbacks.
 */
package com.bralefen.laboratory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.dynamicpublish.utils.PictureUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.laboratory.view.PicAddItemView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.picturecreate.PhotoPickActivity;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.util.PhotoBucketManager;
import com.bralefen.picturecreate.view.PhotoSourceSelectionDialog;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.ViewLoading;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick handles the close button, both rating icons,
 * the three tags and the submit button.
 */
public class EvaluateDialog extends Dialog implements View.OnClickListener {
    private ImageView closeButton;
    private ImageView satisfiedIcon;
    private ImageView unsatisfiedIcon;
    private LinearLayout picContainer;
    private LinearLayout reasonLayout;
    private TextView complexLogicTag;
    private TextView notUniqueTag;
    private TextView bugTag;
    private EditText contentEdit;
    private TextView submitButton;
    private TextView wordCountView;
    /**
     * name, title and type are sent unchanged with every evaluation; type goes out as its decimal
     * string.
     */
    private String name = null;
    private String title = null;
    private int type = 0;

    /**
     * Sent as the satisfaction parameter. setSatisfied sets it to a fixed label, and
     * updateSatisfaction rebuilds it from the tags. initView calls setSatisfied, so it is never
     * empty by the time a submit can happen.
     */
    private String satisfaction = "";
    /**
     * Trimmed copy of the editor text, used only for the counter and the 1000 limit; the posted
     * content is read from contentEdit itself, untrimmed.
     */
    private String contentText;

    /**
     * Shown when a submit starts and hidden on every response, failure or upload error path.
     */
    private ViewLoading loadingView = null;


    /**
     * The owner activity is set only when the context is an Activity. showPhotoSourceDialog
     * returns early without it, and the toasts and activity launches all go through
     * getOwnerActivity.
     */
    public EvaluateDialog(@NonNull Context context, String name, String title, int type) {
        super(context, com.bralefen.basecomponent.R.style.CustomDialog);

        if(context != null && context instanceof Activity)
            setOwnerActivity((Activity) context);

        this.name = name;
        this.title = title;
        this.type = type;

        initView(context);
    }

    /**
     * Hides the reason tags but leaves their selected states untouched, so the overwritten
     * satisfaction drops them. Choosing dislike again restores them through updateSatisfaction.
     */
    private void setSatisfied() {
        if(satisfiedIcon != null)
            satisfiedIcon.setImageResource(R.drawable.ic_evaluate_like_selected);
        if(unsatisfiedIcon != null)
            unsatisfiedIcon.setImageResource(R.drawable.ic_evaluate_dislike_normal);

        if(reasonLayout != null)
            reasonLayout.setVisibility(View.GONE);

        satisfaction = "超级喜欢";
    }

    /**
     * Recomputes satisfaction from whichever tags are still selected, rather than resetting them.
     */
    private void setUnsatisfied() {
        if(satisfiedIcon != null)
            satisfiedIcon.setImageResource(R.drawable.ic_evaluate_like_normal);
        if(unsatisfiedIcon != null)
            unsatisfiedIcon.setImageResource(R.drawable.ic_evaluate_dislike_selected);

        if(reasonLayout != null)
            reasonLayout.setVisibility(View.VISIBLE);

        updateSatisfaction();
    }

    /**
     * File the camera writes into. It is set in onSelectCamera before the launch, then read by
     * fixImageOrientation, saveCapturedImage and the scan callback.
     */
    private String capturePath;
    /**
     * Replaced by the media-store URI when the scan callback returns one.
     */
    private Uri captureUri;

    /**
     * One manager is shared by every upload of every submit attempt.
     */
    private UploadS3Manager uploadManager = new UploadS3Manager();

    // On Samsung devices, rotate the captured image according to its EXIF orientation
    private void fixImageOrientation() {
        // The brand may be null, hence the check before the case-insensitive comparison.
        String deviceInfo = android.os.Build.BRAND;
        if (deviceInfo != null) {
            if (deviceInfo.equalsIgnoreCase("samsung")) {
                try {
                    ExifInterface ei = new ExifInterface(capturePath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    // Orientations other than the three rotations, including normal and the
                    // flipped values, leave angle at 0, so the file is not rewritten.
                    int angle = 0;
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            angle = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            angle = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            angle = 270;
                            break;
                    }

                    // Example: ROTATE_90 on a 4000x3000 image builds a 3000x4000 bitmap turned 90
                    // degrees and saves it over capturePath, so later steps read upright pixels.
                    if (angle != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(angle);
                        Bitmap oldBitmap = BitmapFactory.decodeFile(capturePath);
                        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,
                                oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

                        FileUtilsLite.saveBitmap(newBitmap, capturePath);
                        if(!oldBitmap.isRecycled())
                            oldBitmap.recycle();
                        if(newBitmap != null && !newBitmap.isRecycled())
                            newBitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Photos chosen for this evaluation, in display order; refreshPicViews shows at most the first
     * three.
     */
    private ArrayList<PhotoItem> pendingPhotos = new ArrayList<>();
    /**
     * Counts uploads that returned a usable URL; reaching the photo count triggers the post.
     */
    private int uploadedCount = 0;
    /**
     * Blocks a second submit while one is in flight. Every failure path and every response clears
     * it, so the user can retry.
     */
    private boolean submitting = false;
    /**
     * URLs joined by commas in the order the uploads finish, which may differ from the list order.
     */
    private StringBuffer uploadedImages = null;
    /**
     * Without photos it posts at once with an empty images string, which postEvaluate then leaves
     * out.
     */
    private void submit() {
        if(submitting)
            return;

        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        submitting = true;

        // Reset on each attempt so that a retry after a failed upload does not carry over earlier
        // URLs.
        uploadedImages = new StringBuffer("");
        uploadedCount = 0;
        if(pendingPhotos.size() > 0) {
            // The upload loop runs on an IO worker, and each upload reports back through its own
            // listener.
            JobWorker.submit_IO(new Runnable() {
                @Override
                public void run() {
                    final int count = pendingPhotos.size();
                    uploadedCount = 0;
                    for (int i = 0; i < count; i++) {
                        final PhotoItem photoItem = pendingPhotos.get(i);
                        // Items with a local path are uploaded directly; the others are first
                        // copied to copyPath and the copy is uploaded.
                        if(photoItem.isLocal())
                            uploadManager.uploadFile(new File(photoItem.path), new UploadS3Manager.UploadS3Listener() {
                                @Override
                                public void onFailed(int code, int subCode, String message, String detail) {
                                    submitting = false;

                                    ToastUtils.showShortToast(AppEnvLite.getContext(), message);
                                    if(loadingView != null) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                                    // A success counts only if the task holds a non-empty first
                                    // URL; otherwise it is handled like a failed upload.
                                    if (uploadS3Task != null && uploadS3Task.getUrls() != null && !uploadS3Task.getUrls().isEmpty() && !TextUtils.isEmpty(uploadS3Task.getUrls().get(0))) {

                                        uploadedCount++;
                                        // Example with count 2: the first success gives "u1" and
                                        // then "u1,", and the second gives "u1,u2" and posts.
                                        uploadedImages.append(uploadS3Task.getUrls().get(0));
                                        // post the evaluation once every image has been uploaded
                                        if(uploadedCount == count)
                                            postEvaluate(contentEdit.getText().toString(), uploadedImages.toString());
                                        else
                                            uploadedImages.append(",");
                                    } else {
                                        submitting = false;

                                        ToastUtils.showShortToast(AppEnvLite.getContext(), "图片上传失败");
                                        if(loadingView != null) {
                                            loadingView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        else {
                            // The copy destination is derived from the item's URI before the copy
                            // is requested.
                            photoItem.copyPath = PictureUtils.getCopyPath(photoItem.imageUri);
                            photoItem.getCopyFile(new PhotoItem.getCopyFileListener() {
                                @Override
                                public void onGetFile(String filePath) {
                                    uploadManager.uploadFile(new File(filePath), new UploadS3Manager.UploadS3Listener() {
                                        @Override
                                        public void onFailed(int code, int subCode, String message, String detail) {
                                            submitting = false;

                                            ToastUtils.showShortToast(AppEnvLite.getContext(), message);
                                            if(loadingView != null) {
                                                loadingView.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                                            if (uploadS3Task != null && uploadS3Task.getUrls() != null && !uploadS3Task.getUrls().isEmpty() && !TextUtils.isEmpty(uploadS3Task.getUrls().get(0))) {

                                                // Both branches share one counter, so a mix of local
                                                // and copied photos still reaches count.
                                                uploadedCount++;
                                                uploadedImages.append(uploadS3Task.getUrls().get(0));
                                                if(uploadedCount == count)
                                                    postEvaluate(contentEdit.getText().toString(), uploadedImages.toString());
                                                else
                                                    uploadedImages.append(",");
                                            } else {
                                                submitting = false;

                                                ToastUtils.showShortToast(AppEnvLite.getContext(), "图片上传失败");
                                                if(loadingView != null) {
                                                    loadingView.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });

        } else {
            // The no-photo path skips the worker and posts with an empty images string.
            postEvaluate(contentEdit.getText().toString(), uploadedImages.toString());
        }
    }

    /**
     * Toast shown through the owner activity when the request fails or the response is not a
     * success.
     */
    private void showSubmitFailed() {
        ToastUtils.showToast(getOwnerActivity(), "提交失败", true);
    }

    private void showSubmitSuccess() {
        ToastUtils.showToast(getOwnerActivity(), "提交成功", true);
    }

    /**
     * Adds the placeholder tile, whose add click opens the source chooser; its delete callback
     * does nothing.
     */
    private void addPicAddItem() {
        PicAddItemView addView = new PicAddItemView(getContext());
        addView.setPicListener(new PicAddItemView.PicListener() {
            @Override
            public void onAddClick(PicAddItemView view) {
                showPhotoSourceDialog();
            }

            @Override
            public void onDeleteClick(PicAddItemView view, PhotoItem item) {

            }
        });
        picContainer.addView(addView);
    }

    /**
     * A null result falls back to the owner activity's own intent. The returned list replaces
     * pendingPhotos instead of adding to it, since the picker was given the current list when
     * launched.
     */
    private void onPhotosPicked(Intent data) {
        selectedBucketPosition = 0;

        if (data == null)
            data = ((Activity) getOwnerActivity()).getIntent();
        if (data == null)
            return;

        selectedBuckets = data.getStringExtra("selected_buckets");
        // The bucket and position are stored so the next picker launch opens where the user left
        // off.
        selectedBucketPosition = data.getIntExtra("selected_bucket_position", 0);
        ArrayList<PhotoItem> lPendingItems = data.getParcelableArrayListExtra("pending_publish");
        // Without the list extra, the current photos and tiles stay as they are.
        if (lPendingItems == null)
            return;

        pendingPhotos.clear();
        pendingPhotos.addAll(lPendingItems);

        refreshPicViews();
    }

    /**
     * Both bucket values are only passed back to the picker on its next launch.
     */
    private String selectedBuckets;
    private int selectedBucketPosition;
    /**
     * The watcher refers to submitButton, which is looked up after the watcher is registered; this
     * works because onTextChanged only runs on later edits.
     */
    private void initView(Context context) {
        setContentView(R.layout.dialog_evaluate);

        loadingView = findViewById(R.id.loading_view);

        // Touching outside does not dismiss; the close button and a successful post call dismiss.
        setCanceledOnTouchOutside(false);

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        satisfiedIcon = findViewById(R.id.satisfied_icon);
        satisfiedIcon.setOnClickListener(this);
        unsatisfiedIcon = findViewById(R.id.unsatisfied_icon);
        unsatisfiedIcon.setOnClickListener(this);

        picContainer = findViewById(R.id.pic_container);
        reasonLayout = findViewById(R.id.reason_layout);

        complexLogicTag = findViewById(R.id.complex_logic_tag);
        complexLogicTag.setOnClickListener(this);
        notUniqueTag = findViewById(R.id.not_unique_tag);
        notUniqueTag.setOnClickListener(this);
        bugTag = findViewById(R.id.bug_tag);
        bugTag.setOnClickListener(this);

        contentEdit = findViewById(R.id.content_edit);
        wordCountView = findViewById(R.id.word_count);
        // Initial counter for the empty editor, matching the format the watcher writes.
        wordCountView.setText("0/1000");
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s,int start, int before, int count) {
                // The counter uses trimmed length, so "  abc " shows 3/1000.
                if(s != null) {
                    contentText = s.toString();
                    contentText = contentText.trim();
                } else {
                    contentText = "";
                }

                wordCountView.setText(contentText.length() + "/1000");

                // Exactly 1000 characters is still allowed; 1001 disables submit and turns the
                // text red until it is shortened.
                if(contentText.length() > 1000) {
                    submitButton.setEnabled(false);
                    contentEdit.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    submitButton.setEnabled(true);
                    contentEdit.setTextColor(Color.parseColor("#333333"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        // Starts in the liked state, which also sets satisfaction before any submit can happen.
        setSatisfied();

        // The first tile is always the add placeholder, since no photos are pending yet.
        addPicAddItem();
    }

    /**
     * The listener clears the loading view and the submitting flag before showing any result.
     */
    private void postEvaluate(String content, String images) {
        HttpListener listener = new HttpListener<String>() {
            @Override
            public void onResponse(String arg0) {
                if(loadingView != null)
                    loadingView.setVisibility(View.GONE);
                submitting = false;

                // Success needs a JSON body whose errno is 0; optInt returns 0 when errno is
                // absent. Empty, non-JSON or nonzero responses show the failure toast.
                if (!TextUtils.isEmpty(arg0)) {
                    try {
                        JSONObject jSONObject = new JSONObject(arg0);
                        int errno = jSONObject.optInt("errno");
                        if(errno == 0) {
                            EvaluateDialog.this.showSubmitSuccess();
                            EvaluateDialog.this.dismiss();
                            return;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    EvaluateDialog.this.showSubmitFailed();
                } else {
                    EvaluateDialog.this.showSubmitFailed();
                }
            }

            @Override
            public void onFailure(HttpError httpError) {
                if(loadingView != null)
                    loadingView.setVisibility(View.GONE);
                EvaluateDialog.this.showSubmitFailed();
                submitting = false;
            }
        };

        HttpRequest<String> request = new StringRequest(1, HttpConstant.Laboratory.EVALUATE, listener);
        // name, title, type and satisfaction are always sent; content and images only when
        // non-empty.
        request.addPostParameter("name", name);
        request.addPostParameter("title", title);
        request.addPostParameter("type", String.valueOf(type));
        request.addPostParameter("satisfaction", satisfaction);
        if(!TextUtils.isEmpty(content))
            request.addPostParameter("content", content);
        if(!TextUtils.isEmpty(images))
            request.addPostParameter("images", images);

        HttpClient.executeAsync(request);
    }

    /**
     * Rebuilds every tile from pendingPhotos. Example: with 2 photos it shows two photo tiles plus
     * the add tile, and with 3 no add tile.
     */
    private void refreshPicViews() {
        picContainer.removeAllViews();

        int count = pendingPhotos.size();
        if(count > 3)
            count = 3;

        for(int i = 0; i < count; i++) {
            PicAddItemView addView = new PicAddItemView(getContext());
            addView.setPhoto(pendingPhotos.get(i));
            addView.setPicListener(new PicAddItemView.PicListener() {
                @Override
                public void onAddClick(PicAddItemView view) {

                }

                @Override
                public void onDeleteClick(PicAddItemView view, PhotoItem item) {
                    // Deletion matches by object identity, removes the first match and redraws,
                    // which also brings back the add tile below three.
                    if(pendingPhotos.size() > 0) {
                        for (int i = 0; i < pendingPhotos.size(); i++) {
                            if (item == pendingPhotos.get(i)) {
                                pendingPhotos.remove(i);
                                refreshPicViews();
                                break;
                            }
                        }
                    }
                }
            });
            picContainer.addView(addView);
        }

        if(count < 3)
            addPicAddItem();
    }

    /**
     * Tag labels are appended in a fixed order of complex logic, not unique, then bug, whatever
     * order they were clicked in. With the first and third selected, the result is the dislike
     * label, "/" plus the first tag label, and "/" plus the third.
     */
    private void updateSatisfaction() {
        satisfaction = "不喜欢";
        if(complexLogicTag.isSelected())
            satisfaction += "/功能逻辑复杂";
        if(notUniqueTag.isSelected())
            satisfaction += "/不够有特色";
        if(bugTag.isSelected())
            satisfaction += "/bug太多";
    }

    /**
     * Offers album or camera. Each choice first asks for the matching permission, and a denial
     * does nothing.
     */
    private void showPhotoSourceDialog() {
        if (getOwnerActivity() == null) return;

        PhotoSourceSelectionDialog selectionDialog = new PhotoSourceSelectionDialog(getOwnerActivity());

        selectionDialog.setOnSelectedListener(new PhotoSourceSelectionDialog.OnSelectedListener() {
            @Override
            public void onSelectAlbum() {
                new PermissionManager().requestStoragePermission(getOwnerActivity(), new PermissionManager.PermissionRequstCallBack() {

                    @Override
                    public void onSuccess() {
                        // The picker gets the current photos and bucket; its result comes back as
                        // request code 10001 and goes to onPhotosPicked.
                        PhotoPickActivity.startForResult(getOwnerActivity(), 3, 10001, "INTENT_SHOW_PIC", selectedBuckets, selectedBucketPosition, false, pendingPhotos);
                    }

                    @Override
                    public void onFail() {

                    }

                });

            }

            @Override
            public void onSelectCamera() {
                new PermissionManager().requestCameraPermission(getOwnerActivity(), new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        // A fresh target file is created for each capture before the camera intent
                        // is built.
                        capturePath = FileUtilsLite.createPhotoFile(getContext());
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // From SDK 29 the URI comes from FileProvider with the package name plus
                        // ".fileProvider" as authority; earlier versions use Utils.getUriForFile.
                        if(Build.VERSION.SDK_INT >= 29) {
                            captureUri = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", new File(capturePath));
                        }else {
                            captureUri = Utils.getUriForFile(getOwnerActivity(), new File(capturePath));
                        }

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The capture starts only if some activity can handle it; otherwise
                        // nothing happens. Its result returns as request code 57274.
                        if (getOwnerActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            getOwnerActivity().startActivityForResult(intent, 57274);
                        }
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });

        selectionDialog.show();
    }

    /**
     * Three or more photos counts as full and shows the limit toast.
     */
    private boolean isPhotoLimitReached() {
        if (pendingPhotos.size() >= 3) {
            showPhotoLimitToast();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A result code of 0, which is Activity.RESULT_CANCELED, is ignored for both requests.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0)
            return;

        switch (requestCode) {
            case 57274:
                if (resultCode == Activity.RESULT_OK) {
                    // The order matters: rotate the camera file, write a fallback file if none
                    // exists, then scan so that the scan callback adds the finished image.
                    fixImageOrientation();
                    saveCapturedImage(data);
                    String[] paths = { capturePath };
                    String[] mimeTypes = { "image/jpeg" };
                    MediaScannerConnection.scanFile(getOwnerActivity(), paths, mimeTypes, new onScanCompletedListener());
                    File file = new File(capturePath);
                    getOwnerActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri
                            .fromFile(file)));
                }
                break;
            case 10001:
                onPhotosPicked(data);
        }
    }

    /**
     * If the camera already wrote capturePath, its file URI is returned untouched. Otherwise the
     * thumbnail in the "data" extra is written as JPEG at quality 100, or an empty file is left
     * when there is no thumbnail.
     */
    public Uri saveCapturedImage(Intent data) {
        File file = new File(capturePath);
        Uri outputFileUri = Uri.fromFile(file);
        if (!file.exists()) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                Bitmap bitmap = (data != null && data.getExtras() != null) ? (Bitmap) data.getExtras().get("data") : null;
                if (bitmap != null)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                outputFileUri = Uri.fromFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputFileUri;
    }

    /**
     * Shows the limit text from the publish module's string resources.
     */
    public void showPhotoLimitToast() {
        ToastUtils.showShortToast(BaseApplication.getContext(),
                BaseApplication.getContext()
                        .getString(com.bralefen.dynamicpublish.R.string.photo_count_limit));
    }

    /**
     * Each tag click flips that tag's selected state, then rebuilds satisfaction from all three
     * tags.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.close_button) {
            dismiss();
        } else if(viewId == R.id.satisfied_icon) {
            setSatisfied();
        } else if(viewId == R.id.unsatisfied_icon) {
            setUnsatisfied();
        }else if(viewId == R.id.complex_logic_tag){
            complexLogicTag.setSelected(!complexLogicTag.isSelected());
            updateSatisfaction();
        } else if(viewId == R.id.not_unique_tag) {
            notUniqueTag.setSelected(!notUniqueTag.isSelected());
            updateSatisfaction();
        } else if(viewId == R.id.bug_tag) {
            bugTag.setSelected(!bugTag.isSelected());
            updateSatisfaction();
        } else if(viewId == R.id.submit_button){
            submit();
        }
    }

    /**
     * Turns the scanned capture into a PhotoItem. A media-store URI is preferred; when the scan
     * gives none, the item is built from the file itself.
     */
    class onScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The limit is checked here and again on the UI thread, since photos may be added
            // between the two checks.
            if (isPhotoLimitReached()) {
                return;
            }

            PhotoItem photoItem = null;
            if (uri != null) {
                captureUri = uri;
                photoItem = PhotoBucketManager.getPhotoItemFromUri(captureUri, getOwnerActivity());
                if (photoItem == null || photoItem.imageUri == null ) {
                    return;
                }
                photoItem.copyPath = PictureUtils.getCopyPath(photoItem.imageUri);
            } else {
                File tempFile = new File(capturePath);
                // Example: a file named "a.jpg" scanned at 1700000000 seconds gets the title
                // "a.jpg1700000000".
                String tempTitle = tempFile.getName() + (System.currentTimeMillis() / 1000L);
                photoItem = new PhotoItem(20, tempTitle, tempFile.getName(), Uri.fromFile(new File(tempFile
                        .getAbsolutePath())), tempTitle, tempFile.lastModified());
                photoItem.path = capturePath;
            }

            // The list is updated and views are rebuilt on the UI thread because the scan
            // callback is not guaranteed to arrive there.
            final PhotoItem lItem = photoItem;
            final boolean lFromMediaStore = uri != null;
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object obj) {
                    if (isPhotoLimitReached()) {
                        return;
                    }
                    // Only media-store items get a 1-based selection index; with one photo already
                    // pending, the new item gets 2.
                    if (lFromMediaStore)
                        lItem.setSelectedIndex(pendingPhotos.size() + 1);
                    pendingPhotos.add(lItem);
                    refreshPicViews();
                }
            });
        }

    }
}
