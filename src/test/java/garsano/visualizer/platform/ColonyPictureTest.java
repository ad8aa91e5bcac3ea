/*
 * Tests the colony pictures AbstractVisualizer draws in every VisualizationStyles value. Each
 * style draws a new tube keeping and a formicarium keeping; adding an egg, a larva, a pupa, a
 * worker and one food must add exactly five sprites, and the edit icon's action must equal the
 * picture index. A brood of 3200 eggs is laid out in every style, and an empty BitmapSet lays out
 * within 0.2 s. With native graphics on the real main screen, the formicarium image must cover its
 * whole sprite area.
 */
package garsano.visualizer.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import eu.brinolio.ants.AppTestBase;
import eu.brinolio.ants.MainActivity;
import eu.brinolio.ants.R;
import garsano.simulator.common.Egg;
import garsano.simulator.common.FoodFactory;
import garsano.simulator.common.Larva;
import garsano.simulator.common.Pupa;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;
import garsano.simulator.common.Worker;
import garsano.visualizer.common.BitmapSet;
import garsano.visualizer.common.ItemsToDisplay;
import garsano.visualizer.common.MyBitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 4: the colony picture in its three styles.
 */
public class ColonyPictureTest extends AppTestBase
{
    /**
     * Builds the visualizer for the chosen style from the application context and draws one image
     * of the keeping at the given index, with false as the last argument.
     */
    private static MyBitmap draw(AbstractVisualizer.VisualizationStyles style, Simulator keeping, int index)
    {
        // As Core.createVisualizer chooses: Sketch leaves a formicarium to Cartoon.
        if (style == AbstractVisualizer.VisualizationStyles.SKETCH && keeping.isFormicariumMode())
            style = AbstractVisualizer.VisualizationStyles.CARTOON;
        Context context = RuntimeEnvironment.getApplication();
        return AbstractVisualizer.createVisualizer(style, context).createImage(keeping, index, false);
    }

    /**
     * Returns the action of the last sprite with a drawable and a non-negative action, or -1 when
     * there is none; the tests read it as the edit icon's action.
     */
    private static int editIconAction(MyBitmap image)
    {
        int action = -1;
        for (SpriteToDraw sprite : image._sprites)
            if (sprite._drawable != null && sprite._action >= 0)
                action = sprite._action;
        return action;
    }

    @Test
    public void everyStyleDrawsTubeAndFormicariumWithTheirAntsFoodAndEditIcon() throws Exception
    {
        for (AbstractVisualizer.VisualizationStyles style : AbstractVisualizer.VisualizationStyles.values())
            for (int index = 0; index < 2; index++)
            {
                Simulator keeping = index == 0 ? Simulator.createNew(Species.LASIUS_NIGER) : formicariumKeeping();
                // The sprite count with only the queen is the base that the additions are measured
                // against.
                int queenOnly = draw(style, keeping, index)._sprites.size();

                keeping.addAnt(new Egg(keeping));
                keeping.addAnt(new Larva(keeping));
                keeping.addAnt(new Pupa(keeping));
                keeping.addAnt(new Worker(keeping));
                // Food goes to place 1 in a formicarium and to place 2 in a tube, the places where
                // the ants live in each case.
                keeping.addFood(FoodFactory.createFood(keeping, FoodFactory.FoodTypes.MOSQUITO, keeping.isFormicariumMode() ? 1 : 2));
                MyBitmap image = draw(style, keeping, index);

                // Four ants and one food must add exactly five sprites; the style and index form
                // the failure message.
                assertEquals(style + " " + index, queenOnly + 5, image._sprites.size());
                assertEquals(style + " " + index, index, editIconAction(image));
            }
    }

    @Test
    public void aLargeBroodIsLaidOutInEveryStyle() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.LASIUS_NIGER);
        // With the queen added to 3200 eggs, more than 3200 sprites means every egg was laid out.
        for (int i = 0; i < 3200; i++)
            keeping.addAnt(new Egg(keeping));

        for (AbstractVisualizer.VisualizationStyles style : AbstractVisualizer.VisualizationStyles.values())
            assertTrue(style.toString(), draw(style, keeping, 0)._sprites.size() > 3200);
    }

    @Test
    public void aClearedPictureLaysOutAtOnce()
    {
        BitmapSet set = new BitmapSet();
        long start = System.nanoTime();
        set.layoutBitmaps(100, 100);
        // 200000000 ns is 0.2 s.
        assertTrue(System.nanoTime() - start < 200000000L);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void formicariumPlaceholderFillsItsWholePlace() throws Exception
    {
        store(formicariumKeeping());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = activity.findViewById(R.id.myView);
        int width = view.getWidth();
        int height = view.getHeight();
        // NATIVE graphics mode makes Robolectric render real pixels, so the view drawn into this
        // ARGB_8888 bitmap can be sampled.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));

        // The same mapping as VisualizationPanel.onDraw, from the picture to the view.
        ItemsToDisplay items = activity.getCore().createBitmap();
        items._bitmapSet.layoutBitmaps(width, height);
        // The ratio scales the picture to fit the view on both sides and the offsets center it;
        // for example, a 1000 by 500 view and a 500 by 500 picture give ratio min(2, 1) = 1,
        // offsetX 250 and offsetY 0.
        double ratio = Math.min(width / (double) items._bitmapSet.getTotalWidth(), height / (double) items._bitmapSet.getTotalHeight());
        double offsetX = Math.max(0, (width - items._bitmapSet.getTotalWidth() * ratio) / 2.0);
        double offsetY = Math.max(0, (height - items._bitmapSet.getTotalHeight() * ratio) / 2.0);
        MyBitmap image = items._bitmapSet.getBitmaps().get(0);
        SpriteToDraw formicarium = null;
        // The first sprite that has a bitmap is taken as the formicarium.
        for (SpriteToDraw sprite : image._sprites)
            if (formicarium == null && sprite._bitmap != null)
                formicarium = sprite;
        // The sprite must be wider than its bitmap, so the pixel checks test filling beyond the
        // bitmap's own size.
        assertTrue(formicarium._width > formicarium._bitmap.getWidth());

        for (double part : new double[]{0.05, 0.95})
        {
            // Points at 5 and 95 percent across the sprite are mapped through the image offset,
            // the sprite position, the ratio and the view offset; both must show the bitmap's
            // top-left colour, which fails if the image is drawn only at its own size.
            int x = (int) Math.round(offsetX + (image._offsetX + formicarium._x + part * formicarium._width) * ratio);
            int y = (int) Math.round(offsetY + (image._offsetY + formicarium._y + part * formicarium._height) * ratio);
            assertEquals("at " + part, formicarium._bitmap.getPixel(0, 0), picture.getPixel(x, y));
        }
    }
}
