/*
 * One block of sprites with its size. BitmapSet.layoutBitmaps overwrites the offsets, which start
 * at zero, to place it among the others.
 */
package garsano.visualizer.common;

import garsano.visualizer.platform.SpriteToDraw;

import java.util.List;

public class MyBitmap {

    public final List<SpriteToDraw> _sprites;

    public int _offsetX;
    public int _offsetY;
    public int _width;
    public int _height;

    public MyBitmap(List<SpriteToDraw> sprites, int width, int height) {

        _offsetX = _offsetY = 0;

        _sprites = sprites;
        _width = width;
        _height = height;
    }
}
