package eu.brinolio.ants;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private static final long HOUR = 60 * 60 * 1000L;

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

    private static AppExecutionWriter startTimes(File filesDir)
    {
        return new AppExecutionWriter(new File(filesDir, "garsano.ts"), HOUR, 1000);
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
            final File filesDir = Robolectric.buildActivity(AboutActivity.class).get().getFilesDir();
            long now = System.currentTimeMillis();
            for (int i = 12; i > 0; i--)
                startTimes(filesDir).addRecord(now - i * 2 * HOUR);

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();

            TestSupport.waitFor(new TestSupport.Condition()
            {
                @Override
                public boolean met()
                {
                    return ShadowDialog.getLatestDialog() != null && startTimes(filesDir).getFirstRecords(100).size() == 2;
                }
            }, 10000);

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Version V1.3.0 is available; you have V1.2.11.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent started;
            do
                started = shadowOf(activity).getNextStartedActivity();
            while (!Intent.ACTION_VIEW.equals(started.getAction()));
            assertEquals("http://ants.example/download", started.getDataString());

            List<String> lines = Files.readAllLines(report.toPath(), StandardCharsets.UTF_8);
            assertEquals(1, lines.size());
            assertTrue(lines.get(0), lines.get(0).contains(", 1Q+0E+0L+0P+0W \"L\", Real-2D"));
            assertEquals(11, lines.get(0).split(" ts=").length);

            controller.pause().stop().destroy();
            TestSupport.freshInstallation();
            System.setProperty("http.proxyPort", "" + server.getPort());
            Robolectric.buildActivity(MainActivity.class).setup();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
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
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TestSupport.waitFor(new TestSupport.Condition()
        {
            @Override
            public boolean met()
            {
                return startTimes(activity.getFilesDir()).getFirstRecords(100).size() == 1;
            }
        }, 10000);
        assertTrue(System.currentTimeMillis() - startTimes(activity.getFilesDir()).getFirstRecords(1).get(0) < 60000);
    }
}
