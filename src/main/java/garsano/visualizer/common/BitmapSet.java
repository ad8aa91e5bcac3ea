/*
 * Arranges a set of bitmaps into columns so that together they fit a panel as large as possible.
 * Bitmaps are added in order. layoutBitmaps then tries every way of splitting that order into
 * columns and keeps the split with the biggest uniform scale. It then writes each bitmap's offsets
 * and the overall size. Callers read getTotalWidth and getTotalHeight only after a layout, as the
 * panel does before scaling.
 */
package garsano.visualizer.common;

import java.util.LinkedList;
import java.util.List;

public class BitmapSet {

    private List<MyBitmap> _bitmaps;

    private int _totalWidth;
    private int _totalHeight;

    /**
     * Single-bit masks 1, 2, 4, 8 and 16; BITS[i] tests whether a column break follows bitmap i.
     */
    private static final int[] BITS;

    static {
        BITS = new int[5];
        int n = 1;
        for (int i = 0; i < BITS.length; i++) {
            BITS[i] = n;
            n <<= 1;
        }
    }

    public BitmapSet() {
        _bitmaps = new LinkedList<>();
        _totalWidth = 0;
        _totalHeight = 0;
    }

    public void addBitmap(MyBitmap bitmap) {
        _bitmaps.add(bitmap);
    }

    /**
     * A set bit i in a mask makes the next bitmap start a new column at the widest right edge so
     * far; a clear bit stacks it below. On a tie the mask tried first, the highest, is kept.
     * Example: two 100x100 bitmaps in a 400x200 panel give ratio 2 side by side and 1 stacked, so
     * the break wins.
     */
    public void layoutBitmaps(int panelWidth, int panelHeight) {

        double maxRatio = 0;
        int bestBreaks = 0;

        // The last bitmap gets no bit because nothing follows it, so n bitmaps give 2^(n-1) masks;
        // an empty set gets the one mask 0.
        int n = 1 << Math.max(_bitmaps.size() - 1, 0);
        for (int breaks = n - 1; breaks >= 0; breaks--) {

            int x = 0;
            int y = 0;

            int width = 0;
            int height = 0;

            int i = 0;
            for (MyBitmap bitmap : _bitmaps) {

                if (bitmap._height + y > height) {
                    height = y + bitmap._height;
                }
                if (bitmap._width + x > width) {
                    width = x + bitmap._width;
                }

                if ((BITS[i] & breaks) == 0) {
                    y += bitmap._height;
                }
                else {
                    x = width;
                    y = 0;
                }
                i++;
            }
            if (width > 0 && height > 0) {
                double ratio = Math.min(panelWidth / (double) width, panelHeight / (double) height);
                if (ratio > maxRatio) {
                    maxRatio = ratio;
                    bestBreaks = breaks;
                }
            }
        }

        int x = 0;
        int y = 0;

        _totalWidth = 0;
        _totalHeight = 0;

        int i = 0;
        for (MyBitmap bitmap : _bitmaps) {

            bitmap._offsetX = x;
            bitmap._offsetY = y;

            if (bitmap._height + y > _totalHeight) {
                _totalHeight = bitmap._height + y;
            }
            if (bitmap._width + x > _totalWidth) {
                _totalWidth = bitmap._width + x;
            }

            if ((BITS[i] & bestBreaks) == 0) {
                y += bitmap._height;
            }
            else {
                x = _totalWidth;
                y = 0;
            }
            i++;
        }
    }

    public List<MyBitmap> getBitmaps() {
        return _bitmaps;
    }

    public int getBitmapCount() {
        return _bitmaps.size();
    }

    public void clear() {
        _bitmaps.clear();
    }

    public int getTotalWidth() {
        return _totalWidth;
    }

    public int getTotalHeight() {
        return _totalHeight;
    }
}
