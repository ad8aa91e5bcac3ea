package garsano.simulator.common;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Advances the simulator in steps of at most 60 minutes, and after each step adds water or
 * rehouses the colony, clears eaten food and restocks food.
 */
public class Autopilot {
    
	private final Simulator _simulator;
	
	public Autopilot(Simulator simulator) {
		_simulator = simulator;
	}


	public void simulateMinutes(long minutes) throws Exception {
		while(minutes > 0) {
			// For example, 150 minutes runs as steps of 60, 60 and 30. Zero or negative minutes
			// run no step.
			long minutesToSimulate = minutes > 60 ? 60 : minutes;
			minutes = minutes - minutesToSimulate;
			
			_simulator.simulateMinutes(minutesToSimulate);
			
			
			if (_simulator.isFormicariumMode()) {
				// Add water if too low humidity
				Genetic genetic = _simulator.getGenetic();
				if (genetic != null) {
					// Water is added only when a genetic is present and humidity is below _minHumidity
					// plus 0.050.
					if (_simulator.getHumidity() < genetic._minHumidity + 0.050) {
						_simulator.getTesttube().addWater(0.200);
					}
				}
			} else {
				// Move into the formicarium if enough workers are living 
				if (_simulator.getWorkerCount() >= TubeMaterial.FORMICARIUM1._optimalMinWorkerCount) {
					_simulator.rehouse(TubeMaterial.FORMICARIUM1, PaddingMaterial.COTTON);
				}
				
				// Rehouse into a fresh glass tube when the water runs low
				if (_simulator.getTesttube().getWater() < 0.100) {
					_simulator.rehouse(TubeMaterial.GLASS, PaddingMaterial.SYNTHETIC);
				}
			}
			
			// Remove eaten food items
			{
				List<Food> removedFoods = new LinkedList<>();
				for(Food food : _simulator.getFoods()) {
					if (food.getEatableVolume() == 0.0) {
						// in formicarium mode only eaten items at place 1 are removed
						if (_simulator.isFormicariumMode()) {
							if (food.getPlace() == 1) {
								removedFoods.add(food);
							}
						} else {
							removedFoods.add(food);
						}
					}
				}
				
				// remove foods
				if (removedFoods.size() >= 3) {
					for(Food food : removedFoods) {
						_simulator.removeFood(food);
					}
				}
			}
			
			// Add new eatable items if needed
			{
				double eatableVolume = 0.0;
				for(Food food : _simulator.getFoods()) {
					eatableVolume += food.getEatableVolume();
				}
				
				// New food goes to place 1 in formicarium mode and to place 2 otherwise.
				int place = _simulator.isFormicariumMode() ? 1 : 2;
				
				// Restocking happens only when the total eatable volume of all foods is below 1.0.
				// With no workers, only a mosquito is added.
				if (eatableVolume < 1.0) {
					if (_simulator.getWorkerCount() > 0) {
						_simulator.addFood(FoodFactory.createFood(_simulator, FoodFactory.FoodTypes.MEDIUM_SPIDER, place));
						_simulator.addFood(FoodFactory.createFood(_simulator, FoodFactory.FoodTypes.MOSQUITO, place));
						_simulator.addFood(FoodFactory.createFood(_simulator, FoodFactory.FoodTypes.OAT_SEED, place));
					} else {
						_simulator.addFood(FoodFactory.createFood(_simulator, FoodFactory.FoodTypes.MOSQUITO, place));
					}
				}
			}
			
		}
	}
}
