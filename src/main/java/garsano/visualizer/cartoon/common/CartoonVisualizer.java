/*
 * Produces the cartoon picture of a colony, handing formicarium-mode simulators to
 * CartoonFormicariumVisualizer and drawing test-tube colonies itself. For a test tube, brood is
 * laid out as an isometric pile from Matrix positions, the queen is placed left of the pile, and
 * food and workers take random free horizontal slots, all tracked in one usedSpace array so later
 * items avoid earlier ones. Those sprites are sorted and drawn together, then water, mold, the
 * tube itself and the name and icons are layered on top. Both paths share the same painter.
 */
package garsano.visualizer.cartoon.common;

import android.content.Context;

import garsano.simulator.common.Ant;
import garsano.simulator.common.Food;
import garsano.simulator.common.Pupa;
import garsano.simulator.common.Queen;
import garsano.simulator.common.Simulator;
import garsano.visualizer.cartoon.platform.CartoonPlatformDependentPainter;
import garsano.visualizer.common.GraphicObjectAndRegion;
import garsano.visualizer.common.MyBitmap;
import garsano.visualizer.common.SpriteAnchors;
import garsano.visualizer.common.Sprites;
import garsano.visualizer.platform.AbstractVisualizer;
import garsano.visualizer.sketch.common.Matrix;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Cartoon-style visualizer.
 *
 */
public class CartoonVisualizer extends AbstractVisualizer {

	/**
	 * Highest food sprite index, and one more than the number of tube mold sprites.
	 */
	private final static int MOLD_COUNT = 7;

	private final CartoonPlatformDependentPainter _platformDependentPainter;
	private final CartoonFormicariumVisualizer _cartoonFormicariumVisualizer;

	public CartoonVisualizer(Context context, CartoonPlatformDependentPainter platformDependentPainter) {
		_platformDependentPainter = platformDependentPainter;
		_cartoonFormicariumVisualizer = new CartoonFormicariumVisualizer(context, platformDependentPainter);
	}

	@Override
	public int getBackgroundColor() {
		return 0xFFA8BDD0;
	}

	@Override
	public VisualizationStyles getStyle() {
		return VisualizationStyles.CARTOON;
	}

