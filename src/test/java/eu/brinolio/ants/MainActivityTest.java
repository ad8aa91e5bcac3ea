package eu.brinolio.ants;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;
import garsano.simulator.platform.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the start, from a fresh installation to a restored keeping.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Before
    public void setUp() throws Exception
    {
        TestSupport.freshInstallation();
    }

    @After
    public void tearDown() throws Exception
    {
        TestSupport.freshInstallation();
    }

    @Test
    public void startAsksForSpeciesShowsTemperatureAndRestoresKeeping() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();

        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectSpeciesActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(1, asked.getIntExtra("New", 0));

        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("Genus", Species.MESSOR_STRUCTOR.ordinal()));

        final TextView label = activity.findViewById(R.id.temperature);
        TestSupport.waitFor(new TestSupport.Condition()
        {
            @Override
            public boolean met()
            {
                return label.getText().length() > 0;
            }
        }, 10000);
        assertEquals("25 \u2103", label.getText().toString());

        Simulator simulator = Core.getSimulatorProvider().startManipulatingData(Core.FIRST_SIMULATOR, 5);
        try
        {
            assertEquals("Messor structor", simulator.getSpecies());
            simulator.setName("Tube A");
        }
        finally
        {
            Core.getSimulatorProvider().stopManipulatingData();
        }

        controller.pause().stop().destroy();
        assertTrue(new File(activity.getFilesDir(), "realtime.tube").isFile());

        TestSupport.freshInstallation();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        simulator = Core.getSimulatorProvider().startManipulatingData(Core.FIRST_SIMULATOR, 5);
        try
        {
            assertEquals("Tube A", simulator.getName());
            assertEquals("Messor structor", simulator.getSpecies());
        }
        finally
        {
            Core.getSimulatorProvider().stopManipulatingData();
        }
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }
}
