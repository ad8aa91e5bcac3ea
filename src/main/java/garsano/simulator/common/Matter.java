/*
 * Abstract base that keeps where a piece of matter sits (place, orientation, position, and a
 * countdown for its next position change) and copies those values to and from an RkProperties set.
 * load only overwrites fields whose keys are present, clamping orientation and position to 0..1
 * and the countdown to at least 0, while save always writes all four keys. A Food object uses keys
 * prefixed with "food." so its values are kept apart from other Matter keys, and a Food with
 * _isStomach set is neither loaded nor saved.
 */
package garsano.simulator.common;

import java.io.IOException;

import utils.RkProperties;

public abstract class Matter {
    private static final String PLACE = "place";
    private static final String ORIENTATION = "orientation";
    private static final String POSITION = "position";
    private static final String TIME_TO_CHANGE_POSITION = "timeToChangePosition";

    protected int _place = Simulator.DEFAULT_PLACE;

    /**
     * 0-1
     */
    protected float _orientation = 0f;

    /**
     * 0-1
     */
    protected float _position = 0f;

    protected int _timeToChangePosition = 0;

    protected final Simulator _simulator;

    public Matter(Simulator simulator) {
        this._simulator = simulator;
    }

    /**
     * A missing key leaves the field at its current value; a stored orientation of 1.5 loads as
     * 1.0, and a stored timeToChangePosition of -3 loads as 0.
     */
    public void load(RkProperties properties) throws IOException {
        if (this instanceof Food && ((Food) this)._isStomach) {
            return;
        }

        String prefix = (this instanceof Food) ? "food." : "";

        if (properties.containsKey(prefix + PLACE)) {
            this._place = properties.getIntegerValue(prefix + PLACE);
        }

        if (properties.containsKey(prefix + ORIENTATION)) {
            this._orientation = minMaxFloat(properties.getFloatValue(prefix + ORIENTATION), 0f, 1f);
        }

        if (properties.containsKey(prefix + POSITION)) {
            this._position = minMaxFloat(properties.getFloatValue(prefix + POSITION), 0f, 1f);
        }

        if (properties.containsKey(prefix + TIME_TO_CHANGE_POSITION)) {
            this._timeToChangePosition = properties.getIntegerValue(prefix + TIME_TO_CHANGE_POSITION);
            if(this._timeToChangePosition < 0) this._timeToChangePosition = 0;
        }
    }

    /**
     * Values are written as plain decimal strings, so the 0..1 range is enforced only when they
     * are read back by load.
     */
    public void save(RkProperties properties) {
        if (this instanceof Food && ((Food) this)._isStomach) {
            return;
        }

        String prefix = (this instanceof Food) ? "food." : "";
        properties.addItem(prefix + PLACE, "" + this._place);
        properties.addItem(prefix + ORIENTATION, "" + this._orientation);
        properties.addItem(prefix + POSITION, "" + this._position);
        properties.addItem(prefix + TIME_TO_CHANGE_POSITION, "" + this._timeToChangePosition);
    }

    public float getOrientation() {
        return this._orientation;
    }

    public float getPosition() {
        return this._position;
    }
	
    /**
     * A NaN input fails both comparisons and is returned unchanged; the float helper behaves the
     * same way.
     */
    protected static double minMaxDouble(double d, double min, double max) {
		if (d < min) {
			return min;
		} else if (d > max) {
			return max;
		} else {
			return d;
		}
    }

    protected static float minMaxFloat(float f, float min, float max) {
		if (f < min) {
			return min;
		} else if (f > max) {
			return max;
		} else {
			return f;
		}
    }
}
