/*
 * Tests the settings and status screen of one keeping, opened with its index as the "ID" extra.
 * The status test stores eggs, workers and a mosquito, then reads the text views, including the
 * plural words and the hidden debug buttons. The spinner test shows that a temperature choice
 * reaches every keeping, while the style is checked on the opened keeping. The rename test types
 * into the dialog's edit field and checks the cut to forty characters. The skip test turns on
 * debug controls and presses a skip button.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import garsano.simulator.common.Egg;
import garsano.simulator.common.Food;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;
import garsano.simulator.common.Worker;
import garsano.visualizer.platform.AbstractVisualizer;

import static org.junit.Assert.assertEquals;

/**
 * Job 5: the settings and status of one keeping.
 */
public class SettingsActivityTest extends AppTestBase
{
    private static SettingsActivity open(int id)
    {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("ID", id)).setup().get();
    }

    /**
     * Reads a TextView's text as a plain String, for comparison with the expected labels.
     */
    private static String text(SettingsActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusShowsStagesWithPluralFormsFoodWaterAndMold() throws Exception
    {
        Simulator stored = Simulator.createNew(Species.LASIUS_NIGER);
        // Two eggs and five workers call for plural forms. The count of 1 queen comes from
        // createNew, since no queen is added here.
        stored.addAnt(new Egg(stored));
        stored.addAnt(new Egg(stored));
        for (int i = 0; i < 5; i++)
            stored.addAnt(new Worker(stored));
        stored.addFood(new Food(stored, 3, 0, 3, false, "Mosquito", 2));
        store(stored);

        SettingsActivity activity = open(0);

        assertEquals("1 queen", text(activity, R.id.txtAntsQueen));
        assertEquals("2 eggs", text(activity, R.id.txtAntsEggs));
        assertEquals("0 larvae", text(activity, R.id.txtAntsLarvas));
        assertEquals("5 workers", text(activity, R.id.txtAntsWorkers));
        // The food uses the same numbers as in the food list test, so the status shows 2.0 mg
        // total and 1.0 mg eatable.
        assertEquals("Total 2.0 mg", text(activity, R.id.txtFoodTotal));
        assertEquals("Eatable 1.0 mg", text(activity, R.id.txtFoodEatable));
        assertEquals("100 %", text(activity, R.id.txtWater));
        assertEquals("0 %", text(activity, R.id.txtMold));
        assertEquals("Lasius niger", text(activity, R.id.txtSpecies));
        assertEquals(View.GONE, activity.findViewById(R.id.skipButtons).getVisibility());
    }

    @Test
    public void spinnersSetTemperatureOfEveryKeepingAndTheStyle() throws Exception
    {
        store(Simulator.createNew(Species.LASIUS_NIGER), Simulator.createNew(Species.MESSOR_STRUCTOR));
        SettingsActivity activity = open(1);

        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(30);
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(AbstractVisualizer.VisualizationStyles.SKETCH.ordinal());
        // The main looper is idled so that the selection listeners run before the keepings are
        // read. Position 30 must set 30 degrees on keeping 0 as well as on the opened keeping 1.
        idle();

        assertEquals(30.0, keeping(0).getTemperature(), 0);
        assertEquals(30.0, keeping(1).getTemperature(), 0);
        // Only the style of keeping 1, the opened one, is checked.
        assertEquals(AbstractVisualizer.VisualizationStyles.SKETCH, keeping(1).getVisualizationStyle());
    }

    @Test
    public void renameStoresAtMostFortyCharacters() throws Exception
    {
        store(Simulator.createNew(Species.LASIUS_NIGER));
        SettingsActivity activity = open(0);

        // The name view is passed as the clicked view, as a tap on it would pass it.
        activity.changeNamePressed(activity.findViewById(R.id.txtName));
        AlertDialog dialog = latestDialog();
        EditText editText = findEditText((ViewGroup) dialog.getWindow().getDecorView());
        editText.setText("My first colony of black garden ants, started in May");
        answerYes();

        // The 52-character text is cut to its first 40 characters, both in the keeping and in the
        // name label.
        assertEquals("My first colony of black garden ants, st", keeping(0).getName());
        assertEquals("My first colony of black garden ants, st", text(activity, R.id.txtName));
    }

    /**
     * Searches the dialog's views depth-first for the first EditText and returns null if there is
     * none. A subgroup that contains one is searched twice: once to test it and once to return the
     * result.
     */
    private static EditText findEditText(ViewGroup group)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (child instanceof EditText)
                return (EditText) child;
            if (child instanceof ViewGroup && findEditText((ViewGroup) child) != null)
                return findEditText((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void skipOneDayWithDebugControlsMovesTheTimesBack() throws Exception
    {
        // Debug controls are enabled on the stored keeping so that the skip buttons become
        // visible; without them the status test finds the buttons gone.
        Simulator stored = Simulator.createNew(Species.LASIUS_NIGER);
        stored.setEnableDebugControls(true);
        store(stored);
        SettingsActivity activity = open(0);
        long first = keeping(0).getFirstTimepoint();
        long last = keeping(0).getLastTimepoint();

        ViewGroup skipButtons = activity.findViewById(R.id.skipButtons);
        assertEquals(View.VISIBLE, skipButtons.getVisibility());
        // Clicking the fourth child of skipButtons must move both time points back by 86400000 ms,
        // which is one day.
        skipButtons.getChildAt(3).performClick();

        assertEquals(first - 86400000L, keeping(0).getFirstTimepoint());
        assertEquals(last - 86400000L, keeping(0).getLastTimepoint());
    }
}
