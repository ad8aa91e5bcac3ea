/*
 * Collects positioned sprites into a list that is later wrapped as a fixed-width image, choosing
 * cartoon or shared artwork per sprite id. The constructor decodes all bitmaps once; prepareImage
 * must then run before any region or draw call, because it creates the sprite list and the two
 * seeded random generators. Callers pass a sprite id and anchor to calculateRegion to get a
 * scaled, anchor-adjusted rectangle, hand that result to drawObject or drawObjects to append it,
 * and finally call getImage to wrap the accumulated list.
 */
package garsano.visualizer.cartoon.platform;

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

public class CartoonPlatformDependentPainter {
	/**
	 * Set by prepareImage; getImage uses it to pick the taller canvas height when the logo is
	 * shown.
	 */
	private boolean _addLogo;
	private Bitmap[] _imgW;
	private Bitmap[] _imgEggs;
	private Bitmap[] _imgLarvas;
	private Bitmap[] _imgPupasC;
	private Bitmap[] _imgPupas;
	private Bitmap[] _imgWaters;
	private Bitmap[] _imgMolds;
	private Bitmap[] _imgFoods;
	private Bitmap[] _imgNumbers;
	private Drawable _imgEditIcon;
	private Drawable _imgWarningIcon;
	private Bitmap _imgTesttube;
	private Bitmap _imgShadow;
	private Bitmap _imgFormicarium;
	private Bitmap _imgPercent;
	private Bitmap _imgLight;
	private Bitmap _imgLight2;
	private Bitmap _imgPaddingLeft;
	private Bitmap _imgPaddingRight;
	private Drawable _imgLogo;
	private Bitmap _imgQ;
	private Bitmap _imgQDead;
	private Bitmap _imgWDead;
	/**
	 * Multiplier applied to the minimum size of vector drawables (logo and icons) to get their
	 * pixel size; bitmaps are not multiplied by it.
	 */
	private static final double SCALE = 3.9426310583580615;
	
	/**
	 * Picks among egg, larva, cocoon and pupa variants; one sequence is shared by all four, so the
	 * order of calls decides which variant each gets.
	 */
	private Random _random1;
	/**
	 * Picks among worker variants, kept apart from _random1 so worker picks do not shift brood
	 * picks.
	 */
	private Random _random2;
	
	/**
	 * Factor from anchor coordinates to pixel coordinates in calculateRegion, and from base height
	 * to canvas height in getImage.
	 */
	public static final int K2 = 2;
	
	/**
	 * Created fresh by prepareImage; null until then, so drawObject would fail before the first
	 * prepareImage call.
	 */
	private List<SpriteToDraw> _sprites;