	@Override
	public MyBitmap createImage(Simulator simulator, int type, boolean testtubeRehousing) {
		if (simulator.isFormicariumMode()) {
			return _cartoonFormicariumVisualizer.createImage(simulator, type, testtubeRehousing);
		}

		///////////////////////////////////// TESTTUBE /////////////////////////////////////

		// shift if mainscreen
		_platformDependentPainter.prepareImage(type == 0);

		int offsetY;
		if (type == 0) {
			offsetY = -100;
		}
		else {
			offsetY = -150;
		}

		Matrix matrix = new Matrix();
		// Spacing between brood cells grows with the most developed stage present: 17 with only
		// eggs, 19 with any larva, 22 with any pupa; Math.max makes the result independent of ant
		// order.
		float zoom = 17f;
		for (Ant ant : simulator.getAnts()) {
			switch (ant.getType()) {
			case LARVA:
				zoom = Math.max(zoom, 19f);
				break;
			case PUPA:
				zoom = Math.max(zoom, 22f);
				break;
			}
		}

		int xQueen= 1300;

		// One flag per horizontal slot, filled by fillUsedSpace with factor 2; slots below 305 and
		// from 1330 up start used, leaving 305..1329 for food and workers.
		boolean[] usedSpace = new boolean[1500];
		for (int i = 0; i < 305; i++) {
			usedSpace[i] = true;
		}
		for (int i = 1330; i < usedSpace.length; i++) {
			usedSpace[i] = true;
		}

		GraphicObjectAndRegion res;

		res = _platformDependentPainter.calculateRegion(Sprites.SHADOW, SpriteAnchors.TOP_LEFT
				, 30, offsetY + 640, 1);
		_platformDependentPainter.drawObject(res);

		// Fixed seed, so jitter and slot picks repeat identically on each call for the same
		// colony.
		Random random = new Random(0);
		List<GraphicObjectAndRegion> spriteXY = new LinkedList<GraphicObjectAndRegion>();
		List<GraphicObjectAndRegion> spriteXYHeap = new LinkedList<GraphicObjectAndRegion>();
		int maxBottom = Integer.MIN_VALUE;
		for (Ant ant : simulator.getAnts()) {
			switch (ant.getType()){
			case LARVA:
			case PUPA:
			case EGG: {
				final int[] xy = matrix.getNextPosition();

				final int jitterX = random.nextInt(13) - 6;
				final int jitterY = random.nextInt(13) - 6;

				// Isometric projection of the matrix cell with up to 6 jitter each way; e.g. cell
				// (0, 0) at zoom 17 lands at x = 1146 + jitterX, y = 600 + offsetY + jitterY, and
				// each step in xy[0] moves 17 right and 17 down.
				final int x = 1350 + jitterX + Math.round((xy[0] - xy[1]) * zoom - 12f * zoom);
				final int y = 600 + offsetY + jitterY + Math.round((xy[1] + xy[0]) * zoom);

				Sprites sprite;
				switch (ant.getType()){
				case EGG:
					sprite = Sprites.EGG;
					break;
				case LARVA:
					sprite = Sprites.LARVA;
					break;
				case PUPA:
					if (((Pupa) ant).isCocoon()) {
						sprite = Sprites.PUPA_C;
					}
					else {
						sprite = Sprites.PUPA;
					}
					break;
				default:
					throw new IllegalArgumentException();
				}
				res = _platformDependentPainter.calculateRegion(sprite, SpriteAnchors.BOTTOM, x, y, 1);
				spriteXYHeap.add(res);

				res.fillUsedSpace(usedSpace, 2);
				// Tracks the pile's leftmost edge in slot units for the queen, and its lowest
				// bottom for the wrapping object.
				if (xQueen > res._left / 2) {
					xQueen = res._left / 2;
				}
				if (res._bottom > maxBottom) {
					maxBottom = res._bottom;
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

		Collections.sort(spriteXYHeap);
		// The sorted pile is wrapped as a single object carrying maxBottom, so it is sorted
		// against the queen, food and workers as one unit; with no brood maxBottom stays
		// Integer.MIN_VALUE.
		spriteXY.add(new GraphicObjectAndRegion(spriteXYHeap, 0, 0, 0, maxBottom, 0, null));

		// The queen's right edge is anchored at the pile's left edge but never left of 480; with
		// no brood it stays at 1300.
		if (xQueen < 480) { xQueen = 480; }

		Queen q = simulator.getQueen();
		if (q != null) {
			res = _platformDependentPainter.calculateRegion(q.isAlive() ? Sprites.Q_LASIUS : Sprites.Q_DEAD_LASIUS
					, SpriteAnchors.BOTTOM_RIGHT, xQueen, offsetY + 615, 1);
			spriteXY.add(res);
			res.fillUsedSpace(usedSpace, 2);
		}

		// Scratch list of free slot indices, refilled for each food item and worker.
		int[] freeX = new int[usedSpace.length];

		for (Food food : simulator.getFoods()) {

			// Free slots are listed again before each item because the previous item's
			// fillUsedSpace changed them; when none are left the item goes anywhere in 305..1329
			// with a wider vertical spread.
			int count = 0;
			for (int i = 0; i < usedSpace.length; i++) {
				if (!usedSpace[i]) {
					freeX[count++] = i;
				}
			}
			int x, y;
			if (count > 0) {
				x = freeX[random.nextInt(count)];
				y = 615 + offsetY - random.nextInt(50);
			} else {
				x = 305 + random.nextInt(1025);
				y = 615 + offsetY - random.nextInt(100);
			}
			// Same volume-to-sprite rule as the formicarium, capped at MOLD_COUNT.
			int mold = (int) Math.round(food.getTotalVolume() * 0.4);
			if (mold < 0) {
				mold = 0;
			}
			if (mold > MOLD_COUNT) {
				mold = MOLD_COUNT;
			}
			res = _platformDependentPainter.calculateRegion(AbstractVisualizer.FOODS[mold], SpriteAnchors.BOTTOM, x, y, 1);
			spriteXY.add(res);
			res.fillUsedSpace(usedSpace, 2);
		}

		for (Ant ant : simulator.getAnts()) {
			if (ant.getType() == Ant.Types.WORKER) {
				int count = 0;
				for (int i = 0; i < usedSpace.length; i++) {
					if (!usedSpace[i]) {
						freeX[count++] = i;
					}
				}
				int x, y;
				if (count > 0) {
					x = freeX[random.nextInt(count)];
					y = 615 + offsetY - random.nextInt(50);
				} else {
					x = 305 + random.nextInt(1025);
					y = 615 + offsetY - random.nextInt(100);
				}
				res = _platformDependentPainter.calculateRegion(ant.isAlive() ? Sprites.W_LASIUS : Sprites.W_DEAD_LASIUS
						, SpriteAnchors.BOTTOM, x, y, 1);
				spriteXY.add(res);
				res.fillUsedSpace(usedSpace, 2);
			}
		}

		Collections.sort(spriteXY);
		_platformDependentPainter.drawObjects(spriteXY);

		///////////////////// WATER + MOLD FOR TESTTUBE /////////////////////
		if (!simulator.isRehousing()) {
			// The left padding is drawn only while no rehousing is in progress.
			res = _platformDependentPainter.calculateRegion(Sprites.PADDING_LEFT, SpriteAnchors.TOP_LEFT
					, 33, offsetY + 293, 1);
			_platformDependentPainter.drawObject(res);
		}
		// Water is doubled, rounded and capped at 9 to pick WATER[water-1]; e.g. 2.3 gives
		// round(4.6) = 5 and WATER5, while values rounding to 0 or below draw no water.
		int water = (int)Math.round(simulator.getTesttube().getWater() / 5.0 * 10);
		if (water > 9) {
			water = 9;
		}
		if (water > 0) {
			Sprites[] WATER = new Sprites[9];
			WATER[0] = Sprites.WATER1;
			WATER[1] = Sprites.WATER2;
			WATER[2] = Sprites.WATER3;
			WATER[3] = Sprites.WATER4;
			WATER[4] = Sprites.WATER5;
			WATER[5] = Sprites.WATER6;
			WATER[6] = Sprites.WATER7;
			WATER[7] = Sprites.WATER8;
			WATER[8] = Sprites.WATER9;
			res = _platformDependentPainter.calculateRegion(WATER[water-1], SpriteAnchors.TOP_LEFT
					, 1543, offsetY + 303, 1);
			_platformDependentPainter.drawObject(res);
		}

		res = _platformDependentPainter.calculateRegion(Sprites.PADDING_RIGHT, SpriteAnchors.TOP_LEFT
				, 1355, offsetY + 293, 1);
		_platformDependentPainter.drawObject(res);

		// Six mold sprites; tube mold is scaled by 0.3 * 7 = 2.1, clamped to 0..6 and rounded,
		// e.g. mold 1.0 gives 2.1, then 2 and MOLD2, and below about 0.24 nothing is drawn.
		Sprites[] MOLDS = new Sprites[MOLD_COUNT-1];
		MOLDS[0] = Sprites.MOLD1;
		MOLDS[1] = Sprites.MOLD2;
		MOLDS[2] = Sprites.MOLD3;
		MOLDS[3] = Sprites.MOLD4;
		MOLDS[4] = Sprites.MOLD5;
		MOLDS[5] = Sprites.MOLD6;
		double m = simulator.getTesttube().getMold() * 0.3 * (MOLDS.length + 1);
		if (m < 0) {
			m = 0;
		}
		if (m > MOLDS.length) {
			m = MOLDS.length;
		}
		int mold = (int) Math.round(m);

		if (mold != 0) {
			res = _platformDependentPainter.calculateRegion(MOLDS[mold-1], SpriteAnchors.TOP_LEFT
					, 1355, offsetY + 293, 1);
			_platformDependentPainter.drawObject(res);
		}

		///////////////////// TESTTUBE /////////////////////

		res = _platformDependentPainter.calculateRegion(Sprites.TEST_TUBE, SpriteAnchors.TOP_LEFT
				, 0, offsetY + 0, 1);
		// The tube is drawn after its contents, so it lies over them.
		_platformDependentPainter.drawObject(res);

		_platformDependentPainter.drawObject(new GraphicObjectAndRegion(simulator.getName(), 1850*2, (offsetY+250) * 2,
				0, 0, 1, null));

		if (type == 0 && testtubeRehousing) {
			res = _platformDependentPainter.calculateRegion(Sprites.LIGHT, SpriteAnchors.BOTTOM
					, 950, offsetY + 420, 3);
			_platformDependentPainter.drawObject(res);
		}

		res = _platformDependentPainter.calculateRegion(Sprites.EDIT_ICON, SpriteAnchors.BOTTOM_RIGHT
				, 2000, offsetY + 280, 1);
		_platformDependentPainter.drawObject(res, type);

		if (simulator.getProblems().isAny()) {
			// +10
			res = _platformDependentPainter.calculateRegion(Sprites.WARNING_ICON, SpriteAnchors.TOP_RIGHT
					, 2000, offsetY + 290, 1);
			_platformDependentPainter.drawObject(res);
		}

		// Reads back everything painted since prepareImage.
		return _platformDependentPainter.getImage(false);
	}

}
