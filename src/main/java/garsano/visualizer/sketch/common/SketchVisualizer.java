/*
 * Builds one frame of the sketch-style test tube from a Simulator by placing sprites through a
 * SketchPlatformDependentPainter and returning its MyBitmap. createImage resets the painter and
 * draws fixed scenery, then water and mold scaled from test tube levels, then brood on a Matrix
 * grid, then the queen left of the brood, then foods and workers in free columns. A boolean column
 * map, usedSpace, is shared by those last steps. Every generator is seeded with a fixed value, so
 * the same simulator state yields the same layout.
 */
package garsano.visualizer.sketch.common;

import garsano.simulator.common.Ant;
import garsano.simulator.common.Food;
import garsano.simulator.common.Queen;
import garsano.simulator.common.Simulator;
import garsano.visualizer.common.GraphicObjectAndRegion;
import garsano.visualizer.common.MyBitmap;
import garsano.visualizer.common.SpriteAnchors;
import garsano.visualizer.platform.AbstractVisualizer;
import garsano.visualizer.sketch.platform.SketchPlatformDependentPainter;

import java.util.Random;

public class SketchVisualizer extends AbstractVisualizer
{
	private final SketchPlatformDependentPainter _platformDependentPainter;
	private static final int MOLD_COUNT=7;
	
	/**
	 * Sprite ids resolved by SketchPlatformDependentPainter.calculateRegion; EGG, LARVA, PUPA and
	 * W each map to one of several image variants picked there, the rest to a single image.
	 */
	public static enum Sprites
	{
		EDIT_ICON,
		WARNING_ICON,
		TEST_TUBE,
		PADDING,
		LIGHT,
		Q,
		Q_DEAD,
		EGG,
		LARVA,
		PUPA,
		W,
		W_DEAD,
		FOOD1,
		FOOD2,
		FOOD3,
		FOOD4,
		FOOD5,
		FOOD6,
		FOOD7,
		FOOD8,
		WATER,
		MOLD0,
		MOLD1,
		MOLD2,
		MOLD3,
		MOLD4,
		MOLD5,
		MOLD6
	}
	
	public SketchVisualizer(SketchPlatformDependentPainter platformDependentPainter)
	{
		_platformDependentPainter=platformDependentPainter;
	}
	
	@Override
	public int getBackgroundColor()
	{
		return 0xffe6ecf7;
	}
	
	@Override
	public VisualizationStyles getStyle() 
	{
		return VisualizationStyles.SKETCH;
	}	
	

