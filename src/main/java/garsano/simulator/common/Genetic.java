package garsano.simulator.common;

import garsano.simulator.platform.Core;

import java.io.IOException;

import utils.RkProperties;

/**
 * These are per-species parameters, saved under "g."-prefixed keys. Longs are held in ms but
 * stored in seconds.
 */
public class Genetic {
	private static final String S1 = "g.s1";
	private static final String I1 = "g.i1";

	private static final String D1 = "g.d1";
	private static final String D2 = "g.d2";
	private static final String D3 = "g.d3";
	private static final String I2 = "g.i2";
	private static final String I3 = "g.i3";
	private static final String I4 = "g.i4";
	private static final String D4 = "g.d4";
	private static final String D5 = "g.d5";
	private static final String D6 = "g.d6";
	private static final String D7 = "g.d7";

	private static final String D8 = "g.d8";
	private static final String D9 = "g.d9";

	private static final String L1 = "g.l1";
	private static final String L2 = "g.l2";
	private static final String L3 = "g.l3";
	private static final String L4 = "g.l4";

	private static final String D10 = "g.d10";
	private static final String D11 = "g.d11";
	private static final String D12 = "g.d12";
	private static final String D13 = "g.d13";

	private static final String D14 = "g.d14";

	private static final String D15 = "g.d15";
	private static final String B1 = "g.b1";
	private static final String D16 = "g.d16";
	private static final String D17 = "g.d17";
	private static final String B2 = "g.b2";
	private static final String B3 = "g.b3";

	public String _s1;	// species name

	public double _d1;
	public double _d2;
	public double _d3;

	public double _d4;

	public double _d5;

	/*
	 * Рост личинки по массе (по сравнению с массой яйца).
	 */
	public double _d7;

	/*
	 * Скорость развития яйца.
	 */
	public double _d6;

	public double _d8;

	public double _d9;

	public double _d10;

	public double _d11;

	public double _d12;

	public double _d13;

	public double _d14;

	public double _d15;

	public int _i1;
	public int _i2;
	public int _i3;

	public int _i4;

	public boolean _b1;

	public double _d16;
	public double _d17;

	public long _l1;  // maximum egg age, ms
	public long _l2;

	public long _l3;
	public long _l4;

	public boolean _b2;
	public boolean _b3;

	private Genetic() { }

	/**
	 * Creates genetic parameters for the given species.
	 */
	static public Genetic create(Species species) {
		Genetic g = new Genetic();
		g.init(species);

		return g;
	}

	/**
	 * Species-specific values are set first, then shared ones, and every call makes new random
	 * draws.
	 */
	private void init(Species species) {
		switch (species) {
			case LASIUS_NIGER: {
				_d1 = 17.0;
				_d6 = 0.0002;
				_d8 = 0.0005;
				_d9 = 10.0;
				_d10 = 5.0;
				_d15 = 0.5;
				_d16 = 0.98;
				_d17 = 0.8;
				_b1 = false;
				_b2 = true;
				_b3 = true;
				break;
			}
			case MESSOR_STRUCTOR: {
				_d1 = 18.0;
				_d6 = 0.0002105263157894737;
				_d8 = 0.00063;
				_d9 = 13.0;
				_d10 = 2.3;
				_d15 = 0.6;
				_d16 = 0.98;
				_d17 = 0.8;
				_b1 = true;
				_b2 = false;
				_b3 = false;
				break;
			}
			default: {
				throw new IllegalArgumentException();
			}
		}

		_s1 = species.toString();

		_d2 = 35;
		_d3 = 38;
		// This falls between 1/270 (about 0.0037) and 1/230 (about 0.00435).
		_d4 = 1. / (230. + 40. * Core._random.nextDouble());
		_d5 = 0.05;
		_d7 = 1.5;
		_d11 = 1.2;
		_d12 = 0.0002;
		_d13 = 0.000149812734082397;
		_d14 = 0.5;

		// nextInt(3) gives 0 to 2, so _i1 is 7 to 9, _i2 123 to 127, _i3 2 to 4 and _i4 53 to 57.
		_i1 = 7 + Core._random.nextInt(3);
		_i2 = 123 + Core._random.nextInt(5);
		_i3 = 2 + Core._random.nextInt(3);
		_i4 = 53 + Core._random.nextInt(5);

		// The long literals matter: 2,592,000,000 exceeds Integer.MAX_VALUE, so int arithmetic
		// would overflow.
		_l1 = 30l * 24l * 3600l * 1000l; /* 30 days */
		_l2 = 630720000000l; /* 20 years */
		_l3 = 17280000000l; /* 200 days */
		_l4 = 252288000000l; /* 8 years */
	}

