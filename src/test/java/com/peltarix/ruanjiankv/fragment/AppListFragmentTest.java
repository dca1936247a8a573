/*
 * Drives AppListFragment against a MockWebServer, checking the form body of each page request, the
 * rows bound from the JSON answer, that load-more appends and stops with a toast on an empty page,
 * and that a failed refresh still ends. Responses are queued ahead and served in request order, so
 * the page=1, 2 and 3 posts meet the two-row, one-row and empty answers in turn.
 */
package com.peltarix.ruanjiankv.fragment;

import static com.peltarix.ruanjiankv.TestHost.await;
import static com.peltarix.ruanjiankv.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.TestHost;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {

    private static String row(String name, String mem) {
        // Every row shares size "12" and wes "300"; the test expects them shown as "12MB" and
        // "300浏览", with mem "true" or "TRUE" shown as "会员" and "false" as "免费".
        return "{\"img\":\"http://img.example/icon.png\",\"name\":\"" + name
                + "\",\"size\":\"12\",\"wes\":\"300\",\"mem\":\"" + mem + "\"}";
    }

    /** Lets the layout's animations run until the next post reaches the server. */
    private static String nextPost(MockWebServer server) throws InterruptedException {
        RecordedRequest request = null;
        // Each round advances the main looper by 500 ms of simulated time, then waits up to 200 ms
        // of real time for a request. After 50 empty rounds request is still null and the next
        // line fails the test with a NullPointerException.
        for (int i = 0; i < 50 && request == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            request = server.takeRequest(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("POST http://app-server.example/gx.txt HTTP/1.1", request.getRequestLine());
        assertTrue(request.getHeader("User-Agent").length() > 0);
        // Form bodies arrive percent-encoded; decoding lets the Chinese category be compared as
        // plain text.
        return URLDecoder.decode(request.getBody().readUtf8(), StandardCharsets.UTF_8);
    }

    private static void loadMore(SmartRefreshLayout refreshLayout) {
        // The previous load's closing animation ends first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refreshLayout.autoLoadMore();
    }

    @Test
    public void refreshShowsTheCategoryAndLoadMoreAppends() throws Exception {
        MockWebServer server = TestHost.route(new MockWebServer());
        server.enqueue(new MockResponse().setBody("{\"list\":[" + row("甲", "true") + "," + row("乙", "false") + "]}"));
        server.enqueue(new MockResponse().setBody("{\"list\":[" + row("丙", "TRUE") + "]}"));
        server.enqueue(new MockResponse().setBody("{\"list\":[]}"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AppListFragment("游戏")).commitNow();

        assertEquals("type=6&name=游戏&page=1", nextPost(server));
        RecyclerView list = activity.findViewById(R.id.rv);
        // The adapter is only set once the first answer has been handled.
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("甲", text(list, 0, R.id.name));
        assertEquals("12MB", text(list, 0, R.id.size));
        assertEquals("300浏览", text(list, 0, R.id.time));
        assertEquals("会员", text(list, 0, R.id.isviptext));
        assertEquals("免费", text(list, 1, R.id.isviptext));

        SmartRefreshLayout refreshLayout = activity.findViewById(R.id.srl);
        loadMore(refreshLayout);
        assertEquals("type=6&name=游戏&page=2", nextPost(server));
        // The new row is appended, so the first two stay and "丙" lands at row 2.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("丙", text(list, 2, R.id.name));
        assertEquals("会员", text(list, 2, R.id.isviptext));

        loadMore(refreshLayout);
        assertEquals("type=6&name=游戏&page=3", nextPost(server));
        // The empty list adds no rows and shows this toast instead.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有更多内容啦", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());

        server.enqueue(new MockResponse().setResponseCode(500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refreshLayout.autoRefresh();
        // A refresh starts from page 1 again, even after pages 2 and 3 were loaded.
        assertEquals("type=6&name=游戏&page=1", nextPost(server));
        // The 500 answer reaches the callback as an error; the refresh must still finish.
        await(() -> !refreshLayout.isRefreshing());
    }
}
