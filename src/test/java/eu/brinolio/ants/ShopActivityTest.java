/*
 * Checks that ShopActivity lists, from a saved shops file, only the shop valid for the device's
 * country, records in the file that it was shown, and opens its address when its button is
 * clicked. The test writes three shops, starts the activity, reads the list rows, reloads the file
 * to check every shown flag, then clicks the one button and reads the intent it started.
 */
package eu.brinolio.ants;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

import garsano.simulator.common.Shop;
import garsano.simulator.common.Shops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the shops of the app's shops file valid for the device language.
 */
public class ShopActivityTest extends AppTestBase
{
    @Test
    public void listsOnlyValidShopsMarksThemShownAndOpensThePage()
    {
        File file = new File(filesDir(), "shops");
        Shops shops = new Shops(file);
        // Of the three lines, only the first can be listed: the second carries c=DE, and the third
        // carries a v= date that is already past.
        shops.add(Arrays.asList(
                Shop.parseLine("t=Ant shop\tu=http://shop.example/en\tc=EN\tr=2"),
                Shop.parseLine("t=Ameisenladen\tu=http://shop.example/de\tc=DE\tr=3"),
                Shop.parseLine("t=Old shop\tu=http://shop.example/old\tc=EN\tv=01.01.2020\tr=1")));
        // The list must be on disk before the activity is built, because the assertions below
        // reach it only through this file.
        shops.save(file);

        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.listView2);
        // Robolectric's ListView creates no rows until populateItems is called, so without it
        // getChildCount would stay 0.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        Button button = list.getChildAt(0).findViewById(R.id.btnShop2);
        assertEquals("Ant shop", button.getText().toString());

        // A fresh Shops reads the file again, so this proves the shown mark was saved; only "Ant
        // shop" may have it, and the title serves as the failure message.
        for (Shop shop : new Shops(file).getShops())
            assertEquals(shop._title, "Ant shop".equals(shop._title), shop.wasShown());

        button.performClick();
        // The click must start an ACTION_VIEW intent whose data is the listed shop's u= address.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://shop.example/en", started.getDataString());
    }
}
