package com.bralefen.bar.audiorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.widget.BarConfirmDialog;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.bralefen.views.stackcard.StackLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bar's voice recording dialog: it asks Bar/VOICE_TOPIC for the topic cards (a welcome card
 * first for a user without a voice); closing asks first; a take is uploaded and published through
 * Bar/ADD_VOICE, after which the dialog closes as completed.
 */
@RunWith(RobolectricTestRunner.class)
public class BarAudioRecordDialogTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        write(data, "Bar/VOICE_TOPIC.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"voice_topic\":"
                + "[{\"id\":\"7\",\"topic\":\"Night\",\"content\":\"A song\"}]}}");
        write(data, "UploadS3/UPLOAD.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"url\":\"http://127.0.0.1/v/take.m4a\"}}");
        write(data, "Bar/ADD_VOICE.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}");
        backend = TestBackend.start(data);
    }

    private static void write(File data, String path, String json) throws Exception {
        File answer = new File(data, path);
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean requested(String path) {
        return backend.requests().stream().anyMatch(r -> r.path.equals(path));
    }

    private static BarAudioRecordDialog open(FragmentActivity activity, int mode, List<String> events) {
        // A user whose state is not loaded has no voice yet.
        BarStateManager.getInstance().reset();
        BarAudioRecordDialog dialog = new BarAudioRecordDialog();
        dialog.setOnAudioRecordListener(new BarAudioRecordDialog.OnAudioRecordListener() {
            @Override public void onRecordShown(int type) { events.add("shown:" + type); }
            @Override public void onRecordDismissed(int type, int result) { events.add("dismissed:" + type + "/" + result); }
            @Override public void onRecordCompleted(int type) { events.add("completed:" + type); }
        });
        dialog.showRecord(activity.getSupportFragmentManager(), mode);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void topicsLoadAndClosingAsksFirst() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        BarAudioRecordDialog dialog = open(activity, 1, events);
        assertEquals("[shown:1]", events.toString());

        StackLayout stack = dialog.getView().findViewById(R.id.bar_audiorecord_stacklayout);
        waitFor(() -> stack.getChildCount() == 2
                && ((TextView) stack.getChildAt(0).findViewById(R.id.stack_item_title)).getText().length() > 0);
        assertTrue(requested("/Bar/VOICE_TOPIC"));
        // Without a voice yet, the welcome card (id "0") comes first and the loaded topic behind it.
        assertEquals("Night", ((TextView) stack.getChildAt(0).findViewById(R.id.stack_item_title)).getText().toString());
        assertEquals(View.VISIBLE, stack.getChildAt(1).findViewById(R.id.stack_item_content_guide).getVisibility());

        dialog.getView().findViewById(R.id.bar_audiorecord_close).performClick();
        BarConfirmDialog confirm = (BarConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定不重新录制了吗？", confirm.contentView.getText().toString());
        confirm.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[shown:1, dismissed:1/2]", events.toString());
    }

    @Test
    public void aTakeIsUploadedAndPublished() throws Exception {
        File saved = new File(BarResManager.getInstance().getVoiceFilePath());
        saved.delete();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        BarAudioRecordDialog dialog = open(activity, 1, events);
        View root = dialog.getView();
        TextView time = root.findViewById(R.id.bar_audiorecord_time);

        View recordButton = root.findViewById(R.id.bar_record_btn);
        touch(recordButton, MotionEvent.ACTION_DOWN);
        waitFor(() -> new File(BarResManager.getInstance().getTempVoiceFilePath()).exists());
        // The recorder starts on a worker right after it creates the file.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The time shows the take's length (mm:ss) from the recorder's ticks.
        waitFor(() -> time.getText().toString().compareTo("00:06") >= 0);
        touch(recordButton, MotionEvent.ACTION_UP);
        View finish = root.findViewById(R.id.bar_play_finish_btn);
        waitFor(() -> finish.getVisibility() == View.VISIBLE);

        // The recorder here writes no audio; the take gets some bytes so that it can be uploaded.
        Files.write(new File(BarResManager.getInstance().getTempVoiceFilePath()).toPath(), new byte[]{1, 2, 3});
        finish.performClick();
        waitFor(() -> requested("/Bar/ADD_VOICE") && events.contains("completed:1"));
        assertTrue(requested("/UploadS3/UPLOAD"));
        BackendStandIn.Recorded add = backend.requests().stream().filter(r -> r.path.equals("/Bar/ADD_VOICE")).findFirst().get();
        assertTrue(add.body, add.body.contains("voice=http"));
        java.util.regex.Matcher duration = java.util.regex.Pattern.compile("voice_duration=(\\d+)").matcher(add.body);
        assertTrue(duration.find());
        assertTrue(Integer.parseInt(duration.group(1)) >= 6);
        assertTrue(saved.exists());
    }
}
