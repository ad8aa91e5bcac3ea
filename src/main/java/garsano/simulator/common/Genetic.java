/*
 * Holds a colony's breeding, size, climate and lifespan parameters, which Egg reads directly
 * through the public fields. create fills them with built-in defaults for a species, some of them
 * drawn at random. load can then override any field from RkProperties under short keys, and save
 * writes every field back under the same keys. Ages are kept in milliseconds in memory but stored
 * in seconds. Reading a species name re-runs the defaults, so load checks that key before all the
 * others.
 */
package garsano.simulator.common;

import garsano.simulator.platform.Core;

import java.io.IOException;

import utils.RkProperties;

public class Genetic {
	private static final String SPECIES_NAME = "g.s1";
	private static final String MAX_BROOD_WITHOUT_WORKERS = "g.i1";

	private static final String MIN_LAYING_TEMPERATURE = "g.d1";
	private static final String MAX_LAYING_TEMPERATURE = "g.d2";
	private static final String MAX_TEMPERATURE = "g.d3";
	private static final String MAX_WORKER_COUNT = "g.i2";
	private static final String WORKERS_PER_BROOD = "g.i3";
	private static final String MAX_BROOD_COUNT = "g.i4";
	private static final String EGG_PRODUCTION_RATE = "g.d4";
	private static final String EGG_SIZE_RATIO = "g.d5";
	private static final String EGG_DEVELOPMENT_SPEED = "g.d6";
	private static final String LARVA_SIZE_RATIO = "g.d7";

	private static final String ENERGY_CONSUMPTION = "g.d8";
	private static final String QUEEN_SIZE = "g.d9";

	private static final String MAX_EGG_AGE = "g.l1";
	private static final String MAX_QUEEN_AGE = "g.l2";
	private static final String MAX_LARVA_AGE = "g.l3";
	private static final String MAX_WORKER_AGE = "g.l4";

	private static final String LARVA_DEVELOPMENT_SPEED = "g.d10";
	private static final String PUPA_SIZE_RATIO = "g.d11";
	private static final String LARVA_GROWTH_RATE = "g.d12";
	private static final String PUPA_DEVELOPMENT_SPEED = "g.d13";

	private static final String WORKER_SIZE_RATIO = "g.d14";

	private static final String MIN_HUMIDITY = "g.d15";
	private static final String EATS_SEEDS = "g.b1";
	private static final String MAX_FORMICARIUM_HUMIDITY = "g.d16";
	private static final String MAX_HUMIDITY = "g.d17";
	private static final String EATS_LIQUID_FOOD = "g.b2";
	private static final String SPINS_COCOONS = "g.b3";

	public String _speciesName;

	public double _minLayingTemperature;
	public double _maxLayingTemperature;
	public double _maxTemperature;

	public double _eggProductionRate;

	public double _eggSizeRatio;

	/*
	 * Рост личинки по массе (по сравнению с массой яйца).
	 */
	public double _larvaSizeRatio;

	/*
	 * Скорость развития яйца.
	 */
	public double _eggDevelopmentSpeed;

	public double _energyConsumption;

	public double _queenSize;

	public double _larvaDevelopmentSpeed;

	public double _pupaSizeRatio;

	public double _larvaGrowthRate;

	public double _pupaDevelopmentSpeed;

	public double _workerSizeRatio;

	public double _minHumidity;

	public int _maxBroodWithoutWorkers;
	public int _maxWorkerCount;
	public int _workersPerBrood;

	public int _maxBroodCount;

	public boolean _eatsSeeds;

	public double _maxFormicariumHumidity;
	public double _maxHumidity;

	public long _maxEggAge;  // maximum egg age, ms
	public long _maxQueenAge;

	public long _maxLarvaAge;
	public long _maxWorkerAge;

	public boolean _eatsLiquidFood;
	public boolean _spinsCocoons;

	/**
	 * The constructor is private, so every instance comes from create and starts with init.
	 */
	private Genetic() { }

	/**
	 * Creates genetic parameters for the given species.
	 */
	static public Genetic create(Species species) {
		// Each call draws new random values, so two colonies of the same species get different
		// brood limits and egg rates.
		Genetic g = new Genetic();
		g.init(species);

		return g;
	}

