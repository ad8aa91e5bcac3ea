/*
 * Tests the rules of the shop list. Shop.parseLine reads tab-separated key=value lines and returns
 * null when a line is incomplete or bad. Shops adds by address, skips identical entries, sorts by
 * rating, removes by address, and saves and loads every field including the mark and the shown
 * flag.
 */
package garsano.simulator.common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the shop list rests on: Shop.parseLine, and Shops add, remove, save and load.
 */
public class ShopsTest
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * NOW is read once when the class loads, so every validity check compares against the same
     * moment: 31.12.2099 lies ahead of it and 01.01.2020 behind it.
     */
    private static final long NOW = System.currentTimeMillis();

    @Test
    public void parseLineReadsFieldsAndRefusesIncompleteOrBadLines()
    {
        // The unknown x= key is ignored, and c= holds "DE  at" with two spaces and one code in
        // lower case.
        Shop shop = Shop.parseLine("t=Ant shop\tu=http://shop.example\tc=DE  at\tv=31.12.2099\tr=4.5\tm=new\tx=ignored");
        assertEquals("Ant shop", shop._title);
        assertEquals("http://shop.example", shop._url);
        assertEquals("new", shop._mark);
        // Country matching ignores case in both directions and splits c= on spaces: "AT" matches
        // "at" and "de" matches "DE", while "en" matches neither.
        assertTrue(shop.isValidForCountry("AT", NOW));
        assertTrue(shop.isValidForCountry("de", NOW));
        assertFalse(shop.isValidForCountry("en", NOW));
        assertFalse(shop.wasShown());

        // A line without c= is valid for any country, and one with a v= date in the past is valid
        // for none.
        assertTrue(Shop.parseLine("t=Anywhere\tu=http://any.example").isValidForCountry("en", NOW));
        assertFalse(Shop.parseLine("t=Old\tu=http://old.example\tv=01.01.2020").isValidForCountry("en", NOW));
        // A missing u=, an empty t= and a v= that is not a date each make parseLine return null.
        assertNull(Shop.parseLine("t=No address\tc=DE"));
        assertNull(Shop.parseLine("t=\tu=http://shop.example"));
        assertNull(Shop.parseLine("t=Bad date\tu=http://shop.example\tv=tomorrow"));
    }

    @Test
    public void addReplacesByAddressSkipsIdenticalAndSortsByRating()
    {
        // A file that does not exist gives an empty list.
        Shops shops = new Shops(new File(_folder.getRoot(), "missing"));
        assertTrue(shops.getShops().isEmpty());

        // add returns whether the list changed: two new shops give true, and the identical B line
        // again gives false.
        assertTrue(shops.add(Arrays.asList(Shop.parseLine("t=B\tu=http://b.example\tr=2"), Shop.parseLine("t=A\tu=http://a.example\tr=1"))));
        assertFalse(shops.add(Collections.singletonList(Shop.parseLine("t=B\tu=http://b.example\tr=2"))));
        // The same address with a new title and rating replaces B; since "B renamed" (r=0.5) then
        // comes before A (r=1), the order is rising by rating.
        assertTrue(shops.add(Collections.singletonList(Shop.parseLine("t=B renamed\tu=http://b.example\tr=0.5"))));

        List<Shop> list = shops.getShops();
        assertEquals(2, list.size());
        assertEquals("B renamed", list.get(0)._title);
        assertEquals("A", list.get(1)._title);

        // remove matches by address alone, so a different title still removes A; a second removal
        // finds nothing and returns false.
        assertTrue(shops.remove(Collections.singletonList(Shop.parseLine("t=Other title\tu=http://a.example"))));
        assertFalse(shops.remove(Collections.singletonList(Shop.parseLine("t=A\tu=http://a.example"))));
        assertEquals(1, shops.getShops().size());
    }

    @Test
    public void saveAndLoadKeepEveryField() throws Exception
    {
        File file = _folder.newFile("shops");
        Shops shops = new Shops(file);
        shops.add(Arrays.asList(Shop.parseLine("t=Ant shop\tu=http://shop.example\tc=DE AT\tv=31.12.2099\tr=4.5\tm=new"), Shop.parseLine("t=Plain\tu=http://plain.example")));
        // Index 1 is the rated shop, since the shop without r= sorts before rating 4.5 both before
        // saving and after loading.
        shops.getShops().get(1).setShown();
        shops.save(file);

        List<Shop> loaded = new Shops(file).getShops();
        assertEquals(2, loaded.size());
        assertFalse(loaded.get(0).wasShown());
        // equalsStrict holds against a line without m=, so the mark is checked separately below,
        // along with the shown flag that survived the save.
        assertTrue(loaded.get(0).equalsStrict(Shop.parseLine("t=Plain\tu=http://plain.example")));
        Shop shop = loaded.get(1);
        assertTrue(shop.equalsStrict(Shop.parseLine("t=Ant shop\tu=http://shop.example\tc=DE AT\tv=31.12.2099\tr=4.5")));
        assertEquals("new", shop._mark);
        assertTrue(shop.wasShown());
    }
}
