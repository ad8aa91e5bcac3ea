/*
 * Lists the shops valid for the device's language code as buttons, and opens a shop's URL when its
 * button is tapped. onCreate fills _list through getValidShops, which reads the "shops" file in
 * the app's files directory, marks newly listed shops as shown and saves the file. MyArrayAdapter
 * draws one button per shop and stores the row position in the button's content description.
 * shopPressed reads that position back to find the shop in _list, so the adapter and the click
 * handler must use the same list in the same order.
 */
package eu.brinolio.ants;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import garsano.simulator.common.Shop;
import garsano.simulator.common.Shops;
import garsano.simulator.platform.Core;
import garsano.visualizer.platform.AbstractVisualizer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ShopActivity extends AppCompatActivity {

	private List<Shop> _list = new LinkedList<>();
	private Drawable _icon;
	private MyArrayAdapter _arrayAdapter = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_activity_layout);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

		_list = getValidShops(this, true);
		_icon = AbstractVisualizer.loadVector(this, R.drawable.ic_icon_shop);
		_arrayAdapter = new MyArrayAdapter(this, R.layout.shop_list_item, _list);
		ListView listView = findViewById(R.id.listView2);
		listView.setAdapter(_arrayAdapter);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, including the home-up arrow enabled in onCreate, closes the screen.
		finish();
		return true;
	}


	public void shopPressed(View btn) {
		// The content description holds the row position written by getView, so parsing it gives
		// the index into _list.
		int index = Integer.parseInt(((Button) btn).getContentDescription().toString());
		Shop shop = _list.get(index);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shop._url)));
	}


	private class MyArrayAdapter extends ArrayAdapter {

		private MyArrayAdapter(@NonNull Context context, int resource, @NonNull List<Shop> objects) {
			super(context, resource, objects);
		}


		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so no row is reused.
			View rowView = inflater.inflate(R.layout.shop_list_item, null);

			Shop shop = _list.get(position);

			Button btn = rowView.findViewById(R.id.btnShop2);
			btn.setCompoundDrawablesWithIntrinsicBounds(_icon, null, null, null);
			btn.setText(shop._title);
			// The position is stored as text so that shopPressed can map the tapped button back to
			// its shop.
			btn.setContentDescription("" +position);


			return rowView;
		}

	}


	/**
	 * Only shops that pass isValidForCountry for the current time are kept. When markAsShown is
	 * true, each kept shop not yet shown is flagged, and the file is written once if any flag
	 * changed. For example, with two valid shops of which one was already shown, one shop is
	 * flagged and the file is saved once.
	 */
	public static List<Shop> getValidShops(Context context, boolean markAsShown) {
		List<Shop> result = new LinkedList<>();

		String lang = Core.getLanguageCode(context);
		File shopsFile = new File(context.getFilesDir(), "shops");
		Shops shops = new Shops(shopsFile);
		long now = System.currentTimeMillis();
		boolean save = false;
		for (Shop shop : shops.getShops()) {
			if (shop.isValidForCountry(lang, now)) {
				if (markAsShown && !shop.wasShown()) {
					shop.setShown();
					save = true;
				}
				result.add(shop);
			}
		}
		if (save) shops.save(shopsFile);
		return result;
	}



}
