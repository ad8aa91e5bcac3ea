package eu.brinolio.ants;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import garsano.simulator.common.Ant;
import garsano.simulator.common.Food;
import garsano.simulator.common.Genetic;
import garsano.simulator.common.PaddingMaterial;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorId;
import garsano.simulator.common.TubeMaterial;
import garsano.simulator.platform.Core;
import garsano.simulator.platform.EnumTranslations;
import garsano.visualizer.platform.AbstractVisualizer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Settings and status screen for the simulator whose index arrives in the "ID" extra. Every child
 * screen it opens gets the same index.
 */
public class SettingsActivity extends AppCompatActivity {
    private Core _core = null;
    private static final int REQUEST_CODE_MANAGE_KEEPING = 0;
    private static final int REQUEST_CODE_REHOUSING = 1;
    private static final int REQUEST_CODE_ADD_FOOD = 2;
    private static final int REQUEST_CODE_MANAGE_FOOD = 3;
    private static final int REQUEST_CODE_ADD_WATER = 4;
    private SimulatorId _id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        _core = new Core(this);
        _id = new SimulatorId(getIntent().getIntExtra("ID", 0));

        final Spinner spinner1 = findViewById(R.id.spinner1);
        // Entry i stands for i ℃, so a spinner position is the temperature itself. The bound 36
        // must match the clamp in fillFields.
        String[] arraySpinner = new String[36];
        for (int i = 0; i < arraySpinner.length; ++i)
            arraySpinner[i] = i + " ℃";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter);
        spinner1.setSelection(0);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every simulator access is bracketed by startManipulatingData and
                // stopManipulatingData. Stop runs in finally, and only when start returned a
                // simulator, so the simulator is released even if a setter throws. A null result
                // makes the change a no-op.
                Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
                if (simulator != null)
                    try {
                        simulator.setTemperature(position);
                        Core.getSimulatorProvider().copyCommonParameters(simulator);
                    } finally {
                        if (simulator != null) Core.getSimulatorProvider().stopManipulatingData();
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Switch switch1 = findViewById(R.id.chkDebugMessages);
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
                if (simulator != null)
                    try {
                        simulator.setDisplayDebugMessages(isChecked);
                    } finally {
                        if (simulator != null) Core.getSimulatorProvider().stopManipulatingData();
                    }
            }
        });

        final Spinner spinner2 = findViewById(R.id.spinner2);
        // Entries follow enum declaration order, so position and ordinal() are interchangeable.
        // The listener below and fillFields both rely on this.
        arraySpinner = new String[AbstractVisualizer.VisualizationStyles.values().length];
        {
            int i = 0;
            for (AbstractVisualizer.VisualizationStyles m : AbstractVisualizer.VisualizationStyles.values())
                arraySpinner[i++] = EnumTranslations.visualizationStyle(this, m);
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setSelection(0);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
                if (simulator != null)
                    try {
                        simulator.setVisualizationStyle(AbstractVisualizer.VisualizationStyles.values()[position]);
                        Core.getSimulatorProvider().copyCommonParameters(simulator);
                        // The visualizer is rebuilt so that the new style takes effect.
                        Core.createVisualizer(SettingsActivity.this);
                    } finally {
                        if (simulator != null) Core.getSimulatorProvider().stopManipulatingData();
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView version = findViewById(R.id.txtVersion);
        version.setText(Core.VERSION + " " + getResources().getConfiguration().locale.getISO3Language());

        Drawable d = AbstractVisualizer.loadVector(this, R.drawable.ic_add_food);
        Button btn = findViewById(R.id.btnAddFood);
        btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        d = AbstractVisualizer.loadVector(this, R.drawable.ic_manage_food);
        btn = findViewById(R.id.btnManageFood);
        btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        d =AbstractVisualizer.loadVector(this,  R.drawable.ic_rehouse);
        btn = findViewById(R.id.btnRehouse);
        btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        d = AbstractVisualizer.loadVector(this,  R.drawable.ic_build_black_24dp);
        btn = findViewById(R.id.btnManageKeeping);
        btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        d = AbstractVisualizer.loadVector(this, R.drawable.ic_info_outline_black_24dp);
        btn = findViewById(R.id.btnAbout);
        btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        d = AbstractVisualizer.loadVector(this, R.drawable.ic_close_black_24dp);
        btn = findViewById(R.id.btnClose);
        btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        d =AbstractVisualizer.loadVector(this,  R.drawable.ic_icon_add_water);
        btn = findViewById(R.id.btnAddWater);
        btn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        fillFields();
    }

    private void fillFields() {
        // Debug controls and the suspension note start hidden and are shown again below only when
        // the simulator asks for them. If no simulator is available, they stay hidden and all
        // other fields keep their previous text.
        findViewById(R.id.skipButtons).setVisibility(View.GONE);
        findViewById(R.id.chkDebugMessages).setVisibility(View.GONE);
        findViewById(R.id.txtSuspended).setVisibility(View.GONE);
        findViewById(R.id.txtSuspended2).setVisibility(View.GONE);

        boolean formicarium;
        Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
        if (simulator != null)
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_time_format));

                formicarium = simulator.isFormicariumMode();
                TextView txtTesttube = findViewById(R.id.txtTesttube);
                txtTesttube.setText(getString(formicarium ? R.string.formicarium : R.string.testtube));
                // Water, tube, padding and mold apply only in test tube mode. Add water and
                // required humidity apply only in formicarium mode.
                findViewById(R.id.txtWater2).setVisibility(formicarium ? View.GONE : View.VISIBLE);
                findViewById(R.id.txtWater).setVisibility(formicarium ? View.GONE : View.VISIBLE);
                findViewById(R.id.txtTesttubeMaterial2).setVisibility(formicarium ? View.GONE : View.VISIBLE);
                findViewById(R.id.txtTesttubeMaterial).setVisibility(formicarium ? View.GONE : View.VISIBLE);
                findViewById(R.id.txtPaddingMaterial2).setVisibility(formicarium ? View.GONE : View.VISIBLE);
                findViewById(R.id.txtPaddingMaterial).setVisibility(formicarium ? View.GONE : View.VISIBLE);
                findViewById(R.id.btnAddWater).setVisibility(formicarium ? View.VISIBLE : View.GONE);
                findViewById(R.id.txtMold2).setVisibility(formicarium ? View.GONE : View.VISIBLE);
                findViewById(R.id.txtMold).setVisibility(formicarium ? View.GONE : View.VISIBLE);
                findViewById(R.id.txtRequiredHumidity2).setVisibility(formicarium ? View.VISIBLE : View.GONE);
                findViewById(R.id.txtRequiredHumidity).setVisibility(formicarium ? View.VISIBLE : View.GONE);

                // The spinner holds exactly 0..35 ℃, so the rounded temperature is clamped to a
                // valid position. Example: 22.6 selects 23, -3 selects 0 and 40 selects 35.
                int pos = (int) Math.round(simulator.getTemperature());
                if (pos < 0) pos = 0;
                if (pos > 35) pos = 35;
                Spinner spinner1 = findViewById(R.id.spinner1);
                spinner1.setSelection(pos);
                TextView txtTubeMaterial = findViewById(R.id.txtTesttubeMaterial);
                txtTubeMaterial.setText(EnumTranslations.tubeMaterial(this, simulator.getTesttube().getTubeMaterial()));
                txtTubeMaterial = findViewById(R.id.txtPaddingMaterial);
                txtTubeMaterial.setText(EnumTranslations.paddingMaterial(this, simulator.getTesttube().getPaddingMaterial()));

                // Water is scaled by 20 to a percentage, e.g. 2.5 shows "50 %". At 5 % or below
                // the text turns to the warning colour. Otherwise it takes txtMold's colour, which
                // is never recoloured here, so the warning colour cannot stick after a refill.
                int x = (int) Math.round(simulator.getTesttube().getWater() * 20);
                TextView txtWater = findViewById(R.id.txtWater);
                txtWater.setText("" + x + " %");
                txtWater.setTextColor(x <= 5 ? ResourcesCompat.getColor(getResources(), R.color.warning_text, null) : ((TextView) findViewById(R.id.txtMold)).getCurrentTextColor());
                TextView txtMold = findViewById(R.id.txtMold);
                // Mold is scaled by 30, e.g. 1.5 shows "45 %".
                txtMold.setText("" + Math.round(simulator.getTesttube().getMold() * 30) + " %");

                TextView txtFirstTime = findViewById(R.id.txtFirstTime);
                txtFirstTime.setText(dateFormat.format(new Date(simulator.getFirstTimepoint())));
                // Running time is the wall span minus the pause time, converted from ms to whole
                // seconds. Example: 90,061,000 ms gives s = 90061, shown as "1 day + 01:01".
                // Leftover seconds are dropped.
                long s = (simulator.getLastTimepoint() - simulator.getFirstTimepoint() - simulator.getPauseTime()) / 1000;
                long d = s / (60 * 60 * 24);
                TextView txtRunningTime = findViewById(R.id.txtRunningTime);
                txtRunningTime.setText(String.format("%d " + (d == 1 ? getString(R.string.day) : getString(R.string.days)) + " + %02d:%02d", d, (s % (60 * 60 * 24)) / (60 * 60), (s % (60 * 60)) / 60));

                {
                    int nQueen = 0, nEgg = 0, nLarva = 0, nPupa = 0, nWorker = 0;
                    for (Ant a : simulator.getAnts())
                        if (a.isAlive())
                            switch (a.getType()) {
                                case LARVA:
                                    ++nLarva;
                                    break;
                                case PUPA:
                                    ++nPupa;
                                    break;
                                case WORKER:
                                    ++nWorker;
                                    break;
                                case QUEEN:
                                    ++nQueen;
                                    break;
                                case EGG:
                                    ++nEgg;
                                    break;
                            }
                    ((TextView) findViewById(R.id.txtSpecies)).setText(simulator.getSpecies());
                    TextView txtAnts = findViewById(R.id.txtAntsQueen);
                    // Three plural forms: exactly 1, 2 to 4, and everything else. Zero therefore
                    // uses the 5+ form.
                    txtAnts.setText("" + nQueen + getString(R.string.space) + getString(nQueen == 1 ? R.string.queen1 : (nQueen > 1 && nQueen < 5) ? R.string.queen2_4 : R.string.queen5));
                    txtAnts = findViewById(R.id.txtAntsEggs);
                    txtAnts.setText("" + nEgg + getString(R.string.space) + getString(nEgg == 1 ? R.string.egg1 : (nEgg > 1 && nEgg < 5) ? R.string.egg2_4 : R.string.egg5));
                    txtAnts = findViewById(R.id.txtAntsLarvas);
                    txtAnts.setText("" + nLarva + getString(R.string.space) + getString(nLarva == 1 ? R.string.larva1 : (nLarva > 1 && nLarva < 5) ? R.string.larva2_4 : R.string.larva5));
                    txtAnts = findViewById(R.id.txtAntsPupas);
                    txtAnts.setText("" + nPupa + getString(R.string.space) + getString(nPupa == 1 ? R.string.pupa1 : (nPupa > 1 && nPupa < 5) ? R.string.pupa2_4 : R.string.pupa5));
                    txtAnts = findViewById(R.id.txtAntsWorkers);
                    txtAnts.setText("" + nWorker + getString(R.string.space) + getString(nWorker == 1 ? R.string.worker1 : (nWorker > 1 && nWorker < 5) ? R.string.worker2_4 : R.string.worker5));

                    // Volumes are summed first and converted to mg only for display. The warning
                    // threshold of 0.1 applies to the eatable volume, not to the mg value.
                    double eatableVolume = 0, volume = 0;
                    for (Food f : simulator.getFoods()) {
                        eatableVolume += f.getEatableVolume();
                        volume += f.getTotalVolume();
                    }
                    ((TextView) findViewById(R.id.txtFoodTotal)).setText(getString(R.string.total) + getString(R.string.space) + formatNumber(Food.volumeToWeight(volume)) + getString(R.string.space) + getString(R.string.mg));
                    ((TextView) findViewById(R.id.txtFoodEatable)).setText(getString(R.string.eatable) + getString(R.string.space) + formatNumber(Food.volumeToWeight(eatableVolume)) + getString(R.string.space) + getString(R.string.mg));
                    ((TextView) findViewById(R.id.txtFoodEatable)).setTextColor(eatableVolume < 0.1 ? ResourcesCompat.getColor(getResources(), R.color.warning_text, null) : ((TextView) findViewById(R.id.txtFoodTotal)).getCurrentTextColor());
                }

                Switch switch1 = findViewById(R.id.chkDebugMessages);
                switch1.setChecked(simulator.isDisplayDebugMessages());
                Spinner spinner2 = findViewById(R.id.spinner2);
                spinner2.setSelection(simulator.getVisualizationStyle().ordinal());

                // The rehouse button is enabled when either test applies.
                boolean active = simulator.canBeRehousedIntoTesttube() || simulator.canBeRehousedIntoFormicarium().isEmpty();
                Core.enableButton(findViewById(R.id.btnRehouse), active);

                active = simulator.isEnableDebugControls();
                findViewById(R.id.skipButtons).setVisibility(active ? View.VISIBLE : View.GONE);
                findViewById(R.id.chkDebugMessages).setVisibility(active ? View.VISIBLE : View.GONE);

                ((TextView) findViewById(R.id.txtName)).setText(simulator.getName());
                ((TextView) findViewById(R.id.txtId1)).setText(Simulator.createIdBarText(_id, Core.getSimulatorProvider().getSimulatorCount(), simulator.getName()));

                Genetic genetic = simulator.getGenetic();
                if (genetic != null) {
                    TextView txtHumidity = findViewById(R.id.txtRequiredHumidity);
                    // The displayed range is _minHumidity.._maxHumidity multiplied by 100. The text
                    // turns to the warning colour when the current humidity lies outside that closed
                    // range.
                    txtHumidity.setText("" + Math.round(genetic._minHumidity * 100) + " - " + Math.round(genetic._maxHumidity * 100) + " %");
                    active = simulator.getHumidity() < genetic._minHumidity || simulator.getHumidity() > genetic._maxHumidity;
                    txtHumidity.setTextColor(active ? ResourcesCompat.getColor(getResources(), R.color.warning_text, null) : ((TextView) findViewById(R.id.txtRequiredHumidity2)).getCurrentTextColor());
                }

                Simulator.SimulatorProblems problems = simulator.getProblems();
                if (problems._suspended) {
                    findViewById(R.id.txtSuspended).setVisibility(View.VISIBLE);
                    findViewById(R.id.txtSuspended2).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtSuspended)).setText(getString(R.string.suspended) + getString(R.string.space) + dateFormat.format(new Date(simulator.getLastTimepoint())));
                }

            } finally {
                if (simulator != null) Core.getSimulatorProvider().stopManipulatingData();
            }
    }

    public void closeClicked(View view) {
        onOptionsItemSelected(null);
    }

    public void changeNamePressed(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.name));
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The filter caps typed input at 40 characters. The substring below enforces the same cap
        // on the stored name.
        InputFilter[] f = {new InputFilter.LengthFilter(40)};
        editText.setFilters(f);
        editText.setText(((TextView) findViewById(R.id.txtName)).getText());
        builder.setView(editText);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
                if (simulator != null)
                    try {
                        String s = editText.getText().toString();
                        if (s.length() > 40) s = s.substring(0, 40);
                        simulator.setName(s);
                        // The screen and the rendered bitmap are refreshed because the name also
                        // appears in the id bar text.
                        SettingsActivity.this.fillFields();
                        Core.invalidateBitmap();
                    } finally {
                        if (simulator != null) Core.getSimulatorProvider().stopManipulatingData();
                    }
            }
        });
        builder.show();
    }

    public void rehouseClicked(View view) {
        Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
        if (simulator != null)
            try {
                // A second rehousing is refused while one is in progress.
                if (simulator.isRehousing())
                    Toast.makeText(SettingsActivity.this, getString(R.string.rehousing_has_already_been_started), Toast.LENGTH_LONG).show();
                else {
                    Intent intent = new Intent(this, RehouseActivity.class);
                    intent.putExtra("ID", _id._index);
                    startActivityForResult(intent, REQUEST_CODE_REHOUSING);
                }
            } finally {
                if (simulator != null) Core.getSimulatorProvider().stopManipulatingData();
            }
    }

    public void addWaterClicked(View view) {
        Intent intent = new Intent(this, AddWaterActivity.class);
        intent.putExtra("ID", _id._index);
        startActivityForResult(intent, REQUEST_CODE_ADD_WATER);
    }

    public void aboutClicked(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void manageKeepingClicked(View view) {
        Intent intent = new Intent(this, ManageKeepingActivity.class);
        intent.putExtra("ID", _id._index);
        startActivityForResult(intent, REQUEST_CODE_MANAGE_KEEPING);
    }

    public void addFoodClicked(View view) {
        Intent intent = new Intent(this, AddFoodActivity.class);
        intent.putExtra("ID", _id._index);
        startActivityForResult(intent, REQUEST_CODE_ADD_FOOD);
    }

    public void manageFoodClicked(View view) {
        Intent intent = new Intent(this, ManageFoodActivity.class);
        intent.putExtra("ID", _id._index);
        startActivityForResult(intent, REQUEST_CODE_MANAGE_FOOD);
    }

    public void skip10MinutesClicked(View view) {
        skipMinutes(10);
    }

    public void skip1HourClicked(View view) {
        skipMinutes(60);
    }

    public void skip5HoursClicked(View view) {
        skipMinutes(300);
    }

    public void skip1DayClicked(View view) {
        skipMinutes(1440);
    }

    public void skip7DaysClicked(View view) {
        skipMinutes(10080);
    }

    /**
     * Shifts the first timepoint, last timepoint and last 7-day pause back by the same amount, so
     * the simulation appears m minutes older while gaps between these points stay the same.
     * Example: m = 10080 gives dt = 604,800,000 ms, and the running time shown grows by exactly 7
     * days.
     */
    private void skipMinutes(int m) {
        Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
        if (simulator != null)
            try {
                // The long literal makes the multiplication and the later subtractions run in long
                // arithmetic.
                long dt = m * 60000L;
                simulator.setFirstTimepoint(simulator.getFirstTimepoint() - dt);
                simulator.setLastTimepoint(simulator.getLastTimepoint() - dt);
                simulator.setLast7DayPause(simulator.getLast7DayPause() - dt);
                fillFields();
                Core.invalidateBitmap();
            } finally {
                if (simulator != null) Core.getSimulatorProvider().stopManipulatingData();
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_MANAGE_KEEPING:
                fillFields();
                Core.invalidateBitmap();
                if (resultCode == RESULT_OK) {
                    // The child screen can ask to close this screen as well by returning
                    // GoToMainScreen = 1 with RESULT_OK.
                    if (intent.getIntExtra("GoToMainScreen", 0) == 1) finish();
                }
                break;
            case REQUEST_CODE_MANAGE_FOOD:
                fillFields();
                Core.invalidateBitmap();
                break;
            case REQUEST_CODE_ADD_FOOD:
                fillFields();
                Core.invalidateBitmap();
                break;

            // No refresh is done after adding water.
            case REQUEST_CODE_ADD_WATER:

                break;

            case REQUEST_CODE_REHOUSING:
                if (resultCode == RESULT_OK) {
                    Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
                    if (simulator != null)
                        try {
                            // The child returns ordinals. A missing extra maps to the first
                            // constant, and an index out of range throws.
                            final TubeMaterial m = TubeMaterial.values()[intent.getIntExtra("TubeMaterial", 0)];
                            final PaddingMaterial p = PaddingMaterial.values()[intent.getIntExtra("PaddingMaterial", 0)];
                            AlertDialog.Builder db = new AlertDialog.Builder(this);
                            db.setCancelable(true);
                            db.setMessage(getString(R.string.are_you_sure_you_want_to_rehouse_the_colony));
                            db.setTitle(getString(R.string.warning));
                            db.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The dialog callback runs after the outer bracket has ended,
                                    // so it acquires the simulator again. fillFields runs after
                                    // release because it takes its own bracket.
                                    Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
                                    if (simulator != null)
                                        try {
                                            simulator.rehouse(m, p);
                                        } finally {
                                            if (simulator != null)
                                                Core.getSimulatorProvider().stopManipulatingData();
                                        }

                                    fillFields();
                                    Core.invalidateBitmap();

                                    Toast.makeText(SettingsActivity.this, getString(R.string.rehousing_started), Toast.LENGTH_LONG).show();
                                }
                            });
                            db.setNegativeButton(getString(R.string.no), null);
                            AlertDialog al = db.create();
                            al.show();
                        } finally {
                            if (simulator != null) Core.getSimulatorProvider().stopManipulatingData();
                        }
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onStop() {
        // Saves whenever the screen leaves the foreground, so changes survive even if the process
        // is killed afterwards.
        _core.save(_id, this, false, true);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        onOptionsItemSelected(null);
    }

    /**
     * Shows roughly four significant digits: the decimals grow as the value shrinks. Examples:
     * 1234.6 gives "1235", 12.3456 gives "12.35", 0.056789 gives "0.05679". A value of exactly
     * 1000 falls into the next branch and prints "1000.0". Values of 0.001 or less, including zero
     * and negatives, print as a plain float, e.g. "1.0E-4".
     */
    public static String formatNumber(double x) {
        if (x > 1000) return "" + Math.round(x);
        if (x > 100) return "" + ((float) Math.round(x * 10)) / 10;
        if (x > 10) return "" + ((float) Math.round(x * 100)) / 100;
        if (x > 1) return "" + ((float) Math.round(x * 1000)) / 1000;
        if (x > 0.1) return "" + ((float) Math.round(x * 10000)) / 10000;
        if (x > 0.01) return "" + ((float) Math.round(x * 100000)) / 100000;
        if (x > 0.001) return "" + ((float) Math.round(x * 1000000)) / 1000000;
        return "" + (float) x;
    }
}
