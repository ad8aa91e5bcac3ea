/*
 * Exercises the main screen from a fresh installation and the picture's clickable edit icons. The
 * start test answers the species request with Messor structor, waits for the temperature label and
 * renames the keeping through the simulator provider. It then starts the main screen twice more:
 * once with the provider still in memory, and once after freshInstallation clears it, so the
 * keeping must come back from realtime.tube. The icon test draws the picture offscreen, reads its
 * clickable regions by reflection, and taps the last region whose action is 1, expecting the
 * settings of keeping 1.
 */
package eu.brinolio.ants;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;
import garsano.simulator.platform.Core;
import garsano.visualizer.platform.VisualizationPanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: the start (job 1) and the picture's edit icons (job 4).
 */
public class MainActivityTest extends AppTestBase
{
    /**
     * Job 1: the start, from a fresh installation to a restored keeping; a chosen species is not asked for again.
     */
    @Test
    public void startAsksForSpeciesShowsTemperatureAndRestoresKeeping() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();

        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectSpeciesActivity.class.getName(), asked.getComponent().getClassName());
        // A first start asks for a species with "New" set to 1.
        assertEquals(1, asked.getIntExtra("New", 0));

        // The species goes back as its Species ordinal under the "Genus" extra, the same form
        // SelectSpeciesActivity returns.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("Genus", Species.MESSOR_STRUCTOR.ordinal()));

        final TextView label = activity.findViewById(R.id.temperature);
        // The label starts out empty and is filled later, so the loop drives the main looper for
        // up to ten seconds instead of asserting at once.
        waitFor(() -> label.getText().length() > 0, 10000);
        assertEquals("25 \u2103", label.getText().toString());

        // Access to a keeping is bracketed by startManipulatingData and stopManipulatingData, and
        // the finally block releases it even when an assertion fails.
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

        secondStartAsksNothingAndKeepsTubeA();

        // After the activity is destroyed, realtime.tube must exist in the files directory,
        // because the restart after freshInstallation depends on that file.
        controller.pause().stop().destroy();
        assertTrue(new File(activity.getFilesDir(), "realtime.tube").isFile());

        // Clearing Core's static provider forces the next start to rebuild the keeping from disk
        // rather than reuse the one in memory.
        freshInstallation();
        secondStartAsksNothingAndKeepsTubeA();
    }

    /**
     * Another main screen asks for no species, and the keeping keeps its name and species.
     */
    private static void secondStartAsksNothingAndKeepsTubeA()
    {
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No started activity means the species was not asked for again.
        assertEquals(null, shadowOf(second).getNextStartedActivity());
        Simulator simulator = Core.getSimulatorProvider().startManipulatingData(Core.FIRST_SIMULATOR, 5);
        try
        {
            assertEquals("Tube A", simulator.getName());
            assertEquals("Messor structor", simulator.getSpecies());
        }
        finally
        {
            Core.getSimulatorProvider().stopManipulatingData();
        }
    }

    /**
     * Job 4: the picture turns a tap on a keeping's edit icon into that keeping's settings.
     */
    @Test
    public void tapOnSecondEditIconOpensItsSettings() throws Exception
    {
        store(Simulator.createNew(Species.LASIUS_NIGER), Simulator.createNew(Species.MESSOR_STRUCTOR));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View picture = activity.findViewById(R.id.myView);
        // The picture is drawn into an offscreen bitmap of its own size before its clickable
        // regions are read.
        picture.draw(new Canvas(Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888)));

        Field regionsField = VisualizationPanel.class.getDeclaredField("_clickableRegions");
        regionsField.setAccessible(true);
        Rect icon = null;
        // Each region holds an _action code and a _rect. The loop keeps the rectangle of the last
        // region with action 1, and icon stays null if no region has that action.
        for (Object region : (List<?>) regionsField.get(picture))
        {
            Field action = region.getClass().getDeclaredField("_action");
            Field rect = region.getClass().getDeclaredField("_rect");
            action.setAccessible(true);
            rect.setAccessible(true);
            if (action.getInt(region) == 1)
                icon = (Rect) rect.get(region);
        }

        // A down event and an up event at the icon's centre form the tap, after which the settings
        // screen must be started with "ID" 1.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, icon.exactCenterX(), icon.exactCenterY(), 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, icon.exactCenterX(), icon.exactCenterY(), 0));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("ID", -1));
    }
}
