/*
 * Regression tests for JustScaleFragment's unit conversions, spoken readings, colour mode and
 * capacity reporting. Each test starts the activity, sends weights through ScaleTestBase helpers,
 * picks units by their list position and checks the displayed and spoken text.
 */
package reflex.just.scale.smartchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reflex.just.scale.smartchef.IDUtils.HexUtil;
import reflex.just.scale.smartchef.LanguagePicker.LocalizationHelper;

/**
 * Units, speech, colours and capacity that JustScaleFragment once got wrong.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitSlipsTest extends ScaleTestBase {

    void pickUnit(int position) {
        // Positions index the unit picker's list as the fragment fills it.
        shadowOf(openPicker(R.id.viewUnit_Landscape_justscale)).performItemClick(position);
    }

    @Test
    public void chineseTaiwanAndHongKongLiangKeepTheirOwnFactorsAndNames() throws Exception {
        LocalizationHelper.setLanguage(context(), "zh");
        start();
        // 375 g showing 10.00 at position 11 means 37.5 g per unit; the later 378 g showing 10.00
        // at position 12 means 37.8 g per unit.
        reading(375f);
        pickUnit(11);
        assertEquals("10.00", text(R.id.tvWeightReading_right_justscale));
        pickUnit(12);
        // Speech is unlocked before the speaker button is turned on, so the next reading is
        // spoken.
        allowSpeech();
        click(R.id.btnSpeakerMode_justscale);
        reading(378f);
        assertEquals("10.00", text(R.id.tvWeightReading_right_justscale));
        assertEquals("10.00 香港两", spoken());
    }

    @Test
    public void honeyTablespoonAndCupAreTheirOwnUnits() throws Exception {
        start();
        // 340 g is 1.00 at position 19 and 16.00 at position 18, so 21.25 g per tablespoon; 85 g
        // then speaks as 4.00.
        reading(340f);
        pickUnit(19);
        assertEquals("1.00", text(R.id.tvWeightReading_right_justscale));
        pickUnit(18);
        assertEquals("16.00", text(R.id.tvWeightReading_right_justscale));
        allowSpeech();
        click(R.id.btnSpeakerMode_justscale);
        reading(85f);
        assertEquals("4.00 tbsp honey/molasses/syrup", spoken());
    }

    @Test
    public void yardsOfLaceAreSpokenAsLace() throws Exception {
        start();
        pickUnit(29);
        allowSpeech();
        click(R.id.btnSpeakerMode_justscale);
        // 10 g spoken as 88.00 means 8.8 yards per gram.
        reading(10f);
        assertEquals("88.00 yards of lace yarn", spoken());
    }

    @Test
    public void darkModeComesBackOnTheNextStart() {
        start();
        click(R.id.btnColorModeToggle);
        // A second start builds a new activity, so the mode can only come back from stored state.
        start();
        assertEquals(Color.WHITE, ((TextView) view(R.id.tvWeightReading_right_justscale)).getCurrentTextColor());
        assertEquals("200", view(R.id.btnColorModeToggle).getTag());
    }

    @Test
    public void dualModeLabelFollowsItsStateAfterALanguageChange() {
        start();
        click(R.id.btn_bright_display_justscale);
        click(R.id.btnMenu_justscale);
        // Drawer item 0 opens the language change that must not reset the label.
        shadowOf((ListView) view(R.id.drawer_list)).performItemClick(0);
        assertEquals("Dual Mode: On", text(R.id.btn_bright_display_justscale));
    }

    @Test
    public void sc02InTheChineseListIsCheckedAgainstItsOwnCapacity() throws Exception {
        startServer();
        LocalizationHelper.setLanguage(context(), "zh");
        start();
        // 3500.0 g on a 6000 g scale with one decimal.
        activity.sc02ScaleReadValueForCharacteristic(HexUtil.hexStringToBytes("CA100F020100EA605A0088B850FB198AB0F6D5"), "");
        assertEquals("3500.0", text(R.id.tvWeightReading_right_justscale));
        String post = "mac=50%3AFB%3A19%3A8A%3AB0%3AF6&capacity=6000";
        // waitFor returns quietly on timeout, so the assertion after it is what fails the test.
        waitFor(() -> posts.contains(post));
        assertTrue(posts.contains(post));
    }
}
