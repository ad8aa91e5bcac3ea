/*
 * Loads every real2d sprite image from the app resources once, then builds the sprite list for one
 * picture at a time. prepareImage must run first: it starts an empty list, optionally adds the
 * logo, and reseeds the two random generators. Each calculateRegion call turns a sprite id, an
 * anchor point and a zoom into a pixel rectangle on a canvas whose coordinates are K2 times the
 * anchor units. drawObject or drawObjects appends such rectangles to the list in call order, and
 * getImage wraps that same list with the canvas size in a MyBitmap.
 */
package garsano.visualizer.real2d.platform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import garsano.visualizer.common.GraphicObjectAndRegion;
import garsano.visualizer.common.MyBitmap;
import garsano.visualizer.common.SpriteAnchors;
import garsano.visualizer.common.Sprites;
import garsano.visualizer.platform.AbstractVisualizer;
import garsano.visualizer.platform.SpriteToDraw;

import eu.brinolio.ants.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Class for painting real2d objects for particular platform
 */
public class Real2DPlatformDependentPainter {
	/** Scale of anchor coordinates */
	public static final int	K2 = 2;

	/** Scale of vector drawables */
	private static final double SCALE = 3.94263105835806153846492321071619764968389710464966;
	/**
	 * Variant arrays get fixed lengths in the constructor, and calculateRegion picks a slot either
	 * by a fixed index or by random index over the whole length.
	 */
	private Bitmap[] _imgWLasius, _imgWMessor, _imgEggs, _imgLarvas, _imgPupasC, _imgPupas, _imgWaters, _imgMolds, _imgFoods, _imgNumbers;
	/**
	 * Vector images keep no pixel size of their own, so they are always sized as their minimum
	 * size times SCALE times zoom.
	 */
	private Drawable _imgEditIcon, _imgWarningIcon, _imgLogo;
	private Bitmap _imgTesttube, _imgShadow, _imgFormicarium, _imgPercent, _imgLight, _imgLight2, _imgPaddingLeft, _imgPaddingRight;
	private Bitmap _imgQLasius, _imgQDeadLasius, _imgQMessor, _imgQDeadMessor, _imgWDeadLasius, _imgWDeadMessor;
	/**
	 * Null until prepareImage runs, so calling drawObject before it throws a NullPointerException;
	 * getImage hands this same list to MyBitmap.
	 */
	private List<SpriteToDraw> _sprites;
	/**
	 * _random1 serves only eggs, larvae and pupae, and _random2 serves only workers, so the number
	 * of brood sprites placed does not shift which worker variants are picked.
	 */
	private Random _random1, _random2;
	/**
	 * Remembered from prepareImage because getImage makes the canvas taller when the logo is
	 * present.
	 */
	private boolean _addLogo;

