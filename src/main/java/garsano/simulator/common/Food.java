/*
 * Models a piece of food as protein, saccharide and non-eatable rest amounts, with a liquid flag,
 * a source label and a place. Energy comes from the two eatable parts only. eat and add shrink
 * those parts and leave the rest untouched, and any amount below MIN_VALUE is clamped to zero.
 * load and save exchange the same six keys with RkProperties, and Egg builds one with the
 * seven-argument constructor when it is turned into food.
 */
package garsano.simulator.common;

import java.io.IOException;

import utils.RkProperties;

public class Food extends Matter {
	public static final String PROTEINS = "food.proteins";
	public static final String SACCHARIDES = "food.saccharides";
	public static final String REST = "food.rest";
	public static final String LIQUID = "food.liquid";
	public static final String SOURCE = "food.source";
	public static final String PLACE = "food.place";

	/**
	 * eat, add and isEmpty treat any amount below this threshold as zero.
	 */
	public static final double MIN_VALUE = 1.e-7;	// меньшее количество считается нулем.
	public static final double ENERGY_FROM_PROTEINS = 0.8999999761581421;	// энергия единицы белков
	public static final double ENERGY_FROM_SACCHARIDES = 0.8999999761581421;	// энергия единицы сахаров

	private double _proteins;		// protein amount
	private double _saccharides;	// carbohydrate amount
	/**
	 * The rest counts toward getTotalVolume and isEmpty, but never toward energy or eatable
	 * volume.
	 */
	private double _rest;			// non-eatable rest amount
	private boolean _liquid;
	private String _source;	// откуда пища
	private int _place = Simulator.DEFAULT_PLACE;			// место, где находится пища

	public final Simulator _simulator;

	/**
	 * A stomach's content is neither loaded nor saved as Matter.
	 */
	public boolean _isStomach = false;

	/**
	 * A volume v yields 1.5v proteins and 1.5v saccharides and no rest, so volume 2 gives 3 of
	 * each.
	 */
	public Food(Simulator simulator, double volume) {
		super(simulator);
		_simulator = simulator;

		_proteins = 1.5 * volume;
		_saccharides = 1.5 * volume;
		_rest = 0.;
		_liquid = false;
		_source = "";
		_place = Simulator.DEFAULT_PLACE;
	}

	public Food(Simulator simulator, double proteins, double saccharides, double rest, boolean liquid, String source, int place) {
		super(simulator);
		_simulator = simulator;
		_proteins = proteins;
		_saccharides = saccharides;
		_rest = rest;
		_liquid = liquid;
		_source = source;
		_place = place;
	}

	/**
	 * Only keys that are present overwrite a field, so absent keys keep the constructor's values;
	 * _isStomach is not read here.
	 */
	public void load(RkProperties properties) throws IOException {
		if (properties.containsKey(PROTEINS)) {
			_proteins = properties.getDoubleValue(PROTEINS, 0, Double.MAX_VALUE);
		}
		if (properties.containsKey(SACCHARIDES)) {
			_saccharides = properties.getDoubleValue(SACCHARIDES, 0, Double.MAX_VALUE);
		}
		if (properties.containsKey(REST)) {
			_rest = properties.getDoubleValue(REST, 0, Double.MAX_VALUE);
		}
		if (properties.containsKey(LIQUID)) {
			_liquid = properties.getBooleanValue(LIQUID);
		}
		if (properties.containsKey(SOURCE)) {
			_source = properties.getStringValue(SOURCE);
		}
		if (properties.containsKey(PLACE)) {
			_place = properties.getIntegerValue(PLACE);
		}
	}

	public double getEnergy() {
		double proteinsEnergy = _proteins * ENERGY_FROM_PROTEINS;
		double carbohydratesEnergy = _saccharides * ENERGY_FROM_SACCHARIDES;
		return proteinsEnergy + carbohydratesEnergy;
	}

