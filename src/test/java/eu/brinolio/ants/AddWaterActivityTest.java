/*
 * Checks adding water to a keeping whose colony lives in a formicarium. The settings screen must
 * show the add-water button, and the 60 ml choice must change the test tube's water only after the
 * confirmation dialog is answered yes. The same started intent builds two screens: the first is
 * answered no, the second yes.
 */
package eu.brinolio.ants;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: adding water to a formicarium.
 */
public class AddWaterActivityTest extends AppTestBase
{
    @Test
    public void sixtyMillilitersAfterYesOnly() throws Exception
    {
        store(formicariumKeeping());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("ID", 0)).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnAddWater).getVisibility());
        settings.addWaterClicked(null);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The water level is read before either attempt, so the no case and the yes case compare
        // against the same starting amount.
        double water = keeping(0).getTesttube().getWater();

        AddWaterActivity refused = Robolectric.buildActivity(AddWaterActivity.class, intent).setup().get();
        refused.addWater60Pressed(null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        assertEquals(water, keeping(0).getTesttube().getWater(), 0);

        AddWaterActivity activity = Robolectric.buildActivity(AddWaterActivity.class, intent).setup().get();
        activity.addWater60Pressed(null);
        answerYes();
        assertTrue(activity.isFinishing());
        // A yes answer raises the level by 60 / 250.0 = 0.24, with a tiny tolerance for
        // floating-point rounding, whereas the refused case above required an exact match.
        assertEquals(water + 60 / 250.0, keeping(0).getTesttube().getWater(), 1e-9);
    }
}
