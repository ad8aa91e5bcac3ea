/*
 * Draws one picture of a formicarium colony and returns the painted bitmap: the nest backdrop, a
 * two-digit humidity readout, each ant stage and food item placed through per-sprite position
 * maps, then the colony name and status icons. The constructor loads every position map up front,
 * keyed by the id strings the painter reports in a region's _idForMap, so createImage only has to
 * look them up. All drawing goes through the shared painter: createImage calls prepareImage before
 * any drawing and getImage after all of it.
 */
package garsano.visualizer.cartoon.common;

import android.content.Context;

import garsano.simulator.common.Ant;
import garsano.simulator.common.Food;
import garsano.simulator.common.Pupa;
import garsano.simulator.common.Simulator;
import garsano.visualizer.cartoon.platform.CartoonPlatformDependentPainter;
import garsano.visualizer.common.GraphicObjectAndRegion;
import garsano.visualizer.common.MyBitmap;
import garsano.visualizer.common.PositionMap;
import garsano.visualizer.common.SpriteAnchors;
import garsano.visualizer.common.Sprites;
import garsano.visualizer.platform.AbstractVisualizer;

import eu.brinolio.ants.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Cartoon-style visualizer for formicarium mode.
 *
 */
public class CartoonFormicariumVisualizer {

    /**
     * Position maps keyed by sprite id; a sprite whose region carries an id missing from this map
     * is left at its unshifted position.
     */
    private final Map<String, PositionMap> _positionMaps;
    private final CartoonPlatformDependentPainter _platformDependentPainter;

    /**
     * Reads every map from raw resources here, three resources per map, so construction does all
     * the loading and createImage does none.
     */
    CartoonFormicariumVisualizer(Context context, CartoonPlatformDependentPainter platformDependentPainter) {
        _platformDependentPainter = platformDependentPainter;
        _positionMaps = new HashMap<>();

        _positionMaps.put("cartoon_q", new PositionMap(context, R.raw.cartoon_q_map1, R.raw.cartoon_q_map2, R.raw.cartoon_q_map3));
        _positionMaps.put("cartoon_q_dead", new PositionMap(context, R.raw.cartoon_q_dead_map1, R.raw.cartoon_q_dead_map2, R.raw.cartoon_q_dead_map3));
        _positionMaps.put("cartoon_w0", new PositionMap(context, R.raw.cartoon_w_map1, R.raw.cartoon_w_map2, R.raw.cartoon_w_map3));
        _positionMaps.put("cartoon_w1", new PositionMap(context, R.raw.cartoon_w2_map1, R.raw.cartoon_w2_map2, R.raw.cartoon_w2_map3));
        _positionMaps.put("cartoon_w_dead", new PositionMap(context, R.raw.cartoon_w_dead_map1, R.raw.cartoon_w_dead_map2, R.raw.cartoon_w_dead_map3));
        _positionMaps.put("cartoon_e", new PositionMap(context, R.raw.cartoon_e1_map1, R.raw.cartoon_e1_map2, R.raw.cartoon_e1_map3));
        _positionMaps.put("cartoon_l0", new PositionMap(context, R.raw.cartoon_l1_map1, R.raw.cartoon_l1_map2, R.raw.cartoon_l1_map3));
        _positionMaps.put("cartoon_l1", new PositionMap(context, R.raw.cartoon_l2_map1, R.raw.cartoon_l2_map2, R.raw.cartoon_l2_map3));
        _positionMaps.put("cartoon_l2", new PositionMap(context, R.raw.cartoon_l3_map1, R.raw.cartoon_l3_map2, R.raw.cartoon_l3_map3));
        _positionMaps.put("cartoon_l3", new PositionMap(context, R.raw.cartoon_l4_map1, R.raw.cartoon_l4_map2, R.raw.cartoon_l4_map3));
        _positionMaps.put("cartoon_p0", new PositionMap(context, R.raw.cartoon_p1_map1, R.raw.cartoon_p1_map2, R.raw.cartoon_p1_map3));
        _positionMaps.put("cartoon_p1", new PositionMap(context, R.raw.cartoon_p2_map1, R.raw.cartoon_p2_map2, R.raw.cartoon_p2_map3));
        _positionMaps.put("cartoon_p2", new PositionMap(context, R.raw.cartoon_p3_map1, R.raw.cartoon_p3_map2, R.raw.cartoon_p3_map3));
        _positionMaps.put("cartoon_p3", new PositionMap(context, R.raw.cartoon_p4_map1, R.raw.cartoon_p4_map2, R.raw.cartoon_p4_map3));
        _positionMaps.put("cartoon_pc0", new PositionMap(context, R.raw.cartoon_pc1_map1, R.raw.cartoon_pc1_map2, R.raw.cartoon_pc1_map3));
        _positionMaps.put("cartoon_pc1", new PositionMap(context, R.raw.cartoon_pc2_map1, R.raw.cartoon_pc2_map2, R.raw.cartoon_pc2_map3));
        _positionMaps.put("cartoon_pc2", new PositionMap(context, R.raw.cartoon_pc3_map1, R.raw.cartoon_pc3_map2, R.raw.cartoon_pc3_map3));
        _positionMaps.put("cartoon_pc3", new PositionMap(context, R.raw.cartoon_pc4_map1, R.raw.cartoon_pc4_map2, R.raw.cartoon_pc4_map3));
        _positionMaps.put("real2d_f0", new PositionMap(context, R.raw.real2d_f1_map1, R.raw.real2d_f1_map2, R.raw.real2d_f1_map3));
        _positionMaps.put("real2d_f1", new PositionMap(context, R.raw.real2d_f2_map1, R.raw.real2d_f2_map2, R.raw.real2d_f2_map3));
        _positionMaps.put("real2d_f2", new PositionMap(context, R.raw.real2d_f3_map1, R.raw.real2d_f3_map2, R.raw.real2d_f3_map3));
        _positionMaps.put("real2d_f3", new PositionMap(context, R.raw.real2d_f4_map1, R.raw.real2d_f4_map2, R.raw.real2d_f4_map3));
        _positionMaps.put("real2d_f4", new PositionMap(context, R.raw.real2d_f5_map1, R.raw.real2d_f5_map2, R.raw.real2d_f5_map3));
        _positionMaps.put("real2d_f5", new PositionMap(context, R.raw.real2d_f6_map1, R.raw.real2d_f6_map2, R.raw.real2d_f6_map3));
        _positionMaps.put("real2d_f6", new PositionMap(context, R.raw.real2d_f7_map1, R.raw.real2d_f7_map2, R.raw.real2d_f7_map3));
        _positionMaps.put("real2d_f7", new PositionMap(context, R.raw.real2d_f8_map1, R.raw.real2d_f8_map2, R.raw.real2d_f8_map3));

    }


