package garsano.simulator.common;

import garsano.simulator.platform.Core;
import garsano.simulator.platform.Logger;

import utils.RkProperties;

/**
 * Worker ant.
 */
public class Worker extends Ant {
	/**
	 * Creates new instance of worker ant.
	 * @param simulator owner of the worker
	 */
	public Worker(Simulator simulator) {
		// Every worker gets LASIUS_NIGER genetics, whatever species the simulator was created
		// with.
		super(Genetic.create(Species.LASIUS_NIGER), simulator);
	}

	/**
	 * Saves the state of the worker into the given properties.
	 * @param out properties to write to
	 */
	public void save(RkProperties out) {
		super.save(out);
		// The separator is written after the base ant state.
		out.addSeparator("", "--- Worker's state ---");
	}

	/**
	 * Simulates one hour of life of the worker.
	 * @throws Exception 
	 */
	public void simulateOneHour() throws Exception {
		super.simulateOneHour();
	}

	/**
	 * Workers do not change their size.
	 */
	@Override
	protected void oneHourSize() {
	}

	/**
	 * One-hour change of age of the worker.
	 */
	protected void oneHourAge() {
		// Age is counted in milliseconds, and 3600000 ms is one hour.
		_age += 3600000;
		// The limit is _maxWorkerAge scaled by _ageCoefficient and rounded to a long. The test is
		// strict, so an age equal to the limit still lives.
		if (_age > Math.round(_genetic._maxWorkerAge * _ageCoefficient)) {
			_alive = false;
			_deathCause = DeathCause.HIGH_AGE;
			// The message string is built only when logging is enabled.
			if (Core._logger.isLoggingEnabled())
				Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(), "Death: " + this.toString());
		}
	}

	/**
	 * One-hour change of energy of the worker.
	 */
	protected void oneHourEnergy() {
		// Energy falls by _energyConsumption each hour and is clamped at 0. Death happens exactly
		// when the clamped value reaches 0.
		_energy -= _genetic._energyConsumption;
		if (_energy < 0)
			_energy = 0;
		if (_energy == 0) {
			_alive = false;
			_deathCause = DeathCause.LOW_ENERGY;
			if (Core._logger.isLoggingEnabled())
				Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(), "Death: " + this.toString());
		}
	}

	/**
	 * Returns string representation of the worker.
	 * @return string representation of the worker
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Worker, ");
		sb.append(super.toString());
		return sb.toString();
	}

	/**
	 * Returns type of the worker.
	 * @return type of the worker
	 */
	public Types getType() {
		return Types.WORKER;
	}

	/**
	 * Tells whether the worker can kill another ant.
	 * @return true
	 */
	protected boolean canKill() {
		return true;
	}

	/**
	 * Tells whether the worker can eat food.
	 * @return true
	 */
	protected boolean canEatFood() {
		return true;
	}

	/**
	 * Tells whether the worker can feed another ant.
	 * @return true
	 */
	protected boolean canFeedOthers() {
		return true;
	}

	/**
	 * Tells whether the worker can be fed by an ant.
	 * @return true
	 */
	protected boolean canBeFed() {
		return true;
	}

	/**
	 * Chooses the place for the next movement in the current test-tube. Workers can move
	 * to any of the places.
	 * @param spaceCount number of spaces for the worker
	 * @param oldPlace the place of origin
	 * @return the chosen place
	 */
	protected int movementPossibilities(int spaceCount, int oldPlace) {
		// Places are numbered from 1, so the result is in 1..spaceCount. With a single space the
		// ant stays at oldPlace. A spaceCount of 0 or less makes nextInt throw.
		return spaceCount == 1 ? oldPlace : Core._random.nextInt(spaceCount) + 1;
	}
}