	public void load(RkProperties properties) throws IOException {
		// The species must be handled first, because init resets every field, including the random
		// ones. The keys read afterwards then override those defaults.
		if (properties.containsKey(S1)) {
			_s1 = properties.getStringValue(S1);
			init(Species.parse(this._s1));
		}
		if (properties.containsKey(D8)) {
			_d8 = properties.getDoubleValue(D8, 0, Double.MAX_VALUE);
		}
		if (properties.containsKey(L2)) {
			// The stored value is in seconds and is turned into ms here.
			_l2 = 1000 * properties.getLongValue(L2, 0, Long.MAX_VALUE);
		}
		if (properties.containsKey(D9)) {
			_d9 = properties.getDoubleValue(D9, 0.1, 50);
		}
		if (properties.containsKey(D3)) {
			_d3 = properties.getDoubleValue(D3, 0, 100);
		}
		if (properties.containsKey(D1)) {
			_d1 = properties.getDoubleValue(D1, 0, 100);
		}
		if (properties.containsKey(D2)) {
			_d2 = properties.getDoubleValue(D2, 0, 100);
		}
		if (properties.containsKey(I1)) {
			_i1 = properties.getIntegerValue(I1, 0, Integer.MAX_VALUE);
		}
		if (properties.containsKey(I2)) {
			_i2 = properties.getIntegerValue(I2, 0, Integer.MAX_VALUE);
		}
		if (properties.containsKey(I3)) {
			_i3 = properties.getIntegerValue(I3, 0, Integer.MAX_VALUE);
		}
		if (properties.containsKey(I4)) {
			_i4 = properties.getIntegerValue(I4, 0, Integer.MAX_VALUE);
		}
		if (properties.containsKey(D4)) {
			_d4 = properties.getDoubleValue(D4, 0, 100);
		}
		if (properties.containsKey(D5)) {
			_d5 = properties.getDoubleValue(D5, 0, 10);
		}
		if (properties.containsKey(D6)) {
			_d6 = properties.getDoubleValue(D6, 0, 10);
		}
		if (properties.containsKey(D7)) {
			_d7 = properties.getDoubleValue(D7, 0, 100);
		}
		if (properties.containsKey(D10)) {
			_d10 = properties.getDoubleValue(D10, 0, 10000);
		}
		if (properties.containsKey(D11)) {
			_d11 = properties.getDoubleValue(D11, 0, 10);
		}
		if (properties.containsKey(D12)) {
			_d12 = properties.getDoubleValue(D12, 0, 1);
		}
		if (properties.containsKey(D13)) {
			_d13 = properties.getDoubleValue(D13, 0, 1);
		}
		if (properties.containsKey(D14)) {
			_d14 = properties.getDoubleValue(D14, 0, 10);
		}
		if (properties.containsKey(D15)) {
			_d15 = properties.getDoubleValue(D15, 0, 1);
		}
		if (properties.containsKey(D16)) {
			_d16 = properties.getDoubleValue(D16, 0, 2);
		}
		if (properties.containsKey(D17)) {
			_d17 = properties.getDoubleValue(D17, 0, 1);
		}
		if (properties.containsKey(L1)) {
			_l1 = 1000 * properties.getLongValue(L1, 0, Long.MAX_VALUE);
		}
		if (properties.containsKey(L3)) {
			_l3 = 1000 * properties.getLongValue(L3, 0, Long.MAX_VALUE);
		}
		if (properties.containsKey(L4)) {
			_l4 = 1000 * properties.getLongValue(L4, 0, Long.MAX_VALUE);
		}
		if (properties.containsKey(B1)) {
			_b1 = properties.getBooleanValue(B1);
		}
		if (properties.containsKey(B2)) {
			_b2 = properties.getBooleanValue(B2);
		}
		if (properties.containsKey(B3)) {
			_b3 = properties.getBooleanValue(B3);
		}
	}

	public void save(RkProperties properties) {
		properties.addItem(S1, _s1);
		properties.addItem(D1, "" + _d1);
		properties.addItem(D2, "" + _d2);
		properties.addItem(D3, "" + _d3);
		properties.addItem(I1, "" + _i1);
		properties.addItem(I2, "" + _i2);
		properties.addItem(I3, "" + _i3);
		properties.addItem(I4, "" + _i4);
		properties.addItem(D4, "" + _d4);
		properties.addItem(D5, "" + _d5);
		properties.addItem(D6, "" + _d6);
		properties.addItem(D7, "" + _d7);
		properties.addItem(D8, "" + _d8);
		properties.addItem(D9, "" + _d9);
		properties.addItem(D10, "" + _d10);
		properties.addItem(D11, "" + _d11);
		properties.addItem(D12, "" + _d12);
		properties.addItem(D13, "" + _d13);
		properties.addItem(D14, "" + _d14);
		properties.addItem(D15, "" + _d15);
		properties.addItem(D16, "" + _d16);
		properties.addItem(D17, "" + _d17);
		// Dividing by 1000 drops the sub-second part, so the default 2,592,000,000 ms is written
		// as 2592000.
		properties.addItem(L1, "" + (_l1 / 1000));
		properties.addItem(L2, "" + (_l2 / 1000));
		properties.addItem(L3, "" + (_l3 / 1000));
		properties.addItem(L4, "" + (_l4 / 1000));
		properties.addItem(B1, _b1 ? "1" : "0");
		properties.addItem(B2, _b2 ? "1" : "0");
		properties.addItem(B3, _b3 ? "1" : "0");
	}
}
