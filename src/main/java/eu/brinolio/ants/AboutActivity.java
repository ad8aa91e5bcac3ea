/*
 * Shows the about screen: the core's version string in one text view, a browser icon drawn left of
 * the visit-webpage button, and an up arrow in the action bar. Any options item closes the screen,
 * and the visit handler passes the webpage string resource to whatever app handles a view intent.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garsano.simulator.platform.Core;
import garsano.visualizer.platform.AbstractVisualizer;

public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        TextView version3TextView = findViewById(R.id.version3);
        version3TextView.setText(Core.VERSION);

        Drawable leftDrawable = AbstractVisualizer.loadVector(this, R.drawable.ic_open_in_browser_black_24dp);
        Button btnVisitWebpage = findViewById(R.id.btnVisitWebpage);
        btnVisitWebpage.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item, including the up arrow enabled in onCreate, just closes the screen
        // instead of navigating to a parent.
        finish();
        return true;
    }

    public void visitClicked(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.webpage)));
        startActivity(intent);
    }
}
