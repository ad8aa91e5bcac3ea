package garsano.simulator.common;

import garsano.simulator.platform.Core;
import garsano.simulator.platform.Logger;

import utils.RkProperties;

/**
 * Queen ant
 */
public class Queen
	extends Ant
{
/* CONSTANTS */
	/**
	 * If queen is fertilized
	 */
	private static final String FERTILIZED = "fertilized";

	/**
	 * State of queen
	 */
	private static final String BEARABILITY = "bearability";

	/**
	 * One is one egg
	 */
	private static final String EGG_PRODUCTION = "eggProduction";

	/**
	 * Creatures over this size are not possible.
	 */
	private static final double MAX_SIZE = 30;


/* PRIVATE FIELD */
	/**
	 * Is queen fertilized
	 */
	private boolean _fertilized = true;

	/**
	 * State of this queen.
	 */
	private double _bearability = 1;

	/**
	 * If this state is greater than 1 then egg is created.
	 */
	private double _eggProduction = 0;

/* INITIALIZERS */
	public Queen(Genetic genetic, Simulator simulator) {
		super(genetic, simulator);

		_fertilized = true;
		_bearability = 1;
		_eggProduction = 0;
	}

/* INHERITED METHODS */
	/**
	 * Restores queen form property file.
	 */
	@Override
	public void load(RkProperties properties, boolean fromFile)
		throws Exception
	{
		super.load(properties, fromFile);

		if (properties.containsKey(FERTILIZED))
			_fertilized = properties.getBooleanValue(FERTILIZED);

		// Both values are read with bounds 0 to 1; keys that are absent keep the constructor
		// defaults.
		if (properties.containsKey(BEARABILITY))
			_bearability = properties.getDoubleValue(BEARABILITY, 0, 1);

		if (properties.containsKey(EGG_PRODUCTION))
			_eggProduction = properties.getDoubleValue(EGG_PRODUCTION, 0, 1);
	}

	/**
	 * Saves queen to property file.
	 */
	@Override
	public void save(RkProperties properties) {
		super.save(properties);

		properties.addSeparator("", "--- Queen's state ---");
		properties.addItem(FERTILIZED, _fertilized ? "1" : "0");
		properties.addItem(BEARABILITY, "" + _bearability);
		properties.addItem(EGG_PRODUCTION, "" + _eggProduction);
	}

	/**
	 * Simulates queen
	 */
	@Override
	public void simulateOneMinute()
		throws Exception
	{
		super.simulateOneMinute();

		//create egg
		boolean createEgg = _alive && _fertilized
			&& (_energy > 0.2) && (_simulator.getTemperature() >= _genetic._minLayingTemperature)
			&& (_simulator.getTemperature() <= _genetic._maxLayingTemperature);

		if (createEgg){
			//Test for egg creation possibility in real ant formicarium
			int workerCount = _simulator.getWorkerCount();
			// Formicarium mode doubles the worker limit and the absolute brood limit.
			int k;
			if (_simulator.isFormicariumMode())
				k = 2;
			else
				k = 1;

			// Without workers, brood is capped at _maxBroodWithoutWorkers. With workers, the cap is
			// workers / _workersPerBrood using integer division, e.g. 10 workers and
			// _workersPerBrood = 3 allow 3 brood.
			if (workerCount == 0){
				if (_simulator.getEggLarvaPupaCount() >= _genetic._maxBroodWithoutWorkers)
					createEgg = false;
			} else {
				if (workerCount > _genetic._maxWorkerCount * k || _simulator.getEggLarvaPupaCount() > workerCount / _genetic._workersPerBrood)
					createEgg = false;
			}
			// This absolute brood cap applies whether or not there are workers.
			if (_simulator.getEggLarvaPupaCount() >= _genetic._maxBroodCount * k)
				createEgg = false;

			if (createEgg){
				//Now check for egg creation possibility in real world formicarium model.
				double k2;
				// In formicarium mode, fewer than 20 workers slows production. 10 workers give
				// 0.5^2.8 ≈ 0.14, and 0 workers give 0, so nothing accumulates.
				if (workerCount < 20 && _simulator.isFormicariumMode())
					k2 = Math.pow(workerCount / 20.0, 2.8);
				else
					k2 = 1;


				_eggProduction += _genetic._eggProductionRate * _bearability * k2;
				if (_eggProduction >= 1){
					RkProperties p = new RkProperties();
					save(p);
					p.replaceItems("type", Ant.Types.EGG.toString());
					p.removeItems("age");
					p.removeItems("energy");
					p.replaceItems("size", "" + (_genetic._queenSize * _genetic._eggSizeRatio));	//small size
					p.removeItems("food.proteins");
					p.removeItems("food.saccharides");
					p.removeItems("food.source");
					p.removeItems("uid");

					Egg egg = new Egg(_simulator);
					egg.load(p, false);
					_simulator.addAnt(egg);
					// The egg's energy cost is taken from the queen without clamping here. Only
					// the hourly energy step clamps it to 0.
					_energy -= egg.getMassEnergy();

					if (Core._logger.isLoggingEnabled())
						Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(), "Creating egg: " + egg.toString());

					// Resetting to 0 rather than subtracting 1 throws away any surplus above 1.
					_eggProduction = 0;
				}
			}
		}
	}

	/**
	 * Simulates one hour of the life.
	 */
	@Override
	public void simulateOneHour()
		throws Exception
	{
		super.simulateOneHour();

		if (_alive){
			// At 5e-06 per hour, bearability falls from 1 to 0 in 200000 hours, about 22.8 years.
			_bearability -= 5e-06;
			if (_bearability < 0)
				_bearability = 0;
		}
	}

	/**
	 * Calculates size.
	 */
	@Override
	protected void oneHourSize() {
		// 94608000000 ms is 1095 days of 24 hours. After that age the size stops changing, and
		// before it the size is capped at MAX_SIZE.
		if (_age < 94608000000L){
			//do not use growth because very old ants can consume lot of food.
			_size = _size * (1 + 0.00001 * _energy);
			if (_size > MAX_SIZE)
				_size = MAX_SIZE;
		}
	}

	/**
	 * Calculates age of animal
	 */
	@Override
	protected void oneHourAge() {
		_age += 3600000L;

		//if 'age' reached queen dies.
		if (_age > Math.round(_genetic._maxQueenAge * _ageCoefficient)){
			_alive = false;
			_deathCause = DeathCause.HIGH_AGE;
			if (Core._logger.isLoggingEnabled())
				Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(), "Death: " + toString());
		}
	}

	/**
	 * Calculates current energy.
	 */
	@Override
	protected void oneHourEnergy() {
		_energy -= _genetic._energyConsumption;
		if (_energy < 0)
			_energy = 0;

		// Energy is clamped at 0 above, so the exact comparison catches every depletion.
		if (_energy == 0){
			_alive = false;
			_deathCause = DeathCause.LOW_ENERGY;
			if (Core._logger.isLoggingEnabled())
				Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(), "Death: " + toString());
		}
	}

	@Override
	protected int movementPossibilities(int spaceCount, int oldPlace) {
		switch (spaceCount){
			case 0:
			case 1:
				//stay at place
				break;

			case 2:
				//go to the only other place.
				oldPlace = 2;
				break;

			default:
				// nextInt(spaceCount - 1) gives 0..spaceCount-2, so the result is 2..spaceCount,
				// e.g. 2..4 for 4.
				oldPlace = 2 + Core._random.nextInt(spaceCount - 1);
				break;
		}
		return oldPlace;
	}

	/**
	 * Returns postfix string for state debug message.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Queen, ").append(super.toString());

		return sb.toString();
	}

/* PUBLIC METHODS */
	/**
	 * State of this queen.
	 */
	public double getBearability() {
		return _bearability;
	}

	/**
	 * 1 means that an egg is created.
	 */
	public double getEggProduction() {
		return _eggProduction;
	}

	@Override
	public Types getType() {
		return Types.QUEEN;
	}

	@Override
	protected boolean canKill() {
		return true;
	}

	@Override
	protected boolean canEatFood() {
		return true;
	}

	@Override
	protected boolean canFeedOthers() {
		return true;
	}

	@Override
	protected boolean canBeFed() {
		return true;
	}

}
