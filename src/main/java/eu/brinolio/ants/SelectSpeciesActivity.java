/*
 * Lets the user pick a species and returns it to the caller. Any menu item closes the screen
 * without setting a result. The button handler reads the radio buttons, returns the species'
 * ordinal plus the forwarded "Debug" flag with RESULT_OK, and finishes.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import garsano.simulator.common.Species;
import garsano.simulator.platform.Core;

public class SelectSpeciesActivity extends AppCompatActivity {
    private Core _core = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_species_activity_layout);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        _core = new Core(this);

        // If NOT a new keeping -> hide the new keeping view
        if (getIntent().getIntExtra("New", 0) == 0) {
            findViewById(R.id.new_keeping).setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item lands here, not only Up, and no result is set before finishing.
        finish();
        return true;
    }

    public void buttonClicked(View view) {
        Intent intent = new Intent();

        // If neither radio button is checked, this default is what gets returned.
        Species genus = Species.LASIUS_NIGER;
        if (((RadioButton) findViewById(R.id.chkLasiusNiger)).isChecked()) {
            genus = Species.LASIUS_NIGER;
        } else if (((RadioButton) findViewById(R.id.chkMessorStructor)).isChecked()) {
            genus = Species.MESSOR_STRUCTOR;
        }

        // Only the enum ordinal is sent, so the receiver depends on the Species declaration order
        // staying the same.
        intent.putExtra("Genus", genus.ordinal());
        // The Debug flag is copied through from the launching intent, defaulting to false.
        intent.putExtra("Debug", getIntent().getBooleanExtra("Debug", false));
        setResult(RESULT_OK, intent);
        finish();
    }

}
