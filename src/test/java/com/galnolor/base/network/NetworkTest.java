/*
 * Drives Network's Retrofit setup against a local HttpServer on a free loopback port that serves
 * three canned routes. Replies go through NetworkCallBack. A success reaches the optional handler
 * first and is then posted on EventBus inside the given VO. A 500 response or a refused connection
 * becomes an ErrorVo event with a code. A reply with res_code 0 becomes an ErrorVo that reaches
 * the BaseFragment holding the request's transaction. Each api call rebuilds Retrofit with an
 * interceptor that records paths.
 */
package com.galnolor.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.galnolor.base.R;
import com.galnolor.base.ui.BaseFragment;
import com.galnolor.base.vo.BaseVo;
import com.galnolor.base.vo.ErrorVo;
import com.galnolor.fileexplorer.host.TvBox;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Empty subclasses that give the callback concrete response and VO types to fill and post, and
     * give EventBus distinct event classes to route.
     */
    public static class Reply extends BaseResponse {
    }

    public static class ReplyVo extends BaseVo {
    }

    interface Api {
        /**
         * The path argument is substituted into the base URL, so get("ok") requests /ok.
         */
        @GET("{path}")
        Call<Reply> get(@Path("path") String path);
    }

    /** Records the VO and ErrorVo events in the order they are posted. */
    public static class Recorder {
        /**
         * Events may be added on another thread while the test thread polls the size, hence a
         * thread-safe list.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onReplyVo(ReplyVo vo) {
            events.add(vo);
        }

        @Subscribe
        public void onErrorVo(ErrorVo errorVo) {
            events.add(errorVo);
        }
    }

    /** A page that sends requests under its own transactions. */
    public static class PageFragment extends BaseFragment {
        /**
         * Filled by baseErrorVo, which BaseFragment calls for each ErrorVo it passes on to this
         * page.
         */
        final List<ErrorVo> errors = new CopyOnWriteArrayList<>();

        @Override
        protected int getLayout() {
            return R.layout.launcher_tab_view;
        }

        @Override
        protected void baseErrorVo(ErrorVo errorVo) {
            errors.add(errorVo);
        }

        void hold(String transaction) {
            // Adding an id to BaseFragment's transactions makes this page claim errors for
            // requests sent under that id.
            transactions.add(transaction);
        }
    }

    private HttpServer server;
    /**
     * One encoded path for each request that went through the interceptor.
     */
    private final List<String> intercepted = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick any free port; a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // res_code 1 is a success and 0 a failure, as the tests below show; /broken answers status
        // 500 with a body that is not JSON.
        reply("/ok", 200, "{\"res_code\":1,\"message\":\"fine\"}");
        reply("/fail", 200, "{\"res_code\":0,\"message\":\"no such file\"}");
        reply("/broken", 500, "oops");
        server.start();
    }

    private void reply(String path, int status, String body) {
        // Each context answers every request under its path with the fixed status and the body's
        // UTF-8 bytes, sent with a fixed content length.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
        TvBox.clearStorage();
    }

    private Api api(int port) {
        // Rebuilds Retrofit with this base URL, a true flag, an interceptor that records each
        // request's path before passing it on, and 15, which the first test reads back as the read
        // timeout.
        Network.initRetrofit("http://127.0.0.1:" + port + "/", true,
                chain -> {
                    intercepted.add(chain.request().url().encodedPath());
                    return chain.proceed(chain.request());
                }, 15);
        return Network.getRetrofit().create(Api.class);
    }

    private static void await(List<?> list, int size) throws InterruptedException {
        // Sleeps 20 ms and then runs the main looper, up to 500 times (about 10 s), so work posted
        // to the main thread gets delivered. The final check is an exact size, so extra events
        // also fail the test.
        for (int i = 0; i < 500 && list.size() < size; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(String.valueOf(list), size, list.size());
    }

    @Test
    public void okReplyReachesTheHandlerThenTheVoEvent() throws Exception {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        // The third argument is the handler; here it adds the parsed Reply to the same list, so
        // the order of the list shows the handler ran before the VO event was posted.
        api(server.getAddress().getPort()).get("ok").enqueue(new Network.NetworkCallBack<>(
                new BaseRequest("t-ok"), new ReplyVo(), recorder.events::add));
        await(recorder.events, 2);

        Reply reply = (Reply) recorder.events.get(0);
        assertEquals("fine", reply.message);
        assertEquals("t-ok", reply.transaction);
        ReplyVo vo = (ReplyVo) recorder.events.get(1);
        // The VO carries the same Reply object, and both carry the request's transaction.
        assertSame(reply, vo.response);
        assertEquals("t-ok", vo.transaction());
        assertEquals("[/ok]", intercepted.toString());
        // The 15 passed to initRetrofit is in seconds: 15 × 1000 = 15000 ms.
        assertEquals(15000, ((OkHttpClient) Network.getRetrofit().callFactory()).readTimeoutMillis());
    }

    @Test
    public void serverErrorPosts10001AndRefusedConnectionPosts10000() throws Exception {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        api(server.getAddress().getPort()).get("broken").enqueue(new Network.NetworkCallBack<Reply>(
                new BaseRequest("t-500"), new ReplyVo()));
        await(recorder.events, 1);
        ErrorVo server = (ErrorVo) recorder.events.get(0);
        // A 500 response maps to CODE_SERVER_ERROR, and vo_class names the class of the VO the
        // callback was given.
        assertEquals(ErrorVo.CODE_SERVER_ERROR, server.code);
        assertEquals("t-500", server.transaction);
        assertEquals(ReplyVo.class.getName(), server.vo_class);

        int closed;
        // Binds a free loopback port and closes it at once, so nothing listens there and a
        // connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        api(closed).get("ok").enqueue(new Network.NetworkCallBack<Reply>(new BaseRequest("t-off"), null));
        await(recorder.events, 2);
        ErrorVo network = (ErrorVo) recorder.events.get(1);
        assertEquals(ErrorVo.CODE_NETWORK_ERROR, network.code);
        assertEquals("t-off", network.transaction);
        // With a null VO, vo_class falls back to the request's simple class name, "BaseRequest".
        assertEquals("BaseRequest", network.vo_class);
    }

    @Test
    public void failedReplyReachesOnlyTheFragmentHoldingItsTransaction() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageFragment sender = new PageFragment();
        PageFragment other = new PageFragment();
        // commitNow attaches both fragments synchronously, so both are live before the reply
        // arrives.
        host.getSupportFragmentManager().beginTransaction().add(sender, "sender").add(other, "other").commitNow();
        sender.hold("t-files");
        other.hold("t-other");

        api(server.getAddress().getPort()).get("fail").enqueue(new Network.NetworkCallBack<Reply>(
                new BaseRequest("t-files"), new ReplyVo()));
        await(sender.errors, 1);
        ErrorVo error = sender.errors.get(0);
        // A 200 reply with res_code 0 still becomes an ErrorVo, with the res_code as its code and
        // the server's message as its message.
        assertEquals(0, error.code);
        assertEquals("no such file", error.message);
        assertEquals("t-files", error.transaction);
        // Runs any remaining main-thread work, so a stray delivery to the other fragment would
        // already have happened before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(other.errors.isEmpty());
    }
}
