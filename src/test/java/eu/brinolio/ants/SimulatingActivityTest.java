/*
 * Checks that a keeping whose timepoints lie three hours back makes MainActivity send the user to
 * SimulatingActivity, which ignores back while catching up, runs its progress bar to 100, finishes
 * itself and leaves the stored keeping's last timepoint within a minute of now.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: a backlog of more than 60 minutes is simulated on the progress screen.
 */
public class SimulatingActivityTest extends AppTestBase
{
    @Test
    public void backlogOfThreeHoursIsCaughtUpOnTheProgressScreen() throws Exception
    {
        Simulator stored = Simulator.createNew(Species.LASIUS_NIGER);
        // Both timepoints move back by 3 * 3600000 ms, so the backlog is 180 minutes.
        stored.setFirstTimepoint(stored.getFirstTimepoint() - 3 * 3600000L);
        stored.setLastTimepoint(stored.getLastTimepoint() - 3 * 3600000L);
        store(stored);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SimulatingActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the very intent MainActivity sent, and held after start so
        // that back can be tried before resume.
        ActivityController<SimulatingActivity> controller = Robolectric.buildActivity(SimulatingActivity.class, intent).create().start();
        SimulatingActivity activity = controller.get();
        // Back during catching up must not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        controller.resume();
        // Finishing itself marks the end of catching up; waitFor allows it up to 20000 ms, and
        // idle then runs the main looper's queued work so the last progress update is drawn.
        waitFor(activity::isFinishing, 20000);
        idle();
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());

        // Pausing lets the keeping be stored; keeping(0) then reads it back, and its last
        // timepoint must be within 60000 ms of now.
        controller.pause();
        assertTrue(System.currentTimeMillis() - keeping(0).getLastTimepoint() < 60000);
    }
}
