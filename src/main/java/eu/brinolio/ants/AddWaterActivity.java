/*
 * Asks the user to confirm adding a fixed amount of water, from 10 to 100 ml, to the test tube of
 * the simulator whose index arrives in the "ID" intent extra. Each amount button leads into
 * addMilliliters, which shows a yes/no dialog. Only the yes branch touches the simulator, and
 * every branch finishes the activity. Simulator access sits between startManipulatingData and a
 * finally-block stopManipulatingData, and onStop saves the simulator.
 */
package eu.brinolio.ants;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorId;
import garsano.simulator.platform.Core;

public class AddWaterActivity extends AppCompatActivity
{
    /**
     * Built in onCreate and used only by onStop to save the simulator named by _id.
     */
    private Core _core = null;
    private SimulatorId _id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addwater_activity_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        _core = new Core(this);

        Intent intent = getIntent();
        // Without the extra, index 0 is used.
        final int id = intent.getIntExtra("ID", 0);

        _id = new SimulatorId(id);

        final Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);

        // If no simulator is obtained, the id bar stays unset.
        if (simulator != null)
            try
            {
                ((TextView) findViewById(R.id.id6)).setText(Simulator.createIdBarText(_id, Core.getSimulatorProvider().getSimulatorCount(), simulator.getName()));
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

    public void addWater10Pressed(View view)
    {
        addMilliliters(10);
    }

    public void addWater20Pressed(View view)
    {
        addMilliliters(20);
    }

    public void addWater40Pressed(View view)
    {
        addMilliliters(40);
    }

    public void addWater60Pressed(View view)
    {
        addMilliliters(60);
    }

    public void addWater80Pressed(View view)
    {
        addMilliliters(80);
    }

    public void addWater100Pressed(View view)
    {
        addMilliliters(100);
    }

    /**
     * The amount is final so the dialog's listener can read it after this method has returned. The
     * dialog is cancelable, so pressing back or tapping outside it ends in the cancel listener.
     */
    private void addMilliliters(final int milliliters)
    {
        AlertDialog.Builder db = new AlertDialog.Builder(this);

        db.setCancelable(true);

        db.setMessage(getString(R.string.really_add_water) + getString(R.string.space) + milliliters + getString(R.string.space) + getString(R.string.ml) + getString(R.string.space) + getString(R.string.really_add_water2));
        db.setTitle(getString(R.string.warning));

        db.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                final Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);

                if (simulator != null)
                    try
                    {
                        // addWater receives the amount relative to the tube material's maximum
                        // water volume rather than in milliliters, so the same button adds a
                        // different share of the tube for each material.
                        simulator.getTesttube().addWater(milliliters / simulator.getTesttube().getTubeMaterial()._maxWaterVolume);
                    }
                    finally
                    {
                        if (simulator != null)
                            Core.getSimulatorProvider().stopManipulatingData();
                    }

                // Runs even when the simulator could not be obtained, so confirming always closes
                // the screen.
                finish();
            }
        });

        db.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                finish();
            }
        });

        db.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                // Cancel closes the screen just as No does, so no outcome of the dialog leaves the
                // activity open.
                finish();
            }
        });

        db.create().show();
    }

    @Override
    protected void onStop()
    {
        _core.save(_id, this, false, true);
        super.onStop();
    }
}
