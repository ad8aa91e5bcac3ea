/*
 * Turns sketch sprite ids into Android images with pixel rectangles and collects them into an
 * ordered list that becomes a MyBitmap. A caller first runs prepareImage, which starts the list
 * and reseeds two generators, then pairs calculateRegion, which picks an image and turns an anchor
 * point into a rectangle, with drawObject, which appends that rectangle as a SpriteToDraw, and
 * ends with getImage. Drawables are sized by their minimum size times SCALE_FACTOR, while the
 * water bitmap keeps its own pixel size. The list and generators are instance state, so one
 * instance builds one image at a time.
 */
package garsano.visualizer.sketch.platform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import garsano.visualizer.common.GraphicObjectAndRegion;
import garsano.visualizer.common.MyBitmap;
import garsano.visualizer.common.SpriteAnchors;
import garsano.visualizer.platform.AbstractVisualizer;
import garsano.visualizer.platform.SpriteToDraw;
import garsano.visualizer.sketch.common.SketchVisualizer;

import eu.brinolio.ants.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class SketchPlatformDependentPainter
{
	/**
	 * Variant sets: eggs, larvas and pupas draw their index from _random1, workers from _random2.
	 */
	private final Drawable[] _imgW = new Drawable[2];
	private final Drawable[] _imgEggs = new Drawable[6];
	private final Drawable[] _imgLarvas = new Drawable[4];
	private final Drawable[] _imgPupas = new Drawable[4];
	private final Drawable[] _imgMolds = new Drawable[7];
	private final Drawable[] _imgFoods = new Drawable[8];
	private final Drawable _imgEditIcon;
	private final Drawable _imgWarningIcon;
	private final Drawable _imgTesttube;
	private final Drawable _imgPadding;
	private final Drawable _imgLight;
	private final Drawable _imgLogo;
	
	private final Drawable _imgQ;
	private final Drawable _imgQDead;
	private final Drawable _imgWDead;
		
	/**
	 * The only raster image, and the only sprite whose left side can be cropped by paddingLeft.
	 */
	private final Bitmap _imgWater;
	
	/**
	 * Reseeded by prepareImage with 0 and 100, so each image repeats the same variant sequence;
	 * the separate generator keeps worker variants independent of how many brood sprites came
	 * first.
	 */
	private Random _random1;
	private Random _random2;
	
	/**
	 * Null until prepareImage runs, so drawObject fails before that, as do the brood and worker
	 * cases of calculateRegion through the unset generators.
	 */
	private List<SpriteToDraw> _sprites;
	
	private boolean _addLogo;
	
	/**
	 * Multiplies each drawable's minimum width and height to get its drawn size; e.g. a 100 px
	 * minimum becomes round(197.13) = 197 px.
	 */
	private final static double SCALE_FACTOR=1.9713155291790307;

	public SketchPlatformDependentPainter(Context context)
	{
		Resources res=context.getResources();
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Stops Android from scaling the water bitmap by screen density, so its width and height
		// are the file's own pixels.
		options.inScaled=false;
		
		_imgEditIcon=AbstractVisualizer.loadVector(context, R.drawable.ic_settings);
		_imgWarningIcon=AbstractVisualizer.loadVector(context, R.drawable.ic_warning2);
		_imgTesttube=AbstractVisualizer.loadVector(context, R.drawable.sketch_testtube);
		_imgPadding=AbstractVisualizer.loadVector(context, R.drawable.sketch_padding);
		_imgLight=AbstractVisualizer.loadVector(context, R.drawable.sketch_light);
		_imgLogo=AbstractVisualizer.loadVector(context, R.drawable.sketch_logo);
		
		_imgQ=AbstractVisualizer.loadVector(context, R.drawable.sketch_q);
		_imgQDead=AbstractVisualizer.loadVector(context, R.drawable.sketch_q_dead);
		_imgW[0]=AbstractVisualizer.loadVector(context, R.drawable.sketch_w1);
		_imgW[1]=AbstractVisualizer.loadVector(context, R.drawable.sketch_w2);
		_imgWDead=AbstractVisualizer.loadVector(context, R.drawable.sketch_w_dead);
		
		_imgEggs[0]=AbstractVisualizer.loadVector(context, R.drawable.sketch_e1);
		_imgEggs[1]=AbstractVisualizer.loadVector(context, R.drawable.sketch_e2);
		_imgEggs[2]=AbstractVisualizer.loadVector(context, R.drawable.sketch_e3);
		_imgEggs[3]=AbstractVisualizer.loadVector(context, R.drawable.sketch_e4);
		_imgEggs[4]=AbstractVisualizer.loadVector(context, R.drawable.sketch_e5);
		_imgEggs[5]=AbstractVisualizer.loadVector(context, R.drawable.sketch_e6);
		
		_imgLarvas[0]=AbstractVisualizer.loadVector(context, R.drawable.sketch_l1);
		_imgLarvas[1]=AbstractVisualizer.loadVector(context, R.drawable.sketch_l2);
		_imgLarvas[2]=AbstractVisualizer.loadVector(context, R.drawable.sketch_l3);
		_imgLarvas[3]=AbstractVisualizer.loadVector(context, R.drawable.sketch_l4);
				
		_imgPupas[0]=AbstractVisualizer.loadVector(context, R.drawable.sketch_p1);
		_imgPupas[1]=AbstractVisualizer.loadVector(context, R.drawable.sketch_p2);
		_imgPupas[2]=AbstractVisualizer.loadVector(context, R.drawable.sketch_p3);
		_imgPupas[3]=AbstractVisualizer.loadVector(context, R.drawable.sketch_p4);
		

		_imgWater=BitmapFactory.decodeResource(res, R.drawable.sketch_water, options);
			
		_imgMolds[0]=AbstractVisualizer.loadVector(context, R.drawable.sketch_mold0);
		_imgMolds[1]=AbstractVisualizer.loadVector(context, R.drawable.sketch_mold1);
		_imgMolds[2]=AbstractVisualizer.loadVector(context, R.drawable.sketch_mold2);
		_imgMolds[3]=AbstractVisualizer.loadVector(context, R.drawable.sketch_mold3);
		_imgMolds[4]=AbstractVisualizer.loadVector(context, R.drawable.sketch_mold4);
		_imgMolds[5]=AbstractVisualizer.loadVector(context, R.drawable.sketch_mold5);
		_imgMolds[6]=AbstractVisualizer.loadVector(context, R.drawable.sketch_mold6);
		
		_imgFoods[0]=AbstractVisualizer.loadVector(context, R.drawable.sketch_f1);
		_imgFoods[1]=AbstractVisualizer.loadVector(context, R.drawable.sketch_f2);
		_imgFoods[2]=AbstractVisualizer.loadVector(context, R.drawable.sketch_f3);
		_imgFoods[3]=AbstractVisualizer.loadVector(context, R.drawable.sketch_f4);
		_imgFoods[4]=AbstractVisualizer.loadVector(context, R.drawable.sketch_f5);
		_imgFoods[5]=AbstractVisualizer.loadVector(context, R.drawable.sketch_f6);
		_imgFoods[6]=AbstractVisualizer.loadVector(context, R.drawable.sketch_f7);
		_imgFoods[7]=AbstractVisualizer.loadVector(context, R.drawable.sketch_f8);

	}
	
	
	
	
	public void prepareImage(boolean addLogo)
	{
		_addLogo=addLogo;
		_sprites = new LinkedList<SpriteToDraw>();
		
		if (addLogo)
		{									
			// The logo is the first list entry, at (32, 0), sized like every other drawable.
			_sprites.add(new SpriteToDraw(_imgLogo, 
				32, 0, 
				(int)Math.round(_imgLogo.getMinimumWidth() * SCALE_FACTOR), 
				(int)Math.round(_imgLogo.getMinimumHeight() * SCALE_FACTOR), 
				0, -1));								
		}
		
		
		_random1=new Random(0);
		_random2=new Random(100);		
	}
	
	public MyBitmap getImage()
	{
		// Canvas is 2033 wide; height is 550 when prepareImage queued the logo, 500 otherwise.
		return new MyBitmap(_sprites, 2033, _addLogo ? 550 : 500);
	}
	
	public GraphicObjectAndRegion calculateRegion(SketchVisualizer.Sprites spriteId, SpriteAnchors anchor, int anchorX, int anchorY)
	{
		// No left cropping by default.
		return calculateRegion(spriteId, anchor, anchorX, anchorY, 0);
	}

	public GraphicObjectAndRegion calculateRegion(SketchVisualizer.Sprites spriteId, SpriteAnchors anchor, int anchorX, int anchorY, int paddingLeft)
	{
		Bitmap bitmap=null;
		Drawable drawable=null;
			

		
		switch (spriteId)
		{
			case EDIT_ICON:
				drawable=_imgEditIcon;
				break;
				
			case WARNING_ICON:
				drawable=_imgWarningIcon;
				break;
				
			case TEST_TUBE:
				drawable=_imgTesttube;
				// Test tube and padding are shifted by (33, 274) from the given point, so callers
				// pass the scene origin.
				anchorX=anchorX+33;
				anchorY=anchorY+274;
				break;
				
			case PADDING:
				drawable=_imgPadding;
				anchorX=anchorX+33;
				anchorY=anchorY+274;
				break;
				
			case LIGHT:
				drawable=_imgLight;
				break;
				
			case WATER:
				bitmap=_imgWater;
				break;
				
			case Q:
				drawable=_imgQ;
				break;
				
			case Q_DEAD:
				drawable=_imgQDead;
				break;
				
			case EGG:
				// Each brood sprite uses one draw from _random1, so a sprite's variant depends on
				// how many brood sprites came before it in this image.
				drawable=_imgEggs[_random1.nextInt(_imgEggs.length)];
				break;
				
			case LARVA:
				drawable=_imgLarvas[_random1.nextInt(_imgLarvas.length)];
				break;
				
			case PUPA:
				drawable=_imgPupas[_random1.nextInt(_imgPupas.length)];
				break;
				
			case W:
				drawable=_imgW[_random2.nextInt(_imgW.length)];
				break;
				
			case W_DEAD:
				drawable=_imgWDead;
				break;
				
			case MOLD0:
				drawable=_imgMolds[0];
				break;
				
			case MOLD1:
				drawable=_imgMolds[1];
				break;
				
			case MOLD2:
				drawable=_imgMolds[2];
				break;
				
			case MOLD3:
				drawable=_imgMolds[3];
				break;

			case MOLD4:
				drawable=_imgMolds[4];
				break;
				
			case MOLD5:
				drawable=_imgMolds[5];
				break;
				
			case MOLD6:
				drawable=_imgMolds[6];
				break;
				
			case FOOD1:
				drawable=_imgFoods[0];
				break;
				
			case FOOD2:
				drawable=_imgFoods[1];
				break;
				
			case FOOD3:
				drawable=_imgFoods[2];
				break;
				
			case FOOD4:
				drawable=_imgFoods[3];
				break;
				
			case FOOD5:
				drawable=_imgFoods[4];
				break;
				
			case FOOD6:
				drawable=_imgFoods[5];
				break;
				
			case FOOD7:
				drawable=_imgFoods[6];
				break;
				
			case FOOD8:
				drawable=_imgFoods[7];
				break;
					
			default:
				throw new IllegalArgumentException("Illegal sprite: " + spriteId);
		}
		
		int spriteWidth;
		int spriteHeight;

		if (bitmap!=null)
		{
			spriteWidth=bitmap.getWidth();
			spriteHeight=bitmap.getHeight();
		}
		else
		{
			spriteWidth=(int)Math.round(drawable.getMinimumWidth() * SCALE_FACTOR);
			spriteHeight=(int)Math.round(drawable.getMinimumHeight() * SCALE_FACTOR);
		}
		
		
		int x, y;
		
		// Converts the anchor point into the top-left corner; e.g. BOTTOM with a 100 x 60 sprite
		// at (500, 600) gives (450, 540). Anchors not listed throw.
		switch (anchor)
		{
			case BOTTOM:
				x=anchorX - spriteWidth/2;
				y=anchorY - spriteHeight;
				break;
				
			case BOTTOM_RIGHT:
				x=anchorX - spriteWidth;
				y=anchorY - spriteHeight;
				break;
				
			case RIGHT:
				x=anchorX - spriteWidth;
				y=anchorY - spriteHeight/2;
				break;
				
			case TOP_RIGHT:
				x=anchorX - spriteWidth;
				y=anchorY;
				break;

			case TOP:
				x=anchorX - spriteWidth/2;
				y=anchorY;
				break;

			case TOP_LEFT:
				x=anchorX;
				y=anchorY;
				break;
				
			default:
				throw new IllegalArgumentException();
		}
		
		GraphicObjectAndRegion res;
		
		if (bitmap!=null)
		{
			// paddingLeft moves the left edge right while the right edge stays, cropping the
			// image; at or beyond the width nothing remains and null is returned, which drawObject
			// skips.
			if (paddingLeft<spriteWidth)
			{
				res=new GraphicObjectAndRegion(bitmap, x+paddingLeft, y, x+spriteWidth, y+spriteHeight, paddingLeft,null);
			}
			else
			{
				res=null;
			}
		}
		else
		{
			// Drawables ignore paddingLeft and always carry 0.
			res=new GraphicObjectAndRegion(drawable, x,y, x+spriteWidth, y+spriteHeight, 0, null);
		}
		return res;
	}
	
	
	public void drawObject(GraphicObjectAndRegion gr)
	{
		drawObject(gr, -1);
	}

	/**
	 * action reaches only Drawable sprites; bitmaps carry their crop and strings carry
	 * gr._paddingLeft instead. Null regions, null objects and objects of any other type are
	 * dropped silently.
	 */
	public void drawObject(GraphicObjectAndRegion gr, int action)
	{
		if (gr!=null && gr._object!=null)
		{
			if (gr._object instanceof Bitmap)
			{
				_sprites.add(new SpriteToDraw((Bitmap)gr._object, gr._left, gr._top, gr._right-gr._left, 
						gr._bottom-gr._top, gr._paddingLeft));								
			}
			else
			if (gr._object instanceof Drawable)
			{
				_sprites.add(new SpriteToDraw((Drawable)gr._object, gr._left, gr._top, gr._right-gr._left, 
						gr._bottom-gr._top, 0, action));								
			}
			else
			if (gr._object instanceof String)
			{
				_sprites.add(new SpriteToDraw((String)gr._object, gr._left, gr._top, gr._paddingLeft));								
			}
		}
	}
	
	/**
	 * Appends each region in list order, each with action -1.
	 */
	public void drawObjects(List<GraphicObjectAndRegion> objects)
	{
		for (GraphicObjectAndRegion gr:objects)
		{
			drawObject(gr);
		}
	}


    
    

}