	/**
	 * Creates platform dependent real2d photo painter, preloads all bitmaps
	 * @param context Context
	 */
	public Real2DPlatformDependentPainter(Context context) {
		// Each length must equal the number of slots filled below, because calculateRegion draws
		// random indices over the full length; an unfilled slot would make calculateRegion return
		// null.
		_imgWLasius = new Bitmap[5];
		_imgWMessor = new Bitmap[5];
		_imgEggs = new Bitmap[5];
		_imgLarvas = new Bitmap[3];
		_imgPupasC = new Bitmap[4];
		_imgPupas = new Bitmap[4];
		_imgWaters = new Bitmap[9];
		_imgMolds = new Bitmap[6];
		_imgFoods = new Bitmap[8];
		_imgNumbers = new Bitmap[10];

		Resources res = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled off, bitmaps keep their stored pixel size whatever the screen density, so
		// widths in calculateRegion depend only on zoom.
		options.inScaled = false;

		// These icons are Drawables rather than Bitmaps, so calculateRegion sizes them by SCALE
		// and drawObject sends them through its Drawable branch.
		_imgEditIcon = AbstractVisualizer.loadVector(context, R.drawable.ic_settings);
		_imgWarningIcon = AbstractVisualizer.loadVector(context,R.drawable.ic_warning2);

		_imgTesttube = BitmapFactory.decodeResource(res, R.drawable.real2d_testtube, options);
		_imgShadow = BitmapFactory.decodeResource(res, R.drawable.real2d_shadow, options);
		_imgFormicarium = BitmapFactory.decodeResource(res, R.drawable.real2d_formicarium, options);
		_imgNumbers[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_number0, options);
		_imgNumbers[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_number1, options);
		_imgNumbers[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_number2, options);
		_imgNumbers[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_number3, options);
		_imgNumbers[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_number4, options);
		_imgNumbers[5] = BitmapFactory.decodeResource(res, R.drawable.real2d_number5, options);
		_imgNumbers[6] = BitmapFactory.decodeResource(res, R.drawable.real2d_number6, options);
		_imgNumbers[7] = BitmapFactory.decodeResource(res, R.drawable.real2d_number7, options);
		_imgNumbers[8] = BitmapFactory.decodeResource(res, R.drawable.real2d_number8, options);
		_imgNumbers[9] = BitmapFactory.decodeResource(res, R.drawable.real2d_number9, options);
		_imgPercent = BitmapFactory.decodeResource(res, R.drawable.real2d_percent, options);
		_imgLight = BitmapFactory.decodeResource(res, R.drawable.real2d_light, options);
		_imgLight2 = BitmapFactory.decodeResource(res, R.drawable.real2d_light2, options);
		_imgPaddingLeft = BitmapFactory.decodeResource(res, R.drawable.real2d_padding_left, options);
		_imgPaddingRight = BitmapFactory.decodeResource(res, R.drawable.real2d_padding_right, options);
		// The logo is a vector, and prepareImage checks it for null before adding it.
		_imgLogo = AbstractVisualizer.loadVector(context, R.drawable.real2d_logo);

		_imgQLasius = BitmapFactory.decodeResource(res, R.drawable.real2d_q_lasius, options);
		_imgQDeadLasius = BitmapFactory.decodeResource(res, R.drawable.real2d_q_lasius_dead, options);
		_imgQMessor = BitmapFactory.decodeResource(res, R.drawable.real2d_q_messor, options);
		_imgQDeadMessor = BitmapFactory.decodeResource(res, R.drawable.real2d_q_messor_dead, options);

		_imgWLasius[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_lasius1, options);
		_imgWLasius[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_lasius2, options);
		_imgWLasius[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_lasius3, options);
		_imgWLasius[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_lasius4, options);
		_imgWLasius[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_lasius5, options);

		_imgWMessor[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_messor1, options);
		_imgWMessor[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_messor2, options);
		_imgWMessor[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_messor3, options);
		_imgWMessor[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_messor4, options);
		_imgWMessor[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_w_messor5, options);

		_imgWDeadLasius = BitmapFactory.decodeResource(res, R.drawable.real2d_w_lasius_dead, options);
		_imgWDeadMessor = BitmapFactory.decodeResource(res, R.drawable.real2d_w_messor_dead, options);

		_imgEggs[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_e1, options);
		_imgEggs[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_e2, options);
		_imgEggs[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_e3, options);
		_imgEggs[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_e4, options);
		_imgEggs[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_e5, options);

		_imgLarvas[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_l1, options);
		_imgLarvas[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_l2, options);
		_imgLarvas[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_l3, options);

		_imgPupasC[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_pc1, options);
		_imgPupasC[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_pc2, options);
		_imgPupasC[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_pc3, options);
		_imgPupasC[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_pc4, options);

		_imgPupas[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_p1, options);
		_imgPupas[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_p2, options);
		_imgPupas[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_p3, options);
		_imgPupas[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_p4, options);

		_imgWaters[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_water1, options);
		_imgWaters[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_water2, options);
		_imgWaters[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_water3, options);
		_imgWaters[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_water4, options);
		_imgWaters[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_water5, options);
		_imgWaters[5] = BitmapFactory.decodeResource(res, R.drawable.real2d_water6, options);
		_imgWaters[6] = BitmapFactory.decodeResource(res, R.drawable.real2d_water7, options);
		_imgWaters[7] = BitmapFactory.decodeResource(res, R.drawable.real2d_water8, options);
		_imgWaters[8] = BitmapFactory.decodeResource(res, R.drawable.real2d_water9, options);

		_imgMolds[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold1, options);
		_imgMolds[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold2, options);
		_imgMolds[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold3, options);
		_imgMolds[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold4, options);
		_imgMolds[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold5, options);
		_imgMolds[5] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold6, options);

