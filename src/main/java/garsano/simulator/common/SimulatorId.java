package garsano.simulator.common;

/**
 * Identifier of simulator
 */
public class SimulatorId {
/* PUBLIC FINAL FIELDS */
	/**
	 * Index of simulator that relates to this simulator id.
	 */
	public final int _index;

/* INITIALIZERS */
	public SimulatorId(int index){
		_index = index;
	}

/* INHERITED METHODS */
	@Override
	public String toString(){
		// The text form is just the index, e.g. "3".
		return "" + _index;
	}
}
