/*
 * Opens the about screen the way a user does, through the settings screen's about action, then
 * checks the shown version text and that the web page button starts a view intent for the webpage
 * string resource.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the version and the web page.
 */
public class AboutActivityTest extends AppTestBase
{
    @Test
    public void showsVersionAndOpensTheWebPage()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.aboutClicked(null);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("V1.2.11", ((TextView) activity.findViewById(R.id.version3)).getText().toString());

        activity.findViewById(R.id.btnVisitWebpage).performClick();

        // The web page must be opened with an ACTION_VIEW intent whose data is exactly the text of
        // R.string.webpage.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(activity.getString(R.string.webpage), started.getDataString());
    }
}
