/*
 * Manages a whole keeping, meaning one simulator picked by the "ID" extra. It offers export, file
 * import, restart with a chosen species, adding a new keeping and removing the current one.
 * Restart and add go through SelectSpeciesActivity, and import goes through a system file chooser.
 * onActivityResult tells these replies apart by request code. Each action that replaces or removes
 * content finishes with RESULT_OK and a "GoToMainScreen" extra of 1 for the caller.
 * _enableDebugControls comes from the simulator in fillFields and decides whether export and add
 * ask extra questions.
 */
package eu.brinolio.ants;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorId;
import garsano.simulator.common.SimulatorProvider;
import garsano.simulator.common.Species;
import garsano.simulator.platform.Core;
import garsano.visualizer.platform.AbstractVisualizer;

import java.io.InputStream;

public class ManageKeepingActivity extends AppCompatActivity {
	/**
	 * Request codes passed to startActivityForResult, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_FILE_SELECT = 0;
	private static final int REQUEST_CODE_SELECT_GENUS_FOR_RESTART = 1;
	private static final int REQUEST_CODE_SELECT_GENUS_FOR_ADD = 2;


	private Core _core = null;
	private SimulatorId _id = null;
	/**
	 * Copied from the simulator in fillFields. It stays false when no simulator is returned.
	 */
	private boolean _enableDebugControls = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_keeping_activity_layout);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}
		_core = new Core(this);


		_id = new SimulatorId(getIntent().getIntExtra("ID", 0));

		Drawable d = AbstractVisualizer.loadVector(this, R.drawable.ic_icon_export2);
		((Button) findViewById(R.id.btnExport)).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		d = AbstractVisualizer.loadVector(this, R.drawable.ic_icon_import);
		((Button) findViewById(R.id.btnImport)).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

		d = AbstractVisualizer.loadVector(this, R.drawable.ic_new);
		((Button) findViewById(R.id.btnRestartKeeping)).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		d = AbstractVisualizer.loadVector(this, R.drawable.ic_add_keeping);
		((Button) findViewById(R.id.btnAddKeeping)).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		d = AbstractVisualizer.loadVector(this, R.drawable.ic_delete_forever_black_24dp);
		((Button) findViewById(R.id.btnRemoveKeeping)).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);


		fillFields();
	}


	/**
	 * Reads the name and debug flag while the simulator is held, then releases it before setting
	 * the button states. The button checks only use the provider's simulator count.
	 */
	private void fillFields() {
		Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
		try {
			if (simulator != null) {
				((TextView) findViewById(R.id.id5)).setText(Simulator.createIdBarText(_id, Core.getSimulatorProvider().getSimulatorCount(), simulator.getName()));
				_enableDebugControls = simulator.isEnableDebugControls();
			}
		}
		finally {
			if (simulator != null) {
				Core.getSimulatorProvider().stopManipulatingData();
			}
		}

		// Remove is enabled only while more than one keeping exists, so the last keeping cannot be
		// deleted. Add is enabled only while the count is below SimulatorProvider.MAX_SIMULATORS.
		Core.enableButton(findViewById(R.id.btnRemoveKeeping), Core.getSimulatorProvider().getSimulatorCount() > 1);
		Core.enableButton(findViewById(R.id.btnAddKeeping), Core.getSimulatorProvider().getSimulatorCount() < SimulatorProvider.MAX_SIMULATORS);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}


	/**
	 * With debug controls on, the user's answer to "Encrypt?" becomes the last argument to save.
	 * Without them, export always passes true, the same as answering yes.
	 */
	public void exportClicked(View view) {
		if (_enableDebugControls) {
			AlertDialog.Builder db = new AlertDialog.Builder(this);
			db.setCancelable(true);
			db.setMessage("Encrypt?");
			db.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					_core.save(_id, ManageKeepingActivity.this, true, true);
				}
			});
			db.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					_core.save(_id, ManageKeepingActivity.this, true, false);
				}
			});
			db.create().show();
		}
		else {
			_core.save(_id, this, true, true);
		}
	}


	/**
	 * Asks the system chooser for any openable file type. The chosen file is read in
	 * onActivityResult under REQUEST_CODE_FILE_SELECT.
	 */
	public void importClicked(View view) {
		_core.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, getString(R.string.select_a_file)), REQUEST_CODE_FILE_SELECT);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}


	public void restartButtonPressed(View view) {
		Intent intent = new Intent(this, SelectSpeciesActivity.class);
		// "New" is 0 for restarting this keeping and 1 when adding another. This distinguishes the
		// two uses of SelectSpeciesActivity.
		intent.putExtra("New", 0);
		startActivityForResult(intent, REQUEST_CODE_SELECT_GENUS_FOR_RESTART);
	}


	/**
	 * The "Debug" extra tells SelectSpeciesActivity whether the new keeping should have debug
	 * controls. The question is asked only when the current keeping already has them.
	 */
	public void addKeepingPressed(View view) {
		if (_enableDebugControls) {
			AlertDialog.Builder db = new AlertDialog.Builder(this);
			db.setCancelable(true);
			db.setMessage("Enable debug controls?");
			db.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(ManageKeepingActivity.this, SelectSpeciesActivity.class);
					intent.putExtra("New", 1);
					intent.putExtra("Debug", true);
					startActivityForResult(intent, REQUEST_CODE_SELECT_GENUS_FOR_ADD);
				}
			});
			db.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(ManageKeepingActivity.this, SelectSpeciesActivity.class);
					intent.putExtra("New", 1);
					intent.putExtra("Debug", false);
					startActivityForResult(intent, REQUEST_CODE_SELECT_GENUS_FOR_ADD);
				}
			});
			db.create().show();
		}
		else {
			Intent intent = new Intent(this, SelectSpeciesActivity.class);
			intent.putExtra("New", 1);
			intent.putExtra("Debug", false);
			startActivityForResult(intent, REQUEST_CODE_SELECT_GENUS_FOR_ADD);
		}
	}


	/**
	 * Needs two confirmations: a general question, then a warning that the content will be lost.
	 * Only the second yes removes the simulator and sends the caller to the main screen.
	 */
	public void removeKeepingPressed(View view) {
		AlertDialog.Builder db = new AlertDialog.Builder(this);
		db.setCancelable(true);
		db.setMessage(getString(R.string.are_you_sure_you_want_to_remove_this_keeping));
		db.setTitle(getString(R.string.warning));
		db.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				AlertDialog.Builder db = new AlertDialog.Builder(ManageKeepingActivity.this);
				db.setCancelable(true);
				db.setMessage(getString(R.string.this_will_remove_current_content));
				db.setTitle(getString(R.string.warning));
				db.setIcon(R.drawable.ic_warning);
				db.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Core.getSimulatorProvider().removeSimulator(_id);
						Intent intent = new Intent();
						intent.putExtra("GoToMainScreen", 1);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				db.setNegativeButton(getString(R.string.no), null);
				db.create().show();
			}
		});
		db.setNegativeButton(getString(R.string.no), null);
		db.create().show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		switch (requestCode) {
			// resultCode is not checked. A null intent or missing data, which is typical of a
			// cancelled chooser, simply does nothing.
			case REQUEST_CODE_FILE_SELECT:
				if (intent != null && intent.getData() != null) {
					try {
						InputStream dataInputStream = getContentResolver().openInputStream(intent.getData());
						boolean success = _core.importFile(_id, this, dataInputStream);
						// The bitmap is invalidated whether or not the import succeeded. The
						// screen stays open after a failed import.
						Core.invalidateBitmap();
						if (success) {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("GoToMainScreen", 1);
							setResult(RESULT_OK, resultIntent);
							finish();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(this, getString(R.string.error) + " " + ex.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				break;

			case REQUEST_CODE_SELECT_GENUS_FOR_RESTART:
				if (resultCode == RESULT_OK) {
					// The species index returned by SelectSpeciesActivity maps back through
					// Species.values(). A missing "Genus" extra selects the first species.
					final Species species = Species.values()[intent.getIntExtra("Genus", 0)];

					// show() does not block, so the simulator is released in the finally block
					// before the user answers. restartSimulator later runs outside that hold. The
					// restart is offered only when a simulator could be taken.
					Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
					try {
						if (simulator != null) {
							AlertDialog.Builder db = new AlertDialog.Builder(this);
							db.setCancelable(true);
							db.setMessage(getString(R.string.are_you_sure_you_want_to_restart_this_keeping));
							db.setTitle(getString(R.string.warning));
							db.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									AlertDialog.Builder db = new AlertDialog.Builder(ManageKeepingActivity.this);
									db.setCancelable(true);
									db.setMessage(getString(R.string.this_will_remove_current_content));
									db.setTitle(getString(R.string.warning));
									db.setIcon(R.drawable.ic_warning);
									db.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											_core.restartSimulator(_id, species, false);

											Toast.makeText(ManageKeepingActivity.this, getString(R.string.created_new_test_tube), Toast.LENGTH_LONG).show();
											Intent intent = new Intent();
											intent.putExtra("GoToMainScreen", 1);
											setResult(RESULT_OK, intent);
											finish();
										}
									});
									db.setNegativeButton(getString(R.string.no), null);
									db.create().show();
								}
							});
							db.setNegativeButton(getString(R.string.no), null);
							db.create().show();
						}
					}
					finally {
						if (simulator != null) {
							Core.getSimulatorProvider().stopManipulatingData();
						}
					}
				}
				break;

			case REQUEST_CODE_SELECT_GENUS_FOR_ADD:
				if (resultCode == RESULT_OK) {
					// A result whose code is not RESULT_OK has no species to read, so the intent
					// is only used inside this check.
					final Species species = Species.values()[intent.getIntExtra("Genus", 0)];

					// The new keeping's index is the current simulator count. For example, with
					// keepings 0 and 1 the new one gets index 2. The debug flag comes from the
					// returned intent and defaults to false.
					_core.restartSimulator(new SimulatorId(Core.getSimulatorProvider().getSimulatorCount()), species, intent.getBooleanExtra("Debug", false));


					Intent resultIntent = new Intent();
					resultIntent.putExtra("GoToMainScreen", 1);
					setResult(RESULT_OK, resultIntent);
					finish();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onStop()
	{
		// Saves the current keeping on every stop, including when a chooser or species screen is
		// opened over this one.
		_core.save(_id, this, false, true);
		super.onStop();
	}
}
