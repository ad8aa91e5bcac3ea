/*
 * Covers the keeping management screen, opened through SettingsActivity for a keeping index. A
 * completed action is checked with assertBackToMainScreen: the activity is finishing and returns
 * RESULT_OK with GoToMainScreen set to 1. A refused import must instead leave the screen open. The
 * tests cover export and import, refusal of a file that is not a keeping, restart with a new
 * species, adding up to five keepings, and removing keepings while keeping the last one.
 * Destructive steps are confirmed through dialogs, and the keepings are checked through the
 * simulator provider that Core holds.
 */
package eu.brinolio.ants;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;
import garsano.simulator.platform.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: export, import, restart, add and remove keepings.
 */
public class ManageKeepingActivityTest extends AppTestBase
{
    /**
     * Settings builds the intent, so the "ID" extra reaches ManageKeepingActivity the same way it
     * does in the app.
     */
    private static ManageKeepingActivity openFromSettings(int id)
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("ID", id)).setup().get();
        settings.manageKeepingClicked(null);
        return Robolectric.buildActivity(ManageKeepingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * A completed action must finish the screen with RESULT_OK and with GoToMainScreen set to 1 in
     * the result intent.
     */
    private static void assertBackToMainScreen(ManageKeepingActivity activity)
    {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("GoToMainScreen", 0));
    }

    /**
     * Import starts an activity for a result, and the test answers it as a picker would, with the
     * file given as the intent's data URI.
     */
    private static void importFile(ManageKeepingActivity activity, File file)
    {
        activity.importClicked(null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void exportIsEncryptedAndImportReadsItBack() throws Exception
    {
        Simulator stored = Simulator.createNew(Species.MESSOR_STRUCTOR);
        stored.setName("Exported");
        store(stored);
        // The export is expected in the public documents directory, and write permission for
        // external storage is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ManageKeepingActivity activity = openFromSettings(0);

        activity.exportClicked(null);
        // Exactly one file must appear, its name ending in -1.tube, and its first four bytes must
        // read Tube in ASCII.
        File[] exported = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).listFiles();
        assertEquals(1, exported.length);
        assertTrue(exported[0].getName().endsWith("-1.tube"));
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(exported[0]))
        {
            in.read(header);
        }
        assertEquals("Tube", new String(header, "US-ASCII"));

        // The live keeping is replaced by a Lasius niger keeping before the import, so the name
        // and species checked afterwards can only come from the file.
        Core.getSimulatorProvider().setSimulator(Core.FIRST_SIMULATOR, Simulator.createNew(Species.LASIUS_NIGER));
        importFile(activity, exported[0]);

        assertEquals("Exported", keeping(0).getName());
        assertEquals("Messor structor", keeping(0).getSpecies());
        assertEquals("Imported successfully", ShadowToast.getTextOfLatestToast());
        assertBackToMainScreen(activity);
    }

    @Test
    public void fileThatIsNoTubeIsRefused() throws Exception
    {
        store(Simulator.createNew(Species.LASIUS_NIGER));
        ManageKeepingActivity activity = openFromSettings(0);
        Simulator before = keeping(0);
        File text = new File(filesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text))
        {
            out.write("not a keeping".getBytes("US-ASCII"));
        }

        importFile(activity, text);

        assertEquals("Could not perform the import", ShadowToast.getTextOfLatestToast());
        // assertSame proves the refused import left the very same Simulator object in place, not
        // just an equal one.
        assertSame(before, keeping(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restartWithMessorAfterTwoYeses() throws Exception
    {
        store(Simulator.createNew(Species.LASIUS_NIGER));
        ManageKeepingActivity activity = openFromSettings(0);

        // Restart asks for a species with "New" set to 0 and then needs two yes answers. After the
        // first answer the species is still Lasius niger, so the change waits for the second.
        activity.restartButtonPressed(null);
        Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0, select.getIntExtra("New", -1));
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("Genus", Species.MESSOR_STRUCTOR.ordinal()));
        answerYes();
        assertEquals("Lasius niger", keeping(0).getSpecies());
        answerYes();

        assertEquals("Messor structor", keeping(0).getSpecies());
        assertBackToMainScreen(activity);
    }

    @Test
    public void addUpToFiveKeepings() throws Exception
    {
        // Four keepings are stored, so one more reaches five, after which the add button on
        // keeping 4's screen is no longer clickable.
        store(Simulator.createNew(Species.LASIUS_NIGER), Simulator.createNew(Species.LASIUS_NIGER), Simulator.createNew(Species.LASIUS_NIGER), Simulator.createNew(Species.LASIUS_NIGER));
        ManageKeepingActivity activity = openFromSettings(0);
        assertTrue(activity.findViewById(R.id.btnAddKeeping).isClickable());

        activity.addKeepingPressed(null);
        Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1, select.getIntExtra("New", 0));
        // Debug false is passed along with the species, as SelectSpeciesActivity would return it.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("Genus", Species.MESSOR_STRUCTOR.ordinal()).putExtra("Debug", false));

        // The new keeping takes index 4, after the four stored ones.
        assertEquals(5, Core.getSimulatorProvider().getSimulatorCount());
        assertEquals("Messor structor", keeping(4).getSpecies());
        assertBackToMainScreen(activity);
        assertFalse(openFromSettings(4).findViewById(R.id.btnAddKeeping).isClickable());
    }

    @Test
    public void removeAfterTwoYesesButNeverTheLast() throws Exception
    {
        store(Simulator.createNew(Species.LASIUS_NIGER), Simulator.createNew(Species.MESSOR_STRUCTOR));
        ManageKeepingActivity activity = openFromSettings(1);
        assertTrue(activity.findViewById(R.id.btnRemoveKeeping).isClickable());

        // Removing keeping 1 also needs two yes answers; after the first, both keepings still
        // exist.
        activity.removeKeepingPressed(null);
        answerYes();
        assertEquals(2, Core.getSimulatorProvider().getSimulatorCount());
        answerYes();

        assertEquals(1, Core.getSimulatorProvider().getSimulatorCount());
        assertEquals("Lasius niger", keeping(0).getSpecies());
        assertBackToMainScreen(activity);

        ManageKeepingActivity last = openFromSettings(0);
        assertFalse(last.findViewById(R.id.btnRemoveKeeping).isClickable());
        // Calling removeSimulator directly on the last keeping must leave the count at one, so the
        // provider also keeps the last keeping, not only the disabled button.
        Core.getSimulatorProvider().removeSimulator(Core.FIRST_SIMULATOR);
        assertEquals(1, Core.getSimulatorProvider().getSimulatorCount());
    }
}
