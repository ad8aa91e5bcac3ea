/*
 * Draws one formicarium of a simulator into a bitmap through a platform-dependent painter, which
 * does all the actual region calculation and drawing. The constructor loads a fixed table of
 * position maps once. Each createImage call then draws, in order: the background, the humidity
 * digits, the sorted ants, brood and food, the name, the light signs, and the edit and warning
 * icons. Ants and food are placed by looking up the map id that the painter reports for their
 * sprite. Every image is bracketed by prepareImage at the start and getImage at the end, and both
 * calls go to the same painter.
 */
package garsano.visualizer.real2d.common;

import android.content.Context;

import garsano.simulator.common.Ant;
import garsano.simulator.common.Food;
import garsano.simulator.common.Pupa;
import garsano.simulator.common.Simulator;
import garsano.visualizer.common.GraphicObjectAndRegion;
import garsano.visualizer.common.MyBitmap;
import garsano.visualizer.common.PositionMap;
import garsano.visualizer.common.SpriteAnchors;
import garsano.visualizer.common.Sprites;
import garsano.visualizer.platform.AbstractVisualizer;
import garsano.visualizer.real2d.platform.Real2DPlatformDependentPainter;

import eu.brinolio.ants.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Real2DFormicariumVisualizer {
    private final Real2DPlatformDependentPainter _platformDependentPainter;
    /**
     * Keyed by the _idForMap string that calculateRegion puts on a sprite's object; a sprite whose
     * id is null or not a key here keeps the position calculateRegion gave it at anchor point (0,
     * 0).
     */
    private final Map<String, PositionMap> _positionMaps;

    /**
     * Each PositionMap is built from three raw resources. Key suffixes count from 0 while resource
     * names count from 1, so "real2d_w_lasius0" reads the lasius1 maps and "real2d_f7" reads the
     * f8 maps; renaming either side must keep this pairing.
     */
    Real2DFormicariumVisualizer(Context context, Real2DPlatformDependentPainter platformDependentPainter) {
        _platformDependentPainter = platformDependentPainter;

        // Initialize position maps
        _positionMaps = new HashMap<>();
        _positionMaps.put("real2d_q_lasius", new PositionMap(context, R.raw.real2d_q_lasius_map1, R.raw.real2d_q_lasius_map2, R.raw.real2d_q_lasius_map3));
        _positionMaps.put("real2d_q_dead_lasius", new PositionMap(context, R.raw.real2d_q_lasius_dead_map1, R.raw.real2d_q_lasius_dead_map2, R.raw.real2d_q_lasius_dead_map3));
        _positionMaps.put("real2d_q_messor", new PositionMap(context, R.raw.real2d_q_messor_map1, R.raw.real2d_q_messor_map2, R.raw.real2d_q_messor_map3));
        _positionMaps.put("real2d_q_dead_messor", new PositionMap(context, R.raw.real2d_q_messor_dead_map1, R.raw.real2d_q_messor_dead_map2, R.raw.real2d_q_messor_dead_map3));
        _positionMaps.put("real2d_w_lasius0", new PositionMap(context, R.raw.real2d_w_lasius1_map1, R.raw.real2d_w_lasius1_map2, R.raw.real2d_w_lasius1_map3));
        _positionMaps.put("real2d_w_lasius1", new PositionMap(context, R.raw.real2d_w_lasius2_map1, R.raw.real2d_w_lasius2_map2, R.raw.real2d_w_lasius2_map3));
        _positionMaps.put("real2d_w_lasius2", new PositionMap(context, R.raw.real2d_w_lasius3_map1, R.raw.real2d_w_lasius3_map2, R.raw.real2d_w_lasius3_map3));
        _positionMaps.put("real2d_w_lasius3", new PositionMap(context, R.raw.real2d_w_lasius4_map1, R.raw.real2d_w_lasius4_map2, R.raw.real2d_w_lasius4_map3));
        _positionMaps.put("real2d_w_lasius4", new PositionMap(context, R.raw.real2d_w_lasius5_map1, R.raw.real2d_w_lasius5_map2, R.raw.real2d_w_lasius5_map3));
        _positionMaps.put("real2d_w_messor0", new PositionMap(context, R.raw.real2d_w_messor1_map1, R.raw.real2d_w_messor1_map2, R.raw.real2d_w_messor1_map3));
        _positionMaps.put("real2d_w_messor1", new PositionMap(context, R.raw.real2d_w_messor2_map1, R.raw.real2d_w_messor2_map2, R.raw.real2d_w_messor2_map3));
        _positionMaps.put("real2d_w_messor2", new PositionMap(context, R.raw.real2d_w_messor3_map1, R.raw.real2d_w_messor3_map2, R.raw.real2d_w_messor3_map3));
        _positionMaps.put("real2d_w_messor3", new PositionMap(context, R.raw.real2d_w_messor4_map1, R.raw.real2d_w_messor4_map2, R.raw.real2d_w_messor4_map3));
        _positionMaps.put("real2d_w_messor4", new PositionMap(context, R.raw.real2d_w_messor5_map1, R.raw.real2d_w_messor5_map2, R.raw.real2d_w_messor5_map3));
        _positionMaps.put("real2d_w_lasius_dead", new PositionMap(context, R.raw.real2d_w_lasius_dead_map1, R.raw.real2d_w_lasius_dead_map2, R.raw.real2d_w_lasius_dead_map3));
        _positionMaps.put("real2d_w_messor_dead", new PositionMap(context, R.raw.real2d_w_messor_dead_map1, R.raw.real2d_w_messor_dead_map2, R.raw.real2d_w_messor_dead_map3));
        _positionMaps.put("real2d_e", new PositionMap(context, R.raw.real2d_e1_map1, R.raw.real2d_e1_map2, R.raw.real2d_e1_map3));
        _positionMaps.put("real2d_l0", new PositionMap(context, R.raw.real2d_l1_map1, R.raw.real2d_l1_map2, R.raw.real2d_l1_map3));
        _positionMaps.put("real2d_l1", new PositionMap(context, R.raw.real2d_l2_map1, R.raw.real2d_l2_map2, R.raw.real2d_l2_map3));
        _positionMaps.put("real2d_l2", new PositionMap(context, R.raw.real2d_l3_map1, R.raw.real2d_l3_map2, R.raw.real2d_l3_map3));
        _positionMaps.put("real2d_p0", new PositionMap(context, R.raw.real2d_p1_map1, R.raw.real2d_p1_map2, R.raw.real2d_p1_map3));
        _positionMaps.put("real2d_p1", new PositionMap(context, R.raw.real2d_p2_map1, R.raw.real2d_p2_map2, R.raw.real2d_p2_map3));
        _positionMaps.put("real2d_p2", new PositionMap(context, R.raw.real2d_p3_map1, R.raw.real2d_p3_map2, R.raw.real2d_p3_map3));
        _positionMaps.put("real2d_p3", new PositionMap(context, R.raw.real2d_p4_map1, R.raw.real2d_p4_map2, R.raw.real2d_p4_map3));
        _positionMaps.put("real2d_pc0", new PositionMap(context, R.raw.real2d_pc1_map1, R.raw.real2d_pc1_map2, R.raw.real2d_pc1_map3));
        _positionMaps.put("real2d_pc1", new PositionMap(context, R.raw.real2d_pc2_map1, R.raw.real2d_pc2_map2, R.raw.real2d_pc2_map3));
        _positionMaps.put("real2d_pc2", new PositionMap(context, R.raw.real2d_pc3_map1, R.raw.real2d_pc3_map2, R.raw.real2d_pc3_map3));
        _positionMaps.put("real2d_pc3", new PositionMap(context, R.raw.real2d_pc4_map1, R.raw.real2d_pc4_map2, R.raw.real2d_pc4_map3));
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
     * num == 0 selects the larger vertical offset (160 instead of 50) and is passed to
     * prepareImage. rehousing affects only the image with num 0. The edit and warning icons also
     * receive num.
     */
    MyBitmap createImage(Simulator simulator, int num, boolean rehousing) {
        _platformDependentPainter.prepareImage(num == 0);

        // First, we initialize "vertical shift" and other necessary local variables
        int shift = num == 0 ? 160 : 50;
        // A fixed seed means that, for the same entities in the same order and places, every call
        // makes the same random draws, so placements repeat from one image to the next.
        Random rand = new Random(0);
        GraphicObjectAndRegion obj;

        // -------------------- Drawing background --------------------
        obj = _platformDependentPainter.calculateRegion(Sprites.FORMICARIUM, SpriteAnchors.TOP_LEFT, 56, 0 + shift, 4f);
        _platformDependentPainter.drawObject(obj);

        // -------------------- Drawing humidity --------------------
        int water = (int) Math.round(simulator.getHumidity() * 100);
        // The value is clamped to 0..99 so it always fits two digit sprites. For example, humidity
        // 0.456 rounds to 46 and draws "4" then "6", while 1.0 gives 100, which is clamped to 99.
        if (water < 0) water = 0;
        if (water > 99) water = 99;
        obj = _platformDependentPainter.calculateRegion(AbstractVisualizer.NUMBERS[water / 10], SpriteAnchors.TOP_LEFT, 246, 480 + shift, 2f);
        _platformDependentPainter.drawObject(obj);
        obj = _platformDependentPainter.calculateRegion(AbstractVisualizer.NUMBERS[water % 10], SpriteAnchors.TOP_LEFT, 321, 480 + shift, 2f);
        _platformDependentPainter.drawObject(obj);
        obj = _platformDependentPainter.calculateRegion(Sprites.PERCENT, SpriteAnchors.TOP_LEFT, 396, 525 + shift, 2f);
        _platformDependentPainter.drawObject(obj);

        // -------------------- Drawing ants, brood and food --------------------
        List<GraphicObjectAndRegion> antsList = new LinkedList<GraphicObjectAndRegion>();
        // This 256 by 256 grid is recreated for each image and passed to every getRandomValue call
        // for both ants and food, so all placements in one image share it and none carry over to
        // the next image.
        boolean[][] used = new boolean[256][];
        for (int i = 0; i < 256; i++) {
            used[i] = new boolean[256];
        }
        for (Ant ant : simulator.getAnts()) {
            Sprites antSprite = null;
            // Queens and workers whose species name starts with "Messor" get Messor sprites, and
            // any other name gets Lasius sprites; the alive flag then picks the live or dead
            // variant. Types not listed leave antSprite null, and those entities are skipped
            // below.
            switch (ant.getType()) {
                case QUEEN: {
                    if (ant.getGenetic()._speciesName.startsWith("Messor")) {
                        if (ant.isAlive()) {
                            antSprite = Sprites.Q_MESSOR;
                        } else {
                            antSprite = Sprites.Q_DEAD_MESSOR;
                        }
                    } else {
                        if (ant.isAlive()) {
                            antSprite = Sprites.Q_LASIUS;
                        } else {
                            antSprite = Sprites.Q_DEAD_LASIUS;
                        }
                    }
                }
                break;
                case WORKER: {
                    if (ant.getGenetic()._speciesName.startsWith("Messor")) {
                        if (ant.isAlive()) {
                            antSprite = Sprites.W_MESSOR;
                        } else {
                            antSprite = Sprites.W_DEAD_MESSOR;
                        }
                    } else {
                        if (ant.isAlive()) {
                            antSprite = Sprites.W_LASIUS;
                        } else {
                            antSprite = Sprites.W_DEAD_LASIUS;
                        }
                    }
                }
                break;
                case EGG:
                    antSprite = Sprites.EGG;
                    break;
                case LARVA:
                    antSprite = Sprites.LARVA;
                    break;
                case PUPA: {
                    // The cast requires that every entity reporting type PUPA is a Pupa instance.
                    if (((Pupa) ant).isCocoon()) {
                        antSprite = Sprites.PUPA_C;
                    } else {
                        antSprite = Sprites.PUPA;
                    }
                }
                break;
                default:
                    break;
            }
            if (antSprite != null) {
                // The region is calculated at (0, 0) with a bottom anchor, so the shift below
                // alone decides where the sprite lands.
                obj = _platformDependentPainter.calculateRegion(antSprite, SpriteAnchors.BOTTOM, 0, 0, 1f);
                if ((obj._idForMap != null) && (_positionMaps.containsKey(obj._idForMap))) {
                    // Map coordinates get the background's left offset (56) and the vertical
                    // offset added, then are doubled. For example, xy = (100, 30) with num 0
                    // shifts by ((100 + 56) * 2, (30 + 160) * 2) = (312, 380).
                    int[] xy = _positionMaps.get(obj._idForMap).getRandomValue(ant.getPlace(), rand, used);
                    obj.shift(
                            (xy[0] + 56) * 2,
                            (xy[1] + shift) * 2
                    );
                }
                antsList.add(obj);
            }
        }
        for (Food food : simulator.getFoods()) {
            // Food size index = round(volume * 0.4), clamped to 0..7 to stay within FOODS. Volume
            // 10 gives index 4, and volume 25 gives 10, which is clamped to 7.
            int type = (int) Math.round(food.getTotalVolume() * 0.4);
            if (type < 0) type = 0;
            if (type > 7) type = 7;
            obj = _platformDependentPainter.calculateRegion(AbstractVisualizer.FOODS[type], SpriteAnchors.BOTTOM, 0, 0, 1f);
            if ((obj._idForMap != null) && (_positionMaps.containsKey(obj._idForMap))) {
                int[] xy = _positionMaps.get(obj._idForMap).getRandomValue(food.getPlace(), rand, used);
                obj.shift(
                        (xy[0] + 56) * 2,
                        (xy[1] + shift) * 2
                );
            }
            antsList.add(obj);
        }
        // Ants and food share one list and are sorted by GraphicObjectAndRegion's natural
        // ordering, so their layering comes from that comparison and not from the order the
        // simulator returns them.
        Collections.sort(antsList);
        _platformDependentPainter.drawObjects(antsList);

        // -------------------- Drawing formicarium name --------------------
        obj = new GraphicObjectAndRegion(simulator.getName(), 3700, (50 + shift) * 2, 0, 0, 1, null);
        _platformDependentPainter.drawObject(obj);

        // -------------------- Drawing 'light on' signs --------------------
        if (num == 0 && rehousing) {
            obj = _platformDependentPainter.calculateRegion(Sprites.LIGHT, SpriteAnchors.BOTTOM, 950, 220 + shift, 3f);
            _platformDependentPainter.drawObject(obj);
        }
        if (simulator.isRehousing()) {
            obj = _platformDependentPainter.calculateRegion(Sprites.LIGHT2, SpriteAnchors.BOTTOM, 1050, 1300 + shift, 3f);
            _platformDependentPainter.drawObject(obj);
        }

        // -------------------- Drawing 'edit' icon --------------------
        obj = _platformDependentPainter.calculateRegion(Sprites.EDIT_ICON, SpriteAnchors.BOTTOM_RIGHT, 2000, 80 + shift, 1f);

        // Unlike the other objects, the edit icon is drawn through the overload that also takes
        // num.
        _platformDependentPainter.drawObject(obj, num);

        // -------------------- Drawing 'warning' icon --------------------
        if (simulator.getProblems().isAny()) {
            obj = _platformDependentPainter.calculateRegion(Sprites.WARNING_ICON, SpriteAnchors.TOP_RIGHT, 2000, 90 + shift, 1f);
            _platformDependentPainter.drawObject(obj, num);
        }

        // -------------------- Extracting result --------------------
        return _platformDependentPainter.getImage(true);
    }
}
