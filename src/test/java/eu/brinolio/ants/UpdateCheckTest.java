/*
 * Tests the update check that MainActivity starts against a local UpdateServer. With twelve stored
 * start times, the server's message appears in a dialog, answering yes opens the download address,
 * and exactly one report line is written, holding ten ts= entries and the app's usage summary. A
 * second start after freshInstallation must write no further line. A start without the server must
 * leave just that start time stored.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import garsano.simulator.common.AppExecutionWriter;
import updates.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the update check and usage report, as MainActivity starts it.
 */
public class UpdateCheckTest extends AppTestBase
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * One hour in milliseconds, 3600000.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Each call builds a new writer over garsano.ts, so every check reads what the app has written
     * to that file meanwhile.
     */
    private static AppExecutionWriter startTimes()
    {
        return new AppExecutionWriter(new File(filesDir(), "garsano.ts"), HOUR, 1000);
    }

    @Test
    public void serverMessageIsShownAndStoredStartTimesAreSentOnce() throws Exception
    {
        final File report = _folder.newFile("report.txt");
        UpdateServer server = new UpdateServer(report.getPath(), "V1.3.0", "http://ants.example/download");
        server.start();
        System.setProperty("http.proxyPort", "" + server.getPort());

        try
        {
            long now = System.currentTimeMillis();
            // Twelve start times at 24, 22, down to 2 hours ago (i * 2 * HOUR), all in the past
            // and two hours apart.
            for (int i = 12; i > 0; i--)
                startTimes().addRecord(now - i * 2 * HOUR);

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();

            // Waits up to 10000 ms until a dialog is shown and only two start times are left
            // stored.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && startTimes().getFirstRecords(100).size() == 2, 10000);

            assertEquals("Version V1.3.0 is available; you have V1.2.11.", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
            // Answering yes in the dialog must lead to an ACTION_VIEW intent for the download
            // address.
            answerYes();

            Intent started;
            // Activities started earlier are skipped until the first ACTION_VIEW intent.
            do
                started = shadowOf(activity).getNextStartedActivity();
            while (!Intent.ACTION_VIEW.equals(started.getAction()));
            assertEquals("http://ants.example/download", started.getDataString());

            List<String> lines = Files.readAllLines(report.toPath(), StandardCharsets.UTF_8);
            assertEquals(1, lines.size());
            // The line itself is the failure message, so a mismatch shows what the server
            // received.
            assertTrue(lines.get(0), lines.get(0).contains(", 1Q+0E+0L+0P+0W \"L\", Real-2D"));
            // Splitting on " ts=" yields one more part than there are matches, so 11 parts means
            // ten ts= entries.
            assertEquals(11, lines.get(0).split(" ts=").length);

            controller.pause().stop().destroy();
            // After a fresh installation and a new start, the report must still hold one line; the
            // one-second sleep and idle give any request time to arrive.
            freshInstallation();
            System.setProperty("http.proxyPort", "" + server.getPort());
            Robolectric.buildActivity(MainActivity.class).setup();
            Thread.sleep(1000);
            idle();
            assertEquals(1, Files.readAllLines(report.toPath(), StandardCharsets.UTF_8).size());
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void withoutConnectionTheStartTimeIsStored() throws Exception
    {
        // No UpdateServer is started in this test.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Exactly one start time must be stored, and it must lie within 60000 ms of now.
        waitFor(() -> startTimes().getFirstRecords(100).size() == 1, 10000);
        assertTrue(System.currentTimeMillis() - startTimes().getFirstRecords(1).get(0) < 60000);
    }
}
