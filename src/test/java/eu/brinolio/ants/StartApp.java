/*
 * Runs the app for a while and prints what it shows, rather than checking it. It starts a local
 * UpdateServer and routes the JVM's HTTP proxy to it, launches MainActivity with a launcher
 * intent, answers the species picker if one opens, then polls the main looper until start.seconds
 * have passed, printing each change of the shown temperature, each new toast and each new dialog.
 * Afterwards it pauses, stops and destroys the activity and prints the sorted names in its files
 * directory. The server is stopped in finally, whether or not a step throws.
 */
package eu.brinolio.ants;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import updates.UpdateServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (run by the README's start command, left out of the tests): launches MainActivity as
 * the launcher does, with the update server's stand-in behind the JVM's proxy settings, lets the
 * real-time simulation run for start.seconds, prints what the main screen shows, then leaves it so
 * that the keepings are saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // The server takes a report file path, an offered version and a download address; the
        // report file lands under target.
        UpdateServer server = new UpdateServer(new File("target/update-report.txt").getAbsolutePath(), "V1.3.0", "http://ants.example/download");
        server.start();
        // The standard http.proxyHost and http.proxyPort properties send this JVM's plain HTTP
        // connections to the local server, so the app's update check reaches it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());

        try
        {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
            MainActivity activity = controller.get();

            // A started activity right after setup means the app opened another screen at once;
            // null means the main screen is shown alone.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
            {
                // A new keeping: the species picker opens, and its OK keeps the checked species.
                System.out.println("Opens " + next.getComponent().getShortClassName() + " (New=" + next.getIntExtra("New", 0) + ")");
                SelectSpeciesActivity picker = Robolectric.buildActivity(SelectSpeciesActivity.class, next).setup().get();
                // Calling buttonClicked acts as pressing OK in the picker.
                picker.buttonClicked(null);
                // Robolectric does not pass results between activities by itself, so the picker's
                // result code and intent are handed to MainActivity together with the request
                // intent.
                shadowOf(activity).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            }

            TextView temperature = activity.findViewById(R.id.temperature);
            String shownTemperature = "";
            int toasts = 0;
            Dialog dialog = null;
            // The run length comes from the start.seconds system property, 20 when unset; for
            // example -Dstart.seconds=5 stops after 5000 ms.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);

            while (System.currentTimeMillis() < end)
            {
                // Running the main looper's queued tasks lets the simulation's screen updates take
                // effect before the screen is read.
                shadowOf(Looper.getMainLooper()).idle();

                // Printing only when the text differs from the last printed one shows each
                // temperature change once.
                if (!shownTemperature.equals(temperature.getText().toString()))
                {
                    shownTemperature = temperature.getText().toString();
                    System.out.println("Temperature: " + shownTemperature);
                }

                // shownToastCount counts every toast so far, so a rise over the last count means
                // new toasts; only the latest one's text is printed.
                if (ShadowToast.shownToastCount() > toasts)
                {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                }

                // Dialogs are compared by reference, so any new dialog object counts as new; when
                // it has no android.R.id.message view, the dialog itself is printed.
                if (ShadowDialog.getLatestDialog() != dialog)
                {
                    dialog = ShadowDialog.getLatestDialog();
                    TextView message = dialog.findViewById(android.R.id.message);
                    System.out.println("Dialog: " + (message == null ? dialog : message.getText()));
                }

                // Sleeping 100 ms between polls leaves the real-time simulation time to advance.
                Thread.sleep(100);
            }

            // Pause, stop and destroy run in the order the lifecycle requires before the files
            // directory is listed.
            controller.pause().stop().destroy();
            String[] saved = activity.getFilesDir().list();
            // Sorting makes the printed order independent of the order the file system lists names
            // in.
            Arrays.sort(saved);
            System.out.println("Left the main screen; files: " + Arrays.toString(saved));
        }
        finally
        {
            // Stopping in finally releases the server's port even when the run fails.
            server.stop();
        }
    }
}