	private void init(Species species) {
		// Only the two handled species have defaults. Any other value throws
		// IllegalArgumentException before the shared values below are set.
		switch (species) {
			case LASIUS_NIGER: {
				_minLayingTemperature = 17.0;
				// Each hour Egg adds its own speed (0.8 to 1.2) times the temperature times this
				// rate. At speed 1 and temperature 25 that is 0.005 per hour, so the egg becomes a
				// larva after about 200 hours.
				_eggDevelopmentSpeed = 0.0002;
				_energyConsumption = 0.0005;
				_queenSize = 10.0;
				_larvaDevelopmentSpeed = 5.0;
				_minHumidity = 0.5;
				_maxFormicariumHumidity = 0.98;
				_maxHumidity = 0.8;
				_eatsSeeds = false;
				_eatsLiquidFood = true;
				_spinsCocoons = true;
				break;
			}
			case MESSOR_STRUCTOR: {
				_minLayingTemperature = 18.0;
				_eggDevelopmentSpeed = 0.0002105263157894737;
				_energyConsumption = 0.00063;
				_queenSize = 13.0;
				_larvaDevelopmentSpeed = 2.3;
				_minHumidity = 0.6;
				_maxFormicariumHumidity = 0.98;
				_maxHumidity = 0.8;
				_eatsSeeds = true;
				_eatsLiquidFood = false;
				_spinsCocoons = false;
				break;
			}
			default: {
				throw new IllegalArgumentException();
			}
		}

		// The values from here on are the same for both species.
		_speciesName = species.toString();

		_maxLayingTemperature = 35;
		_maxTemperature = 38;
		// The divisor lies between 230 and 270, so the rate lies between about 0.00370 and
		// 0.00435.
		_eggProductionRate = 1. / (230. + 40. * Core._random.nextDouble());
		_eggSizeRatio = 0.05;
		_larvaSizeRatio = 1.5;
		_pupaSizeRatio = 1.2;
		_larvaGrowthRate = 0.0002;
		_pupaDevelopmentSpeed = 0.000149812734082397;
		_workerSizeRatio = 0.5;

		// nextInt(3) gives 0 to 2, so _maxBroodWithoutWorkers is 7 to 9, _maxWorkerCount 123 to 127,
		// _workersPerBrood 2 to 4 and _maxBroodCount 53 to 57.
		_maxBroodWithoutWorkers = 7 + Core._random.nextInt(3);
		_maxWorkerCount = 123 + Core._random.nextInt(5);
		_workersPerBrood = 2 + Core._random.nextInt(3);
		_maxBroodCount = 53 + Core._random.nextInt(5);

		// Egg adds 3,600,000 ms of age per simulated hour and dies once its age exceeds this
		// value, which equals 720 hours.
		_maxEggAge = 30l * 24l * 3600l * 1000l; /* 30 days */
		_maxQueenAge = 630720000000l; /* 20 years */
		_maxLarvaAge = 17280000000l; /* 200 days */
		_maxWorkerAge = 252288000000l; /* 8 years */
	}