	public CartoonPlatformDependentPainter(Context context) {
		// Array lengths bound the random variant picks in calculateRegion, so each must match the
		// number of images decoded below.
		_imgW = new Bitmap[2];
		_imgEggs = new Bitmap[5];
		_imgLarvas = new Bitmap[4];
		_imgPupasC = new Bitmap[4];
		_imgPupas = new Bitmap[4];
		_imgWaters = new Bitmap[9];
		_imgMolds = new Bitmap[6];
		_imgFoods = new Bitmap[8];
		_imgNumbers = new Bitmap[10];

        Resources res = context.getResources();
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        // With inScaled off, bitmaps keep their stored pixel size instead of being scaled for
        // screen density, so getWidth and getHeight give the artwork's own size.
        bfo.inScaled = false;

		_imgEditIcon = AbstractVisualizer.loadVector(context, R.drawable.ic_settings);
		_imgWarningIcon = AbstractVisualizer.loadVector(context, R.drawable.ic_warning2);
        _imgTesttube = BitmapFactory.decodeResource(res, R.drawable.real2d_testtube, bfo);
        _imgShadow = BitmapFactory.decodeResource(res, R.drawable.real2d_shadow, bfo);
        _imgFormicarium = BitmapFactory.decodeResource(res, R.drawable.real2d_formicarium, bfo);

        _imgNumbers[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_number0, bfo);
        _imgNumbers[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_number1, bfo);
        _imgNumbers[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_number2, bfo);
        _imgNumbers[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_number3, bfo);
        _imgNumbers[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_number4, bfo);
        _imgNumbers[5] = BitmapFactory.decodeResource(res, R.drawable.real2d_number5, bfo);
        _imgNumbers[6] = BitmapFactory.decodeResource(res, R.drawable.real2d_number6, bfo);
        _imgNumbers[7] = BitmapFactory.decodeResource(res, R.drawable.real2d_number7, bfo);
        _imgNumbers[8] = BitmapFactory.decodeResource(res, R.drawable.real2d_number8, bfo);
        _imgNumbers[9] = BitmapFactory.decodeResource(res, R.drawable.real2d_number9, bfo);
        _imgPercent = BitmapFactory.decodeResource(res, R.drawable.real2d_percent, bfo);

        _imgLight = BitmapFactory.decodeResource(res, R.drawable.real2d_light, bfo);
        _imgLight2 = BitmapFactory.decodeResource(res, R.drawable.real2d_light2, bfo);

        _imgPaddingLeft = BitmapFactory.decodeResource(res, R.drawable.real2d_padding_left, bfo);
        _imgPaddingRight = BitmapFactory.decodeResource(res, R.drawable.real2d_padding_right, bfo);

        _imgLogo = AbstractVisualizer.loadVector(context, R.drawable.real2d_logo);

        _imgQ = BitmapFactory.decodeResource(res, R.drawable.cartoon_q, bfo);
        _imgQDead = BitmapFactory.decodeResource(res, R.drawable.cartoon_q_dead, bfo);

        _imgW[0] = BitmapFactory.decodeResource(res, R.drawable.cartoon_w, bfo);
        _imgW[1] = BitmapFactory.decodeResource(res, R.drawable.cartoon_w2, bfo);
        _imgWDead = BitmapFactory.decodeResource(res, R.drawable.cartoon_w_dead, bfo);

        _imgEggs[0] = BitmapFactory.decodeResource(res, R.drawable.cartoon_e1, bfo);
        _imgEggs[1] = BitmapFactory.decodeResource(res, R.drawable.cartoon_e2, bfo);
        _imgEggs[2] = BitmapFactory.decodeResource(res, R.drawable.cartoon_e3, bfo);
        _imgEggs[3] = BitmapFactory.decodeResource(res, R.drawable.cartoon_e4, bfo);
        _imgEggs[4] = BitmapFactory.decodeResource(res, R.drawable.cartoon_e5, bfo);

        _imgLarvas[0] = BitmapFactory.decodeResource(res, R.drawable.cartoon_l1, bfo);
        _imgLarvas[1] = BitmapFactory.decodeResource(res, R.drawable.cartoon_l2, bfo);
        _imgLarvas[2] = BitmapFactory.decodeResource(res, R.drawable.cartoon_l3, bfo);
        _imgLarvas[3] = BitmapFactory.decodeResource(res, R.drawable.cartoon_l4, bfo);

        _imgPupasC[0] = BitmapFactory.decodeResource(res, R.drawable.cartoon_pc1, bfo);
        _imgPupasC[1] = BitmapFactory.decodeResource(res, R.drawable.cartoon_pc2, bfo);
        _imgPupasC[2] = BitmapFactory.decodeResource(res, R.drawable.cartoon_pc3, bfo);
        _imgPupasC[3] = BitmapFactory.decodeResource(res, R.drawable.cartoon_pc4, bfo);

        _imgPupas[0] = BitmapFactory.decodeResource(res, R.drawable.cartoon_p1, bfo);
        _imgPupas[1] = BitmapFactory.decodeResource(res, R.drawable.cartoon_p2, bfo);
        _imgPupas[2] = BitmapFactory.decodeResource(res, R.drawable.cartoon_p3, bfo);
        _imgPupas[3] = BitmapFactory.decodeResource(res, R.drawable.cartoon_p4, bfo);

        _imgWaters[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_water1, bfo);
        _imgWaters[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_water2, bfo);
        _imgWaters[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_water3, bfo);
        _imgWaters[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_water4, bfo);
        _imgWaters[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_water5, bfo);
        _imgWaters[5] = BitmapFactory.decodeResource(res, R.drawable.real2d_water6, bfo);
        _imgWaters[6] = BitmapFactory.decodeResource(res, R.drawable.real2d_water7, bfo);
        _imgWaters[7] = BitmapFactory.decodeResource(res, R.drawable.real2d_water8, bfo);
        _imgWaters[8] = BitmapFactory.decodeResource(res, R.drawable.real2d_water9, bfo);

        _imgMolds[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold1, bfo);
        _imgMolds[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold2, bfo);
        _imgMolds[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold3, bfo);
        _imgMolds[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold4, bfo);
        _imgMolds[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold5, bfo);
        _imgMolds[5] = BitmapFactory.decodeResource(res, R.drawable.real2d_mold6, bfo);

        _imgFoods[0] = BitmapFactory.decodeResource(res, R.drawable.real2d_f1, bfo);
        _imgFoods[1] = BitmapFactory.decodeResource(res, R.drawable.real2d_f2, bfo);
        _imgFoods[2] = BitmapFactory.decodeResource(res, R.drawable.real2d_f3, bfo);
        _imgFoods[3] = BitmapFactory.decodeResource(res, R.drawable.real2d_f4, bfo);
        _imgFoods[4] = BitmapFactory.decodeResource(res, R.drawable.real2d_f5, bfo);
        _imgFoods[5] = BitmapFactory.decodeResource(res, R.drawable.real2d_f6, bfo);
        _imgFoods[6] = BitmapFactory.decodeResource(res, R.drawable.real2d_f7, bfo);
        _imgFoods[7] = BitmapFactory.decodeResource(res, R.drawable.real2d_f8, bfo);
	}

