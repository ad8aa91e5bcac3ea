package garsano.visualizer.common;

import java.util.Random;

public class Matrix {
  private static final int MATRIX_SIZE = 101;
  private static final int RANDOM_DIRECTION_SIZE = 100;
  private static final int CENTER = 51;
  private static final boolean[] RANDOM_DIRECTION = new boolean[RANDOM_DIRECTION_SIZE];

  private final boolean[][] _used = new boolean[MATRIX_SIZE][];

  static {
    // The fixed seed gives the same direction sequence, and so the same order of positions, on
    // every run.
    Random r = new Random(0);
    for (int i=0; i<RANDOM_DIRECTION_SIZE; i++) {
      RANDOM_DIRECTION[i] = r.nextBoolean();
    }
  }

  public Matrix() {
    for (int i=0; i<MATRIX_SIZE; i++) {
      _used[i] = new boolean[MATRIX_SIZE];
    }
  }

  public int[] getNextPosition() {
    int x = CENTER;
    int y = CENTER;

    // Step back diagonally from the centre until a free cell or the corner (0,0) is reached.
    while (_used[x][y] && (x != 0 || y != 0)) {
      if (x > 0) x--;
      if (y > 0) y--;
    }

    // Walk outwards until no free neighbour is left, then take that cell
    for (int i = 0; ; i++ ) {
      int xn = x;
      int yn = y;

      // Each step adds one to x + y, so i counts steps; the flag picks whether y or x is tried
      // first. A walk from the corner takes up to 2 * CENTER steps, so the table repeats.
      if (RANDOM_DIRECTION[i % RANDOM_DIRECTION_SIZE]) {
        // A move must stay in the matrix and keep x + y within 2 * CENTER and x - y below 12.
        if (y + 1 < MATRIX_SIZE && !_used[x][y + 1] && x + y + 1 <= 2 * CENTER && x - (y + 1) < 12)  {
          xn = x;
          yn = y + 1;
        }
        else if (!_used[x + 1][y ] && x + y + 1 <= 2 * CENTER && (x + 1) - y < 12)  {
          xn = x + 1;
          yn = y;
        }
      }
      else {
        if (!_used[x + 1][y] && x + y + 1 <= 2 * CENTER && (x + 1) - y < 12)  {
          xn = x + 1;
          yn = y;
        }
        else if (y + 1 < MATRIX_SIZE && !_used[x][y + 1] && x + y + 1 <= 2 * CENTER && x - (y + 1) < 12)  {
          xn = x;
          yn = y + 1;
        }
      }

      if (x == xn && y == yn) {
        if (xn + yn > 2 * CENTER) {
          throw new IllegalArgumentException();
        }

        _used[xn][yn] = true;

        // The result is relative to CENTER, so cell (51,51) gives {0, 0}.
        return new int[] { xn - CENTER, yn - CENTER };
      }

      x = xn;
      y = yn;
    }
  }
}
