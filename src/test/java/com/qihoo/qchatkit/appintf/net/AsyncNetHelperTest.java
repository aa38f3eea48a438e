package com.qihoo.qchatkit.appintf.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The chat kit runs one request of a kind at a time and queues the rest. */
public class AsyncNetHelperTest {

    /** Holds each request until the test answers it. */
    static class HeldAction extends NetAction {
        final List<String> requested = new ArrayList<>();

        @Override
        public void request(String... params) {
            requested.add(params[0] + "/" + params[1]);
        }

        void answer(String response) {
            mActionListener.onResponse(response);
        }
    }

    static class Recorder implements NetActionListener {
        final List<String> results = new ArrayList<>();

        @Override
        public void onFailure(Throwable e, int code, String msg, Object extra) {
            results.add("fail " + code);
        }

        @Override
        public void onResponse(String response) {
            results.add(response);
        }
    }

    @After
    public void tearDown() {
        AsyncNetHelper.removeAction(AsyncNetHelper.ActionType.GetGroupInfo);
    }

    @Test
    public void secondRequestWaitsForTheFirstAndUnregisteredKindsFail() {
        HeldAction action = new HeldAction();
        AsyncNetHelper.registAction(AsyncNetHelper.ActionType.GetGroupInfo, action);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        AsyncNetHelper.getGroupInfo(1, 10, first);
        AsyncNetHelper.getGroupInfo(1, 20, second);
        assertEquals(1, action.requested.size());

        action.answer("group 10");
        assertEquals("[group 10]", first.results.toString());
        assertEquals(2, action.requested.size());
        assertEquals("1/20", action.requested.get(1));

        Recorder other = new Recorder();
        // A kind the app doesn't serve (the app registers the group kinds when it sets the kit up).
        AsyncNetHelper.getRedBagRule("r1", "g1", other);
        assertEquals("[fail -10000001]", other.results.toString());
    }
}
