package eu.brinolio.ants;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import garsano.simulator.common.PaddingMaterial;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorId;
import garsano.simulator.common.Species;
import garsano.simulator.common.TubeMaterial;
import garsano.simulator.platform.Core;

import static org.robolectric.Shadows.shadowOf;

/**
 * Core keeps its provider and visualizer in static fields, which outlive one test in Robolectric's
 * shared class loader: each test starts as a fresh installation. The update check goes through the
 * JVM's proxy settings to a closed loopback port unless a test starts the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    public interface Condition
    {
        boolean met() throws Exception;
    }

    @Before
    public void freshInstallationBefore() throws Exception
    {
        freshInstallation();
    }

    @After
    public void freshInstallationAfter() throws Exception
    {
        freshInstallation();
    }

    public static void freshInstallation() throws Exception
    {
        if (Core.getSimulatorProvider() != null)
            Core.getSimulatorProvider().stopRealtimeSimulation();

        for (String name : new String[]{"_simulatorProvider", "_visualizer"})
        {
            Field field = Core.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Core.invalidateBitmap();

        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + socket.getLocalPort());
    }

    public static File filesDir()
    {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Stores the keepings where the app restores them from.
     */
    public static void store(Simulator... keepings) throws Exception
    {
        for (int i = 0; i < keepings.length; i++)
            keepings[i].save(new File(filesDir(), Core.getRealTimeFileName(i)), false, true);
    }

    /**
     * A new keeping whose colony has moved into the formicarium, its times ending now.
     */
    public static Simulator formicariumKeeping() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.LASIUS_NIGER);
        long hours = 121;
        keeping.setFirstTimepoint(keeping.getFirstTimepoint() - hours * 3600000L);
        keeping.setLastTimepoint(keeping.getLastTimepoint() - hours * 3600000L);
        keeping.rehouse(TubeMaterial.FORMICARIUM1, PaddingMaterial.COTTON);
        keeping.simulateMinutes(hours * 60);
        return keeping;
    }

    public static Simulator keeping(int index)
    {
        return Core.getSimulatorProvider().getSimulator(new SimulatorId(index));
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog latestDialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses a button of the latest dialog, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void answer(int which)
    {
        latestDialog().getButton(which).performClick();
        idle();
    }

    public static void answerYes()
    {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Runs the main looper until the condition holds, for background threads that post to it.
     */
    public static void waitFor(Condition condition, long timeoutMillis) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMillis;

        while (true)
        {
            idle();

            if (condition.met())
                return;

            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");

            Thread.sleep(50);
        }
    }
}