    /**
     * Type 0 gets the painter's main-screen shift, a lower layout (offsetY 160 instead of 50) and,
     * when testtubeRehousing is set, the rehousing light. Map-placed sprites are collected, sorted
     * and drawn together, while the backdrop, readout and icons are drawn directly in call order.
     */
    MyBitmap createImage(Simulator simulator, int type, boolean testtubeRehousing) {
        // shift if mainscreen
        _platformDependentPainter.prepareImage(type == 0);

        int offsetX, offsetY;
        offsetX = 56;
        if (type == 0) {
            offsetY = 160;
        }
        else {
            offsetY = 50;
        }
        GraphicObjectAndRegion res;
        // Fixed seed, so each call replays the same sequence of random draws for the same inputs
        // instead of reshuffling sprites between frames.
        Random random = new Random(0);
        {
            res = _platformDependentPainter.calculateRegion(Sprites.FORMICARIUM, SpriteAnchors.TOP_LEFT
                    , offsetX, offsetY + 0, 4);
            _platformDependentPainter.drawObject(res);
        }

        // draw humidity
        {
            // Humidity as a whole percentage clamped to 0..99 so it fits two digit sprites; e.g.
            // 0.473 gives 47, drawn as NUMBERS[4] then NUMBERS[7], and 1.2 is shown as 99.
            int humidity = (int) Math.round(simulator.getHumidity() * 100);
            if (humidity < 0) humidity = 0;
            if (humidity > 99) humidity = 99;
            res = _platformDependentPainter.calculateRegion(AbstractVisualizer.NUMBERS[humidity / 10], SpriteAnchors.TOP_LEFT
                    , 123*2, offsetY + 240*2, 2);
            _platformDependentPainter.drawObject(res);

            res = _platformDependentPainter.calculateRegion(AbstractVisualizer.NUMBERS[humidity % 10], SpriteAnchors.TOP_LEFT
                    , 123*2 + 75, offsetY + 240*2, 2);
            _platformDependentPainter.drawObject(res);

            // The percent sign sits after the two digits, which are 75 apart.
            res = _platformDependentPainter.calculateRegion(Sprites.PERCENT, SpriteAnchors.TOP_LEFT
                    , 123*2 + 75*2, offsetY + 525, 2);
            _platformDependentPainter.drawObject(res);
        }


        List<GraphicObjectAndRegion> spriteXY = new LinkedList<GraphicObjectAndRegion>();
        // Occupancy grid shared by all ants and foods in this call; getRandomValue receives it
        // with each pick, so later picks can see what earlier ones took.
        boolean[][] usage = new boolean[256][];
        for (int i = 0; i < 256; i++) {
            usage[i] = new boolean[256];
        }

        for (Ant ant : simulator.getAnts()) {
            // Ant types without a case below keep null and are not drawn.
            Sprites object = null;
            switch (ant.getType()) {
            case QUEEN:
                if (ant.isAlive()) {
                    object = Sprites.Q_LASIUS;
                }
                else {
                    object = Sprites.Q_DEAD_LASIUS;
                }
                break;
            case WORKER:
                if (ant.isAlive()) {
                    object = Sprites.W_LASIUS;
                }
                else {
                    object = Sprites.W_DEAD_LASIUS;
                }
                break;
            case EGG:
                object = Sprites.EGG;
                break;
            case LARVA:
                object = Sprites.LARVA;
                break;
            case PUPA:
                if (((Pupa) ant).isCocoon()) {
                    object = Sprites.PUPA_C;
                }
                else {
                    object = Sprites.PUPA;
                }
                break;
            default:
                break;
            }
            if (object != null) {
                // Region is computed at the origin; the map lookup below supplies the real
                // position.
                res = _platformDependentPainter.calculateRegion(object, SpriteAnchors.BOTTOM
                        , 0, 0, 1);
                if (res._idForMap != null && _positionMaps.containsKey(res._idForMap)) {
                    PositionMap map = _positionMaps.get(res._idForMap);
                    int[] xy = map.getRandomValue(ant.getPlace(), random, usage);
                    // Map coordinates are offset like the backdrop and then doubled; e.g. map
                    // point (10, 20) on type 0 shifts the region by (132, 360).
                    res.shift((xy[0] + offsetX) * 2, (xy[1] + offsetY) * 2);
                }
                // Added even without a map, in which case it stays at the origin.
                spriteXY.add(res);
            }
        }

        for (Food food : simulator.getFoods()) {
            // Food volume picks one of eight food sprites, index 0 to 7; e.g. volume 10 gives
            // round(4.0) = 4, and any volume of 16.25 or more gives 7.
            int mold = (int) Math.round(food.getTotalVolume() * 0.4);
            if (mold < 0) {
                mold = 0;
            }
            if (mold > 7) {
                mold = 7;
            }
            res = _platformDependentPainter.calculateRegion(AbstractVisualizer.FOODS[mold], SpriteAnchors.BOTTOM
                    , 0, 0, 1);
            if (res._idForMap != null && _positionMaps.containsKey(res._idForMap)) {
                PositionMap map = _positionMaps.get(res._idForMap);
                int[] xy = map.getRandomValue(food.getPlace(), random, usage);
                res.shift((xy[0] + offsetX) * 2, (xy[1] + offsetY) * 2);
            }
            spriteXY.add(res);
        }

        // Sorting uses the natural ordering of GraphicObjectAndRegion, so overlapping sprites are
        // drawn in that order rather than in insertion order.
        Collections.sort(spriteXY);
        _platformDependentPainter.drawObjects(spriteXY);

        // The colony name is drawn as a text object at x 3700, level with the top of the layout.
        _platformDependentPainter.drawObject(new GraphicObjectAndRegion(simulator.getName(), 1850*2, (offsetY+50) * 2,
                0, 0, 1, null));

        // The rehousing light appears only on type 0 and only when the caller asks for it.
        if (type == 0 && testtubeRehousing) {
            res = _platformDependentPainter.calculateRegion(Sprites.LIGHT, SpriteAnchors.BOTTOM
                    , 950, offsetY + 220, 3);
            _platformDependentPainter.drawObject(res);
        }

        // A second light is drawn whenever the simulator reports rehousing, whatever the type.
        if (simulator.isRehousing()) {
            res = _platformDependentPainter.calculateRegion(Sprites.LIGHT2, SpriteAnchors.BOTTOM
                    , 525*2, offsetY + 650*2, 3);
            _platformDependentPainter.drawObject(res);
        }

        res = _platformDependentPainter.calculateRegion(Sprites.EDIT_ICON, SpriteAnchors.BOTTOM_RIGHT
                , 2000, offsetY + 80, 1);
        // The edit and warning icons are passed the type, unlike the other draws.
        _platformDependentPainter.drawObject(res, type);

        if (simulator.getProblems().isAny()) {
            // +10
            res = _platformDependentPainter.calculateRegion(Sprites.WARNING_ICON, SpriteAnchors.TOP_RIGHT
                    , 2000, offsetY + 90, 1);
            _platformDependentPainter.drawObject(res, type);
        }

        // Reads back everything painted since prepareImage.
        return _platformDependentPainter.getImage(true);

    }
}
