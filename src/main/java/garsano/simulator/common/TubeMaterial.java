package garsano.simulator.common;

/**
 * Enumeration for test-tube (material, formicarium form, ...).
 */
public enum TubeMaterial {
	/**
	 * The names are the saved form. Testtube.save writes them and parseStrict matches them, so
	 * renaming one makes old files fail to load. GLASS evaporates at 80% of PLASTIC: 0.000144 *
	 * 0.8 = 0.0001152.
	 */
	PLASTIC("Plastic", 5, 0.000144, 0), GLASS("Glass", 5, 0.0001152, 0), FORMICARIUM1("Formicarium 1", 250, 0.00005, 20);

	/** String representation. */
	private final String _name;

	/**
	 * Maximal amount of water.
	 */
	public final double _maxWaterVolume;

	/**
	 * Hourly water decrease, multiplied by the temperature.
	 */
	public final double _waterDecrease;

	/**
	 * Workers a colony should have before it moves in; 0 for the test tubes.
	 */
	public final int _optimalMinWorkerCount;

	/**
	 * Private enumeration constructor.
	 * @param name name of tube material
	 * @param maxWaterVolume maximal amount of water
	 * @param waterDecrease the amount of water decrease
	 * @param optimalMinWorkerCount workers a colony should have before it moves in
	 */
	private TubeMaterial(String name, double maxWaterVolume, double waterDecrease, int optimalMinWorkerCount) {
		_name = name;
		_maxWaterVolume = maxWaterVolume;
		_waterDecrease = waterDecrease;
		_optimalMinWorkerCount = optimalMinWorkerCount;
	}

	/**
	 * Returns string representation of this tube material.
	 * @return string representation of this tube material
	 */
	@Override
	public String toString() {
		return _name;
	}

	/**
	 * Parses the given TubeMaterial from the string representation in the given String.
	 * If the expression is not correct an exception is thrown.
	 * @param name string representation of TubeMaterial
	 * @return TubeMaterial from the string representation
	 * @throws Exception if the name is unknown
	 */
	public static TubeMaterial parseStrict(String name) throws Exception {
		// The match ignores case. A null name matches nothing and ends in the exception.
		for (TubeMaterial t : values())
			if (t._name.equalsIgnoreCase(name))
				return t;
		throw new Exception("Unknown test-tube material '" + name + "'");
	}

}
