/*
 * Holds a drawn object with its bounding box and left padding. It can shift the box and sorts by
 * bottom edge, ascending.
 */
package garsano.visualizer.common;

public class GraphicObjectAndRegion implements Comparable<GraphicObjectAndRegion> {

    public int _left;
    public int _top;
    public int _right;
    public int _bottom;
    public int _paddingLeft;
    public final Object _object;
    public final String _idForMap;

    public GraphicObjectAndRegion(Object object, int left, int top, int right, int bottom, int paddingLeft, String idForMap) {
        _object = object;
        _left = left;
        _top = top;
        _right = right;
        _bottom = bottom;
        _paddingLeft = paddingLeft;
        _idForMap = idForMap;
    }

    public int getCenterX() {
        return (_left + _right) / 2;
    }

    /**
     * Marks slots of a coarse occupancy array, one slot per divider pixels: five slots around the
     * centre, plus the box's span trimmed by ten slots on each side. Slots out of range are
     * skipped. Example: left 0, right 400 and divider 10 mark slots 18..22 and 10..29.
     */
    public void fillUsedSpace(boolean[] usedSpace, int divider) {

        int length = usedSpace.length;

        int center = getCenterX() / divider;
        int i;
        for (i = center - 2; i <= center + 2; i++) {
            if (i >= 0 && i < length) {
                usedSpace[i] = true;
            }
        }

        for (i = _left / divider + 10; i < _right / divider - 10; i++) {
            if (i >= 0 && i < length) {
                usedSpace[i] = true;
            }
        }
    }

    public void shift(int shiftX, int shiftY) {
        _left += shiftX;
        _top += shiftY;
        _right += shiftX;
        _bottom += shiftY;
    }

    @Override
    public int compareTo(GraphicObjectAndRegion other) {
        return (_bottom > other._bottom ? 1 : (_bottom < other._bottom ? -1 : 0));
    }
}
