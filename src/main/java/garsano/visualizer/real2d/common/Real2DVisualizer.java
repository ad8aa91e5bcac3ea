/*
 * Renders one test-tube colony snapshot from a Simulator into a bitmap, or hands the whole job to
 * the formicarium visualizer when the simulator is in formicarium mode. In test-tube mode it lays
 * the brood out on a jittered diagonal grid and places the queen left of it. It then scatters food
 * and workers over free horizontal slots, which are tracked in a shared boolean occupancy array.
 * The sorted sprites are drawn first, then overlays in a fixed order: padding, water, mold, tube,
 * name, light and icons. Calls on the painter run from prepareImage through getImage.
 */
package garsano.visualizer.real2d.common;

import android.content.Context;

import garsano.simulator.common.Ant;
import garsano.simulator.common.Food;
import garsano.simulator.common.Pupa;
import garsano.simulator.common.Queen;
import garsano.simulator.common.Simulator;
import garsano.visualizer.common.GraphicObjectAndRegion;
import garsano.visualizer.common.MyBitmap;
import garsano.visualizer.common.SpriteAnchors;
import garsano.visualizer.common.Sprites;
import garsano.visualizer.platform.AbstractVisualizer;
import garsano.visualizer.real2d.platform.Real2DPlatformDependentPainter;
import garsano.visualizer.sketch.common.Matrix;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class Real2DVisualizer extends AbstractVisualizer
{
	private final Real2DPlatformDependentPainter _platformDependentPainter;
	private final Real2DFormicariumVisualizer _real2DFormicariumVisualizer;
	/**
	 * Six mold sprites exist (MOLD_COUNT-1), and the mold amount is scaled by MOLD_COUNT before
	 * being clamped to that range.
	 */
	private static final int MOLD_COUNT =7;

	public Real2DVisualizer(Context context, Real2DPlatformDependentPainter platformDependentPainter)
	{
		_platformDependentPainter = platformDependentPainter;	
		_real2DFormicariumVisualizer = new Real2DFormicariumVisualizer(context, platformDependentPainter);
	}
	
	/**
	 * Gets the alpha-channel-padded RGB background color used by the visualizer.
	 * 
	 * @return The RGB background color used by the visualizer.
	 */
	@Override
	public int getBackgroundColor()
	{
		// The top byte 0xFF makes the color fully opaque.
		return 0xFFA8BDD0;
	}
	
	/**
	 * Gets the visualization style.
	 * 
	 * @return The visualization style.
	 * 
	 * @see VisualizationStyles
	 */
	@Override
	public VisualizationStyles getStyle()
	{
		return VisualizationStyles.REAL2D;
	}

	@Override
	public MyBitmap createImage(Simulator simulator, int index, boolean testtubeRehousing)
	{	
		if (simulator.isFormicariumMode())
		{
			return _real2DFormicariumVisualizer.createImage(simulator, index, testtubeRehousing);
		}
		else
		{
			// Must run before any drawObject call, since every later draw goes to the image
			// prepared here.
			_platformDependentPainter.prepareImage(index == 0);

			// Shifts every y coordinate below; index 0 sits 50 units greater than all other
			// indices.
			int offsetY = index == 0 ? -100 : -150;
			
			// Brood spacing grows with the largest brood stage present
			Matrix matrix = new Matrix();
			// A pupa raises the spacing to 22 and a larva to 17, and eggs leave it at 12; for
			// example, one larva plus one pupa gives 22.
			double zoom = 12.0;
			for (Ant ant : simulator.getAnts())
				switch (ant.getType())
				{
					case QUEEN:			continue;
					case WORKER:		continue;
					case PUPA:			zoom = Math.max(zoom, 22);  break;
					case LARVA:			zoom = Math.max(zoom, 17);  break;
					case EGG:			continue;
				}

			// Mark the area outside the tube as used
			boolean[] inUse = new boolean[1500];
			for (int i = 0; i <  640/2; i++) 			inUse[i] = true;
			for (int i = 1320; i < inUse.length; i++) inUse[i] = true;

			// Put shadow
			GraphicObjectAndRegion spriteXY = _platformDependentPainter.calculateRegion(Sprites.SHADOW, SpriteAnchors.TOP_LEFT,30,640+offsetY, 1);
			_platformDependentPainter.drawObject(spriteXY);
			
			// The fixed seed repeats the same jitter and scatter for the same sequence of ants and
			// foods.
			Random random = new Random(0);
			
			// spriteXYList holds everything sorted and drawn together, while spriteXYHeap collects
			// only the brood, which later becomes one entry of that list.
			List<GraphicObjectAndRegion> spriteXYList = new LinkedList<GraphicObjectAndRegion>();
			List<GraphicObjectAndRegion> spriteXYHeap = new LinkedList<GraphicObjectAndRegion>();
			int eggHeight = Integer.MIN_VALUE;
			// Starts at 1300 and drops to half the smallest brood left edge; for example, a brood
			// left edge of 1100 gives 550.
			int queenX = 1300;
			
			// Draw larva, pupa, eggs
			for (Ant ant : simulator.getAnts())
				switch (ant.getType())
				{
					case QUEEN:			continue;
					case WORKER:		continue;
					case LARVA:
					case PUPA:
					case EGG:
						int[] xy = matrix.getNextPosition();
						// Each jitter value falls in -6..6.
						int xOffset = random.nextInt(13)-6;
						int yOffset = random.nextInt(13)-6;
						// The brood is laid on a diagonal grid scaled by zoom; for xy (0,0)
						// and zoom 12 this gives 1350 - 144 = 1206, give or take the jitter
						// of -6..6.
						int newX = 1350 + xOffset + Math.round((xy[0]-xy[1])*(float)zoom-12*(float)zoom);
						// For xy (1,2) and zoom 12, y is 600+offsetY+36 plus jitter, and x is
						// 1350-12-144 = 1194 plus jitter.
						int newY = 600 + offsetY + yOffset + Math.round((xy[1]+xy[0])*(float)zoom);
						Sprites sprite;
						switch (ant.getType())
						{
							case EGG:	 sprite = Sprites.EGG;	break;
							case LARVA:	 sprite = Sprites.LARVA;	break;
							case PUPA:	 sprite = ((Pupa)ant).isCocoon() ? Sprites.PUPA_C :  Sprites.PUPA;	break;
							// Cannot be reached, because the outer switch only enters here for
							// EGG, LARVA and PUPA.
							default: throw new IllegalArgumentException();
						}	
						spriteXY = _platformDependentPainter.calculateRegion(sprite, SpriteAnchors.BOTTOM,newX, newY, 1);
						spriteXYHeap.add(spriteXY);
						// The same inUse array is read by the free-slot scans for food and workers
						// further down.
						spriteXY.fillUsedSpace(inUse,2);
						if (queenX>spriteXY._left/2) queenX=spriteXY._left/2;
						if (spriteXY._bottom>eggHeight) eggHeight=spriteXY._bottom;
						break;
					// Any type not listed in this switch throws.
					default:  throw new IllegalArgumentException();
				}
			Collections.sort(spriteXYHeap);
			// The sorted brood is wrapped in one object carrying eggHeight, so it is sorted
			// against the queen, food and workers as a single entry.
			spriteXY = new GraphicObjectAndRegion(spriteXYHeap, 0, 0, 0, eggHeight, 0, null);
			spriteXYList.add(spriteXY);
			
			// maybe Queen, left of the brood
			if (queenX < 480) queenX = 480;
			Queen queen = simulator.getQueen();
			if (queen != null)
			{
				// Species names starting with "Messor" select Messor sprites and all others select
				// Lasius, each in a live or dead variant.
				Sprites spriteTypeQ = (queen.getGenetic()._speciesName.startsWith("Messor"))?(queen.isAlive()?Sprites.Q_MESSOR: Sprites.Q_DEAD_MESSOR):(queen.isAlive()?Sprites.Q_LASIUS:Sprites.Q_DEAD_LASIUS);
				spriteXY = _platformDependentPainter.calculateRegion(spriteTypeQ, SpriteAnchors.BOTTOM_RIGHT,queenX, 615+offsetY, 1);
				spriteXYList.add(spriteXY);
				spriteXY.fillUsedSpace(inUse,2);
			}

			// Sized like inUse so that it can hold every free index, and reused for each food and
			// worker.
			final int[] possibleLeftList = new int[inUse.length];
			int maxFoodIndex = 7; 
			Sprites[] foodSprites = new Sprites[8];
			foodSprites[0] = Sprites.FOOD1;
			foodSprites[1] = Sprites.FOOD2;
			foodSprites[2] = Sprites.FOOD3;
			foodSprites[3] = Sprites.FOOD4;
			foodSprites[4] = Sprites.FOOD5;
			foodSprites[5] = Sprites.FOOD6;
			foodSprites[6] = Sprites.FOOD7;
			foodSprites[7] = Sprites.FOOD8;
			//Draw some food
			for (Food food : simulator.getFoods())
			{
				// The scan is rebuilt for each food, because every placement may have changed
				// inUse.
				int possibleLeftIndex = 0;
				// Collect all free positions
				for (int i = 0; i < inUse.length; i++)
					if (!inUse[i]) possibleLeftList[possibleLeftIndex++]=i;
				int leftFood;
				int heightFood;
				if (possibleLeftIndex>0)
				{
					leftFood =  possibleLeftList[random.nextInt(possibleLeftIndex)];
					heightFood = 615 - random.nextInt(50);
				}
				else
				{
					// With no free slot, x falls anywhere in 320..1319 and the height spread
					// widens from 0..49 to 0..99.
					leftFood =  random.nextInt(1000)+320;
					heightFood = 615 - random.nextInt(100);					
				}
				heightFood += offsetY;
				// Volume times 0.4 is rounded and then clamped to 0..7; for example, volume 10
				// gives FOOD5 and volume 25 gives FOOD8.
				int foodIndex = (int)Math.round(food.getTotalVolume() * (0.4));
				if (foodIndex<0) foodIndex=0;
				if (foodIndex>maxFoodIndex) foodIndex=maxFoodIndex;
				spriteXY = _platformDependentPainter.calculateRegion(foodSprites[foodIndex], SpriteAnchors.BOTTOM,leftFood, heightFood, 1);
				spriteXYList.add(spriteXY);
				spriteXY.fillUsedSpace(inUse,2);
			}
			
			//Draw workers
			for (Ant ant : simulator.getAnts())
				if (ant.getType() == Ant.Types.WORKER)
				{
					// Workers are placed the same way as food, each against the occupancy left by
					// everything placed before it.
					int possibleLeftIndex = 0;
					// Collect all free positions
					for (int i = 0; i < inUse.length; i++)
						if (!inUse[i]) possibleLeftList[possibleLeftIndex++]=i;
					int leftWorker;
					int heightWorker;
					if (possibleLeftIndex>0)
					{
						leftWorker =  possibleLeftList[random.nextInt(possibleLeftIndex)];
						heightWorker = 615 - random.nextInt(50);
					}
					else
					{
						leftWorker =  random.nextInt(1000)+320;
						heightWorker = 615 - random.nextInt(100);					
					}
					heightWorker += offsetY;
					Sprites spriteTypeW = (ant.getGenetic()._speciesName.startsWith("Messor"))?(ant.isAlive()?Sprites.W_MESSOR: Sprites.W_DEAD_MESSOR):(ant.isAlive()?Sprites.W_LASIUS:Sprites.W_DEAD_LASIUS);
					spriteXY = _platformDependentPainter.calculateRegion(spriteTypeW, SpriteAnchors.BOTTOM,leftWorker, heightWorker, 1);
					spriteXYList.add(spriteXY);
					spriteXY.fillUsedSpace(inUse,2);
				}
			
			// Sorting uses GraphicObjectAndRegion's natural ordering, which decides which sprites
			// overlap which.
			Collections.sort(spriteXYList);
			_platformDependentPainter.drawObjects(spriteXYList);
			
			// The left padding is skipped while the colony is being rehoused.
			if (!simulator.isRehousing())
			{
				//padding left
				spriteXY = _platformDependentPainter.calculateRegion(Sprites.PADDING_LEFT, SpriteAnchors.TOP_LEFT,33, 293+offsetY, 1);
				_platformDependentPainter.drawObject(spriteXY);
			}

			// Water
			final int MAX_WATER = 9;
			final double WATER_FULL = 5.0;
			// Water divided by 5.0, times 10, rounded and capped at 9; for example, water 2.0
			// gives 4 and draws WATER4, and any result of 0 or below draws nothing.
			int waterLevel = (int) Math.round(simulator.getTesttube().getWater()/WATER_FULL*10);
			if (waterLevel>MAX_WATER) waterLevel=MAX_WATER;
			if (waterLevel>0)
			{
				Sprites[] waterSprites = new Sprites[MAX_WATER];
				waterSprites[0] = Sprites.WATER1;
				waterSprites[1] = Sprites.WATER2;
				waterSprites[2] = Sprites.WATER3;
				waterSprites[3] = Sprites.WATER4;
				waterSprites[4] = Sprites.WATER5;
				waterSprites[5] = Sprites.WATER6;
				waterSprites[6] = Sprites.WATER7;
				waterSprites[7] = Sprites.WATER8;
				waterSprites[8] = Sprites.WATER9;
				spriteXY = _platformDependentPainter.calculateRegion(waterSprites[waterLevel-1], SpriteAnchors.TOP_LEFT, 1543, 293+10+offsetY, 1);
				_platformDependentPainter.drawObject(spriteXY);
			}

			// ------
			// MOLD
			// ------
			
			//padding right
			spriteXY = _platformDependentPainter.calculateRegion(Sprites.PADDING_RIGHT, SpriteAnchors.TOP_LEFT, 1355, 293+offsetY, 1);
			_platformDependentPainter.drawObject(spriteXY);

			Sprites[] moldSprites = new Sprites[MOLD_COUNT-1];
			moldSprites[0] = Sprites.MOLD1;
			moldSprites[1] = Sprites.MOLD2;
			moldSprites[2] = Sprites.MOLD3;
			moldSprites[3] = Sprites.MOLD4;
			moldSprites[4] = Sprites.MOLD5;
			moldSprites[5] = Sprites.MOLD6;
			
			// Mold times 2.1, clamped to 0..6 and then rounded; for example, mold 1.0 gives 2.1,
			// which becomes 2 and draws MOLD2.
			double moldCount = simulator.getTesttube().getMold()*0.3*(moldSprites.length+1);
			if (moldCount<0) moldCount=0;
			if (moldCount>moldSprites.length) moldCount=moldSprites.length;
			int moldIndex = (int) Math.round(moldCount);
			if (moldIndex != 0) // 0 means no mold
			{
				spriteXY = _platformDependentPainter.calculateRegion(moldSprites[moldIndex-1], SpriteAnchors.TOP_LEFT, 1355, 293+offsetY, 1);
				_platformDependentPainter.drawObject(spriteXY);
			}
			
			// ------
			// Testtube
			// ------
			//Draw test tube
			spriteXY = _platformDependentPainter.calculateRegion(Sprites.TEST_TUBE, SpriteAnchors.TOP_LEFT, 0, 0+offsetY, 1);
			_platformDependentPainter.drawObject(spriteXY);
			
			// Name
			spriteXY = new GraphicObjectAndRegion(simulator.getName(), 3700, (250+offsetY)*2, 0, 0, 1, null);
			_platformDependentPainter.drawObject(spriteXY);

			//Light
			if (index == 0)
			{
				if (testtubeRehousing)
				{
					// Drawn only for index 0 during rehousing, and with a last argument of 3
					// instead of 1.
					spriteXY = _platformDependentPainter.calculateRegion(Sprites.LIGHT, SpriteAnchors.BOTTOM,950, 420+offsetY, 3);
					_platformDependentPainter.drawObject(spriteXY);
				}
			}
			//Draw top right icons
			spriteXY = _platformDependentPainter.calculateRegion(Sprites.EDIT_ICON, SpriteAnchors.BOTTOM_RIGHT,2000, 280+offsetY, 1);
			// The edit icon is the only object drawn with the index passed along.
			_platformDependentPainter.drawObject(spriteXY,index);
			if (simulator.getProblems().isAny())
			{
				spriteXY = _platformDependentPainter.calculateRegion(Sprites.WARNING_ICON, SpriteAnchors.TOP_RIGHT,2000, 290+offsetY, 1);
				_platformDependentPainter.drawObject(spriteXY);
			}
			
			// Return bitmap
			return _platformDependentPainter.getImage(false);
		}
	}
}
