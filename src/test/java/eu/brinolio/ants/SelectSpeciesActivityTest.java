/*
 * Checks that the species picker, opened with New 1 and Debug true, shows the new-keeping view,
 * finishes with RESULT_OK, returns the checked species' ordinal under Genus, and passes Debug back
 * as true.
 */
package eu.brinolio.ants;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import garsano.simulator.common.Species;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the species picker returns the checked species and passes Debug back.
 */
public class SelectSpeciesActivityTest extends AppTestBase
{
    @Test
    public void messorIsReturnedWithDebug()
    {
        // Debug goes in as true and must come back true; the check reads it with a default of
        // false, so a missing extra fails the test.
        Intent intent = new Intent().putExtra("New", 1).putExtra("Debug", true);
        SelectSpeciesActivity activity = Robolectric.buildActivity(SelectSpeciesActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_keeping).getVisibility());

        ((RadioButton) activity.findViewById(R.id.chkMessorStructor)).setChecked(true);
        activity.buttonClicked(null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Species.MESSOR_STRUCTOR.ordinal(), shadowOf(activity).getResultIntent().getIntExtra("Genus", -1));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("Debug", false));
    }
}
