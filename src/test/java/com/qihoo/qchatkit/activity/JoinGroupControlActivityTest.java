package com.qihoo.qchatkit.activity;

import static com.bralefen.standin.TestFields.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.qchatkit.QChatProxy;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The group notice page lists the group's join requests (group/applyList); one is accepted, one deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JoinGroupControlActivityTest {

    private static String rowText(RecyclerView list, int position) {
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(((TextView) row.getChildAt(i)).getText()).append(' ');
        }
        return text.toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void listsRequestsAndAcceptsAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.bralefen.base.BaseApplication.init(app);
        BackendStandIn backend = TestBackend.start(new File("src/test/resources/backend"));
        QChatProxy.getInstance().init(app);
        QChatProxy.getInstance().login("1");
        try {
            Intent start = new Intent(app, JoinGroupControlActivity.class).putExtra("chat_id", 7L);
            JoinGroupControlActivity page = Robolectric.buildActivity(JoinGroupControlActivity.class, start).setup().get();
            RecyclerView list = page.findViewById(android.R.id.list);
            await(() -> list.getChildCount() == 2);
            assertEquals("小明 申请加入群聊 同意 拒绝 ", rowText(list, 0));
            assertEquals("小红 申请加入群聊 已同意 ", rowText(list, 1));

            ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
            await(() -> rowText(list, 0).contains("已同意"));
            assertEquals("小明 申请加入群聊 已同意 ", rowText(list, 0));
            assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/group/acceptApply") && r.body.contains("apply_id=5")));

            list.getChildAt(1).performLongClick();
            ((CustomDialogNew) ShadowDialog.getLatestDialog()).confirmButton.performClick();
            await(() -> list.getChildCount() == 1);
            assertEquals(1, list.getChildCount());
        } finally {
            TestBackend.stop(backend);
            set(QChatKitAgent.class, null, "mConMgr", null);
            set(QChatKitAgent.class, null, "mSender", null);
            set(QChatAgent.class, QChatAgent.getInstance(), "mCurUserId", null);
            set(QChatAgent.class, QChatAgent.getInstance(), "mInited", false);
        }
    }
}
