package com.qihoo.qchatkit.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.bralefen.utils.FileUtilsLite;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The group's ask-a-question list: the config from the backend, then the list file it names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AskQuestionManagerTest {

    private static final String QUESTIONS =
            "{\"config\":[{\"type\":1,\"list\":[\"你多大了\",\"在哪里\"]},{\"type\":2,\"list\":[]}]}";

    private static BackendStandIn backend;
    private static File data;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        write("t/questions.json", QUESTIONS);
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answerConfig(String fileName, int version) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(QUESTIONS.getBytes(StandardCharsets.UTF_8))));
        write("group/questionList.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"config\":{\"md5\":\"" + md5
                + "\",\"file_name\":\"" + fileName + "\",\"file\":\"https://" + HttpConstant.GROUP_HOST
                + "/t/questions\",\"version\":" + version + "}}}");
    }

    private final AtomicInteger refreshes = new AtomicInteger();
    private final AskQuestionManager manager = new AskQuestionManager(refreshes::incrementAndGet);

    @Before
    public void clearQuestions() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        AskQuestionManager.questionMap.clear();
    }

    private void waitFor(int count, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && refreshes.get() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void newVersionIsDownloadedParsedAndKept() throws Exception {
        answerConfig("questions_3.json", 3);
        manager.getQuestionsList();
        waitFor(1, 500);

        assertEquals(1, refreshes.get());
        assertEquals(Arrays.asList("你多大了", "在哪里"), AskQuestionManager.questionMap.get(1));
        assertFalse("an empty list is skipped", AskQuestionManager.questionMap.containsKey(2));
        assertEquals(3, PreferenceManagerLite.getInt("key_ask_question_version", -1));
        assertEquals(QUESTIONS, FileUtilsLite.readFileAsString(FileUtilsLite.getStorageDir() + "questions_3.json"));
    }

    @Test
    public void storedVersionReadsTheKeptFileAndEscapingNamesAreRefused() throws Exception {
        Files.write(new File(FileUtilsLite.getStorageDir(), "questions_4.json").toPath(),
                QUESTIONS.getBytes(StandardCharsets.UTF_8));
        PreferenceManagerLite.putIntPref("key_ask_question_version", 4);
        answerConfig("questions_4.json", 4);
        manager.getQuestionsList();
        waitFor(1, 500);
        assertEquals(1, refreshes.get());
        assertEquals(Arrays.asList("你多大了", "在哪里"), AskQuestionManager.questionMap.get(1));

        AskQuestionManager.questionMap.clear();
        answerConfig("../outside.json", 5);
        manager.getQuestionsList();
        waitFor(2, 150);
        assertEquals(1, refreshes.get());
        assertTrue(AskQuestionManager.questionMap.isEmpty());
        assertFalse(new File(new File(FileUtilsLite.getStorageDir()).getParentFile(), "outside.json").exists());
        assertEquals(4, PreferenceManagerLite.getInt("key_ask_question_version", -1));
    }
}
