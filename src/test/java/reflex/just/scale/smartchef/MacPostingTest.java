package reflex.just.scale.smartchef;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import reflex.just.scale.smartchef.IDUtils.HexUtil;

/**
 * The scale's address and capacity are posted to the server that mac_posting_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class MacPostingTest extends ScaleTestBase {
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
        // A new capacity is posted after it; a second post of the first pair would come before.
        activity.performMacPosting("601");
        waitFor(() -> posts.size() > 1);
        assertEquals(List.of("mac=50%3AFB%3A19%3A8A%3AB0%3AF6&capacity=600",
                "mac=50%3AFB%3A19%3A8A%3AB0%3AF6&capacity=601"), posts);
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
