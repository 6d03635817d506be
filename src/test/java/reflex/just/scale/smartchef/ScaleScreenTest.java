/*
 * Runs the scale screen end to end in Robolectric. Each test starts MainActivity through
 * ScaleTestBase, feeds readings or clicks buttons and dialog items, and reads back the shown text,
 * stored preferences, started intents and spoken words. Dialogs are found through ShadowDialog, so
 * a test that checks for no dialog resets it first.
 */
package reflex.just.scale.smartchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.elvishew.xlog.XLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import reflex.just.scale.smartchef.IDUtils.IDUtilityManager;

/**
 * The scale screen's own jobs, through the real MainActivity and JustScaleFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleScreenTest extends ScaleTestBase {

    @Test
    public void startShowsGramsInLandscapeAndTheBuyPopupOnce() throws Exception {
        XLog.d("started");
        File logFile = new File(IDUtilityManager.getJustScaleFolderPath(), MyApplication.logFileName);
        // Polls until the logged line has created the log file in the app's external folder.
        waitFor(logFile::exists);
        assertTrue(logFile.exists());
        MainActivity activity = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("g", text(R.id.tv_unit_right_mode_justscale));
        // The buy popup shows on a first start. Its positive button opens the offers page and
        // stores the flag.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://shop.example/offers/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean(Constant.Surface_Scale_Alert, false));

        // Clears the recorded dialog so that the second start is checked on its own; with the flag
        // stored, no popup may appear.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingTheScreenStopsItsBatteryTimer() throws Exception {
        // Counts live threads named Timer-, the default name java.util.Timer gives its thread.
        java.util.function.LongSupplier timers = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-")).count();
        long before = timers.getAsLong();
        start();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment()).commitNow();
        // Removing the fragment must end its timer thread; polling gives the thread time to
        // finish.
        waitFor(() -> timers.getAsLong() == before);
        assertEquals(before, timers.getAsLong());
    }

    @Test
    public void maybeLaterStoresTheFlag() {
        start();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean(Constant.Surface_Scale_Alert, false));
    }

    @Test
    public void unitPickerConvertsToKilogramsAndCancelKeepsTheUnit() {
        MainActivity activity = start();
        reading(1250f);
        ListView list = openPicker(R.id.viewUnit_Landscape_justscale);
        assertEquals(43, list.getCount());
        // Cancel closes the list without picking, so 1250 g still reads in grams.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttoncancellist).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1250", text(R.id.tvWeightReading_right_justscale));

        list = openPicker(R.id.viewUnit_Landscape_justscale);
        shadowOf(list).performItemClick(1);
        // Item 1 is kilograms: 1250 g / 1000 = 1.250, shown to three decimals, and currentUnitType
        // takes the picked position.
        assertEquals("1.250", text(R.id.tvWeightReading_right_justscale));
        assertEquals("kg", text(R.id.tv_unit_right_mode_justscale));
        assertEquals(1, activity.currentUnitType);
    }

    @Test
    public void dualModeShowsBothPanesInTheirOwnUnits() {
        start();
        click(R.id.btn_bright_display_justscale);
        assertTrue(view(R.id.view_dualModeCentre_justscale).isShown());
        assertFalse(view(R.id.tvWeightReading_right_justscale).isShown());
        // Each dual pane has its own picker: the left pane gets item 1 (kg) and the right pane
        // item 3 (oz).
        shadowOf(openPicker(R.id.view_unit_left_dual_justscale)).performItemClick(1);
        shadowOf(openPicker(R.id.view_unit_right_dual_justscale)).performItemClick(3);
        reading(1000f);
        assertEquals("1.000", text(R.id.tv_weight_left_dual_justscale));
        // 1000 g / 28.3495 g per oz ≈ 35.274.
        assertEquals("35.274", text(R.id.tv_weight_right_dual_justscale));
        assertEquals("oz", text(R.id.tv_unit_right_dual_justscale));

        click(R.id.btn_bright_display_justscale);
        assertFalse(view(R.id.view_dualModeCentre_justscale).isShown());
        assertTrue(view(R.id.tvWeightReading_right_justscale).isShown());
    }

    @Test
    public void softwareTareTakesOffTheWeightOnTheScale() {
        start();
        reading(250f);
        click(R.id.btnTare_Landscape_justscale);
        // Tare takes the 250 g on the scale as the new zero, so 400 g then reads 400 - 250 = 150.
        assertEquals("0", text(R.id.tvWeightReading_right_justscale));
        reading(400f);
        assertEquals("150", text(R.id.tvWeightReading_right_justscale));
    }

    @Test
    public void speakerSpeaksAChangedReading() throws Exception {
        MainActivity activity = start();
        allowSpeech();
        click(R.id.btnSpeakerMode_justscale);
        assertTrue(activity.isSpeakerEnabled);
        assertEquals(R.drawable.speaker_active, shadowOf(((android.widget.ImageButton) view(R.id.btnSpeakerMode_justscale)).getDrawable()).getCreatedFromResId());
        // A reading that arrives while the speaker is on is spoken as words with the unit's name.
        reading(120f);
        assertEquals("120 grams", spoken());
        click(R.id.btnSpeakerMode_justscale);
        assertFalse(activity.isSpeakerEnabled);
    }

    @Test
    public void colourToggleSwitchesToDarkAndBack() {
        start();
        click(R.id.btnColorModeToggle);
        // Dark mode shows the reading in white and stores App_isDarkMode; the second tap returns
        // to black.
        assertEquals(android.graphics.Color.WHITE, ((TextView) view(R.id.tvWeightReading_right_justscale)).getCurrentTextColor());
        assertTrue(prefs().getBoolean(Constant.App_isDarkMode, false));
        click(R.id.btnColorModeToggle);
        assertEquals(android.graphics.Color.BLACK, ((TextView) view(R.id.tvWeightReading_right_justscale)).getCurrentTextColor());
        // Reading with a default of true proves that false was written, not merely left missing.
        assertFalse(prefs().getBoolean(Constant.App_isDarkMode, true));
    }

    @Test
    public void buyLinkOpensTheOffersPage() {
        MainActivity activity = start();
        click(R.id.tvBuyScale);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link opens the offers page through an ACTION_VIEW intent.
        assertEquals("https://shop.example/offers/", intent.getDataString());
    }

    @Test
    public void menuButtonOpensTheDrawer() {
        MainActivity activity = start();
        click(R.id.btnMenu_justscale);
        // Nothing draws here, so the slide is stepped by hand.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // computeScroll moves the drawer's pending slide along, which drawing would otherwise do.
        activity.drawerLayout.computeScroll();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void locationOffShowsTheLocationAlert() {
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // With location off, starting is expected to raise an alert whose text mentions Location.
        shadowOf(locationManager).setLocationEnabled(false);
        start();
        assertTrue(alertShown("Location"));
    }

    @Test
    public void batteryButtonWithoutANutriScaleSaysItIsNotSupported() {
        start();
        click(R.id.btn_batterystatus_justscale);
        // Battery status comes only from a nutri scale's B: replies, so without one the button
        // shows this alert.
        assertTrue(alertShown("Battery Status is not supported"));
    }
}
