/*
 * Lets the user choose where to rehouse the colony of the simulator picked by the "ID" extra,
 * either a test tube or a formicarium. For a test tube, the user also picks the tube and padding
 * material. onCreate asks the simulator which destinations are allowed and records its worker
 * count. destinationClicked then toggles the material controls and warns about small colonies. The
 * final choice is returned to the caller as enum ordinals in the result intent.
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
import android.widget.RadioButton;
import android.widget.TextView;

import garsano.simulator.common.PaddingMaterial;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorId;
import garsano.simulator.common.TubeMaterial;
import garsano.simulator.platform.Core;

public class RehouseActivity extends AppCompatActivity {
	private Core _core = null;
	private SimulatorId _id = null;
	/**
	 * Stays 0 when no simulator is returned, so choosing the formicarium would then always trigger
	 * the worker warning.
	 */
	private int _workerCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rehouse_activity_layout);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}
		_core = new Core(this);

		_id = new SimulatorId(getIntent().getIntExtra("ID", 0));
		Simulator simulator = null;
		simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
		try {
			if (simulator != null)
			{
				((TextView) findViewById(R.id.id2)).setText(Simulator.createIdBarText(_id, Core.getSimulatorProvider().getSimulatorCount(), simulator.getName()));
				// A destination's radio button is disabled when the simulator rules it out. The
				// formicarium needs an empty problem set, and each reported problem shows its own
				// explanatory text.
				findViewById(R.id.chkDestinationTesttube).setEnabled(simulator.canBeRehousedIntoTesttube());
				Simulator.RehousingProblems problems = simulator.canBeRehousedIntoFormicarium();
				findViewById(R.id.chkDestinationFormicarium).setEnabled(problems.isEmpty());
				findViewById(R.id.txtCondition1).setVisibility(problems.isTooFewWorkers() ? View.VISIBLE : View.GONE);
				findViewById(R.id.txtCondition2).setVisibility(problems.isNotCheckedColony() ? View.VISIBLE : View.GONE);
				_workerCount = simulator.getWorkerCount();
			}
		}
		finally
		{
			if (simulator != null)
			{
				Core.getSimulatorProvider().stopManipulatingData();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}


	/**
	 * The tube and padding controls are enabled only when the test tube is the chosen destination.
	 */
	public void destinationClicked(View view) {
		boolean enable = ((RadioButton) findViewById(R.id.chkDestinationTesttube)).isChecked();

		findViewById(R.id.foodName3).setEnabled(enable);
		findViewById(R.id.chkPlasticTube).setEnabled(enable);
		findViewById(R.id.chkGlassTube).setEnabled(enable);
		findViewById(R.id.textView2).setEnabled(enable);
		findViewById(R.id.chkCottonPadding).setEnabled(enable);
		findViewById(R.id.chkViscosePadding).setEnabled(enable);
		findViewById(R.id.chkSyntheticPadding).setEnabled(enable);

		// Colonies with fewer than 20 workers get a warning. Yes keeps the formicarium. No, or
		// cancelling the dialog, re-selects the test tube and fires its click so the dependent
		// controls are updated again.
		if (((RadioButton) (findViewById(R.id.chkDestinationFormicarium))).isChecked() && _workerCount < 20)
		{
			AlertDialog.Builder db = new AlertDialog.Builder(this);
			db.setCancelable(true);
			db.setMessage(getString(R.string.optimal_number_of_workers_is_20));
			db.setTitle(getString(R.string.warning));
			db.setPositiveButton(getString(R.string.yes), null);
			db.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					((RadioButton)findViewById(R.id.chkDestinationTesttube)).setChecked(true);
					((RadioButton)findViewById(R.id.chkDestinationTesttube)).callOnClick();
				}
			});
			db.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					((RadioButton)findViewById(R.id.chkDestinationTesttube)).setChecked(true);
					((RadioButton)findViewById(R.id.chkDestinationTesttube)).callOnClick();
				}
			});
			db.create().show();
		}

	}


	/**
	 * A formicarium always gives FORMICARIUM1, whatever tube button is checked. Otherwise glass
	 * gives GLASS and anything else gives PLASTIC. The padding is chosen and returned even for a
	 * formicarium.
	 */
	public void startRehousingClicked(View view) {
		Intent intent = new Intent();
		TubeMaterial tubeMaterial;
		if (((RadioButton)findViewById(R.id.chkDestinationFormicarium)).isChecked())
		{
			tubeMaterial = TubeMaterial.FORMICARIUM1;
		}
		else if (((RadioButton) findViewById(R.id.chkGlassTube)).isChecked())
		{
			tubeMaterial = TubeMaterial.GLASS;
		}
		else
		{
			tubeMaterial = TubeMaterial.PLASTIC;
		}
		// Only the ordinal is sent, so the receiver must decode it with the enum's values().
		// Reordering TubeMaterial or PaddingMaterial would change the meaning of the returned
		// numbers.
		intent.putExtra("TubeMaterial", tubeMaterial.ordinal());

		PaddingMaterial paddingMaterial;
		if (((RadioButton)findViewById(R.id.chkSyntheticPadding)).isChecked())
		{
			paddingMaterial = PaddingMaterial.SYNTHETIC;
		}
		else if (((RadioButton)findViewById(R.id.chkViscosePadding)).isChecked())
		{
			paddingMaterial = PaddingMaterial.VISCOSE;
		}
		else
		{
			paddingMaterial = PaddingMaterial.COTTON;
		}
		intent.putExtra("PaddingMaterial", paddingMaterial.ordinal());

		setResult(RESULT_OK, intent);
		finish();
	}


	@Override
	protected void onStop()
	{
		// Saves the simulator on every stop, whether or not rehousing was started.
		_core.save(_id, this, false, true);
		super.onStop();
	}
}