		_imgFoods[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_f1, options);
		_imgFoods[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_f2, options);
		_imgFoods[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_f3, options);
		_imgFoods[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_f4, options);
		_imgFoods[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_f5, options);
		_imgFoods[5] = BitmapFactory.decodeResource(res, R.drawable.real2d_f6, options);
		_imgFoods[6] = BitmapFactory.decodeResource(res, R.drawable.real2d_f7, options);
		_imgFoods[7] = BitmapFactory.decodeResource(res, R.drawable.real2d_f8, options);
	}

	/**
	 * Initialize drawing
	 * @param addLogo If true, logo will be drawn
	 */
	public void prepareImage(boolean addLogo) {
		// Read later by getImage to choose the canvas height.
		_addLogo = addLogo;
		// A fresh list each call drops every sprite from the previous picture.
		_sprites = new LinkedList<SpriteToDraw>();
		// The logo goes first in the list at pixel position (64, 0), scaled by SCALE, and uses the
		// same trailing 0 and -1 arguments that drawObject passes for drawables with no action.
		if (addLogo && _imgLogo != null)
			_sprites.add(new SpriteToDraw(_imgLogo, 64, 0, (int)Math.round(_imgLogo.getMinimumWidth() * SCALE), (int)Math.round(_imgLogo.getMinimumHeight() * SCALE), 0, -1));
		// Fixed seeds restart both sequences on every prepareImage, so repeating the same
		// calculateRegion calls picks the same egg, larva, pupa and worker variants in every
		// redraw.
		_random1 = new Random(0);
		_random2 = new Random(100);
	}

	/**
	 * Get instance of MyBitmap
	 * @return Instance of MyBitmap
	 */
	public MyBitmap getImage(boolean formicarium) {
		// Width is 2033*2 = 4066 pixels; height is 1350*2 = 2700 for a formicarium with logo, 2480
		// without, and otherwise 1100 with logo or 1000 without.
		return new MyBitmap(_sprites, 2033 * K2, (formicarium? _addLogo ? 1350 : 1240 : _addLogo ? 550 : 500) * K2);
	}

	public GraphicObjectAndRegion calculateRegion(Sprites spriteId, SpriteAnchors anchor, int anchorX, int anchorY, float zoom) {
		// Same as the full overload with no left padding.
		return calculateRegion(spriteId, anchor, anchorX, anchorY, zoom, 0);
	}

	/**
	 * Calculates region on bitmap
	 * @param spriteId Sprite's id
	 * @param anchor Anchor
	 * @param anchorX Left of anchor relative to the scaled original canvas
	 * @param anchorY Top of anchor relative to the scaled original canvas
	 * @param zoom Zoom
	 * @param paddingLeft Padding left
	 * @return Graphic object and region coordinates
	 */
	public GraphicObjectAndRegion calculateRegion(Sprites spriteId, SpriteAnchors anchor, int anchorX, int anchorY, float zoom, int paddingLeft) {
		// Each case sets at most one of these, and that choice decides the sizing rule and the
		// region type below.
		Bitmap bitmap = null;
		Drawable drawable = null;
		// Stays null for scenery, water, mold, numbers and icons; random variants append their
		// zero-based index, so a LARVA with index 2 shows resource real2d_l3 but gets id
		// "real2d_l2", while all eggs share one id.
		String idForMap = null;
		int x, y;

		switch (spriteId) {
			case EDIT_ICON: drawable = _imgEditIcon; break;
			case WARNING_ICON: drawable = _imgWarningIcon; break;
			// The test tube's anchor is shifted by 33 and 274 anchor units, which is 66 and 548
			// pixels after the K2 scaling below.
			case TEST_TUBE: bitmap = _imgTesttube; anchorX += 33; anchorY += 274; break;
			case SHADOW: bitmap = _imgShadow; break;
			case FORMICARIUM: bitmap = _imgFormicarium; break;
			case LIGHT: bitmap = _imgLight; break;
			case LIGHT2: bitmap = _imgLight2; break;
			case PADDING_LEFT: bitmap = _imgPaddingLeft; break;
			case PADDING_RIGHT: bitmap = _imgPaddingRight; break;
			case WATER1: bitmap = _imgWaters[0]; break;
			case WATER2: bitmap = _imgWaters[1]; break;
			case WATER3: bitmap = _imgWaters[2]; break;
			case WATER4: bitmap = _imgWaters[3]; break;
			case WATER5: bitmap = _imgWaters[4]; break;
			case WATER6: bitmap = _imgWaters[5]; break;
			case WATER7: bitmap = _imgWaters[6]; break;
			case WATER8: bitmap = _imgWaters[7]; break;
			case WATER9: bitmap = _imgWaters[8]; break;

			case Q_LASIUS: bitmap = _imgQLasius; idForMap = "real2d_q_lasius"; break;
			case Q_DEAD_LASIUS: bitmap = _imgQDeadLasius; idForMap = "real2d_q_dead_lasius"; break;
			case Q_MESSOR: bitmap = _imgQMessor; idForMap = "real2d_q_messor"; break;
			case Q_DEAD_MESSOR: bitmap = _imgQDeadMessor; idForMap = "real2d_q_dead_messor"; break;

			case EGG: {
				// Every brood pick advances _random1, so adding or removing one egg changes the
				// variants of the brood sprites placed after it.
				int i = _random1.nextInt(_imgEggs.length);
				bitmap = _imgEggs[i];
				idForMap = "real2d_e";
				break;
			}

			case LARVA: {
				int i = _random1.nextInt(_imgLarvas.length);
				bitmap = _imgLarvas[i];
				idForMap = "real2d_l" + i;
				break;
			}

			case PUPA_C: {
				int i = _random1.nextInt(_imgPupasC.length);
				bitmap = _imgPupasC[i];
				idForMap = "real2d_pc" + i;
				break;
			}

			case PUPA: {
				int i = _random1.nextInt(_imgPupas.length);
				bitmap = _imgPupas[i];
				idForMap = "real2d_p" + i;
				break;
			}

			case W_LASIUS: {
				// Worker picks use the separate _random2 stream, so brood placement does not
				// affect them.
				int i = _random2.nextInt(_imgWLasius.length);
				bitmap = _imgWLasius[i];
				idForMap = "real2d_w_lasius" + i;
				break;
			}

			case W_MESSOR: {
				int i = _random2.nextInt(_imgWMessor.length);
				bitmap = _imgWMessor[i];
				idForMap = "real2d_w_messor" + i;
				break;
			}

			case W_DEAD_LASIUS: bitmap = _imgWDeadLasius; idForMap = "real2d_w_lasius_dead"; break;
			case W_DEAD_MESSOR: bitmap = _imgWDeadMessor; idForMap = "real2d_w_messor_dead"; break;

			case MOLD1: bitmap = _imgMolds[0]; break;
			case MOLD2: bitmap = _imgMolds[1]; break;
			case MOLD3: bitmap = _imgMolds[2]; break;
			case MOLD4: bitmap = _imgMolds[3]; break;
			case MOLD5: bitmap = _imgMolds[4]; break;
			case MOLD6: bitmap = _imgMolds[5]; break;

			case FOOD1: bitmap = _imgFoods[0]; idForMap = "real2d_f0"; break;
			case FOOD2: bitmap = _imgFoods[1]; idForMap = "real2d_f1"; break;
			case FOOD3: bitmap = _imgFoods[2]; idForMap = "real2d_f2"; break;
			case FOOD4: bitmap = _imgFoods[3]; idForMap = "real2d_f3"; break;
			case FOOD5: bitmap = _imgFoods[4]; idForMap = "real2d_f4"; break;
			case FOOD6: bitmap = _imgFoods[5]; idForMap = "real2d_f5"; break;
			case FOOD7: bitmap = _imgFoods[6]; idForMap = "real2d_f6"; break;
			case FOOD8: bitmap = _imgFoods[7]; idForMap = "real2d_f7"; break;
			
			case NUMBER_0: bitmap = _imgNumbers[0]; break;
			case NUMBER_1: bitmap = _imgNumbers[1]; break;
			case NUMBER_2: bitmap = _imgNumbers[2]; break;
			case NUMBER_3: bitmap = _imgNumbers[3]; break;
			case NUMBER_4: bitmap = _imgNumbers[4]; break;
			case NUMBER_5: bitmap = _imgNumbers[5]; break;
			case NUMBER_6: bitmap = _imgNumbers[6]; break;
			case NUMBER_7: bitmap = _imgNumbers[7]; break;
			case NUMBER_8: bitmap = _imgNumbers[8]; break;
			case NUMBER_9: bitmap = _imgNumbers[9]; break;
			case PERCENT: bitmap = _imgPercent; break;
			// Any sprite id not handled above is rejected rather than silently skipped.
			default:
				throw new java.lang.IllegalArgumentException("Illegal sprite: " + spriteId);
		}

		GraphicObjectAndRegion r = null;
		// Both stay null only when the chosen resource failed to decode, and then the method
		// returns null instead of a region.
		if (bitmap != null || drawable != null) {
			int width, height;
			if (bitmap != null) {
				// Bitmap size is its native pixel size times zoom, rounded; for example, a
				// 41-pixel-wide sprite at zoom 1.5 gives 62.
				width = Math.round(bitmap.getWidth() * zoom);
				height = Math.round(bitmap.getHeight() * zoom);
			} else {
				// Vector drawables are enlarged by SCALE as well, so a 24-unit icon at zoom 1 becomes
				// about 95 pixels.
				width = (int)Math.round(drawable.getMinimumWidth() * SCALE * zoom);
				height = (int)Math.round(drawable.getMinimumHeight() * SCALE * zoom);
			}
			// The anchor is scaled by K2 and the sprite is offset by its width or height so the
			// named edge or midpoint sits on it; for example, BOTTOM with anchorX 100 and width 41
			// gives x = 200 - 20 = 180, using integer halving. Any anchor not listed here throws.
			switch (anchor) {
			case TOP_LEFT:
				x = anchorX * K2;
				y = anchorY * K2;
				break;

			case TOP:
				x = anchorX * K2 - width / 2;
				y = anchorY * K2;
				break;

			case TOP_RIGHT:
				x = anchorX * K2 - width;
				y = anchorY * K2;
				break;

			case RIGHT:
				x = anchorX * K2 - width;
				y = anchorY * K2 - height / 2;
				break;

			case BOTTOM_RIGHT:
				x = anchorX * K2 - width;
				y = anchorY * K2 - height;
				break;

			case BOTTOM:
				x = anchorX * K2 - width / 2;
				y = anchorY * K2 - height;
				break;

			default:
				throw new java.lang.IllegalArgumentException();
			}
			
			// For bitmaps, left padding moves only the left edge right while the right edge stays
			// put, so width 80 with padding 30 gives a 50-pixel-wide region; when the padding
			// reaches the full width, nothing is left and the result stays null.
			if (bitmap != null) {
				if (paddingLeft < width)
					r = new GraphicObjectAndRegion(bitmap, x + paddingLeft, y, x + width, y + height, paddingLeft, idForMap);
			} else {
				// Drawables ignore paddingLeft and always record 0.
				r = new GraphicObjectAndRegion(drawable, x, y, x + width, y + height, 0, idForMap);
			}
		}
		// Null when the image is missing or fully padded away, which drawObject accepts and skips.
		return r;
	}

	/**
	 * Draws sprite by its region object
	 * @param gr Region object
	 */
	public void drawObject(GraphicObjectAndRegion gr) {
		// An action of -1 is the value used when no action is given.
		drawObject(gr, -1);
	}

	/**
	 * Draws sprite by its region object
	 * @param gr Region object
	 * @param action Action passed to the drawable sprite
	 */
	public void drawObject(GraphicObjectAndRegion gr, int action) {
		// Null regions and regions without an object are skipped, so calculateRegion results can
		// be passed in unchecked.
		if (gr!=null && gr._object!=null) {
			if (gr._object instanceof Bitmap) {
				// Width and height are recovered from the edges, so a padded bitmap is stored with
				// its narrowed width and its padding is passed along separately.
				_sprites.add(new SpriteToDraw((Bitmap)gr._object, gr._left, gr._top, gr._right - gr._left, gr._bottom - gr._top, gr._paddingLeft));
			} else if (gr._object instanceof Drawable) {
				_sprites.add(new SpriteToDraw((Drawable)gr._object, gr._left, gr._top, gr._right - gr._left, gr._bottom - gr._top, 0, action));
			} else if (gr._object instanceof String) {
				// Text regions are placed by their top-left corner and padding only; their right
				// and bottom edges are not used.
				_sprites.add(new SpriteToDraw((String)gr._object, gr._left, gr._top, gr._paddingLeft));
			} else if (gr._object instanceof List<?>) {
				// A region can hold a list of regions, drawn recursively in list order; children
				// go through the one-argument overload, so they get action -1 rather than the
				// caller's action.
				List<GraphicObjectAndRegion> list = (List<GraphicObjectAndRegion>)gr._object;
				for (GraphicObjectAndRegion gr2 : list) {
					drawObject(gr2);
				}
			}
		}
	}

	/**
	 * Draws sprites that were added by region object
	 * @param objects List of region objects
	 */
	public void drawObjects(List<GraphicObjectAndRegion> objects) {
		// The list itself must not be null, but null entries are skipped by drawObject, and
		// sprites are appended in list order.
		for (GraphicObjectAndRegion gr : objects) 
			drawObject(gr);
	}
}
