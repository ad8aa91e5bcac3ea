package garsano.visualizer.sketch.common;

import java.util.Random;

/**
 * Used for generating nice positions for eggs,larvas and pupas in test tube
 */
public class Matrix
{
	
	/**
	 * The grid is 101 by 101 cells. The start cell is 101/2+1 = 51 on both axes.
	 */
	private final static int MATRIX_SIZE = 101;
	private final static int RANDOM_DIRECTION_SIZE = 100;
	private final static boolean[] RANDOM_DIRECTION = new boolean[RANDOM_DIRECTION_SIZE];
	/**
	 * Seed 0 makes the direction table the same on every run, so equal brood counts give the same
	 * layout.
	 */
	static
	{
		Random random=new Random(0);
		for (int i=0; i<RANDOM_DIRECTION_SIZE; i++)
		{
			RANDOM_DIRECTION[i]=random.nextBoolean();
		}
	}
	
	
	private final boolean[][] _used;
	
	
	/**
	 * Constructor
	 */
	public Matrix()
	{
		_used = new boolean[MATRIX_SIZE][];
		
		for (int i=0; i<MATRIX_SIZE; i++)
		{
			_used[i] = new boolean[MATRIX_SIZE];
		}
	}	
	
	/**
	 * Get position in matrix
	 */
	public int[] getNextPosition()
	{
		int halfSize=MATRIX_SIZE/2+1;
		int x=halfSize, y=halfSize;
		
		// Step back along the diagonal until a free cell or the origin is found.
		while (_used[x][y] && (x!=0 || y!=0))
		{
			if (x>0)
			{
				x=x-1;
			}
			if (y>0)
			{
				y=y-1;				
			}
		}		
		
		// The counter restarts at 0 on each call, so every walk reads the direction table from its
		// start, and from its start again after its last entry.
		int randomCounter=0;
		
		int lastX=x, lastY=y;
		while (true)
		{
			if (RANDOM_DIRECTION[randomCounter++ % RANDOM_DIRECTION_SIZE])
			{
				if (y+1>=MATRIX_SIZE || _used[x][y+1] || x+y+1>halfSize*2 || x-(y+1)>=12)
				{
					if (_used[x+1][y] || x+y+1>halfSize*2 || x+1-y>=12)
					{
						//do nothing
					}
					else
					{
						x++;
					}
				}
				else
				{
					y++;
				}
			}
			else
			{
				if (_used[x+1][y] || x+y+1>halfSize*2 || x+1-y>=12)
				{
					if (y+1>=MATRIX_SIZE || _used[x][y+1] || x+y+1>halfSize*2 || x-(y+1)>=12)
					{
						//do nothing
					}
					else
					{
						y++;
					}
				}
				else
				{
					x++;
				}
			}
			
			
			// No move was possible this step, so the walk stops here.
			if (lastX == x && lastY == y)
			{
				if (x+y>halfSize*2)
				{
					throw new IllegalArgumentException();
				}
				break;
			}
			lastX=x;
			lastY=y;
			
		}
		
		_used[x][y]=true;
		// The result is relative to the start cell, so cell (51,51) maps to (0,0).
		return new int[]{x-halfSize, y-halfSize};
	}
	
	
	
}