	/**
	 * Absent keys keep their current values. Each numeric key is read with the bounds given next
	 * to it.
	 */
	public void load(RkProperties properties) throws IOException {
		if (properties.containsKey(SPECIES_NAME)) {
			_speciesName = properties.getStringValue(SPECIES_NAME);
			// init resets every field, the random ones included, to the species defaults. This
			// check must stay before the others, because moving it later would discard values
			// already loaded.
			init(Species.parse(this._speciesName));
		}
		if (properties.containsKey(ENERGY_CONSUMPTION)) {
			_energyConsumption = properties.getDoubleValue(ENERGY_CONSUMPTION, 0, Double.MAX_VALUE);
		}
		if (properties.containsKey(MAX_QUEEN_AGE)) {
			// The stored value is in seconds; multiplying by 1000 gives the milliseconds that save
			// divides back out.
			_maxQueenAge = 1000 * properties.getLongValue(MAX_QUEEN_AGE, 0, Long.MAX_VALUE);
		}
		if (properties.containsKey(QUEEN_SIZE)) {
			_queenSize = properties.getDoubleValue(QUEEN_SIZE, 0.1, 50);
		}
		if (properties.containsKey(MAX_TEMPERATURE)) {
			_maxTemperature = properties.getDoubleValue(MAX_TEMPERATURE, 0, 100);
		}
		if (properties.containsKey(MIN_LAYING_TEMPERATURE)) {
			_minLayingTemperature = properties.getDoubleValue(MIN_LAYING_TEMPERATURE, 0, 100);
		}
		if (properties.containsKey(MAX_LAYING_TEMPERATURE)) {
			_maxLayingTemperature = properties.getDoubleValue(MAX_LAYING_TEMPERATURE, 0, 100);
		}
		if (properties.containsKey(MAX_BROOD_WITHOUT_WORKERS)) {
			_maxBroodWithoutWorkers = properties.getIntegerValue(MAX_BROOD_WITHOUT_WORKERS, 0, Integer.MAX_VALUE);
		}
		if (properties.containsKey(MAX_WORKER_COUNT)) {
			_maxWorkerCount = properties.getIntegerValue(MAX_WORKER_COUNT, 0, Integer.MAX_VALUE);
		}
		if (properties.containsKey(WORKERS_PER_BROOD)) {
			_workersPerBrood = properties.getIntegerValue(WORKERS_PER_BROOD, 0, Integer.MAX_VALUE);
		}
		if (properties.containsKey(MAX_BROOD_COUNT)) {
			_maxBroodCount = properties.getIntegerValue(MAX_BROOD_COUNT, 0, Integer.MAX_VALUE);
		}
		if (properties.containsKey(EGG_PRODUCTION_RATE)) {
			_eggProductionRate = properties.getDoubleValue(EGG_PRODUCTION_RATE, 0, 100);
		}
		if (properties.containsKey(EGG_SIZE_RATIO)) {
			_eggSizeRatio = properties.getDoubleValue(EGG_SIZE_RATIO, 0, 10);
		}
		if (properties.containsKey(EGG_DEVELOPMENT_SPEED)) {
			_eggDevelopmentSpeed = properties.getDoubleValue(EGG_DEVELOPMENT_SPEED, 0, 10);
		}
		if (properties.containsKey(LARVA_SIZE_RATIO)) {
			_larvaSizeRatio = properties.getDoubleValue(LARVA_SIZE_RATIO, 0, 100);
		}
		if (properties.containsKey(LARVA_DEVELOPMENT_SPEED)) {
			_larvaDevelopmentSpeed = properties.getDoubleValue(LARVA_DEVELOPMENT_SPEED, 0, 10000);
		}
		if (properties.containsKey(PUPA_SIZE_RATIO)) {
			_pupaSizeRatio = properties.getDoubleValue(PUPA_SIZE_RATIO, 0, 10);
		}
		if (properties.containsKey(LARVA_GROWTH_RATE)) {
			_larvaGrowthRate = properties.getDoubleValue(LARVA_GROWTH_RATE, 0, 1);
		}
		if (properties.containsKey(PUPA_DEVELOPMENT_SPEED)) {
			_pupaDevelopmentSpeed = properties.getDoubleValue(PUPA_DEVELOPMENT_SPEED, 0, 1);
		}
		if (properties.containsKey(WORKER_SIZE_RATIO)) {
			_workerSizeRatio = properties.getDoubleValue(WORKER_SIZE_RATIO, 0, 10);
		}
		if (properties.containsKey(MIN_HUMIDITY)) {
			_minHumidity = properties.getDoubleValue(MIN_HUMIDITY, 0, 1);
		}
		if (properties.containsKey(MAX_FORMICARIUM_HUMIDITY)) {
			// This key accepts values up to 2, while the other two humidity keys accept at most 1.
			_maxFormicariumHumidity = properties.getDoubleValue(MAX_FORMICARIUM_HUMIDITY, 0, 2);
		}
		if (properties.containsKey(MAX_HUMIDITY)) {
			_maxHumidity = properties.getDoubleValue(MAX_HUMIDITY, 0, 1);
		}
		if (properties.containsKey(MAX_EGG_AGE)) {
			// A stored 2592000 seconds becomes 2,592,000,000 ms, which is the 30-day default.
			_maxEggAge = 1000 * properties.getLongValue(MAX_EGG_AGE, 0, Long.MAX_VALUE);
		}
		if (properties.containsKey(MAX_LARVA_AGE)) {
			_maxLarvaAge = 1000 * properties.getLongValue(MAX_LARVA_AGE, 0, Long.MAX_VALUE);
		}
		if (properties.containsKey(MAX_WORKER_AGE)) {
			_maxWorkerAge = 1000 * properties.getLongValue(MAX_WORKER_AGE, 0, Long.MAX_VALUE);
		}
		if (properties.containsKey(EATS_SEEDS)) {
			_eatsSeeds = properties.getBooleanValue(EATS_SEEDS);
		}
		if (properties.containsKey(EATS_LIQUID_FOOD)) {
			_eatsLiquidFood = properties.getBooleanValue(EATS_LIQUID_FOOD);
		}
		if (properties.containsKey(SPINS_COCOONS)) {
			_spinsCocoons = properties.getBooleanValue(SPINS_COCOONS);
		}
	}

