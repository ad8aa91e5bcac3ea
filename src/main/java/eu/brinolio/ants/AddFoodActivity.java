/*
 * Lets the user add one piece of a chosen food to the simulator whose index arrives in the "ID"
 * intent extra. onCreate fills the id bar and hides the seed or liquid choices the simulator's
 * genetics cannot eat. buttonClicked maps the checked radio button to a food type, adds the food
 * and closes the screen. Each access to the simulator sits between startManipulatingData and a
 * finally-block stopManipulatingData, so the hold is released even when a step throws, and onStop
 * saves the simulator.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import garsano.simulator.common.FoodFactory;
import garsano.simulator.common.Genetic;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorId;
import garsano.simulator.platform.Core;
import garsano.simulator.platform.EnumTranslations;

public class AddFoodActivity extends AppCompatActivity
{
    /**
     * Created in onCreate and used by onStop to save the simulator named by _id.
     */
    private Core _core = null;
    private SimulatorId _id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addfood_activity_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        _core = new Core(this);

        Intent intent = getIntent();
        // A missing extra falls back to 0.
        int id = intent.getIntExtra("ID", 0);

        _id = new SimulatorId(id);

        // When this returns null the screen still shows, but the id bar is left unset and no
        // choice is hidden.
        final Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);

        if (simulator != null)
            try
            {
                ((TextView) findViewById(R.id.id4)).setText(Simulator.createIdBarText(_id, Core.getSimulatorProvider().getSimulatorCount(), simulator.getName()));

                Genetic genetic = simulator.getGenetic();

                // With no genetic data, all food choices stay visible.
                if (genetic != null)
                {
                    if (!genetic._eatsSeeds)
                    {
                        findViewById(R.id.chkDandelionSeed).setVisibility(View.GONE);
                        findViewById(R.id.chkOatSeed).setVisibility(View.GONE);
                    }

                    if (!genetic._eatsLiquidFood)
                    {
                        findViewById(R.id.chkHoneywater).setVisibility(View.GONE);
                    }
                }
            }
            finally
            {
                if (simulator != null)
                    Core.getSimulatorProvider().stopManipulatingData();
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        finish();
        return true;
    }

    public void buttonClicked(View view)
    {
        final Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);

        if (simulator != null)
            try
            {
                FoodFactory.FoodTypes food;

                // Buttons are tested in this fixed order and the first checked one wins. With none
                // checked the method returns inside the try, so the finally block still releases
                // the simulator but finish is skipped and the screen stays open.
                if (((RadioButton) findViewById(R.id.chkHoneywater)).isChecked())
                    food = FoodFactory.FoodTypes.NOHEYWATER;
                else if (((RadioButton) findViewById(R.id.chkMosquito)).isChecked())
                    food = FoodFactory.FoodTypes.MOSQUITO;
                else if (((RadioButton) findViewById(R.id.chkMealworm)).isChecked())
                    food = FoodFactory.FoodTypes.PIECE_OF_MEALWORM;
                else if (((RadioButton) findViewById(R.id.chkSmallSpider)).isChecked())
                    food = FoodFactory.FoodTypes.SMALL_SPIDER;
                else if (((RadioButton) findViewById(R.id.chkMediumSpider)).isChecked())
                    food = FoodFactory.FoodTypes.MEDIUM_SPIDER;
                else if (((RadioButton) findViewById(R.id.chkLargeSpider)).isChecked())
                    food = FoodFactory.FoodTypes.LARGE_SPIDER;
                else if (((RadioButton) findViewById(R.id.chkDandelionSeed)).isChecked())
                    food = FoodFactory.FoodTypes.DANDELION_SEED;
                else if (((RadioButton) findViewById(R.id.chkOatSeed)).isChecked())
                    food = FoodFactory.FoodTypes.OAT_SEED;
                else return;

                // The last argument to createFood is 1 in formicarium mode and 2 otherwise.
                simulator.addFood(FoodFactory.createFood(simulator, food, simulator.isFormicariumMode() ? 1 : 2));

                Toast.makeText(this, getString(R.string.added) + " \"" + EnumTranslations.foodSource(this, food.toString()) + "\"", Toast.LENGTH_LONG).show();
            }
            finally
            {
                if (simulator != null)
                    Core.getSimulatorProvider().stopManipulatingData();
            }

        // Reached after food was added or when the simulator could not be obtained, so in both
        // cases the screen closes.
        finish();
    }

    @Override
    protected void onStop()
    {
        _core.save(_id, this, false, true);
        super.onStop();
    }
}
