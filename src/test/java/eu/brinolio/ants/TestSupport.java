package eu.brinolio.ants;

import android.os.Looper;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import garsano.simulator.platform.Core;

import static org.robolectric.Shadows.shadowOf;

/**
 * Core keeps its provider and visualizer in static fields, which outlive one test in Robolectric's
 * shared class loader: each test starts as a fresh installation. The update check goes through the
 * JVM's proxy settings to a closed loopback port unless a test starts the server's stand-in.
 */
public class TestSupport
{
    public interface Condition
    {
        boolean met() throws Exception;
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

    /**
     * Runs the main looper until the condition holds, for background threads that post to it.
     */
    public static void waitFor(Condition condition, long timeoutMillis) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMillis;

        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();

            if (condition.met())
                return;

            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");

            Thread.sleep(50);
        }
    }
}
