/*
 * Checks under Robolectric that two generated resource ids keep exact numeric values and that a
 * string-array resource resolves through the application's resources to five entries.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources that aapt2 builds: ids pinned to the values that cylerel/shared/R$*.java give. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsKeepTheirValuesAndResolve() {
        // Each id must equal its literal exactly, so any renumbering of the attr or dimen tables
        // fails here.
        assertEquals(0x7F040294, cylerel.shared.R.attr.fg_primary);
        assertEquals(0x7F07000E, cylerel.shared.R.dimen.abc_action_button_min_width_material);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(5, context.getResources().obtainTypedArray(cylerel.shared.R.array.booktrader_fonts).length());
    }
}
