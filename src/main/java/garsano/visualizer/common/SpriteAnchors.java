/*
 * Six anchor positions on a sprite's edges and corners.
 */
package garsano.visualizer.common;

public enum SpriteAnchors {
    TOP,
    TOP_LEFT,
    TOP_RIGHT,
    RIGHT,
    BOTTOM_RIGHT,
    BOTTOM
}
