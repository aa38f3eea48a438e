package com.bralefen.imchat.pickimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The chat's picture picker: the checked pictures go to the chat's user as image messages (the
 * file in url1, the size in url2) and the picker closes; with nothing checked it only asks for a
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickImageActivityTest {

    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "701").commit();
        ImTestStore.freshDatabase(app);
        BaseApplication.init(app);
    }

    /** The picker with its (empty) media query done and the given pictures in its grid. */
    private PickImageActivity openWith(String uid, PickImageActivity.GalleryItem... items) throws Exception {
        Intent intent = new Intent(app, PickImageActivity.class);
        intent.putExtra("uid", uid);
        ActivityController<PickImageActivity> controller = Robolectric.buildActivity(PickImageActivity.class, intent).setup();
        PickImageActivity picker = controller.get();
        for (int i = 0; i < 50 && picker.findViewById(com.bralefen.R.id.iv_loading).getVisibility() == android.view.View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        ArrayList<PickImageActivity.GalleryItem> list = new ArrayList<>();
        for (PickImageActivity.GalleryItem item : items) list.add(item);
        PickImageActivity.galleryItems = list;
        return picker;
    }

    @Test
    public void checkedPictureIsSentAsImageMessage() throws Exception {
        File picture = File.createTempFile("pic", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        PickImageActivity.GalleryItem item = new PickImageActivity.GalleryItem(picture.getPath(), "image/jpeg",
                Uri.fromFile(picture), 3, 640, 480);
        item.checked = true;
        PickImageActivity picker = openWith("55", item);

        picker.findViewById(com.bralefen.R.id.btn_done).performClick();
        // a spinner with its text stands over the picker while the pictures go out
        android.app.Dialog spinner = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof com.bralefen.dialog.ProgressDialog && spinner.isShowing());
        ArrayList<android.view.View> text = new ArrayList<>();
        spinner.getWindow().getDecorView().findViewsWithText(text, app.getString(com.bralefen.R.string.dialog_title_refresh), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(android.view.View.VISIBLE, text.get(0).getVisibility());
        MessageBean image = null;
        for (int i = 0; i < 100 && image == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (MessageBean m : ImApi.getInstance().getMessages("55", 10)) {
                if (m.getType() == MessageBean.TYPE_IMAGE) image = m;
            }
            if (image == null) Thread.sleep(100);
        }
        assertNotNull(image);
        assertTrue(image.isOutgoing());
        assertEquals(picture.getPath(), image.getUrl1());
        JSONObject size = new JSONObject(image.getUrl2());
        assertEquals(640, size.getInt("width"));
        assertEquals(480, size.getInt("height"));
        for (int i = 0; i < 50 && !picker.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(picker.isFinishing());
        assertFalse(spinner.isShowing());
    }

    @Test
    public void nothingCheckedOnlyAsksForAPicture() throws Exception {
        File picture = File.createTempFile("pic", ".jpg");
        PickImageActivity picker = openWith("56", new PickImageActivity.GalleryItem(picture.getPath(), "image/jpeg",
                Uri.fromFile(picture), 3, 640, 480));

        picker.findViewById(com.bralefen.R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(com.bralefen.R.string.select_one_image_at_least), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertTrue(ImApi.getInstance().getMessages("56", 10).isEmpty());
    }

    /** The preview shows the checked pictures; one unchecked there is counted out when it goes back. */
    @Test
    public void previewUnchecksAPictureAndThePickerCountsAgain() throws Exception {
        File picture = File.createTempFile("pic", ".jpg");
        PickImageActivity.GalleryItem checked = new PickImageActivity.GalleryItem(picture.getPath(), "image/jpeg",
                Uri.fromFile(picture), 3, 640, 480);
        checked.checked = true;
        PickImageActivity picker = openWith("57", checked, new PickImageActivity.GalleryItem(picture.getPath(),
                "image/jpeg", Uri.fromFile(picture), 3, 640, 480));

        picker.findViewById(com.bralefen.R.id.pre_image).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ImgPrevActivity.class.getName(), opened.intent.getComponent().getClassName());
        ImgPrevActivity preview = Robolectric.buildActivity(ImgPrevActivity.class, opened.intent).setup().get();
        assertEquals("1/1", ((android.widget.TextView) preview.findViewById(com.bralefen.R.id.b10)).getText().toString());
        android.widget.CheckBox box = findBox(preview.getWindow().getDecorView());
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(checked.checked);
        preview.onBackPressed();

        shadowOf(picker).receiveResult(opened.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals("0", ((android.widget.TextView) picker.findViewById(com.bralefen.R.id.count)).getText().toString());
    }

    private static android.widget.CheckBox findBox(android.view.View view) {
        if (view instanceof android.widget.CheckBox) return (android.widget.CheckBox) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.CheckBox box = findBox(((android.view.ViewGroup) view).getChildAt(i));
            if (box != null) return box;
        }
        return null;
    }
}
