package com.qihoo.qchatkit.activity;

import static com.bralefen.standin.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.qchat.model.GroupNoticeModifierInfo;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.dialog.BottomListOptDialog;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.dialog.PictureViewDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A group's manage screen and its notice page: signed out of the chat SDK the screen offers a
 * reload; a loaded group shows its name, members and text notice, and the notice opens the notice
 * page, where the owner edits and publishes and any other member only reads. The member-apply row
 * opens the kit's option sheet and the clear-history row its confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupManageActivityTest {

    private static GroupManageActivity open() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        // signed out of the chat SDK here, whatever an earlier test of this JVM signed in
        if (com.qihoo.qchatkit.agent.QChatKitAgent.checkLogin()) com.qihoo.qchatkit.agent.QChatKitAgent.logout();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("chat_id", 31L);
        return Robolectric.buildActivity(GroupManageActivity.class, start).setup().get();
    }

    /** Hands the screen its group as the chat SDK's info callback would (the SDK never signs in here). */
    private static GroupManageActivity load(GroupManageActivity activity, QHGroup group) throws Exception {
        Method loaded = GroupManageActivity.class.getDeclaredMethod("onGetGroupInfoCallbackSuccess", Object.class);
        loaded.setAccessible(true);
        loaded.invoke(activity, group);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static QHGroup group() {
        QHGroup group = new QHGroup();
        group.setGroupName("周末约歌");
        group.setType(2);
        group.setMemberTotal(3);
        List<QHGroupMember> members = new ArrayList<>();
        for (long uid = 1; uid <= 3; uid++) {
            members.add(new QHGroupMember(31L, uid, 1700000000L));
        }
        group.setMembers(members);
        QHGroup.GroupNotice notice = new QHGroup.GroupNotice();
        notice.setNotice_type("1");
        notice.setNotice("周六晚八点开唱");
        group.setGroupNotice(notice);
        return group;
    }

    private static GroupPlacardActivity placard(boolean canEdit, String content) {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        GroupNoticeModifierInfo modifier = new GroupNoticeModifierInfo();
        modifier.nickname = "群主阿明";
        modifier.modTime = 1700000000L;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupPlacardActivity.class)
                .putExtra("key_intent_group_placard_content", content).putExtra("chat_id", 31L)
                .putExtra("can_edit_placard", canEdit).putExtra("notice_modifier_info", modifier);
        return Robolectric.buildActivity(GroupPlacardActivity.class, start).setup().get();
    }

    @Test
    public void signedOutOffersAReloadAndALoadedGroupOpensItsNotice() throws Exception {
        GroupManageActivity activity = open();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_no_internet_lin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.group_manager_scrollview).getVisibility());

        load(activity, group());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_manager_scrollview).getVisibility());
        assertEquals("周末约歌", ((TextView) activity.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("(3)", ((TextView) activity.findViewById(R.id.number_title)).getText().toString());
        assertTrue(((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount() >= 3);
        TextView notice = activity.findViewById(R.id.txt_placard);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("周六晚八点开唱", notice.getText().toString());

        activity.findViewById(R.id.group_placard_lin).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupPlacardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("周六晚八点开唱", next.getStringExtra("key_intent_group_placard_content"));
        assertEquals(31L, next.getLongExtra("chat_id", 0L));
    }

    @Test
    public void applySettingOpensTheOptionSheetAndClearHistoryAsksFirst() throws Exception {
        GroupManageActivity activity = load(open(), group());

        activity.findViewById(R.id.rl_member_apply_set).performClick();
        BottomListOptDialog sheet = (BottomListOptDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("允许任何人加入", ((TextView) sheet.findViewById(R.id.tv_item_1)).getText().toString());
        assertEquals("需要群主或管理员同意", ((TextView) sheet.findViewById(R.id.tv_item_2)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_item_0).getVisibility());
        sheet.findViewById(R.id.tv_cancel).performClick();
        assertFalse(sheet.isShowing());

        activity.findViewById(R.id.rl_clear_all).performClick();
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("确认要清空聊天记录?", confirm.mContentTv.getText().toString());
        assertEquals("确定", confirm.mRightTv.getText().toString());
        assertEquals(View.GONE, confirm.mSingleTv.getVisibility());
        confirm.findViewById(R.id.tv_cancel).performClick();
        assertFalse(confirm.isShowing());
    }

    @Test
    public void memberReadsTheNoticeAndTheOwnerEditsIt() {
        GroupPlacardActivity reader = placard(false, "周六晚八点开唱");
        EditText text = reader.findViewById(R.id.group_placard_edit);
        assertEquals("群公告", ((TextView) reader.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("周六晚八点开唱", text.getText().toString());
        assertFalse(text.isEnabled());
        assertEquals(View.GONE, reader.findViewById(R.id.txt_right).getVisibility());
        assertEquals("群主阿明", ((TextView) reader.findViewById(R.id.group_placard_name)).getText().toString());

        GroupPlacardActivity owner = placard(true, "周六晚八点开唱");
        TextView right = owner.findViewById(R.id.txt_right);
        EditText ownerText = owner.findViewById(R.id.group_placard_edit);
        assertEquals("编辑", right.getText().toString());
        assertFalse(ownerText.isEnabled());
        right.performClick();
        assertTrue(ownerText.isEnabled());
        assertEquals("完成", right.getText().toString());

        // signed out of the chat SDK, publishing ends in the SDK's message and the page stays
        ownerText.setText("周日改到九点");
        right.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("sdk not login", ShadowToast.getTextOfLatestToast());
        assertFalse(owner.isFinishing());
    }

    /** Leaving asks first: cancel keeps the group; confirming asks the chat SDK, signed out here. */
    @Test
    public void exitAsksFirstAndConfirmingTriesToLeave() throws Exception {
        GroupManageActivity activity = load(open(), group());
        activity.findViewById(R.id.btn_exit_grp).performClick();
        ExitGroupChatDialog ask = (ExitGroupChatDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        View sheet = ask.getWindow().getDecorView();
        assertEquals(View.VISIBLE, findText(sheet, "你将退出群聊，退群通知仅群主可见，退出后将不会再接收此群聊消息").getVisibility());
        findText(sheet, "取消").performClick();
        assertFalse(ask.isShowing());

        activity.findViewById(R.id.btn_exit_grp).performClick();
        ExitGroupChatDialog again = (ExitGroupChatDialog) ShadowDialog.getLatestDialog();
        findText(again.getWindow().getDecorView(), "退出群聊").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(again.isShowing());
        assertEquals("sdk not login", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** A picture notice opens its picture over the whole screen; a tap closes it. */
    @Test
    public void pictureNoticeOpensFullScreenAndATapClosesIt() throws Exception {
        QHGroup group = group();
        group.getGroupNotice().setNotice_type("2");
        group.getGroupNotice().setNotice_pic_url("http://127.0.0.1:1/notice.png");
        GroupManageActivity activity = load(open(), group);
        activity.findViewById(R.id.group_placard_lin).performClick();
        PictureViewDialog picture = (PictureViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(picture.isShowing());
        assertEquals(android.view.WindowManager.LayoutParams.MATCH_PARENT, picture.getWindow().getAttributes().width);
        View photo = picture.findViewById(R.id.iv_big_picture);
        long now = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10f, 10f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(picture.isShowing());
    }

    /** A notice published on the notice page is shown, with a short "published" mark that closes itself. */
    @Test
    public void publishedNoticeShowsAMarkThatClosesItself() throws Exception {
        GroupManageActivity activity = load(open(), group());
        activity.findViewById(R.id.group_placard_lin).performClick();
        Intent placard = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(placard, android.app.Activity.RESULT_OK,
                new Intent().putExtra("key_intent_return_group_placard_content", "周日改到九点"));

        assertEquals("周日改到九点", ((TextView) activity.findViewById(R.id.txt_placard)).getText().toString());
        ToastDialog mark = (ToastDialog) ShadowDialog.getLatestDialog();
        assertTrue(mark.isShowing());
        assertTrue(findText(mark.getWindow().getDecorView(), "发布成功").isShown());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(mark.isShowing());
    }
}
