/*
 * Renders a fresh simulation to 2000 numbered 1920x1080 PNG frames in the public Documents folder
 * and then closes the given activity. The constructor does all the work synchronously. Each frame
 * is drawn onto one reused bitmap through the visualizer and a VisualizationPanel, written to a
 * file, and followed by 360 simulated minutes from the Autopilot. An exception stops the loop and
 * prints its stack trace, but the activity is still finished.
 */
package garsano.simulator.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import garsano.simulator.common.Autopilot;
import garsano.simulator.common.Simulator;
import garsano.simulator.common.Species;
import garsano.visualizer.common.BitmapSet;
import garsano.visualizer.common.ItemsToDisplay;
import garsano.visualizer.platform.AbstractVisualizer;
import garsano.visualizer.platform.VisualizationPanel;

import java.io.File;
import java.io.FileOutputStream;

public class AnimationCreator {


    public AnimationCreator(Activity activity) {

        try {

            Simulator simulator = Simulator.createNew(Species.MESSOR_STRUCTOR);
            final Autopilot autopilot = new Autopilot(simulator);

            final AbstractVisualizer visualizer = AbstractVisualizer.createVisualizer(AbstractVisualizer.VisualizationStyles.REAL2D, activity);

            Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
            VisualizationPanel panel = new VisualizationPanel(activity);
            BitmapSet bitmapSet = new BitmapSet();

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            for(int i = 0; i < 2000; i++) {

                android.util.Log.d("lolo", ">>>>>>>>>>>>>>Kreslim " + i + "...");
                bitmapSet.clear();
                // The last argument is true only when the simulator is rehousing and is not in
                // formicarium mode.
                bitmapSet.addBitmap(visualizer.createImage(simulator, 0, !simulator.isFormicariumMode() && simulator.isRehousing()));
                ItemsToDisplay items = new ItemsToDisplay(bitmapSet, simulator.getFirstTimepoint(), simulator.getLastTimepoint(), false, visualizer.getTextSize());

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(visualizer.getBackgroundColor());
                // Filling the whole bitmap with the background colour wipes the previous frame,
                // because the canvas and bitmap are reused.
                canvas.drawRect(new Rect(0, 0, 1920, 1080), paint);

                panel.drawItems(items, 1920, 1080, canvas, null);

                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                // Zero-padding keeps the file names in frame order, for example frame 7 becomes
                // anim_0007.png.
                File file = new File(folder, "anim_" + dec4(i) + ".png");
                FileOutputStream outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();

                // The last frame skips the simulation step, so 2000 frames take 1999 steps.
                if (i != 1999) {
                    {
                        {
                            android.util.Log.d("lolo", ">>>>>>>>>>>>>>Simulujem...");
                            autopilot.simulateMinutes(60L * 6L);
                            simulator.setLastTimepoint(System.currentTimeMillis() - 1000);
                        }

                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.finish();
    }

    /**
     * Pads the number to four digits, so 42 gives "0042". Values of 1000 or more are returned
     * unchanged.
     */
    private String dec4(int i) {
        if (i < 10) return "000" + i;
        if (i < 100) return "00" + i;
        if (i < 1000) return "0" + i;
        return "" + i;
    }

}
