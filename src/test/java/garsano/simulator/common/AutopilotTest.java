/*
 * Checks Autopilot on a new Lasius niger keeping with twenty added workers. After 90 minutes the
 * last timepoint has moved by exactly that much, there are three foods with a medium spider first
 * at place 2, and a rehousing has begun but not finished. After 121 hours more the colony is in
 * formicarium mode and still has at least twenty workers.
 */
package garsano.simulator.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: the autopilot cares for a colony while it simulates.
 */
public class AutopilotTest
{
    @Test
    public void restocksFoodAndMovesTwentyWorkersIntoTheFormicarium() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.LASIUS_NIGER);
        for (int i = 0; i < 20; i++)
            keeping.addAnt(new Worker(keeping));
        long last = keeping.getLastTimepoint();
        Autopilot autopilot = new Autopilot(keeping);

        autopilot.simulateMinutes(90);

        // 90 minutes add 90 * 60000 = 5400000 ms to the last timepoint.
        assertEquals(last + 90 * 60000L, keeping.getLastTimepoint());
        assertEquals(3, keeping.getFoods().size());
        assertEquals("Medium spider", keeping.getFoods().get(0).getSource());
        assertEquals(2, keeping.getFoods().get(0).getPlace());
        assertTrue(keeping.isRehousing());
        assertFalse(keeping.isFormicariumMode());

        // 121 * 60 minutes is 121 hours.
        autopilot.simulateMinutes(121 * 60);

        assertTrue(keeping.isFormicariumMode());
        // The check is at least twenty rather than exactly twenty, so only a loss of workers fails
        // it.
        assertTrue(keeping.getWorkerCount() >= 20);
    }
}