	/**
	 * save writes every field. A save followed by load therefore restores all of them, including
	 * the random values from create, even though load first re-runs init for the species name.
	 */
	public void save(RkProperties properties) {
		properties.addItem(SPECIES_NAME, _speciesName);
		properties.addItem(MIN_LAYING_TEMPERATURE, "" + _minLayingTemperature);
		properties.addItem(MAX_LAYING_TEMPERATURE, "" + _maxLayingTemperature);
		properties.addItem(MAX_TEMPERATURE, "" + _maxTemperature);
		properties.addItem(MAX_BROOD_WITHOUT_WORKERS, "" + _maxBroodWithoutWorkers);
		properties.addItem(MAX_WORKER_COUNT, "" + _maxWorkerCount);
		properties.addItem(WORKERS_PER_BROOD, "" + _workersPerBrood);
		properties.addItem(MAX_BROOD_COUNT, "" + _maxBroodCount);
		properties.addItem(EGG_PRODUCTION_RATE, "" + _eggProductionRate);
		properties.addItem(EGG_SIZE_RATIO, "" + _eggSizeRatio);
		properties.addItem(EGG_DEVELOPMENT_SPEED, "" + _eggDevelopmentSpeed);
		properties.addItem(LARVA_SIZE_RATIO, "" + _larvaSizeRatio);
		properties.addItem(ENERGY_CONSUMPTION, "" + _energyConsumption);
		properties.addItem(QUEEN_SIZE, "" + _queenSize);
		properties.addItem(LARVA_DEVELOPMENT_SPEED, "" + _larvaDevelopmentSpeed);
		properties.addItem(PUPA_SIZE_RATIO, "" + _pupaSizeRatio);
		properties.addItem(LARVA_GROWTH_RATE, "" + _larvaGrowthRate);
		properties.addItem(PUPA_DEVELOPMENT_SPEED, "" + _pupaDevelopmentSpeed);
		properties.addItem(WORKER_SIZE_RATIO, "" + _workerSizeRatio);
		properties.addItem(MIN_HUMIDITY, "" + _minHumidity);
		properties.addItem(MAX_FORMICARIUM_HUMIDITY, "" + _maxFormicariumHumidity);
		properties.addItem(MAX_HUMIDITY, "" + _maxHumidity);
		// Integer division drops any part below one second, so a save followed by load rounds each
		// age down to whole seconds.
		properties.addItem(MAX_EGG_AGE, "" + (_maxEggAge / 1000));
		properties.addItem(MAX_QUEEN_AGE, "" + (_maxQueenAge / 1000));
		properties.addItem(MAX_LARVA_AGE, "" + (_maxLarvaAge / 1000));
		properties.addItem(MAX_WORKER_AGE, "" + (_maxWorkerAge / 1000));
		// Booleans are written as "1" or "0", the same form Food uses for its liquid flag.
		properties.addItem(EATS_SEEDS, _eatsSeeds ? "1" : "0");
		properties.addItem(EATS_LIQUID_FOOD, _eatsLiquidFood ? "1" : "0");
		properties.addItem(SPINS_COCOONS, _spinsCocoons ? "1" : "0");
	}
}
