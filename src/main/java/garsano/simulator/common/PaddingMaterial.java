package garsano.simulator.common;

/**
 * Possible padding materials inside formicarium and their parameters.
 */
public enum PaddingMaterial {
/* ENUM ITEMS */
	COTTON("Cotton", 0.000050),
	/**
	 * Each value is a material's mold rate. Cotton's rate is 1000 times that of viscose or
	 * synthetic.
	 */
	VISCOSE("Viscose", 0.000000050),
	SYNTHETIC("Synthetic", 0.000000050),	
	;

/* PRIVATE FIELDS */
	/**
	 * Name of this padding.
	 */
	private final String _name;

	/**
	 * How quite mold appears on this padding.
	 */
	public final double _moldCreation;

/* INITIALIZERS */
	private PaddingMaterial(String name, double moldCreation){
		_name = name;
		_moldCreation = moldCreation;
	}

/* INHERITED METHODS */
	/**
	 * Returns text name of this padding.
	 */
	@Override
	public String toString(){
		return _name;
	}

	/**
	 * Returns padding by it's ASCII name.
	 */
	public static PaddingMaterial parseStrict(String name) throws Exception {
		// Names match ignoring case. Unlike Species.parse, an unknown or null name throws instead
		// of falling back.
		for (PaddingMaterial e : PaddingMaterial.values())
			if (e._name.equalsIgnoreCase(name))
				return e;

		throw new Exception("Unknown padding material '" + name + "'");
	}
}
