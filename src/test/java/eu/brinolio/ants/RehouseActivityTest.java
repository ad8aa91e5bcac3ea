/*
 * Follows a rehousing from the settings of a new Lasius niger keeping. RehouseActivity is built
 * from the intent that settings started, and a glass tube with viscose padding is chosen and
 * returned as ordinal extras. That result is handed back to settings, which asks for confirmation.
 * After a yes the keeping is rehousing, and simulating 121 hours completes the move with the
 * chosen materials.
 */
package eu.brinolio.ants;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import garsano.simulator.common.PaddingMaterial;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;
import garsano.simulator.common.TubeMaterial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: rehousing, chosen in RehouseActivity and confirmed in SettingsActivity.
 */
public class RehouseActivityTest extends AppTestBase
{
    @Test
    public void glassTubeWithViscoseIsConfirmedAndTheColonyMovesAfterTheWait() throws Exception
    {
        store(Simulator.createNew(Species.LASIUS_NIGER));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("ID", 0)).setup().get();
        settings.rehouseClicked(null);
        Intent intent = shadowOf(settings).getNextStartedActivity();

        RehouseActivity activity = Robolectric.buildActivity(RehouseActivity.class, intent).setup().get();
        // For this new keeping the formicarium destination is disabled and the first condition
        // text is shown.
        assertFalse(activity.findViewById(R.id.chkDestinationFormicarium).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtCondition1).getVisibility());

        ((RadioButton) activity.findViewById(R.id.chkGlassTube)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.chkViscosePadding)).setChecked(true);
        activity.startRehousingClicked(null);
        // The choice goes back to settings as the ordinals of TubeMaterial and PaddingMaterial,
        // under extras of the same names.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(TubeMaterial.GLASS.ordinal(), result.getIntExtra("TubeMaterial", -1));
        assertEquals(PaddingMaterial.VISCOSE.ordinal(), result.getIntExtra("PaddingMaterial", -1));

        // The intent that settings started is used as the request, so settings receives the result
        // as the answer to its rehouse request.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, result);
        answerYes();
        Simulator keeping = keeping(0);
        assertTrue(keeping.isRehousing());

        // 121 hours is the same span formicariumKeeping simulates after its rehouse call, and here
        // it must be enough for the move to finish.
        keeping.simulateMinutes(121 * 60);
        assertFalse(keeping.isRehousing());
        assertEquals(TubeMaterial.GLASS, keeping.getTesttube().getTubeMaterial());
        assertEquals(PaddingMaterial.VISCOSE, keeping.getTesttube().getPaddingMaterial());
    }
}
