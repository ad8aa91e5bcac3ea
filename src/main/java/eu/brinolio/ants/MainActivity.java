/*
 * Hosts the main simulation screen and drives the shared simulator provider through the activity
 * lifecycle. onCreate builds the core and runs an update check when more than three minutes have
 * passed since the last one. It also sends a freshly created single simulator to species
 * selection, whose result restarts that simulator in onActivityResult. onResume either hands a
 * backlog of more than an hour to SimulatingActivity, or registers this activity as the completion
 * listener and starts real-time simulation; onPause undoes both, saves every simulator and deletes
 * the real-time file. Small files in the app's files directory hold an install id and the time of
 * the last check.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import garsano.simulator.common.Ant;
import garsano.simulator.common.AppExecutionWriter;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorId;
import garsano.simulator.common.SimulatorProvider;
import garsano.simulator.common.Species;
import garsano.simulator.platform.Core;
import garsano.visualizer.platform.VisualizationPanel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import utils.android.UpdateChecker;

public class MainActivity extends AppCompatActivity implements SimulatorProvider.SimulationCompletedListener
{
    /**
     * Created once in onCreate; getCore exposes it, and onPause and onActivityResult use it to
     * save and restart simulators.
     */
    private Core _core;

    /**
     * Request code for SelectSpeciesActivity; onActivityResult acts only on this code.
     */
    private final static int REQUEST_CODE_SELECT_GENUS = 0;

    /**
     * Day.month.year hours:minutes, used only to render timepoints in the update report.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    static
    {
        // Runs once when the class loads, before any layout of this activity is inflated, so the
        // compat library can load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity_layout);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        // A second onCreate on the same instance would replace the core; throwing makes that
        // misuse fail at once.
        if (_core != null)
            throw new IllegalArgumentException();

        _core = new Core(this);

        long time = readTime();

        // readTime yields 0 when no time is stored, so the first launch always checks. After that,
        // a check runs when more than three minutes have passed (stored 10:00, now 10:04) or when
        // the stored time lies in the future because the clock was set back.
        if (System.currentTimeMillis() - time > 3 * 60 * 1000 || time > System.currentTimeMillis())
        {
            // The time is stored before the check starts, so a check that fails still holds off
            // the next one for three minutes.
            writeTime();

            checkForUpdates();
        }

        if (Core.getSimulatorProvider().getSimulatorCount() == 1)
        {
            Simulator simulator = Core.getSimulatorProvider().startManipulatingData(Core.FIRST_SIMULATOR, 5);

            if (simulator != null)
                try
                {
                    // The flag is cleared before selection starts, so later launches do not prompt
                    // again, whether or not a species is chosen.
                    if (simulator.isCreatedNew())
                    {
                        simulator.setCreatedNew(false);

                        Intent intent = new Intent(this, SelectSpeciesActivity.class);
                        intent.putExtra("New", 1);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_GENUS);
                    }
                }
                finally
                {
                    if (simulator != null)
                        Core.getSimulatorProvider().stopManipulatingData();
                }
        }
    }

    private void checkForUpdates()
    {
        // -1 means no id is stored yet. A new id is then created from the current time and used
        // even if writing it fails.
        long id = readId();

        if (id == -1L)
            id = writeId();

        StringBuilder runningInfo = new StringBuilder();
        final List<Simulator> simulators = Core.getSimulatorProvider().startManipulatingData(5);

        if (simulators != null)
            try
            {
                if (!simulators.isEmpty())
                {
                    // Start values that any simulator's timepoints replace; null entries are
                    // skipped in both loops.
                    long minTimepoint = Long.MAX_VALUE;
                    long maxTimepoint = 0;

                    for (Simulator simulator: simulators)
                    {
                        if (simulator != null)
                        {
                            if (simulator.getFirstTimepoint() < minTimepoint)
                                minTimepoint = simulator.getFirstTimepoint();

                            if (simulator.getLastTimepoint() > maxTimepoint)
                                maxTimepoint = simulator.getLastTimepoint();
                        }
                    }

                    // Spans from the earliest first timepoint to the latest last timepoint across
                    // all simulators.
                    runningInfo.append(DATE_FORMAT.format(minTimepoint) + "..." + DATE_FORMAT.format(maxTimepoint));

                    boolean debugControls = false;

                    for (Simulator simulator : simulators) {
                        if (simulator != null) {
                            // Each simulator adds a segment of queen, egg, larva, pupa and worker
                            // counts, plus dead ants only when nonzero, for example ",
                            // 1Q+3E+2L+0P+5W+1dead".
                            runningInfo.append(", " + simulator.getAntCount(Ant.Types.QUEEN) + "Q+");
                            runningInfo.append(simulator.getAntCount(Ant.Types.EGG) + "E+");
                            runningInfo.append(simulator.getAntCount(Ant.Types.LARVA) + "L+");
                            runningInfo.append(simulator.getAntCount(Ant.Types.PUPA) + "P+");
                            runningInfo.append(simulator.getWorkerCount() + "W");

                            int deadCount = simulator.getDeadAntCount();

                            if (deadCount != 0)
                                runningInfo.append("+" + deadCount + "dead");

                            String species = simulator.getSpecies();

                            // Two species names are cut to one letter; any other name is sent in
                            // full.
                            if ("Lasius niger".equals(species))
                                species = "L";
                            else if ("Messor structor".equals(species))
                                species = "M";

                            runningInfo.append(" \"" + species + "\"");

                            if (simulator.isRehousing())
                                runningInfo.append(" R");

                            if (simulator.isFormicariumMode())
                                runningInfo.append(" F");

                            // Debug controls are switched off on each simulator unless
                            // Core.isMyPhone returns true, and debugControls records whether any
                            // simulator still has them on.
                            if (simulator.isEnableDebugControls() && !Core.isMyPhone())
                                simulator.setEnableDebugControls(false);

                            if (simulator.isEnableDebugControls())
                                debugControls = true;
                        }
                    }

                    // Only the first simulator's visualization style is reported.
                    runningInfo.append(", " + simulators.get(0).getVisualizationStyle().toString());

                    if (debugControls)
                        runningInfo.append(", debugControls");
                }
            }
            finally
            {
                if (simulators != null)
                    Core.getSimulatorProvider().stopManipulatingData();
            }

        // Records read from this writer's file are appended as ts= entries. The two runnables
        // given to UpdateChecker later either remove exactly those records or add a record with
        // the current time.
        final AppExecutionWriter w = new AppExecutionWriter(new File(getFilesDir(), "garsano.ts"), 60 * 60 * 1000L, 1000);
        final List<Long> times = w.getFirstRecords(10);

        for (Long v : times)
            runningInfo.append(" ts=" + DATE_FORMAT.format(v));

        // The report carries the version, the install id in upper-case hex, the SDK level, the
        // ISO-3 language code, the device maker and model, and the running summary built above.
        UpdateChecker uc = new UpdateChecker(this, "http://updates.example/projects/garsano/updates.php", 6, null, Core.VERSION, Long.toHexString(id).toUpperCase(), "" + Build.VERSION.SDK_INT, getResources().getConfiguration().locale.getISO3Language(),
                "man=\"" + Build.MANUFACTURER + "\", mod=\"" + Build.MODEL + "\", running=" + runningInfo.toString(), new Runnable() {

            @Override
            public void run() {
                // Removes as many leading records as were appended to this report, so records
                // added after that are kept.
                w.removeFirstRecords(times.size());
            }
        }, new Runnable() {

            @Override
            public void run() {
                w.addRecord(System.currentTimeMillis());
            }
        });

        uc.execute();
    }

    public void editIconClicked(int id)
    {
        // Settings open only when the simulator can be obtained. The hold is released as soon as
        // the activity starts, not when settings close.
        final Simulator simulator = Core.getSimulatorProvider().startManipulatingData(new SimulatorId(id), 5);

        if (simulator != null)
            try
            {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("ID", id);
                startActivity(intent);
            }
            finally
            {
                if (simulator != null)
                    Core.getSimulatorProvider().stopManipulatingData();
            }
    }

    @Override
    public void simulationCompleted(final long minutesSimulated, final double temperature)
    {
        // The toast is skipped for zero minutes, but the redraw and temperature update below run
        // on every call.
        if (minutesSimulated != 0)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(MainActivity.this, minutesSimulated + " " + getString(R.string.minutes_have_been_simulated), Toast.LENGTH_SHORT).show();
                }
            });

        // Views are touched only through runOnUiThread, so this callback may arrive on any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                VisualizationPanel view = findViewById(R.id.myView);

                view.invalidate();

                String displayTemperature = "" + (float) temperature;

                // A whole value drops its trailing zero: 21.0 shows as "21 ℃", while 21.5 stays
                // "21.5 ℃".
                if (displayTemperature.endsWith(".0") || displayTemperature.endsWith(",0"))
                    displayTemperature = displayTemperature.substring(0, displayTemperature.length() - 2);

                displayTemperature += " \u2103";

                TextView textView = findViewById(R.id.temperature);

                textView.setText(displayTemperature);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A backlog of more than 60 minutes goes to SimulatingActivity, and in that case this
        // activity is not registered as the listener.
        if (Core.getSimulatorProvider().getMinutesNeedToSimulate() > 60)
        {
            Intent intent = new Intent(this, SimulatingActivity.class);
            startActivity(intent);
        }
        else
        {
            Core.getSimulatorProvider().setSimulationCompletedListener(this);
            Core.getSimulatorProvider().startRealtimeSimulation();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Undoes what onResume registered, before the simulators are saved.
        Core.getSimulatorProvider().stopRealtimeSimulation();
        Core.getSimulatorProvider().setSimulationCompletedListener(null);

        int count = Core.getSimulatorProvider().getSimulatorCount();

        // Simulator ids run from 0 to count minus 1, so with three simulators, ids 0, 1 and 2 are
        // saved.
        for (int i = 0; i < count; i++)
            _core.save(new SimulatorId(i), this, false, true);

        // The file name depends on the simulator count, and the file is removed only if it exists
        // as a regular file.
        File file = new File(getFilesDir(), Core.getRealTimeFileName(count));

        if (file.exists() && file.isFile())
            file.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_SELECT_GENUS:

                if (resultCode == RESULT_OK)
                {
                    // The "Genus" extra is an index into Species.values(), falling back to 0; an
                    // index out of range throws here.
                    Species species = Species.values()[intent.getIntExtra("Genus", 0)];

                    Simulator simulator = Core.getSimulatorProvider().startManipulatingData(Core.FIRST_SIMULATOR, 5);

                    if (simulator != null)
                        try
                        {
                            // The restart runs while the first simulator is held and is skipped if
                            // that simulator cannot be obtained.
                            _core.restartSimulator(Core.FIRST_SIMULATOR, species, false);
                        }
                        finally
                        {
                            if (simulator != null)
                                Core.getSimulatorProvider().stopManipulatingData();
                        }
                }

                break;
        }
    }

    public Core getCore()
    {
        return _core;
    }

    private long writeId()
    {
        // The current time in milliseconds serves as the id. It is returned even if storing it
        // fails, so this run still reports an id.
        long id = System.currentTimeMillis();
        DataOutputStream out = null;

        try
        {
            out = new DataOutputStream(new FileOutputStream(new File(getFilesDir(), "id")));

            out.writeLong(id);
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (out != null)
                    out.close();
            }
            catch (Exception e)
            {
            }
        }


        return id;
    }

    private long readId()
    {
        // Returns -1 when the file is missing or unreadable or holds a value of zero or less,
        // which tells checkForUpdates to create a new id.
        long res = -1L;
        DataInputStream in = null;

        try
        {
            in = new DataInputStream(new FileInputStream(new File(getFilesDir(), "id")));

            res = in.readLong();

            if (res <= 0L)
                res = -1L;
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (Exception e)
            {
            }
        }

        return res;
    }

    private void writeTime()
    {
        long time = System.currentTimeMillis();
        DataOutputStream out = null;

        try
        {
            out = new DataOutputStream(new FileOutputStream(new File(getFilesDir(), "garsano.time")));

            out.writeLong(time);
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (out != null)
                    out.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    private long readTime()
    {
        // Returns 0 when the file is missing or unreadable and clamps a negative stored value to
        // 0, either of which makes the three-minute test in onCreate pass.
        long res = 0L;
        DataInputStream in = null;

        try
        {
            in = new DataInputStream(new FileInputStream(new File(getFilesDir(), "garsano.time")));

            res = in.readLong();

            if (res < 0L)
                res = 0L;
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (Exception e)
            {
            }
        }

        return res;
    }
}
