/*
 * Maps simulator enum values and food source names to localized display strings read from the
 * Android context's resources. Each method picks a resource by value, with a fallback for values
 * not listed.
 */
package garsano.simulator.platform;

import android.content.Context;

import garsano.simulator.common.FoodFactory;
import garsano.simulator.common.PaddingMaterial;
import garsano.simulator.common.TubeMaterial;
import garsano.visualizer.platform.AbstractVisualizer;

import eu.brinolio.ants.R;

public class EnumTranslations {
	public static String paddingMaterial(Context context, PaddingMaterial pm) {
		// Switching on a null material throws NullPointerException; any value other than COTTON or
		// VISCOSE falls to the synthetic wool label.
		switch (pm) {
		case COTTON:
			return context.getString(R.string.cotton_wool);
		case VISCOSE:
			return context.getString(R.string.viscose_wadding);
		default:
			return context.getString(R.string.synthetic_wool);
		}
	}

	public static String tubeMaterial(Context context, TubeMaterial tm) {
		// Only GLASS has its own label; PLASTIC and FORMICARIUM1 both get the plastic label
		// through the default branch.
		switch (tm) {
		case GLASS:
			return context.getString(R.string.glass);
		default:
			return context.getString(R.string.plastic);
		}
	}

	public static String visualizationStyle(Context context, AbstractVisualizer.VisualizationStyles style) {
		// SKETCH, and any other style, takes the default branch.
		switch (style) {
		case CARTOON:
			return context.getString(R.string.cartoon);
		case REAL2D:
			return context.getString(R.string.real_2d);
		default:
			return context.getString(R.string.sketch);
		}
	}

	/**
	 * Compares the source against each food type's string form in order, ignoring case; an
	 * unmatched or null source is returned unchanged, so unknown names show as stored.
	 */
	public static String foodSource(Context context, String source) {
		if (FoodFactory.FoodTypes.NOHEYWATER.toString().equalsIgnoreCase(source))
			return context.getString(R.string.honeywater);
		else if (FoodFactory.FoodTypes.MOSQUITO.toString().equalsIgnoreCase(source))
			return context.getString(R.string.mosquito);
		else if (FoodFactory.FoodTypes.PIECE_OF_MEALWORM.toString().equalsIgnoreCase(source))
			return context.getString(R.string.piece_of_mealworm);
		else if (FoodFactory.FoodTypes.SMALL_SPIDER.toString().equalsIgnoreCase(source))
			return context.getString(R.string.small_spider);
		else if (FoodFactory.FoodTypes.MEDIUM_SPIDER.toString().equalsIgnoreCase(source))
			return context.getString(R.string.medium_spider);
		else if (FoodFactory.FoodTypes.LARGE_SPIDER.toString().equalsIgnoreCase(source))
			return context.getString(R.string.large_spider);
		else if (FoodFactory.FoodTypes.DANDELION_SEED.toString().equalsIgnoreCase(source))
			return context.getString(R.string.dandelion_seed);
		else if (FoodFactory.FoodTypes.OAT_SEED.toString().equalsIgnoreCase(source))
			return context.getString(R.string.oat_seed);
		else
			return source;
	}
}