	/**
	 * Starts a new frame: drops earlier sprites, optionally adds the logo first so it is drawn
	 * beneath later sprites, and reseeds both generators.
	 */
	public void prepareImage(boolean addLogo) {
		_addLogo = addLogo;

		_sprites = new LinkedList<SpriteToDraw>();

		if ( addLogo ) {
			// The logo goes at x 64, y 0 with its minimum size scaled by SCALE; the trailing -1 is
			// the same action value drawObject uses by default.
			if ( _imgLogo != null )
				_sprites.add(new SpriteToDraw(_imgLogo, 64, 0, (int)Math.round(_imgLogo.getMinimumWidth()*SCALE), (int)Math.round(_imgLogo.getMinimumHeight()*SCALE), 0, -1));
		}

		// Fixed seeds make the same sequence of calculateRegion calls pick the same variants every
		// frame, so brood and workers keep their looks between redraws.
		_random1 = new Random(0);
		_random2 = new Random(100);
	}

    /**
     * Width is always 4066; height is a base value times K2, e.g. formicarium with logo gives
     * 1350*2 = 2700, no formicarium and no logo gives 500*2 = 1000.
     */
    public MyBitmap getImage(boolean formicarium) {
		return new MyBitmap(_sprites, 4066, (formicarium ? (_addLogo ? 1350 : 1240) : (_addLogo ? 550 : 500))*K2);
	}

	/**
	 * Same as the full overload with no left padding.
	 */
	public GraphicObjectAndRegion calculateRegion(Sprites sprite, SpriteAnchors anchor, int left, int top, float zoom) {
		return calculateRegion(sprite, anchor, left, top, zoom, 0);
	}

