package reflex.just.scale.smartchef;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import reflex.just.scale.smartchef.IDUtils.HexUtil;

/**
 * The scale's address and capacity are posted to the server that mac_posting_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class MacPostingTest extends ScaleTestBase {
    final List<String> posts = new CopyOnWriteArrayList<>();
    HttpServer server;

    void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/mac", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    void sc02Reading() {
        activity.sc02ScaleReadValueForCharacteristic(HexUtil.hexStringToBytes(ScaleConnectionTest.SC02_SAMPLE), "");
    }

    @Test
    public void anSc02ReadingIsPostedOnce() throws Exception {
        startServer();
        start();
        sc02Reading();
        waitFor(() -> !posts.isEmpty());
        sc02Reading();
        Thread.sleep(500);
        assertEquals(List.of("mac=50%3AFB%3A19%3A8A%3AB0%3AF6&capacity=600"), posts);
    }

    @Test
    public void aFailedPostIsTriedAgainWithTheNextReading() throws Exception {
        start();
        sc02Reading();
        waitFor(() -> activity.postedMacCapacity.isEmpty());
        startServer();
        sc02Reading();
        waitFor(() -> !posts.isEmpty());
        assertEquals(1, posts.size());
    }
}
