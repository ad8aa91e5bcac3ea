/*
 * Bundles what the panel draws in one frame: the bitmap set, plus the first and last timepoints,
 * which are shown only when debug messages are on.
 */
package garsano.visualizer.common;

public class ItemsToDisplay {

    public final BitmapSet _bitmapSet;
    public final long _firstTimepoint;
    public final long _lastTimepoint;
    public final boolean _displayDebugMessages;

    public ItemsToDisplay(BitmapSet bitmapSet, long firstTimepoint, long lastTimepoint, boolean displayDebugMessages) {

        _bitmapSet = bitmapSet;
        _firstTimepoint = firstTimepoint;
        _lastTimepoint = lastTimepoint;
        _displayDebugMessages = displayDebugMessages;
    }
}