	/**
	 * Maps a sprite id to its image, scales it by zoom, converts the anchor point to pixels and
	 * shifts it by the anchor; returns null when the image is missing or the padding covers its
	 * whole width.
	 */
	public GraphicObjectAndRegion calculateRegion(Sprites spriteId, SpriteAnchors anchor, int left, int top, float zoom, int paddingLeft) {
		Bitmap img = null;
		String name = null;
		Drawable imgLarge = null;
		
		GraphicObjectAndRegion result = null;

		// Any sprite id not listed here throws IllegalArgumentException, so adding a new sprite id
		// needs a case here.
		switch (spriteId) {
			case EDIT_ICON:
				// Icons are vector drawables and are sized by SCALE below, not by bitmap pixels.
				imgLarge = _imgEditIcon;
				break;

			case WARNING_ICON:
				imgLarge = _imgWarningIcon;
				break;

			case TEST_TUBE:
				img = _imgTesttube;
				// Offset is added before the K2 doubling, so it moves the tube by 66 and 548
				// pixels.
				left += 33;
				top += 274;
				break;

			case SHADOW:
				img = _imgShadow;
				break;

			case FORMICARIUM:
				img = _imgFormicarium;
				break;

			case NUMBER_0:
				img = _imgNumbers[0];
				break;

			case NUMBER_1:
				img = _imgNumbers[1];
				break;

			case NUMBER_2:
				img = _imgNumbers[2];
				break;

			case NUMBER_3:
				img = _imgNumbers[3];
				break;

			case NUMBER_4:
				img = _imgNumbers[4];
				break;

			case NUMBER_5:
				img = _imgNumbers[5];
				break;

			case NUMBER_6:
				img = _imgNumbers[6];
				break;

			case NUMBER_7:
				img = _imgNumbers[7];
				break;

			case NUMBER_8:
				img = _imgNumbers[8];
				break;

			case NUMBER_9:
				img = _imgNumbers[9];
				break;

			case PERCENT:
				img = _imgPercent;
				break;

			case LIGHT:
				img = _imgLight;
				break;

			case LIGHT2:
				img = _imgLight2;
				break;

			case PADDING_LEFT:
				img = _imgPaddingLeft;
				break;

			case PADDING_RIGHT:
				img = _imgPaddingRight;
				break;

			case Q_LASIUS:
				img = _imgQ;
				name = "cartoon_q";
				break;

			case W_LASIUS:
				// The name carries the chosen index so callers can tell which variant was drawn.
				int workerIndex = _random2.nextInt(_imgW.length);
				img = _imgW[workerIndex];
				name = "cartoon_w" + workerIndex;
				break;

			case Q_DEAD_LASIUS:
				img = _imgQDead;
				name = "cartoon_q_dead";
				break;

			case W_DEAD_LASIUS:
				img = _imgWDead;
				name = "cartoon_w_dead";
				break;

			case EGG:
				// Requires prepareImage to have run, since _random1 is null before that.
				int eggIndex = _random1.nextInt(_imgEggs.length);
				img = _imgEggs[eggIndex];
				name = "cartoon_e";
				break;

			case LARVA:
				int larvaIndex = _random1.nextInt(_imgLarvas.length);
				img = _imgLarvas[larvaIndex];
				name = "cartoon_l" + larvaIndex;
				break;

			case PUPA_C:
				int cocoonIndex = _random1.nextInt(_imgPupasC.length);
				img = _imgPupasC[cocoonIndex];
				name = "cartoon_pc" + cocoonIndex;
				break;

			case PUPA:
				int pupaIndex = _random1.nextInt(_imgPupas.length);
				img = _imgPupas[pupaIndex];
				name = "cartoon_p" + pupaIndex;
				break;

			case WATER1:
				img = _imgWaters[0];
				break;

			case WATER2:
				img = _imgWaters[1];
				break;

			case WATER3:
				img = _imgWaters[2];
				break;

			case WATER4:
				img = _imgWaters[3];
				break;

			case WATER5:
				img = _imgWaters[4];
				break;

			case WATER6:
				img = _imgWaters[5];
				break;

			case WATER7:
				img = _imgWaters[6];
				break;

			case WATER8:
				img = _imgWaters[7];
				break;

			case WATER9:
				img = _imgWaters[8];
				break;

			case MOLD1:
				img = _imgMolds[0];
				break;

			case MOLD2:
				img = _imgMolds[1];
				break;

			case MOLD3:
				img = _imgMolds[2];
				break;

			case MOLD4:
				img = _imgMolds[3];
				break;

			case MOLD5:
				img = _imgMolds[4];
				break;

			case MOLD6:
				img = _imgMolds[5];
				break;

			case FOOD1:
				img = _imgFoods[0];
				name = "real2d_f0";
				break;

			case FOOD2:
				img = _imgFoods[1];
				name = "real2d_f1";
				break;

			case FOOD3:
				img = _imgFoods[2];
				name = "real2d_f2";
				break;

			case FOOD4:
				img = _imgFoods[3];
				name = "real2d_f3";
				break;

			case FOOD5:
				img = _imgFoods[4];
				name = "real2d_f4";
				break;

			case FOOD6:
				img = _imgFoods[5];
				name = "real2d_f5";
				break;

			case FOOD7:
				img = _imgFoods[6];
				name = "real2d_f6";
				break;

			case FOOD8:
				img = _imgFoods[7];
				name = "real2d_f7";
				break;

			default:
				throw new IllegalArgumentException("Illegal sprite: " + spriteId);
		}

		// Both stay null if decoding failed for the chosen resource, since decodeResource returns
		// null when it cannot decode; the method then returns null.
		if ( img != null || imgLarge != null ) {
			int width, height;
			if ( img != null ) {
				// Example: a 40x20 bitmap at zoom 1.5 gives width 60 and height 30.
				width = Math.round((float)img.getWidth() * zoom);
				height = Math.round((float)img.getHeight() * zoom);
			}
			else {
				// Vector drawables report minimum size in their own units, so SCALE converts it
				// before zoom is applied.
				width = (int)Math.round(imgLarge.getMinimumWidth() * SCALE * zoom);
				height = (int)Math.round(imgLarge.getMinimumHeight() * SCALE * zoom);
			}

			// Anchor coordinates are in half-resolution units
			left *= K2;
			// Continuing the example, left 100 and top 50 become 200 and 100.
			top *= K2;

			// Translate coordinates relative to anchor
			switch (anchor) {
				// Only these six anchors are handled; any other anchor value throws.
				case TOP_LEFT:
					break;

				case TOP:
					left -= width / 2;
					break;

				case TOP_RIGHT:
					left -= width;
					break;

				case RIGHT:
					left -= width;
					top -= height / 2;
					break;

				case BOTTOM_RIGHT:
					left -= width;
					top -= height;
					break;

				// Continuing the example, BOTTOM moves left to 200-30 = 170 and top to 100-30 =
				// 70, giving the region 170..230 by 70..100.
				case BOTTOM:
					left -= width / 2;
					top -= height;
					break;

				default:
					throw new IllegalArgumentException();
			}

			if ( img != null ) {
				// Padding trims the left edge of the region while the right edge stays put; with
				// padding 60 or more on a 60-wide sprite nothing is left to draw, so null is
				// returned.
				if (paddingLeft < width) {
					result = new GraphicObjectAndRegion(img, left + paddingLeft, top, left + width, top + height, paddingLeft, name);
				}
			} else {
				// Drawables ignore paddingLeft; their region always starts at the anchored left.
				result = new GraphicObjectAndRegion(imgLarge, left, top, left + width, top + height, 0, name);
			}
		}

		return result;
	}

