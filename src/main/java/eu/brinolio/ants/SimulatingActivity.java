/*
 * Shows a progress bar while the shared simulator provider runs a realtime simulation. Listeners
 * are attached in onResume and detached in onPause, so callbacks only reach this screen while it
 * is in the foreground. Progress callbacks update the bar on the UI thread. Completion shows a
 * toast with the simulated minutes when there are any, then finishes. Back is blocked, so
 * completion is the normal way out.
 */
package eu.brinolio.ants;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.Toast;

import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorProvider;
import garsano.simulator.platform.Core;

public class SimulatingActivity extends AppCompatActivity implements
        SimulatorProvider.SimulationCompletedListener, Simulator.SimulationProgress {

    // Data
    private Core _core = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simulating_activity_layout);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        ProgressBar pb = findViewById(R.id.progressBar);
        // SRC_IN tints the bar's drawable with this colour while keeping the drawable's own shape.
        pb.getProgressDrawable().setColorFilter(0xFF505070, PorterDuff.Mode.SRC_IN);

        _core = new Core(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are registered before the simulation starts so no early callback is
        // missed.
        Core.getSimulatorProvider().setSimulationCompletedListener(this);
        Core.getSimulatorProvider().setSimulationProgressListener(this);
        Core.getSimulatorProvider().startRealtimeSimulation();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The simulation is stopped before the listeners are cleared.
        Core.getSimulatorProvider().stopRealtimeSimulation();
        Core.getSimulatorProvider().setSimulationCompletedListener(null);
        Core.getSimulatorProvider().setSimulationProgressListener(null);

    }


    @Override
    public void simulationProgress(final double progress) {
        // The bar is only touched inside runOnUiThread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                ProgressBar pb = findViewById(R.id.progressBar);
                // Progress is scaled by the bar's maximum, e.g. 0.25 with max 100 gives 25.
                pb.setProgress((int)Math.round(progress * pb.getMax()));
            }
        });

    }


    @Override
    public void simulationCompleted(final long minutesSimulated, double temperature) {
        // When zero minutes were simulated no toast appears, but the activity still finishes.
        if (minutesSimulated != 0) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SimulatingActivity.this, minutesSimulated + " " + getString(R.string.minutes_have_been_simulated), Toast.LENGTH_SHORT).show();
                }
            });
        }

        finish();

    }


    /**
     * The empty body swallows Back so the simulation cannot be left midway this way.
     */
    @Override public void onBackPressed() {
        // disable go back
    }
}