	/*
	 * Eats up to maxEnergy of the food's energy and returns the energy eaten.
	 * Proteins and saccharides are reduced proportionally.
	 */
	public double eat(double maxEnergy) {
		// The amount eaten is capped by the food's energy. With 5 proteins and 5 saccharides the
		// food holds about 9, so eat(4.5) gives a fraction of 0.5 and leaves 2.5 of each. The
		// energy > 0 guard also keeps the divisor below from being zero.
		double energy = Math.min(getEnergy(), maxEnergy);

		if (energy > 0.) {
			// доля оставшейся пищи
			double fraction = 1. - (energy / getEnergy());

			if (fraction > 1.) {
				throw new IllegalArgumentException();
			}

			_proteins *= fraction;
			_saccharides *= fraction;

			if (_proteins < MIN_VALUE) {
				_proteins = 0.;
			}

			if (_saccharides < MIN_VALUE) {
				_saccharides = 0.;
			}
		}

		return energy;
	}

	// Moves up to howMany of the eatable volume from the given food into this one.
	public EatingResult add(Food food, double howMany) {
		// addedVolume > 0 implies the source still holds proteins or saccharides, so the ratios
		// below never divide by zero.
		double addedVolume = Math.min(howMany, food.getEatableVolume());

		double tmpProteins = 0.;
		double tmpSaccharides = 0.;

		if (addedVolume > 0.) {
			// The amount moved keeps the source's own ratio: from 6 proteins and 2 saccharides,
			// howMany 4 moves 3 and 1 and leaves 3 and 1 behind.
			tmpProteins = food._proteins / (food._proteins + food._saccharides) * addedVolume;
			tmpSaccharides = food._saccharides / (food._proteins + food._saccharides) * addedVolume;

			food._proteins -= tmpProteins;
			if (food._proteins < MIN_VALUE) {
				food._proteins = 0.;
			}
			_proteins += tmpProteins;

			food._saccharides -= tmpSaccharides;
			if (food._saccharides < MIN_VALUE) {
				food._saccharides = 0.;
			}
			_saccharides += tmpSaccharides;
		}

		// When nothing moves, the result holds 0 and 0; the source's rest is never moved.
		return new EatingResult(tmpProteins, tmpSaccharides);
	}

	public boolean isEmpty() {
		// A nonzero rest keeps the food non-empty even when both eatable parts are below
		// MIN_VALUE.
		return _proteins < MIN_VALUE && _saccharides < MIN_VALUE && _rest == 0.;
	}

	public double getEatableVolume() {
		return _proteins + _saccharides;
	}

	public double getTotalVolume() {
		return _proteins + _saccharides + _rest;
	}

	public double getProteins() {
		return _proteins;
	}

	public boolean isLiquid() {
		return _liquid;
	}

	public String getSource() {
		return _source;
	}

	public void removeSaccharides() {
		_saccharides = 0;
	}

	public int getPlace() {
		return _place;
	}

	public void setPlace(int place) {
		_place = place;
	}

	public void save(RkProperties properties) {
		properties.addItem(PROTEINS, "" + _proteins);
		properties.addItem(SACCHARIDES, "" + _saccharides);
		properties.addItem(REST, "" + _rest);
		properties.addItem(LIQUID, _liquid ? "1" : "0");
		properties.addItem(SOURCE, _source);
		properties.addItem(PLACE, "" + _place);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("proteins=").append(_proteins);
		sb.append(", saccharides=").append(_saccharides);
		sb.append(", rest=").append(_rest);
		sb.append(", liquid=").append(_liquid);
		sb.append(", source=").append(_source);
		sb.append(", place=").append(_place);

		return sb.toString();
	}

	/**
	 * Divides by 3, so a volume of 6 weighs 2.
	 */
	public static double volumeToWeight(double volume) {
		return (volume / 3.);
	}

	/**
	 * The class is inner and non-static, so every instance belongs to a Food; it reports what one
	 * add call moved.
	 */
	public class EatingResult {
		public double _proteins;
		public double _saccharides;

		public EatingResult(double proteins, double saccharides) {
			_proteins = proteins;
			_saccharides = saccharides;
		}

		public double getTotal() {
			return _proteins + _saccharides;
		}
	}
}
