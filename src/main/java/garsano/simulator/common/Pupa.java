package garsano.simulator.common;

import garsano.simulator.platform.Core;
import garsano.simulator.platform.Logger;

import utils.RkProperties;

/**
 * Pupa that develops into worker
 */
public class Pupa
	extends Ant
{
/* CONSTANTS */
	/**
	 * Development speed of pupa. pupa/Hour.
	 */
	private static final String DEVELOPMENT_SPEED = "developmentSpeed";

	/**
	 * 1.0 means that pupa develop to worker.
	 */
	private static final String DEVELOPMENT_STATE = "developmentState";

/* PRIVATE FIELDS */
	/**
	 * Development speed of pupa. pupa/Hour.
	 * Speed is in the range from 0.8 to 1.2;
	 */
	private double _developmentSpeed = Core._random.nextDouble() * 0.4 + 0.8;

	/**
	 * 1.0 means that pupa develop to worker.
	 * From 0.0 to 1.0 means that this is pupa.
	 */
	private double _developmentState = 0;

/* INITIALIZERS */
	public Pupa(Simulator simulator) {
		super(Genetic.create(Species.LASIUS_NIGER), simulator);
		// This replaces the speed drawn by the field initializer, again in [0.8, 1.2).
		_developmentSpeed = Core._random.nextDouble() * 0.4 + 0.8;
		_developmentState = 0;
	}

/* INHERITED METHODS */
	/**
	 * Restores pupa form property file.
	 */
	@Override
	public void load(RkProperties properties, boolean fromFile)
		throws Exception
	{
		super.load(properties, fromFile);

		if (properties.containsKey(DEVELOPMENT_SPEED))
			_developmentSpeed = properties.getDoubleValue(DEVELOPMENT_SPEED, 0.0, 10.0);

		if (properties.containsKey(DEVELOPMENT_STATE))
			_developmentState = properties.getDoubleValue(DEVELOPMENT_STATE, 0.0, 1);
	}

	/**
	 * Saves pupa to property file.
	 */
	@Override
	public void save(RkProperties properties) {
		super.save(properties);

		properties.addSeparator("", "--- Pupa's state ---");
		properties.addItem(DEVELOPMENT_STATE, "" + _developmentState);
		properties.addItem(DEVELOPMENT_SPEED, "" + _developmentSpeed);
	}

	/**
	 * Simulate one hour of pupa life
	 */
	@Override
	public void simulateOneHour()
		throws Exception
	{
		super.simulateOneHour();

		if (_alive){
			//calculate development speed.
			_developmentState += _developmentSpeed * _simulator.getTemperature() * _genetic._pupaDevelopmentSpeed;
			if (_developmentState > 1){
				//time to become worker from pupa
				_developmentState = 1;
				_alive = false;

				//save information about pupa
				_simulator.removeAnt(this);
				RkProperties p = new RkProperties();
				save(p);
				// Worker size comes from genetics alone and does not depend on the pupa's size.
				p.replaceItems("type", Ant.Types.WORKER.toString());
				p.replaceItems("age", "" + 0);
				p.replaceItems("size", "" + (_genetic._queenSize * _genetic._workerSizeRatio));
				p.replaceItems("alive", "1");
				// Unlike Larva, developmentState and developmentSpeed are left in the properties
				// handed to the worker.
				p.removeItems("uid");

				//create worker
				Worker worker = new Worker(_simulator);
				worker.load(p, false);
				_simulator.addAnt(worker);

				if (Core._logger.isLoggingEnabled())
					Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(), "Developing worker from pupa: PUPA: " + toString() + " ---> WORKER: " + worker.toString());
			}
		}
	}

	/**
	 * Pupa does not growth.
	 */
	@Override
	protected void oneHourSize() {
		//do nothing
	}

	/**
	 * Calculates age of animal.
	 */
	@Override
	protected void oneHourAge() {
		// No age limit is checked, so a pupa never dies of age.
		_age += 3600000L;

		//pupa never dies because of age.
	}

	/**
	 * Pupa does not consume any energy.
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
		sb.append("Pupa, ").append(super.toString());
		sb.append(", developmentState=").append(_developmentState);

		return sb.toString();
	}

	@Override
	public Types getType() {
		return Types.PUPA;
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
		// Unlike a larva, a pupa cannot be fed.
		return false;
	}

	@Override
	protected int movementPossibilities(int spaceCount, int oldPlace) {
		//pupa does not move.
		return oldPlace;
	}

/* PUBLIC METHODS */
	/**
	 * 1.0 means that pupa develop to worker.
	 * From 0.0 to 1.0 means that this is pupa.
	 */
	public double getDevelopmentState() {
		return _developmentState;
	}

	public boolean isCocoon() {
		// A cocoon shows only when the genetic flag is set, and only below 0.95. The last 5% of
		// development shows without a cocoon.
		return _genetic._spinsCocoons && (_developmentState < 0.95);
	}
}
