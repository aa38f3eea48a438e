package com.bralefen.dylayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dylayout.virtual.DyContext;
import com.bralefen.dylayout.virtual.DyViewListener;
import com.bralefen.dylayout.virtual.views.DyAudioAnimView;
import com.bralefen.dylayout.virtual.views.DyFollowButtonView;
import com.bralefen.dylayout.virtual.views.DyScrollView;
import com.bralefen.dylayout.virtual.views.DyGenderView;
import com.bralefen.dylayout.virtual.views.DyImageView;
import com.bralefen.dylayout.virtual.views.DyMuteButtonView;
import com.bralefen.dylayout.virtual.views.DySeatAudioView;
import com.bralefen.live.layout.bean.FpsInfo;
import com.bralefen.proom.ProomLayoutListener;
import com.bralefen.proom.bean.ProomUser;
import com.facebook.drawee.backends.pipeline.Fresco;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DyLeafViewTest {

    /** A follow button shows for a user the layout knows as not followed, and its click reaches the room. */
    @Test
    public void followButtonClickReachesRoomOnlyForUnfollowedUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        DyContext dyContext = new DyContext();
        List<String> follows = new ArrayList<>();
        dyContext.setProomLayoutListener(new RecordingRoom(follows));
        JSONObject json = new JSONObject("{\"id\":\"follow\",\"prop\":{\"src\":\"http://127.0.0.1:1/f.png\","
                + "\"layout\":{\"left\":0,\"top\":0,\"width\":30,\"height\":30}}}");
        DyFollowButtonView button = new DyFollowButtonView(dyContext, json);
        button.setup(json, null);
        View icon = button.initRenderView(activity).getView();
        host.addView(icon);

        button.bindUser("42", "http://127.0.0.1:1/u.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(icon.isClickable());

        dyContext.getFollowCache().setFollowState("42", false);
        button.bindUser("42", "http://127.0.0.1:1/u.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(icon.performClick());
        assertEquals(1, follows.size());
        assertEquals("42 http://127.0.0.1:1/u.png", follows.get(0));
    }

    /** A view marked to dispatch its clicks reports them by id to the screen's listener. */
    @Test
    public void dispatchedClickReportsViewId() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DyContext dyContext = new DyContext();
        List<String> clicks = new ArrayList<>();
        dyContext.setViewListener(new DyViewListener() {
            @Override public void onSetImageBackground(String src, boolean force) { }
            @Override public void onClearBackground() { }
            @Override public void onSetVideoBackground(String src, int mode, boolean loop, int mute, boolean force) { }
            @Override public void onSetGradientBackground(int[] colors, float[] points) { }
            @Override public void onStreamInfo(String uid, FpsInfo streamBean) { }
            @Override public void onClickView(String id) { clicks.add(id); }
        });
        JSONObject json = new JSONObject("{\"id\":\"gender\",\"prop\":{\"gender\":\"F\",\"isDispatchOnClickEvent\":true}}");
        DyGenderView gender = new DyGenderView(dyContext, json);
        gender.setup(json, null);
        View view = gender.initRenderView(activity).getView();

        assertTrue(view.performClick());
        assertEquals(1, clicks.size());
        assertEquals("gender", clicks.get(0));
    }

    /** A finger on a layout's scroll view holds the room's page switcher until it lifts. */
    @Test
    public void scrollViewHoldsPageSwitcherWhileTouched() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DyContext dyContext = new DyContext();
        List<String> calls = new ArrayList<>();
        dyContext.setScrollController(new ScrollController() {
            @Override public void setScrollEnabled(boolean enabled) { calls.add("enabled " + enabled); }
            @Override public void requestDisallowInterceptTouchEvent(boolean disallow) { calls.add("disallow " + disallow); }
            @Override public void setTouchReleased(boolean released) { }
        });
        JSONObject json = new JSONObject("{\"id\":\"list\",\"prop\":{\"layout\":{\"left\":0,\"top\":0,\"width\":100,\"height\":300}},"
                + "\"child\":[{\"id\":\"item\"}]}");
        DyScrollView scroll = new DyScrollView(dyContext, json);
        scroll.setup(json, null);
        View scrollView = scroll.initRenderView(activity).getView();

        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
        assertEquals(Arrays.asList("enabled false", "disallow true"), calls);
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5f, 5f, 0));
        assertEquals(Arrays.asList("enabled false", "disallow true", "disallow false", "enabled true"), calls);
        assertTrue(scroll.isScrollTarget(dyContext.findView("item").getRenderView().getView()));
    }

    /** A seat's speaking animation plays only while its user speaks with audio allowed, and never after release. */
    @Test
    public void speakingAnimationFollowsSpeakingAndPermission() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"wave\",\"prop\":{\"src\":\"http://127.0.0.1:1/wave.json\"}}");
        DyAudioAnimView anim = new DyAudioAnimView(new DyContext(), json);
        anim.setup(json, null);
        assertFalse(anim.isPlaying());
        anim.setSpeaking(true);
        assertTrue(anim.isPlaying());
        anim.setAudioAllowed(false);
        assertFalse(anim.isPlaying());
        anim.setAudioAllowed(true);
        anim.release();
        assertFalse(anim.isPlaying());
    }

    /** An image follows a later change of its scale mode once the layout refreshes it. */
    @Test
    public void imageFollowsModeUpdate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject json = new JSONObject("{\"id\":\"cover\",\"prop\":{\"mode\":1}}");
        DyImageView image = new DyImageView(new DyContext(), json);
        image.setup(json, null);
        image.initRenderView(activity);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getImageView().getScaleType());

        image.updateProps(new JSONObject("{\"mode\":2}"));
        image.refreshRender(activity, false);
        assertEquals(ImageView.ScaleType.FIT_XY, image.getImageView().getScaleType());
    }

    /**
     * A seat's mute button is offered only to the room's owner or managers (or the seat's own
     * user): for them its click hands the room the seat's link control, for anyone else the icon
     * of an open microphone is cleared and takes no click.
     */
    @Test
    public void muteButtonHandsLinkControlOnlyToRoomManagers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The button's icon is a drawee view (CircleImageView), which needs Fresco.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity);
        DyContext dyContext = new DyContext();
        RecordingRoom room = new RecordingRoom(new ArrayList<>());
        dyContext.setProomLayoutListener(room);
        dyContext.setLiveInfo("live-7", "proom-9");
        JSONObject json = new JSONObject("{\"id\":\"mute\",\"prop\":{\"layout\":{\"left\":0,\"top\":0,\"width\":20,\"height\":20}}}");
        DyMuteButtonView button = new DyMuteButtonView(dyContext, json);
        button.setup(json, null);
        View icon = button.initRenderView(activity).getView();
        String seatUser = "{\"link_id\":\"L1\",\"av_flags\":3,\"mode\":\"video\",\"user\":{\"uid\":\"42\"}}";

        button.onPropChanged("seatInfo", seatUser);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, button.getSlotIndex());
        assertFalse(icon.isClickable());

        PRoomPermission owner = new PRoomPermission();
        owner.role = PRoomPermission.ROLE_OWNER;
        dyContext.setPermission(owner);
        button.updateLinkControl(1, true, false, button.getSeatUser());
        button.onPropChanged("seatInfo", seatUser);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, button.getSlotIndex());
        assertTrue(icon.performClick());
        assertEquals(1, room.linkControls.size());
        LinkControlBean control = room.linkControls.get(0);
        assertEquals("42", control.uid);
        assertEquals("L1", control.linkid);
        assertEquals(3, control.flags);
        assertEquals("live-7", control.liveid);
        assertEquals("proom-9", control.proomId);
        assertFalse(control.radio);
    }

    /** A tap on a seat's audio face reports the seat's user to the room as a user click. */
    @Test
    public void seatAudioClickReportsItsUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DyContext dyContext = new DyContext();
        RecordingRoom room = new RecordingRoom(new ArrayList<>());
        dyContext.setProomLayoutListener(room);
        JSONObject json = new JSONObject("{\"id\":\"audio\",\"prop\":{\"layout\":{\"left\":0,\"top\":0,\"width\":60,\"height\":60}}}");
        DySeatAudioView audio = new DySeatAudioView(dyContext, json);
        audio.setup(json, null);
        View face = audio.initRenderView(activity).getView();
        ProomUser user = new ProomUser();

        audio.bindClickListener(user);
        assertTrue(face.performClick());
        assertEquals(1, room.userClicks.size());
        assertTrue(room.userClicks.get(0) == user);
        assertEquals(Integer.valueOf(1), room.userClickTypes.get(0));
    }

    private static final class RecordingRoom implements ProomLayoutListener {
        private final List<String> follows;
        final List<LinkControlBean> linkControls = new ArrayList<>();
        final List<ProomUser> userClicks = new ArrayList<>();
        final List<Integer> userClickTypes = new ArrayList<>();

        RecordingRoom(List<String> follows) {
            this.follows = follows;
        }

        @Override public void int2user(String uid, String userIcon) { follows.add(uid + " " + userIcon); }
        @Override public void onUserClick(ProomUser puser, int type) { userClicks.add(puser); userClickTypes.add(type); }
        @Override public void onUserRect(ProomUser puser, Rect rect) { }
        @Override public void onBlankClick() { }
        @Override public void onSeatRole(String seat, boolean asHost, boolean asGuest) { }
        @Override public void onLinkControl(LinkControlBean linkControl) { linkControls.add(linkControl); }
        @Override public void onStopStream(String uid) { }
        @Override public void onStreamFps(String uid, FpsInfo streamBean) { }
        @Override public void onPlayStream(String uid, String sn, String pullUrl, String encode, String usign, Rect rect, int viewPos, boolean muteAudio) { }
        @Override public boolean isHostMode() { return false; }
        @Override public boolean isGuestMode() { return false; }
        @Override public void onSpeaking(String uid, boolean speak) { }
    }
}
