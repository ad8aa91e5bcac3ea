/*
 * One drawable item at a position in its bitmap's own coordinates: a Bitmap, a Drawable or a line
 * of text, with exactly one set per constructor. The fields are package-private so that
 * VisualizationPanel can read them while drawing.
 */
package garsano.visualizer.platform;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class SpriteToDraw {

    final Bitmap _bitmap;
    final Drawable _drawable;
    final String _string;
    final int _x;
    final int _y;
    final int _width;
    final int _height;
    final int _paddingLeft;
    /**
     * -1 means not clickable; only the Drawable constructor can set another value.
     */
    final int _action;

    public SpriteToDraw(Bitmap bitmap, int x, int y, int width, int height, int paddingLeft) {
        _bitmap = bitmap;
        _drawable = null;
        _string = null;
        _x = x;
        _y = y;
        _width = width;
        _height = height;
        _paddingLeft = paddingLeft;
        _action = -1;
    }

    public SpriteToDraw(Drawable drawable, int x, int y, int width, int height, int paddingLeft, int action) {
        _bitmap = null;
        _drawable = drawable;
        _string = null;
        _x = x;
        _y = y;
        _width = width;
        _height = height;
        _paddingLeft = paddingLeft;
        _action = action;
    }

    /**
     * Text has zero size, so getRight and getBottom equal x and y. The alignment is stored in
     * _paddingLeft, where the panel treats 1 as right-aligned.
     */
    public SpriteToDraw(String string, int x, int y, int textAlign) {
        _bitmap = null;
        _drawable = null;
        _string = string;
        _x = x;
        _y = y;
        _width = 0;
        _height = 0;
        _paddingLeft = textAlign;
        _action = -1;
    }

    public int getRight() {
        return _x + _width;
    }

    public int getBottom() {
        return _y + _height;
    }

    @Override
    public String toString() {
        return (_bitmap != null? "Bitmap" : _drawable != null? "Drawable" : "Text") + " x=" + _x + ", y=" + _y + ", width=" + _width + ", height=" + _height;
    }
}
