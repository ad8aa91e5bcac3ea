/*
 * Drives the add-food screen as it is reached from a keeping's settings. openFromSettings builds
 * SettingsActivity for a keeping index, triggers its add-food action and builds AddFoodActivity
 * from the intent that settings started. One test checks that a checked mosquito reaches both the
 * live keeping and its real-time file. The other checks that the food options shown depend on the
 * keeping's species, and that confirming with nothing checked adds no food. Keepings are first
 * written to disk with store, so the app restores them when it starts.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;
import garsano.simulator.platform.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: adding food, from the settings of a keeping.
 */
public class AddFoodActivityTest extends AppTestBase
{
    /**
     * The keeping index travels as the "ID" extra. The returned controller has already been
     * through setup, so callers can continue its lifecycle.
     */
    private static ActivityController<AddFoodActivity> openFromSettings(int id)
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("ID", id)).setup().get();
        settings.addFoodClicked(null);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(AddFoodActivity.class, intent).setup();
    }

    @Test
    public void mosquitoIsAddedAndSaved() throws Exception
    {
        store(Simulator.createNew(Species.LASIUS_NIGER));
        ActivityController<AddFoodActivity> controller = openFromSettings(0);
        AddFoodActivity activity = controller.get();

        ((RadioButton) activity.findViewById(R.id.chkMosquito)).setChecked(true);
        activity.buttonClicked(null);
        // Pause and stop are run before the saved file is read back, so the check covers the
        // activity leaving the foreground.
        controller.pause().stop();

        assertTrue(activity.isFinishing());
        assertEquals("Added \"Mosquito\"", ShadowToast.getTextOfLatestToast());
        assertEquals(1, keeping(0).getFoods().size());
        assertEquals("Mosquito", keeping(0).getFoods().get(0).getSource());
        // The file named by Core.getRealTimeFileName(0) is loaded with the same species, to prove
        // the food was written to disk and not only added in memory.
        Simulator saved = Simulator.load(new File(filesDir(), Core.getRealTimeFileName(0)), Species.LASIUS_NIGER);
        assertEquals("Mosquito", saved.getFoods().get(0).getSource());
    }

    @Test
    public void optionsFollowTheSpeciesAndNothingCheckedAddsNothing() throws Exception
    {
        // Index 0 is a Lasius niger keeping and index 1 a Messor structor keeping, so one
        // installation covers both species' option sets.
        store(Simulator.createNew(Species.LASIUS_NIGER), Simulator.createNew(Species.MESSOR_STRUCTOR));

        AddFoodActivity lasius = openFromSettings(0).get();
        assertEquals(View.GONE, lasius.findViewById(R.id.chkDandelionSeed).getVisibility());
        assertEquals(View.GONE, lasius.findViewById(R.id.chkOatSeed).getVisibility());
        assertEquals(View.VISIBLE, lasius.findViewById(R.id.chkHoneywater).getVisibility());

        AddFoodActivity messor = openFromSettings(1).get();
        assertEquals(View.VISIBLE, messor.findViewById(R.id.chkOatSeed).getVisibility());
        assertEquals(View.GONE, messor.findViewById(R.id.chkHoneywater).getVisibility());

        // No option has been checked on the Messor screen, so pressing the button must leave
        // keeping 1 without food.
        messor.buttonClicked(null);
        assertEquals(0, keeping(1).getFoods().size());
    }
}
