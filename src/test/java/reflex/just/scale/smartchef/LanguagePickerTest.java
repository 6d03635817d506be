/*
 * Drives the drawer's language list through the real activity: a pick must swap the unit names and
 * the unit list at once, and the picked language must come back after a restart.
 */
package reflex.just.scale.smartchef;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawer's language list and what a pick changes on the scale screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest extends ScaleTestBase {

    void pickLanguage(int position) {
        click(R.id.btnMenu_justscale);
        // The item click runs MainActivity's drawer listener, which stores the code and tells the
        // listener the language changed.
        shadowOf((ListView) view(R.id.drawer_list)).performItemClick(position);
    }

    @Test
    public void chinesePickShowsTheChineseUnitListAndStays() {
        start();
        pickLanguage(1);
        assertEquals("克", text(R.id.tv_unit_right_mode_justscale));
        reading(750f);
        ListView units = openPicker(R.id.viewUnit_Landscape_justscale);
        assertEquals(16, units.getCount());
        shadowOf(units).performItemClick(13);
        // 750 g reading 1.50 in the picked unit means 500 g per unit.
        assertEquals("1.50", text(R.id.tvWeightReading_right_justscale));
        assertEquals("斤 (大陆)", text(R.id.tv_unit_right_mode_justscale));

        start();
        // The language comes back from preferences, but the unit shown is grams again, not the
        // unit picked before.
        assertEquals("克", text(R.id.tv_unit_right_mode_justscale));
        pickLanguage(0);
        assertEquals("g", text(R.id.tv_unit_right_mode_justscale));
        units = openPicker(R.id.viewUnit_Landscape_justscale);
        assertEquals(43, units.getCount());
        assertEquals("kg", units.getItemAtPosition(1));
    }
}
