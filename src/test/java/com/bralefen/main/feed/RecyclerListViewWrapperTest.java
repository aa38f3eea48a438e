package com.bralefen.main.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Paging of RecyclerListViewWrapper against pages served by a localhost HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerListViewWrapperTest {

    /** Path "/page/N" → body "a,b,c;more" (or ";end"); status 500 for the pages in failing. */
    private final Map<Integer, String> pages = new HashMap<>();
    private final List<Integer> failing = new ArrayList<>();
    /** The pages asked for, in order. */
    private final List<Integer> asked = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private RecyclerListViewWrapper<List<String>, List<String>> wrapper;
    private Adapter adapter;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page/", exchange -> {
            int page = Integer.parseInt(exchange.getRequestURI().getPath().substring("/page/".length()));
            asked.add(page);
            String body = pages.get(page);
            int status = failing.contains(page) || body == null ? 500 : 200;
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        wrapper = new RecyclerListViewWrapper<>(ApplicationProvider.getApplicationContext());
        adapter = new Adapter(wrapper);
        wrapper.setup(new LinearLayoutManager(wrapper.getContext()), adapter,
                new HttpPageLoader("http://127.0.0.1:" + server.getAddress().getPort()), null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void firstPageThenNextPageUntilTheEnd() {
        pages.put(0, "a,b;more");
        pages.put(1, "c;end");
        wrapper.refresh();
        assertEquals(Arrays.asList("a", "b"), adapter.items);
        assertEquals(View.VISIBLE, wrapper.getRecyclerView().getVisibility());
        assertEquals(View.GONE, wrapper.getLoadingView().getVisibility());
        assertEquals(AdapterLoadingView.STATE_LOADING, adapter.getFooterState());

        wrapper.loadMore();
        assertEquals(Arrays.asList("a", "b", "c"), adapter.items);
        assertEquals(AdapterLoadingView.STATE_NO_MORE, adapter.getFooterState());
        // no next page: nothing more is asked for
        wrapper.loadMore();
        assertEquals(3, adapter.getDataCount());
    }

    @Test
    public void failedFirstPageShowsTheErrorViewAndRetryLoadsIt() {
        pages.put(0, "a;end");
        failing.add(0);
        wrapper.refresh();
        assertEquals(View.VISIBLE, wrapper.getErrorView().getVisibility());
        assertEquals(0, adapter.getDataCount());

        failing.clear();
        wrapper.getErrorView().retryView.performClick();
        assertEquals(View.GONE, wrapper.getErrorView().getVisibility());
        assertEquals(Arrays.asList("a"), adapter.items);
    }

    @Test
    public void failedNextPageShowsTheFooterErrorAndItsTapRetries() {
        pages.put(0, "a;more");
        pages.put(1, "b;end");
        failing.add(1);
        wrapper.refresh();
        wrapper.loadMore();
        assertEquals(AdapterLoadingView.STATE_ERROR, adapter.getFooterState());
        assertEquals(Arrays.asList("a"), adapter.items);

        failing.clear();
        AdapterLoadingView footer = new AdapterLoadingView(wrapper.getContext());
        footer.setListener(wrapper);
        footer.setLoadState(adapter.getFooterState());
        footer.performClick();
        assertEquals(Arrays.asList("a", "b"), adapter.items);
    }

    @Test
    public void aFailedNextPageKeepsItsErrorFooterWhileTheListLaysOutAgain() {
        pages.put(0, "a;more");
        failing.add(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerListViewWrapper<List<String>, List<String>> list = new RecyclerListViewWrapper<>(activity);
        Adapter rows = new Adapter(list);
        // the list's own layout manager asks for the next page whenever a layout ends near the end
        list.setup(list.new CleverLoadingLinearLayoutManager(activity), rows,
                new HttpPageLoader("http://127.0.0.1:" + server.getAddress().getPort()), null);
        activity.setContentView(list);
        list.refresh();
        // the list lays out and runs what its layouts post, a task at a time
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        assertEquals(AdapterLoadingView.STATE_ERROR, rows.getFooterState());
        assertEquals(1, Collections.frequency(asked, 1));
    }

    @Test
    public void emptyFirstPageShowsTheEmptyView() {
        pages.put(0, ";end");
        wrapper.refresh();
        assertEquals(View.VISIBLE, wrapper.getEmptyView().getVisibility());
        assertTrue(adapter.isEmpty());
    }

    @Test
    public void theRefreshCallbackIsToldOfEveryPageFailedOnesIncluded() {
        final List<String> told = new ArrayList<>();
        wrapper.setOnRefreshCallBack(new RecyclerListViewWrapper.OnRefreshCallBack<List<String>, List<String>>() {
            @Override
            public void onHeadRefreshCallback(List<String> data, boolean success, boolean hasMore) {
                told.add("head " + data + " " + success + " " + hasMore + " " + adapter.getDataCount());
            }

            @Override
            public void onFootRefreshCallback(List<String> data, boolean success, boolean hasMore) {
                told.add("foot " + data + " " + success + " " + hasMore + " " + adapter.getDataCount());
            }
        });
        pages.put(0, "a,b;more");
        pages.put(1, "c;end");
        failing.add(1);
        wrapper.refresh();
        wrapper.loadMore();
        failing.clear();
        wrapper.loadMore();
        // each is told after the list has taken the page
        assertEquals(Arrays.asList("head [a, b] true true 2", "foot null false true 2", "foot [c] true false 3"), told);
    }

    /** Fetches "/page/N" over HTTP and reports it as the wrapper's loaders do. */
    private static final class HttpPageLoader implements RecyclerListViewWrapper.RefreshListener<List<String>, List<String>> {
        private final String base;
        private int nextPage;

        HttpPageLoader(String base) {
            this.base = base;
        }

        @Override
        public void onRefresh(RecyclerListViewWrapper.RefreshCallback<List<String>, List<String>> callback, boolean fromCache) {
            String body = fetch(0);
            if (body == null) {
                callback.onRefreshResult(null, false, false);
                return;
            }
            nextPage = 1;
            callback.onRefreshResult(items(body), true, body.endsWith(";more"));
        }

        @Override
        public void onLoadMore(RecyclerListViewWrapper.RefreshCallback<List<String>, List<String>> callback) {
            String body = fetch(nextPage);
            if (body == null) {
                callback.onLoadMoreResult(null, false, true);
                return;
            }
            nextPage++;
            callback.onLoadMoreResult(items(body), true, body.endsWith(";more"));
        }

        private static List<String> items(String body) {
            String list = body.substring(0, body.indexOf(';'));
            return list.isEmpty() ? new ArrayList<>() : Arrays.asList(list.split(","));
        }

        private String fetch(int page) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(base + "/page/" + page).openConnection();
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    return out.toString(StandardCharsets.UTF_8.name());
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static final class Adapter extends RecyclerListViewWrapper.RefreshAdapter<List<String>, List<String>> {
        final List<String> items = new ArrayList<>();

        Adapter(AdapterLoadingView.Listener listener) {
            super(listener, null);
        }

        @Override
        public int getDataCount() {
            return items.size();
        }

        @Override
        protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return new FeedViewHolder(new TextView(parent.getContext()));
        }

        @Override
        protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        protected void refreshData(List<String> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        protected void appendData(List<String> data) {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }
}
