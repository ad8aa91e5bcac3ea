/*
 * Lists the food items of one simulator, selected by the "ID" extra, and lets the user add or
 * remove them. onCreate briefly takes the simulator from the shared provider, binds its food list
 * to a custom adapter and then releases it. Each row's remove button carries its row position,
 * which removeButtonPressed reads back to find the item. Adding is delegated to AddFoodActivity,
 * after which the list is only redrawn. Every stop saves the simulator through Core.
 */
package eu.brinolio.ants;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import garsano.simulator.common.Food;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorId;
import garsano.simulator.platform.Core;
import garsano.simulator.platform.EnumTranslations;
import garsano.visualizer.platform.AbstractVisualizer;

import java.util.LinkedList;
import java.util.List;

public class ManageFoodActivity extends AppCompatActivity
{
	/**
	 * Request code checked in onActivityResult to recognise the return from AddFoodActivity.
	 */
	private static final int REQUEST_CODE_ADD_FOOD = 0;

	/**
	 * Starts as an empty list, so it stays empty when no simulator is returned. Otherwise it is
	 * the list the adapter displays and removeButtonPressed indexes into.
	 */
	private List<Food> _list = new LinkedList<>();
	/**
	 * Remains null when no simulator was obtained, which is why onActivityResult checks it before
	 * use.
	 */
	private MyArrayAdapter _arrayAdapter = null;
	private Core _core = null;
	private SimulatorId _id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_food_activity_layout);
		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			bar.setDisplayHomeAsUpEnabled(true);
		}
		_core = new Core(this);

		// A missing "ID" extra falls back to index 0.
		_id = new SimulatorId(getIntent().getIntExtra("ID", 0));
		ListView simpleList = findViewById(R.id.listView);
		// Every non-null result from startManipulatingData is paired with stopManipulatingData in
		// the finally block. A null result means nothing was taken, so nothing is released.
		Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
		try
		{
			if (simulator != null)
			{
				_list = simulator.getFoods();
				_arrayAdapter = new MyArrayAdapter(this, R.layout.food_list_item, _list);
				simpleList.setAdapter(_arrayAdapter);
				((TextView) findViewById(R.id.id3)).setText(Simulator.createIdBarText(_id, Core.getSimulatorProvider().getSimulatorCount(), simulator.getName()));
			}
		}
		finally
		{
			if (simulator != null)
			{
				Core.getSimulatorProvider().stopManipulatingData();
			}
		}

		Drawable d = AbstractVisualizer.loadVector(this, R.drawable.ic_add_food);
		((Button) findViewById(R.id.btnAddFood3)).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
	}

	/**
	 * Finishes on any menu item. The only item set up here is the Up arrow enabled in onCreate.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		finish();
		return true;
	}

	public void addButtonPressed(View view)
	{
		Intent intent = new Intent(this, AddFoodActivity.class);
		intent.putExtra("ID", _id._index);
		startActivityForResult(intent, REQUEST_CODE_ADD_FOOD);
	}


	/**
	 * Builds each row from the activity's _list rather than from the adapter's own copy of the
	 * items. It reads the food's source name, eatable weight and total weight. The volumes are
	 * converted with Food.volumeToWeight before formatting.
	 */
	private class MyArrayAdapter extends ArrayAdapter
	{
		private MyArrayAdapter(@NonNull Context context, int resource, @NonNull List<Food> objects)
		{
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent)
		{
			// A fresh row is inflated on every call because convertView is not reused.
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.food_list_item, null);
			((TextView)view.findViewById(R.id.foodName)).setText(EnumTranslations.foodSource(getContext(), _list.get(position).getSource()));
			((TextView)view.findViewById(R.id.foodEatableVolume)).setText(SettingsActivity.formatNumber(Food.volumeToWeight(_list.get(position).getEatableVolume())));
			((TextView)view.findViewById(R.id.foodTotalVolume)).setText(SettingsActivity.formatNumber(Food.volumeToWeight(_list.get(position).getTotalVolume())));
			// The position is stored so that removeButtonPressed can find the food item
			view.findViewById(R.id.removeFood).setContentDescription(position + "");
			return view;
		}
	}

	public void removeButtonPressed(View view)
	{
		// Reverses the string stored by getView. For example, a remove button in the third row has
		// the description "2", which selects _list.get(2).
		int index = Integer.parseInt(view.getContentDescription().toString());
		final Food food = _list.get(index);

		AlertDialog.Builder db = new AlertDialog.Builder(this);
		db.setCancelable(true);
		db.setMessage(getString(R.string.really_remove) + " \"" + EnumTranslations.foodSource(this, food.getSource()) + "\"" + getString(R.string.really_remove2));
		db.setTitle(getString(R.string.warning));
		db.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// The simulator is taken again only once the user confirms. The food object
				// captured before the dialog is the one removed.
				Simulator simulator = Core.getSimulatorProvider().startManipulatingData(_id, 5);
				try
				{
					if (simulator != null)
					{
						simulator.removeFood(food);
						// The adapter is told to redraw after the removal, so the list shows the
						// food list as it now stands.
						_arrayAdapter.notifyDataSetChanged();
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
		});
		db.setNegativeButton(getString(R.string.no), null);
		db.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// resultCode is not checked, so the list is refreshed even if AddFoodActivity was
		// cancelled.
		switch (requestCode)
		{
			case REQUEST_CODE_ADD_FOOD:
				if (_arrayAdapter != null)
					_arrayAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onStop()
	{
		// Saves on every stop, including when AddFoodActivity is opened on top of this screen.
		_core.save(_id, this, false, true);
		super.onStop();
	}
}
