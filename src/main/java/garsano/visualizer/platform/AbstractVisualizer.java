/*
 * Base for the drawing styles that turn a simulator state into a MyBitmap of sprites.
 * createVisualizer picks the concrete visualizer for a style and gives it the matching platform
 * painter. Subclasses supply the image, their style and a background colour. The class also holds
 * shared sprite tables and a helper that loads drawables across platform versions.
 */
package garsano.visualizer.platform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import garsano.simulator.common.Simulator;
import garsano.visualizer.cartoon.common.CartoonVisualizer;
import garsano.visualizer.cartoon.platform.CartoonPlatformDependentPainter;
import garsano.visualizer.common.MyBitmap;
import garsano.visualizer.common.Sprites;
import garsano.visualizer.real2d.common.Real2DVisualizer;
import garsano.visualizer.real2d.platform.Real2DPlatformDependentPainter;
import garsano.visualizer.sketch.common.SketchVisualizer;
import garsano.visualizer.sketch.platform.SketchPlatformDependentPainter;

public abstract class AbstractVisualizer {

    public enum VisualizationStyles {
        SKETCH("Sketch"),
        CARTOON("Cartoon"),
        REAL2D("Real-2D");

        private final String _name;

        VisualizationStyles(String name) {
            _name = name;
        }

        @Override
        public String toString() {
            return _name;
        }

        /**
         * Matches display names without regard to case, so "real-2d" gives REAL2D. Any other name,
         * including null, falls back to REAL2D rather than failing.
         */
        public static VisualizationStyles parse(String name) throws Exception {
            for(VisualizationStyles styles : values()) {
                if(styles._name.equalsIgnoreCase(name)) {
                    return styles;
                }
            }
            return REAL2D;
        }
    }

    public final static VisualizationStyles DEFAULT_VISUALIZATION_STYLE = VisualizationStyles.REAL2D;

    /**
     * Index d gives the sprite for digit d, from 0 through 9.
     */
    public final static Sprites[] NUMBERS = new Sprites[]{
            Sprites.NUMBER_0,
            Sprites.NUMBER_1,
            Sprites.NUMBER_2,
            Sprites.NUMBER_3,
            Sprites.NUMBER_4,
            Sprites.NUMBER_5,
            Sprites.NUMBER_6,
            Sprites.NUMBER_7,
            Sprites.NUMBER_8,
            Sprites.NUMBER_9
    };

    /**
     * The eight food sprites in order, with FOODS[0] being FOOD1.
     */
    public final static Sprites[] FOODS = new Sprites[]{
            Sprites.FOOD1,
            Sprites.FOOD2,
            Sprites.FOOD3,
            Sprites.FOOD4,
            Sprites.FOOD5,
            Sprites.FOOD6,
            Sprites.FOOD7,
            Sprites.FOOD8,
    };

    /**
     * SKETCH takes no context; the other two styles get it for both their visualizer and their
     * painter. The default branch throws for any style not listed.
     */
    public static AbstractVisualizer createVisualizer(VisualizationStyles style, Context context) {

        AbstractVisualizer result;

        switch (style) {
            case CARTOON:
                result = new CartoonVisualizer(context, new CartoonPlatformDependentPainter(context));
                break;

            case REAL2D:
                result = new Real2DVisualizer(context, new Real2DPlatformDependentPainter(context));
                break;

            case SKETCH:
                result = new SketchVisualizer(new SketchPlatformDependentPainter(context));
                break;

            default:
                throw new IllegalArgumentException();
        }
        return result;
    }

    public abstract MyBitmap createImage(Simulator simulator, int screenSize, boolean displayDebugMessages);

    /**
     * From API level 21 it uses the theme-aware getDrawable overload; older versions use the
     * overload without a theme.
     */
    public static Drawable loadVector(Context context, int id) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            return context.getResources().getDrawable(id, context.getTheme());
        }
        else {
            return context.getResources().getDrawable(id);
        }
    }

    public abstract VisualizationStyles getStyle();

    public abstract int getBackgroundColor();
}