	@Override
	public MyBitmap createImage(Simulator simulator, int layerIndex, boolean testtubeRehousing)
	{
		// Must run first: it starts a new sprite list, queues the logo only for layer 0, and
		// reseeds the painter's variant generators.
		_platformDependentPainter.prepareImage(layerIndex==0);
		
		GraphicObjectAndRegion res;
		//vertical offset of the scene
		int offsetY=(layerIndex==0) ? -95 : -145;
		
		
		//positions for eggs, larvas and pupas
		Matrix matrix = new Matrix();
		
		//measure size of L,P,E
		float zoom=17;
		// Brood grid spacing follows the largest stage present, whatever the ant order: 17 for
		// eggs only, 19 if any larva, 22 if any pupa.
		for (Ant ant:simulator.getAnts())
		{
			switch (ant.getType())
			{					
				case LARVA:
					zoom = Math.max(zoom, 19);
					break;

				case PUPA:
					zoom = Math.max(zoom, 22);
					break;
			}
		}
		
		//used space
		int xQueen=1300;
		// One flag per x column; only 295..1359 start free, which bounds where foods and workers
		// are dropped.
		boolean[] usedSpace=new boolean[1500];
		for (int i=0; i<295; i++)
		{
			//no foods or workers left of 295
			usedSpace[i]=true;
		}
		for (int i=1360; i<usedSpace.length; i++)
		{
			//no foods or workers from 1360 on
			usedSpace[i]=true;
		}
		
		
		
		// Seeded with 0 and shared by brood jitter, food and worker placement, so one extra ant or
		// food shifts every later random position.
		Random random=new Random(0);
		
		
		
		res=_platformDependentPainter.calculateRegion(Sprites.TEST_TUBE, SpriteAnchors.TOP_LEFT, 0, offsetY+0);
		_platformDependentPainter.drawObject(res);
		
		if (!simulator.isRehousing())
		{
			res=_platformDependentPainter.calculateRegion(Sprites.PADDING, SpriteAnchors.TOP_LEFT, 0, offsetY+0);
			_platformDependentPainter.drawObject(res);
		}
		
		_platformDependentPainter.drawObject(new GraphicObjectAndRegion(simulator.getName(), 1850, (offsetY+250-5)*1, 0,0,1, null));
		
		if (layerIndex==0 && testtubeRehousing)
		{
			res=_platformDependentPainter.calculateRegion(Sprites.LIGHT, SpriteAnchors.TOP, 950, offsetY+-100);
			_platformDependentPainter.drawObject(res);
		}
		
		
		
		//draw water
		if (simulator.getTesttube().getWater()>0)
		{
			double radius=155;
			
			// Water 0..5 maps to an angle 0..PI on a circle of radius 155 around x 1861; e.g.
			// water 2.5 gives PI/2, so sx = 2016 and sy = offsetY+460, while 5 or more gives sx =
			// 1861 and sy = offsetY+305.
			double degrees=Math.PI * simulator.getTesttube().getWater() / 5 ;
			
			if (degrees<0)
			{
				degrees=0;
			}
			if (degrees>Math.PI)
			{
				degrees=Math.PI;
			}
			int sx=1861+(int)Math.round(Math.sin(degrees) * radius);
			int sy=offsetY+460+(int)Math.round(Math.cos(degrees) * radius);
			
			// The sprite's right edge sits on sx and paddingLeft = 2061 - sx trims its left side
			// (45 px at sx 2016, 200 at sx 1861); the painter returns null, so nothing is drawn,
			// once that reaches the bitmap width.
			res = _platformDependentPainter.calculateRegion(Sprites.WATER, SpriteAnchors.RIGHT, sx, sy, Math.max(0, 1580-sx+481));
			_platformDependentPainter.drawObject(res);
		}
		
		
		//draw mold
		
		Sprites[] moldIds=new Sprites[MOLD_COUNT];
		moldIds[0]=Sprites.MOLD0;
		moldIds[1]=Sprites.MOLD1;
		moldIds[2]=Sprites.MOLD2;
		moldIds[3]=Sprites.MOLD3;
		moldIds[4]=Sprites.MOLD4;
		moldIds[5]=Sprites.MOLD5;
		moldIds[6]=Sprites.MOLD6;
		// Mold times 2.4, clamped to 0..7 and rounded, picks the sprite; e.g. mold 1 gives 2.4,
		// round 2, MOLD1, while mold under about 0.21 rounds to 0 and draws none.
		double m=simulator.getTesttube().getMold()*0.3*(moldIds.length+1);
		if (m<0)
		{
			m=0;
		}
		if (m>moldIds.length)
		{
			m=moldIds.length;
		}
		int moldId = (int)Math.round(m);			

		if (moldId!=0)
		{
			//Draw mold
			res=_platformDependentPainter.calculateRegion(moldIds[moldId-1], SpriteAnchors.TOP_LEFT, 1360, offsetY+290);
			_platformDependentPainter.drawObject(res);
		}	

	
		
		
		//Draw eggs,larvas, pupas
		for (Ant ant:simulator.getAnts())
		{
			switch (ant.getType())
			{					
				case EGG:
				case LARVA:
				case PUPA:
				{
					// Each call claims a new grid cell relative to the grid centre; the jitter of
					// up to 6 px each way breaks the regular pattern.
					int[] xy=matrix.getNextPosition();										
					int dx=random.nextInt(13)-6;
					int dy=random.nextInt(13)-6;
					
					// Grid axes are turned 45 degrees: the difference of the two cell coordinates
					// moves along x and their sum moves down; e.g. cell (0,0) at zoom 17 lands at
					// x 1350-204 = 1146 and y offsetY+600, plus jitter.
					int x=Math.round((xy[0]-xy[1])*zoom - (12)*zoom)+1350+dx;
					int y=offsetY+600+Math.round((xy[1]+xy[0])*zoom)+dy;
					
					Sprites sprite;
					
					switch (ant.getType())
					{					
						case EGG:
							sprite=Sprites.EGG;
							break;

						case LARVA:
							sprite=Sprites.LARVA;
							break;

						case PUPA:
							sprite=Sprites.PUPA;
							break;
						
						default:
							throw new IllegalArgumentException();

					}
					
					res=_platformDependentPainter.calculateRegion(sprite, SpriteAnchors.BOTTOM, x, y);
					_platformDependentPainter.drawObject(res);
					
					res.fillUsedSpace(usedSpace, 1);
					// Tracks the leftmost brood edge so the queen, anchored bottom-right, stands
					// just left of the pile.
					if (xQueen>res._left)
					{
						xQueen=res._left;
					}														
					break;
				}
				
				case QUEEN:
				case WORKER:
					break;						
					
				default:
					throw new IllegalArgumentException();

			}
		}
		
		if (xQueen<480)
		{
			//queen will be pushed to right.  have space for W,F
			xQueen=480;
		}
		
		//Draw Queen
		Queen q = simulator.getQueen();
		if (q!=null)
		{						
			Sprites sprite;
			if (q.isAlive())
			{
				sprite=Sprites.Q;
			}
			else
			{
				sprite=Sprites.Q_DEAD;
			}

			res=_platformDependentPainter.calculateRegion(sprite, SpriteAnchors.BOTTOM_RIGHT, xQueen, offsetY+615);
			_platformDependentPainter.drawObject(res);
			
			res.fillUsedSpace(usedSpace, 1);
		}
		
		//buffer for free x positions
		int[] freeX = new int[usedSpace.length];
		
		//Draw foods
		Sprites[] foods=new Sprites[8];
		foods[0]=Sprites.FOOD1;
		foods[1]=Sprites.FOOD2;
		foods[2]=Sprites.FOOD3;
		foods[3]=Sprites.FOOD4;
		foods[4]=Sprites.FOOD5;
		foods[5]=Sprites.FOOD6;
		foods[6]=Sprites.FOOD7;
		foods[7]=Sprites.FOOD8;
		
		
		for (Food food:simulator.getFoods())
		{
			//find free x position
			int count=0;
			
			// The free list is rebuilt for every food because each placed sprite changes
			// usedSpace; with no free column, x falls back to anywhere in 295..1359 and y may rise
			// up to 99 px.
			for (int i=0; i<usedSpace.length; i++)
			{
				if (!usedSpace[i])
				{
					freeX[count++]=i;
				}
			}
			int x,y;
			if (count>0)
			{
				x=freeX[random.nextInt(count)];
				y=offsetY+615-random.nextInt(50);  
			}
			else
			{
				//we have no free space
				x=295+random.nextInt(1065);
				y=offsetY+615-random.nextInt(100);
			}
			
			// Volume times 0.4, rounded and clamped to 0..7, indexes the food sprites; e.g. volume
			// 10 gives 4, FOOD5, and 16.25 or more reaches FOOD8.
			int n=(int)Math.round(food.getTotalVolume()*0.4);
			if (n<0)
			{
				n=0;
			}
			if (n>7)
			{
				n=7;
			}
			Sprites sprite = foods[n];
			res=_platformDependentPainter.calculateRegion(sprite, SpriteAnchors.BOTTOM, x, y);
			_platformDependentPainter.drawObject(res);
			
			res.fillUsedSpace(usedSpace, 1);
		}
		
		//Draw workas
		for (Ant ant:simulator.getAnts())
		{
			if (ant.getType()!=Ant.Types.WORKER)
			{
				continue;
			}
			
			
			int x,y;
			
			//find free x position
			int count=0;
			for (int i=0; i<usedSpace.length; i++)
			{
				if (!usedSpace[i])
				{
					freeX[count++]=i;
				}
			}
			
			if (count>0)
			{
				x=freeX[random.nextInt(count)];
				y=offsetY+615-random.nextInt(50);  
			}
			else
			{
				//we have no free space
				x=295+random.nextInt(1065);
				y=offsetY+615-random.nextInt(100);
			}	
			
			Sprites sprites;
			if (ant.isAlive())
			{
				sprites=Sprites.W;
			}
			else
			{
				sprites=Sprites.W_DEAD;
			}
			
			res=_platformDependentPainter.calculateRegion(sprites, SpriteAnchors.BOTTOM, x, y);
			_platformDependentPainter.drawObject(res);
			
			res.fillUsedSpace(usedSpace, 1);
		}
		
		
		//Draw edit icon for background
		res=_platformDependentPainter.calculateRegion(Sprites.EDIT_ICON, SpriteAnchors.BOTTOM_RIGHT, 2000, offsetY+280-5);
		// The edit icon is the only sprite given layerIndex as its action; the rest get -1.
		_platformDependentPainter.drawObject(res, layerIndex);
		
		//Draw warning icon, if needed
		if (simulator.getProblems().isAny())
		{
			res=_platformDependentPainter.calculateRegion(Sprites.WARNING_ICON, SpriteAnchors.TOP_RIGHT, 2000, offsetY+290);
			_platformDependentPainter.drawObject(res);
		}
		
		
		return _platformDependentPainter.getImage();
	}
	
	
	
	

}
