/*
 * Test scaffolding that starts MainActivity under Robolectric, feeds it weight readings and reads
 * back views, dialogs and speech. start must run before the view, fragment and reading helpers,
 * since they all go through the activity field it sets. startServer is optional: it collects
 * request bodies in posts on the server's own threads, so tests poll with waitFor and the After
 * hook stops the server so the fixed port is free for the next test.
 */
package reflex.just.scale.smartchef;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import reflex.just.scale.smartchef.JustScale.JustScaleFragment;

/**
 * Starts the app as Android would, with the permissions it asks for granted and Bluetooth on.
 */
public abstract class ScaleTestBase {
    /**
     * Null until start runs; a second call to start replaces it with a freshly built activity.
     */
    MainActivity activity;
    /**
     * A copy-on-write list because the server's handler thread appends while the test thread reads
     * it in waitFor.
     */
    final List<String> posts = new CopyOnWriteArrayList<>();
    HttpServer server;

    /** A server of the test's own at mac_posting_url, which keeps each post's body. */
    void startServer() throws Exception {
        // Fixed loopback port 8089; a backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/mac", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Tests that never called startServer leave server null.
        if (server != null) {
            server.stop(0);
        }
    }

    MainActivity start() {
        // Permissions and Bluetooth are set before the activity is built, so its creation already
        // sees them granted and enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // setup() drives the activity through creation up to resumed and visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    SharedPreferences prefs() {
        return context().getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
    }

    JustScaleFragment fragment() {
        // The cast fails if the container holds some other fragment.
        return (JustScaleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A reading in grams, handed on as MainActivity hands them to its listener. */
    void reading(float grams) {
        // The name and number arguments are left empty and zero; idling the looper runs posted UI
        // work so views are updated before any assertion.
        activity.activityListener.notificationWeightReadingUpdate(grams, "", 0);
        ShadowLooper.idleMainLooper();
    }

    /** The speech gate waits more than two seconds after the screen starts: move that start back. */
    void allowSpeech() throws Exception {
        // getDeclaredField finds only fields declared on the fragment's exact class.
        java.lang.reflect.Field previousTime = fragment().getClass().getDeclaredField("previousTime");
        previousTime.setAccessible(true);
        ((java.util.Date) previousTime.get(fragment())).setTime(0);
    }

    String spoken() {
        return shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** Waits up to thirty seconds for work on another thread, and no longer than it takes. */
    void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 300 checks with 100 ms sleeps give the thirty seconds; a timeout returns quietly, so
        // callers must assert afterwards.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    void clickDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    ListView openPicker(int id) {
        click(id);
        // Assumes the click opened the picker as the latest dialog, with its list under
        // R.id.listview.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
    }

    boolean alertShown(String words) {
        // Searches every shown dialog, not only the latest, and matches a substring of the
        // message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().contains(words)) {
                return true;
            }
        }
        return false;
    }
}