	/**
	 * Appends with the default action -1.
	 */
	public void drawObject(GraphicObjectAndRegion gr) {
		drawObject(gr, -1);
	}

	/**
	 * Turns a region into a sprite at the end of the list, so later calls are drawn above earlier
	 * ones; null regions and null objects are skipped, which lets callers pass calculateRegion
	 * results unchecked.
	 */
	public void drawObject(GraphicObjectAndRegion gr, int action) {
		if ( gr != null && gr._object != null )
			if ( gr._object instanceof Bitmap )
				_sprites.add(new SpriteToDraw((Bitmap)gr._object, gr._left, gr._top, gr._right - gr._left, gr._bottom - gr._top, gr._paddingLeft));
			else if ( gr._object instanceof Drawable )
				_sprites.add(new SpriteToDraw((Drawable)gr._object, gr._left, gr._top, gr._right - gr._left, gr._bottom - gr._top, 0, action));
			else if ( gr._object instanceof String )
				_sprites.add(new SpriteToDraw((String)gr._object, gr._left, gr._top, gr._paddingLeft));
			else if ( gr._object instanceof List<?> ) {
				// A list object holds child regions, each drawn in order with the default action;
				// the given action is not passed down to them.
				@SuppressWarnings("unchecked")
				List<GraphicObjectAndRegion> object = (List<GraphicObjectAndRegion>)gr._object;

				for ( GraphicObjectAndRegion gr2 : object )
					drawObject(gr2);
			}
	}

	/**
	 * Draws each region in list order; the list itself must not be null, though its entries may
	 * be.
	 */
	public void drawObjects(List<GraphicObjectAndRegion> objects) {
		for ( GraphicObjectAndRegion gr : objects )
			drawObject(gr);
	}
}
