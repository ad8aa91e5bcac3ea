/*
 * Builds Food objects from a fixed table of food types and scales each type's amounts by a random
 * factor, so items of one type vary in size. The class offers only static methods behind a private
 * constructor. The shorter overload uses Simulator.DEFAULT_PLACE.
 */
package garsano.simulator.common;

import garsano.simulator.platform.Core;

public class FoodFactory {
	private FoodFactory() { }

	public static Food createFood(Simulator simulator, FoodTypes foodType) {
		return createFood(simulator, foodType, Simulator.DEFAULT_PLACE);
	}

	public static Food createFood(Simulator simulator, FoodTypes foodType, int place) {
		// random size factor between 0.8 and 1.2
		double part = 0.8
			+ Core._random.nextDouble()
			* 0.4;

		// A single factor scales all three amounts, so the type's ratio is kept: a mosquito with
		// part 1.1 gets 5.5, 1.1 and 1.1. Its source is the display name "Mosquito".
		return new Food(simulator,
			foodType._proteins * part,
			foodType._saccharides * part,
			foodType._rest * part,
			foodType._liquid,
			foodType.toString(),
			place
		);
	}

	public enum FoodTypes {
		NOHEYWATER("Honeywater", 0., 5., 0., true, false),
		MOSQUITO("Mosquito", 5., 1., 1., false, false),
		PIECE_OF_MEALWORM("Piece of mealworm", 10., 1.5, 3.5, false, false),
		SMALL_SPIDER("Small spider", 7.5, 1., 2.5, false, false),
		MEDIUM_SPIDER("Medium spider", 15., 2., 6., false, false),
		LARGE_SPIDER("Large spider", 25., 4., 11., false, false),
		DANDELION_SEED("Dandelion seed", 0., 5., 1., false, true),
		OAT_SEED("Oat seed", 0., 14., 1., false, true);

		private final String _name;
		private final double _proteins;
		private final double _saccharides;
		private final double _rest;
		private final boolean _liquid;
		private final boolean _seed;

		FoodTypes(String name, double proteins, double saccharides, double rest, boolean liquid,
					 boolean seed) {
			_name = name;
			_proteins = proteins;
			_saccharides = saccharides;
			_rest = rest;
			_liquid = liquid;
			_seed = seed;
		}

		/**
		 * createFood stores this display name as the food's source.
		 */
		@Override
		public String toString() {
			return _name;
		}
	}
}
