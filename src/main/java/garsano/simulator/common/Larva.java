package garsano.simulator.common;

import garsano.simulator.platform.Core;
import garsano.simulator.platform.Logger;

import utils.RkProperties;

/**
 * Larva that develops into pupa
 */
public class Larva
	extends Ant
{
/* CONSTANTS */
	/**
	 * Development speed of larva. larva/Hour.
	 */
	private static final String DEVELOPMENT_SPEED = "developmentSpeed";

	/**
	 * 1.0 means that larva develop to pupa.
	 */
	private static final String DEVELOPMENT_STATE = "developmentState";

/* PRIVATE FIELDS */
	/**
	 * Development speed of larva. larva/Hour.
	 * Speed is in the range from 0.8 to 1.2;
	 */
	private double _developmentSpeed = Core._random.nextDouble() * 0.4 + 0.8;

	/**
	 * 1.0 means that larva develop to pupa.
	 * From 0.0 to 1.0 means that this is larva.
	 */
	private double _developmentState = 0;

/* INITIALIZERS */
	public Larva(Simulator simulator) {
		super(Genetic.create(Species.LASIUS_NIGER), simulator);
		// The field initializer has already drawn a speed; this draws a new one. nextDouble() is
		// in [0, 1), so speed is in [0.8, 1.2), e.g. 0.5 gives 1.0.
		_developmentSpeed = Core._random.nextDouble() * 0.4 + 0.8;
		_developmentState = 0;
	}

/* INHERITED METHODS */
	/**
	 * Restores larva form property file.
	 */
	@Override
	public void load(RkProperties properties, boolean fromFile)
		throws Exception
	{
		super.load(properties, fromFile);

		// Missing keys keep the constructor values. Speed is read with bounds 0 to 10, wider than
		// the random range; state is read with bounds 0 to 1.
		if (properties.containsKey(DEVELOPMENT_SPEED))
			_developmentSpeed = properties.getDoubleValue(DEVELOPMENT_SPEED, 0.0, 10.0);

		if (properties.containsKey(DEVELOPMENT_STATE))
			_developmentState = properties.getDoubleValue(DEVELOPMENT_STATE, 0.0, 1);
	}

	/**
	 * Saves larva to property file.
	 */
	@Override
	public void save(RkProperties properties) {
		super.save(properties);

		properties.addSeparator("", "--- Larva's state ---");
		properties.addItem(DEVELOPMENT_STATE, "" + _developmentState);
		properties.addItem(DEVELOPMENT_SPEED, "" + _developmentSpeed);
	}

	/**
	 * Simulate one hour of larvae life
	 */
	@Override
	public void simulateOneHour()
		throws Exception
	{
		super.simulateOneHour();

		if (_alive){
			//larva digests food from its stomach
			Food dummy = new Food(_simulator, 0, 0, 0, false, "", 0);
			// Each hour 0.2% of the stomach volume is passed through a throwaway Food. Development
			// below grows only with the proteins in that result, so an hour with no proteins
			// leaves the state unchanged.
			Food.EatingResult res = dummy.add(_foodInStomach, getStomachVolume() * 0.002);
			//calculate development speed.
			_developmentState += _developmentSpeed * _simulator.getTemperature() * _genetic._larvaDevelopmentSpeed * res._proteins;
			// The state is capped at 1 and the larva is marked dead so it stops living as a larva.
			// Its saved properties then seed the new pupa.
			if (_developmentState > 1){
				//time to become pupa from larva
				_developmentState = 1;
				_alive = false;

				//save information about larva
				_simulator.removeAnt(this);
				RkProperties p = new RkProperties();
				save(p);
				// The pupa inherits every saved base property. Only type, age, size and alive are
				// overwritten.
				p.replaceItems("type", Ant.Types.PUPA.toString());
				p.replaceItems("age", "" + 0);
				p.replaceItems("size", "" + (_size * _genetic._pupaSizeRatio));
				p.replaceItems("alive", "1");
				// Pupa uses the same key names. If these were kept, the pupa would start at state
				// 1 and turn into a worker on its first hour.
				p.removeItems(DEVELOPMENT_SPEED);
				p.removeItems(DEVELOPMENT_STATE);
				p.removeItems("uid");

				//create pupa
				Pupa pupa = new Pupa(_simulator);
				pupa.load(p, false);
				_simulator.addAnt(pupa);

				if (Core._logger.isLoggingEnabled())
					Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(), "Developing pupa from larva: LARVA: " + toString() + " ---> PUPA: " + pupa.toString());
			}
		}
	}

	/**
	 * It's important to know size for food calculation
	 */
	@Override
	protected void oneHourSize() {
		// Growth is proportional to energy, and a larva never spends energy. For example,
		// _larvaGrowthRate = 0.01 and energy 0.5 multiply the size by 1.005 each hour.
		_size = _size * (1 + _genetic._larvaGrowthRate * _energy);
	}

	/**
	 * Calculates age of animal.
	 */
	@Override
	protected void oneHourAge() {
		// 3600000 ms is one hour.
		_age += 3600000L;
		if (_age > _genetic._maxLarvaAge){
			_alive = false;
			_deathCause = DeathCause.HIGH_AGE;
			if (Core._logger.isLoggingEnabled())
				Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(), "Death: " + toString());
		}
	}

	/**
	 * Larva does not consume any energy.
	 */
	@Override
	protected void oneHourEnergy() {
		//do nothing
	}

	/**
	 * Returns postfix string for state debug message.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Larva, ").append(super.toString());
		sb.append(", developmentState=").append(_developmentState);

		return sb.toString();
	}

	@Override
	public Types getType() {
		return Types.LARVA;
	}

	@Override
	protected boolean canKill() {
		return false;
	}

	@Override
	protected boolean canEatFood() {
		return false;
	}

	@Override
	protected boolean canFeedOthers() {
		return false;
	}

	@Override
	protected boolean canBeFed() {
		return true;
	}

	@Override
	protected int movementPossibilities(int spaceCount, int oldPlace) {
		//larva does not move.
		return oldPlace;
	}

/* PUBLIC METHODS */
	/**
	 * 1.0 means that larva develop to pupa.
	 * From 0.0 to 1.0 means that this is larva.
	 */
	public double getDevelopmentState() {
		return _developmentState;
	}
}
