/*
 * Tests the food list of a keeping, reached from its settings, and the return from the add screen.
 * The first test stores two foods, fills the list with Robolectric's populateItems, checks the
 * first row, and then presses that row's remove button. A no answer keeps both foods, and a yes
 * removes the mosquito and leaves the honeywater. The second test opens the list for keeping 3,
 * which is never stored, and checks that a cancelled add screen does not close the list.
 */
package eu.brinolio.ants;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import garsano.simulator.common.Food;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: the food list of a keeping, with removal after confirmation.
 */
public class ManageFoodActivityTest extends AppTestBase
{
    @Test
    public void listShowsFoodsAndRemovesOneAfterYesOnly() throws Exception
    {
        Simulator stored = Simulator.createNew(Species.LASIUS_NIGER);
        // The mosquito row must show 1.0 as the eatable volume and 2.0 as the total volume.
        stored.addFood(new Food(stored, 3, 0, 3, false, "Mosquito", 2));
        stored.addFood(new Food(stored, 0, 6, 0, true, "Honeywater", 2));
        store(stored);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("ID", 0)).setup().get();
        settings.manageFoodClicked(null);
        ManageFoodActivity activity = Robolectric.buildActivity(ManageFoodActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        ListView list = activity.findViewById(R.id.listView);
        // The ListView's rows are laid out with populateItems so that getChildAt returns them; it
        // is called again after the removal to see the shorter list.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Mosquito", ((TextView) row.findViewById(R.id.foodName)).getText().toString());
        assertEquals("1.0", ((TextView) row.findViewById(R.id.foodEatableVolume)).getText().toString());
        assertEquals("2.0", ((TextView) row.findViewById(R.id.foodTotalVolume)).getText().toString());

        row.findViewById(R.id.removeFood).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, keeping(0).getFoods().size());

        // The same row view is clicked again; the list has not been repopulated in between, so the
        // row still refers to the mosquito.
        row.findViewById(R.id.removeFood).performClick();
        answerYes();
        assertEquals(1, keeping(0).getFoods().size());
        assertEquals("Honeywater", keeping(0).getFoods().get(0).getSource());
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void returningFromAddWithoutTheKeepingKeepsTheScreen()
    {
        ManageFoodActivity activity = Robolectric.buildActivity(ManageFoodActivity.class, new Intent().putExtra("ID", 3)).setup().get();
        activity.addButtonPressed(null);

        // RESULT_CANCELED with no data stands for backing out of the add screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertFalse(activity.isFinishing());
    }
}
