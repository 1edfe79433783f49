package me.zensanex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.connection.ConnectionChangeReceiver;

/** J82: marked requests made offline are sent once each, in the order made, when the connection returns; an unmarked one fails as no connection. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private final List<String> paths = new CopyOnWriteArrayList<String>();
    private String url;

    @Before
    public void startServer() throws Exception {
        // An earlier test of this JVM may have pointed the app at the stand-in server; this test calls its own.
        System.clearProperty("zensanex.server");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            paths.add(exchange.getRequestURI().getPath());
            byte[] body = "{}".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/post/rate";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    private static void idleUntil(AtomicInteger counter, int value) throws InterruptedException {
        for (int i = 0; i < 1000 && counter.get() < value; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void markedRequestWaitsForTheConnectionAndIsSentOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger answers = new AtomicInteger();
        setConnected(false);

        Object handle = ZensanexProductionApi.getClient().post(context, url, new StringEntity("{\"rate\":1}", "UTF-8"),
                "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        answers.incrementAndGet();
                    }
                }, true, false);
        Object second = ZensanexProductionApi.getClient().post(context, url.replace("post/rate", "feed/content_view"),
                new StringEntity("{}", "UTF-8"), "application/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        answers.incrementAndGet();
                    }
                }, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(handle);
        assertNull(second);
        assertEquals(0, hits.get());

        setConnected(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        new ConnectionChangeReceiver(activity).onReceive(context, change);
        idleUntil(answers, 2);
        new ConnectionChangeReceiver(activity).onReceive(context, change);
        idleUntil(answers, 3);

        assertEquals(2, answers.get());
        assertEquals("[/post/rate, /feed/content_view]", paths.toString());
    }

    @Test
    public void unmarkedRequestFailsAtOnceWithNoBody() throws Exception {
        final AtomicInteger failures = new AtomicInteger();
        final int[] status = {-1};
        setConnected(false);

        ZensanexProductionApi.getClient().get(url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                status[0] = statusCode;
                failures.incrementAndGet();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                status[0] = statusCode;
                failures.incrementAndGet();
            }
        });
        idleUntil(failures, 1);

        assertEquals(1, failures.get());
        assertEquals(0, status[0]);
        assertTrue(hits.get() == 0);
    }
}
