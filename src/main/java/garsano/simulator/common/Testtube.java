package garsano.simulator.common;

import utils.RkProperties;

public class Testtube {
	private static final String MOLD = "mold";
	private static final String WATER = "water";
	private static final String PADDING_MATERIAL = "paddingMaterial";
	private static final String TUBE_MATERIAL = "tubeMaterial";

	/**
	 * Prefix for loading/saving the state of a new test-tube.
	 */
	public final static String NEW_TESTTUBE_PREFIX = "newTesttube.";

	/**
	 * Amount of mold.
	 */
	private double _mold;

	/**
	 * Amount of water (between 0 and 1).
	 */
	private double _water;

	/**
	 * Material of padding.
	 */
	private PaddingMaterial _paddingMaterial;

	/**
	 * Material of tube.
	 */
	private TubeMaterial _tubeMaterial;

	/**
	 * Creates a testtube with specific materials and specific mold/water.
	 * @param tubeMaterial material of tube
	 * @param paddingMaterial material of padding
	 * @param mold amount of mold
	 * @param water amount of water
	 */
	public Testtube(TubeMaterial tubeMaterial, PaddingMaterial paddingMaterial, double mold, double water) {
		// Both materials must be non-null because save, isFormicarium and simulateOneHour read
		// them. Mold and water are stored as given, without the clamping that setWater and
		// addWater apply.
		if (tubeMaterial == null || paddingMaterial == null)
			throw new NullPointerException();

		_tubeMaterial = tubeMaterial;
		_paddingMaterial = paddingMaterial;
		_mold = mold;
		_water = water;
	}

	/**
	 * Loads the test-tube from the given properties.
	 * @param in properties to read from
	 * @param prefix prefix for loading data from a new test-tube
	 * @throws Exception if a material is unknown
	 */
	public void load(RkProperties in, String prefix) throws Exception {
		// Only keys that are present are overwritten, so missing keys keep the current values. An
		// unknown material name throws after any earlier field has already been replaced.
		if (in.containsKey(prefix + TUBE_MATERIAL))
			_tubeMaterial = TubeMaterial.parseStrict(in.getStringValue(prefix + TUBE_MATERIAL));
		if (in.containsKey(prefix + PADDING_MATERIAL))
			_paddingMaterial = PaddingMaterial.parseStrict(in.getStringValue(prefix + PADDING_MATERIAL));
		if (in.containsKey(prefix + MOLD)) {
			_mold = in.getDoubleValue(prefix + MOLD);
			// Negative stored values become 0. Water has no upper limit here, so a stored value
			// above 1 is kept.
			if (_mold < 0)
				_mold = 0;
		}
		if (in.containsKey(prefix + WATER)) {
			_water = in.getDoubleValue(prefix + WATER);
			if (_water < 0)
				_water = 0;
		}
	}

	/**
	 * Saves the test-tube into the given properties.
	 * @param out properties to write to
	 * @param prefix prefix for saving data of a new test-tube
	 */
	public void save(RkProperties out, String prefix) {
		out.addItem(prefix + TUBE_MATERIAL, _tubeMaterial.toString());
		out.addItem(prefix + PADDING_MATERIAL, _paddingMaterial.toString());
		// Concatenation writes the full Double.toString form, which getDoubleValue can read back.
		out.addItem(prefix + MOLD, _mold + "");
		out.addItem(prefix + WATER, _water + "");
	}

	/**
	 * Simulates one-hour state change of the test-tube.
	 * @param simulator simulation of which the test-tube is part of (it is used to
	 * retrieve an actual temperature)
	 */
	public void simulateOneHour(Simulator simulator) {
		// Evaporation scales with temperature. For example, PLASTIC at 20 loses 0.000144 * 20 =
		// 0.00288 per hour.
		_water -= _tubeMaterial._waterDecrease * simulator.getTemperature();
		if (_water < 0)
			_water = 0;
		// Water is updated first, so a tube that dries out this hour grows no mold. A formicarium
		// never grows mold.
		if (_water > 0 && !isFormicarium())
			_mold += _paddingMaterial._moldCreation * simulator.getTemperature();
	}
	
	/**
	 * Tells whether this test-tube is in the formicarium form.
	 * @return true, if this test-tube is in the formicarium form
	 */
	public boolean isFormicarium() {
		// Formicarium form is decided by the tube material alone.
		return _tubeMaterial == TubeMaterial.FORMICARIUM1;
	}

	/**
	 * Returns the tube material of this test-tube.
	 * @return material of tube
	 */
	public TubeMaterial getTubeMaterial() {
		return _tubeMaterial;
	}
	
	/**
	 * Returns the padding material of this test-tube.
	 * @return material of padding
	 */
	public PaddingMaterial getPaddingMaterial() {
		return _paddingMaterial;
	}
	
	/**
	 * Returns amount of water in this test-tube.
	 * @return actual amount of water
	 */
	public double getWater() {
		return _water;
	}
	
	/**
	 * Sets amount of water of this test-tube, limited to the range 0 to 1.
	 * @param water amount of water
	 */
	public void setWater(double water) {
		_water = water;
		if (_water < 0)
			_water = 0;
		if (_water > 1)
			_water = 1;
	}
	
	/**
	 * Adds water to this test-tube.
	 * @param water amount of water which should be added; the resulting amount is
	 * limited to the range 0 to 1
	 */
	public void addWater(double water) {
		_water += water;
		if (_water < 0)
			_water = 0;
		if (_water > 1)
			_water = 1;
	}
	
	/**
	 * Returns amount of mold in this test-tube.
	 * @return amount of mold
	 */
	public double getMold() {
		return _mold;
	}
}
