package garsano.simulator.common;

import garsano.simulator.platform.Core;
import garsano.simulator.platform.Logger;

import java.io.IOException;

import utils.RkProperties;

/**
 * An egg is an Ant whose Genetic is always created for LASIUS_NIGER; it neither grows, eats,
 * feeds, kills nor moves, and it ends either by hatching into a Larva or by age.
 */
public class Egg extends Ant {
	private static final String DEVELOPMENT_SPEED = "developmentSpeed";
	private static final String DEVELOPMENT_STATE = "developmentState";

	private static final double VOLUME_SHARE = 0.8;

	/**
	 * Each egg draws its own speed in [0.8, 1.2), so eggs laid together hatch at different hours.
	 */
	private double _developmentSpeed = 0.8 + (0.4 * Core._random.nextDouble());
	private double _developmentState = 0.;

	public Egg(Simulator simulator) {
		super(Genetic.create(Species.LASIUS_NIGER), simulator);
	}

	@Override
	public void load(RkProperties properties, boolean fromFile) throws Exception {
		super.load(properties, fromFile);

		if (properties.containsKey(DEVELOPMENT_SPEED)) {
			_developmentSpeed = properties.getDoubleValue(DEVELOPMENT_SPEED, 0, 10);
		}
		if (properties.containsKey(DEVELOPMENT_STATE)) {
			_developmentState = properties.getDoubleValue(DEVELOPMENT_STATE, 0, 1);
		}
	}

	@Override
	public void save(RkProperties properties) {
		super.save(properties);

		properties.addSeparator("", "--- Egg's state ---");
		properties.addItem(DEVELOPMENT_STATE, "" + _developmentState);
		properties.addItem(DEVELOPMENT_SPEED, "" + _developmentSpeed);
	}

	@Override
	public void simulateOneHour() throws Exception {
		super.simulateOneHour();

		if (_alive) {
			// Development progresses with the egg's speed, the temperature and the species' rate
			_developmentState += _developmentSpeed * _simulator.getTemperature() * _genetic._eggDevelopmentSpeed;

			// Clamping to 1 keeps the saved state inside the 0..1 range that load accepts.
			if (_developmentState > 1.) {
				_developmentState = 1.;
				_alive = false;
				_simulator.removeAnt(this);

				// The egg is replaced by a larva built from its saved state
				RkProperties props = new RkProperties();
				// Saving first carries the egg's inherited state over to the larva; only the keys
				// below are reset or dropped. For example, a size of 1.0 with _larvaSizeRatio at 1.5
				// gives a larva of size 1.5.
				save(props);
				props.replaceItems("type", Types.LARVA.toString());
				props.replaceItems("age", "0");
				props.replaceItems("size", "" + (_size * _genetic._larvaSizeRatio));
				props.replaceItems("alive", "1");
				props.removeItems(DEVELOPMENT_SPEED);
				props.removeItems(DEVELOPMENT_STATE);
				props.replaceItems("food.proteins", "0");
				props.replaceItems("food.saccharides", "0");
				props.removeItems("food.source");
				props.removeItems("uid");
				Larva larva = new Larva(_simulator);
				larva.load(props, false);
				_simulator.addAnt(larva);

				if (Core._logger.isLoggingEnabled()) {
					Core._logger.log(
						Logger.Priorities.HIGH,
						_simulator.getLastTimepoint(),
						"Developing larva from egg: EGG: "
							+ toString()
							+ " ---> LARVA: "
							+ larva.toString()
					);
				}
			}
		}
	}

	@Override
	protected void oneHourSize() {
		// Eggs do not grow
	}

	@Override
	protected void oneHourAge() {
		// An hour is 3,600,000 ms. With the default 30-day limit of 2,592,000,000 ms, an egg
		// starting at age 0 dies in its 721st hour, because the test is strictly greater.
		_age += 3600000L;
		if (_age > _genetic._maxEggAge) {
			_alive = false;
			_deathCause = DeathCause.HIGH_AGE;

			if (Core._logger.isLoggingEnabled()) {
				Core._logger.log(
					Logger.Priorities.HIGH,
					_simulator.getLastTimepoint(),
					"Death: " + toString()
				);
			}
		}
	}

	@Override
	protected void oneHourEnergy() {
		// Eggs do not consume energy
	}

	public Food createFoodFromEgg() throws IOException {
		// Kills the egg and turns it into food
		if (Core._logger.isLoggingEnabled()) {
			Core._logger.log(
				Logger.Priorities.HIGH,
				_simulator.getLastTimepoint(),
				"Killing: " + toString()
			);
		}

		_alive = false;

		// 80% of the volume becomes proteins and 20% saccharides, with no rest. For volume 10 that
		// is 8 and 2.
		return new Food(_simulator, getAntVolume() * VOLUME_SHARE, getAntVolume() * (1. - VOLUME_SHARE), 0.,
			false, "Killed egg", _place);
	}

	/**
	 * @return energy stored in the egg's body
	 */
	public double getMassEnergy() {
		// protein share of the volume * protein energy + saccharide share of the volume * saccharide energy
		return (getAntVolume() * VOLUME_SHARE * garsano.simulator.common.Food.ENERGY_FROM_PROTEINS) + (getAntVolume() * (1. - VOLUME_SHARE) * garsano.simulator.common.Food.ENERGY_FROM_SACCHARIDES);
	}

	public double getDevelopmentState() {
		return _developmentState;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Egg, ").append(super.toString())
			.append(", developmentState=").append(_developmentState);

		return sb.toString();
	}

	@Override
	public Types getType() {
		return Types.EGG;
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
		return false;
	}

	// Eggs do not move on their own.
	@Override
	protected int movementPossibilities(int spaceCount, int oldPlace) {
		// Returning the old place keeps the egg where it is.
		return oldPlace;
	}
}
