/*
 * Loads lists of candidate positions from raw resources and hands out random, mostly unused ones.
 * Each resource is read whole as bytes taken as interleaved x, y pairs, giving one list per
 * resource in argument order. getRandomValue picks from a list by one-based place and records the
 * pick in a usage grid owned by the caller.
 */
package garsano.visualizer.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PositionMap {

    private final static float POSITION_SCALE = 7.484375f;

    private final List<PositionMapOfOnePlace> _maps;

    public PositionMap(Context context, int... resourceId) {

        _maps = new ArrayList<>();

        int j;
        for(j = 0; j < resourceId.length; j++) {

            InputStream in = null;

            try {

                in = context.getResources().openRawResource(resourceId[j]);

                int r;
                byte[] buf = new byte[2048];
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                while ((r = in.read(buf)) >= 0) {
                    out.write(buf, 0, r);
                }

                byte[] data = out.toByteArray();

                // A resource of odd length, or one that fails to read, adds no list, so the places
                // after it shift down by one.
                if((data.length & 1) == 0) {

                    int length = data.length / 2;

                    byte[] x = new byte[length];
                    byte[] y = new byte[length];

                    for (int i = 0; i < length; i++) {
                        x[i] = data[i * 2];
                        y[i] = data[i * 2 + 1];
                    }
                    _maps.add(new PositionMapOfOnePlace(x, y));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if(in != null) {
                    try { in.close(); } catch (IOException e) { }
                }
            }
        }
    }

    /**
     * Unknown places and empty lists give {0, 0}. Otherwise it starts at a random index and steps
     * forward past used cells, wrapping at the end, at most 20 times; if every cell tried is used
     * it keeps the last one. usage must cover 256x256, because coordinates are read unsigned.
     * Example: the byte pair 128, 255 becomes 958, 1909.
     */
    public int[] getRandomValue(int place, Random random, boolean[][] usage) {

        place--;
        int[] result;
        if(place < 0 || place >= _maps.size()) {
            result = new int[]{0, 0};
        }
        else {
            PositionMapOfOnePlace xy = _maps.get(place);
            int length = xy._x.length;
            if (length == 0) {
                result = new int[]{0, 0};
            } else {
                int r = random.nextInt(length);

                int x = xy._x[r] & 0xff;
                int y = xy._y[r] & 0xff;

                int i = 0;
                while (usage[x][y] && i < 20) {
                    i++;
                    if (++r == length) {
                        r = 0;
                    }
                    x = xy._x[r] & 0xff;
                    y = xy._y[r] & 0xff;
                }

                usage[x][y] = true;

                result = new int[]{Math.round(x * POSITION_SCALE), Math.round(y * POSITION_SCALE)};
            }
        }
        return result;
    }

    private class PositionMapOfOnePlace {

        private final byte[] _x;
        private final byte[] _y;

        private PositionMapOfOnePlace(byte[] x, byte[] y) {
            _x = x;
            _y = y;
        }
    }
}
