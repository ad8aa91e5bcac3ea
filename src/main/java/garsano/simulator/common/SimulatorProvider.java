package garsano.simulator.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds up to MAX_SIMULATORS simulators guarded by one lock, and runs them all on one background
 * thread. Adding, setting, removing and getSimulator throw while that thread exists.
 */
public class SimulatorProvider {
/* CONSTANTS */
	/**
	 * Maximum number of simulators used in application.
	 */
	public static final int MAX_SIMULATORS = 5;

/* PRIVATE FINAL FIELDS */
	/**
	 * Lock for simulators manipulation.
	 */
	private final ReentrantLock _lock = new ReentrantLock();

	/**
	 * Simulators managed by this provider.
	 */
	private final List<Simulator> _simulators = new ArrayList<Simulator>();

/* PRIVATE FIELD */
	/**
	 * Thread for simulation.
	 */
	private Thread _thread = null;

	/**
	 * Stops running thread
	 */
	private volatile boolean _stopThread;

	/**
	 * We can not modify nor read listeners in real time simultaneously.
	 */
	private final Object _listenerLock = new Object();

	/**
	 * Will be called when all simulators completed their events.
	 */
	private SimulationCompletedListener _simulationCompletedListener = null;

	/**
	 * Accumulates simulated minutes for reporting while debug messages are displayed.
	 */
	private long _simulatedMinutesForReporting = 0;

	/**
	 * Will be called when progress is changed.
	 */
	private Simulator.SimulationProgress _simulationProgressListener = null;

	private boolean _newProgress;

/* INITIALIZERS */
	public SimulatorProvider(){
	}

/* PUBLIC METHODS */
	/**
	 * Method used to populate this object during initialization.
	 */
	public void addSimulator(Simulator simulator){
		if (_thread != null)
			throw new IllegalArgumentException();
		if (simulator == null)
			throw new IllegalArgumentException();

		_simulators.add(simulator);
		// The new simulator copies temperature and visualization style from the first other
		// non-null simulator.
		synchronizeCommonParameters(simulator);
	}

	/**
	 * Method used to populate this object during initialization.
	 */
	public void setSimulator(SimulatorId id, Simulator simulator){
		if (_thread != null)
			throw new IllegalArgumentException();
		if (simulator == null)
			throw new IllegalArgumentException();

		// Gaps are padded with null. hasSimulator counts these slots, and selectSimulator returns
		// null for them.
		while (id._index >= _simulators.size())
			_simulators.add(null);

		_simulators.set(id._index, simulator);
		synchronizeCommonParameters(simulator);
	}

	/**
	 * Method to delete simulator
	 */
	public boolean removeSimulator(Simulator simulator){
		if (_thread != null)
			throw new IllegalArgumentException();
		if (simulator == null)
			throw new IllegalArgumentException();

		// The last remaining simulator is never removed; false is returned instead.
		if (_simulators.size() > 1)
			return _simulators.remove(simulator);
		else
			return false;
	}

	/**
	 * Method to delete simulator
	 */
	public void removeSimulator(SimulatorId id){
		if (_thread != null)
			throw new IllegalArgumentException();

		// The last simulator is kept. An index outside the list throws from List.remove.
		if (_simulators.size() > 1)
			_simulators.remove(id._index);
	}

	/**
	 * Determines if simulator exists by id.
	 */
	public boolean hasSimulator(SimulatorId id){
		return (id._index >= 0) && (id._index < _simulators.size());
	}

	/**
	 * Returns number of simulator used.
	 */
	public int getSimulatorCount(){
		return _simulators.size();
	}

	/**
	 * Returns minutes of not simulated events.
	 */
	public long getMinutesNeedToSimulate(){
		// If the lock is not won within 5 seconds, 0 is returned, the same as having nothing to
		// simulate.
		List<Simulator> simulators = startManipulatingData(5);
		long needToSimulate = 0;
		if (simulators != null){
			try {
				for (Simulator simulator: _simulators){
					//get count of minutes, null padding slots are skipped
					if (simulator != null)
						needToSimulate += simulator.getMinutesNeedToSimulate();
				}
			} finally {
				if (simulators != null)
					stopManipulatingData();
			}
		}
		return needToSimulate;
	}

	/**
	 * Creates and starts thread that runs realtime simulation in background.
	 */
	public void startRealtimeSimulation(){
		if (_thread == null){
			_thread = new Thread(){
				@Override
				public void run()
				{
					boolean completed;

					// Starts at 1 so the progress ratio never divides by zero.
					long totalNeedToSimulate = 1;
					for (;;){
						completed = true;
						try {
							boolean reportMinutes = false;
							long minutes = 0;
							double temperature = 25;

							//simulate core
							_lock.lock();
							try {
								long needToSimulate = 0;
								for (Simulator simulator: _simulators){
									// Null padding slots are skipped here and below.
									if (simulator == null)
										continue;
									simulator.checkLongPause();
									needToSimulate += simulator.getMinutesNeedToSimulate();
								}
								synchronized (_listenerLock){
									if (_newProgress){
										_newProgress = false;
										// Remaining minutes become the new 100% only after a
										// progress listener is set. For example, a total of 600
										// with 150 left reports 0.75.
										totalNeedToSimulate = Math.max(needToSimulate, 1);
									}
									if (_simulationProgressListener != null)
										_simulationProgressListener.simulationProgress(1 - (double)needToSimulate / totalNeedToSimulate);
								}

								int i = 0;
								for (Simulator simulator: _simulators){
									if (simulator == null)
										continue;
									Simulator.SimulationResult res = simulator.simulateToTime(System.currentTimeMillis(), 60L);

									if (simulator.isEnableDebugControls() && simulator.isDisplayDebugMessages())
										reportMinutes = true;

									// The maximum across simulators is reported, not the sum.
									if (res._minutes > minutes)
										minutes = res._minutes;

									if (!res._completed)
										completed = false;
									// Only the first present simulator's temperature is reported.
									if (i == 0)
										temperature = simulator.getTemperature();
									i++;
								}
							} finally {
								_lock.unlock();
							}

							//accumulate simulated minutes while debug messages are displayed.
							synchronized (_listenerLock){
								if (reportMinutes)
									_simulatedMinutesForReporting += minutes;
								else
									_simulatedMinutesForReporting = 0;
							}

							if (completed){
								synchronized (_listenerLock){
									if (_simulationProgressListener != null)
										_simulationProgressListener.simulationProgress(1);

									if (_simulationCompletedListener != null){
										_simulationCompletedListener.simulationCompleted(_simulatedMinutesForReporting, temperature);
										_simulatedMinutesForReporting = 0;
									}
								}
							}
						} catch (Throwable ex) {
							// Any failure is printed and the loop keeps going. completed keeps the
							// value reached so far, so an early failure leads to the long wait.
							ex.printStackTrace();
						}

						if (completed){
							//wait 0.2 second * 75 = 15 seconds until next simulation.
							try {
								// Sleeping in 200 ms slices lets a stop request end the wait
								// within about 0.2 s.
								for (int i = 0; i < 75; i++){
									if (_stopThread)
										break;
									sleep(200L);
								}
							} catch (InterruptedException ex) {
								break;
							}
						} else
							yield();

						if (_stopThread)
							break;
					}
				}
			};
			// Cleared before start so a previous stop request does not end the new thread at once.
			_stopThread = false;
			_thread.start();
		}
	}

	/**
	 * Stops thread that runs realtime simulation in background.
	 */
	public boolean stopRealtimeSimulation(){
		boolean sim;

		if (_thread == null)
			sim = false;
		else {
			sim = true;
			_stopThread = true;
			try {
				// If join is interrupted, _thread stays set and the mutating methods keep
				// throwing.
				_thread.join();
				_thread = null;
			} catch (InterruptedException ex) {}
		}

		return sim;
	}

	/**
	 * Returns simulator by id.
	 */
	public Simulator getSimulator(SimulatorId id){
		if (_thread != null)
			throw new IllegalArgumentException();

		return selectSimulator(id);
	}

	/**
	 * Returns simulator by id or null when it does not exist.
	 */
	private Simulator selectSimulator(SimulatorId id){
		return hasSimulator(id) ? _simulators.get(id._index) : null;
	}

	/**
	 * Locks ants for manipulation.
	 */
	public Simulator startManipulatingData(SimulatorId id, int timeoutInSeconds){
		Simulator simulator;
		try {
			//when available get select.
			if (_lock.tryLock() || _lock.tryLock(timeoutInSeconds, TimeUnit.SECONDS)){
				simulator = selectSimulator(id);
				if (simulator == null)
					_lock.unlock();
			} else
				simulator = null;
		} catch (InterruptedException ex){
			ex.printStackTrace();
			simulator = null;
		}

		return simulator;
	}

	/**
	 * Locks all simulators for manipulation.
	 */
	public List<Simulator> startManipulatingData(int timeoutInSeconds)
	{
		List<Simulator> list = null;
		try {
			//when available get select.
			if (_lock.tryLock() || _lock.tryLock(timeoutInSeconds, TimeUnit.SECONDS))
				list = _simulators;
		} catch (InterruptedException ex){
			ex.printStackTrace();
		}

		return list;
	}

	public void stopManipulatingData(){
		// ReentrantLock.unlock throws IllegalMonitorStateException when the current thread does
		// not hold the lock.
		_lock.unlock();
	}

	/**
	 * Sets listener that will notify when all simulators completed their simulation for some custom time.
	 */
	public void setSimulationCompletedListener(SimulationCompletedListener listener){
		synchronized (_listenerLock){
			_simulationCompletedListener = listener;

			//when listener added, call it to know if we already completed simulation in previous call.
			if ((_simulationCompletedListener != null) && (_thread != null)){
				_simulationCompletedListener.simulationCompleted(_simulatedMinutesForReporting, _simulators.get(0).getTemperature());
				_simulatedMinutesForReporting = 0;
			}
		}
	}

	/**
	 * Sets listener that will inform about simulation progress.
	 */
	public void setSimulationProgressListener(Simulator.SimulationProgress listener){
		synchronized (_listenerLock){
			_simulationProgressListener = listener;
			// The next loop pass takes the current remaining minutes as the new baseline.
			_newProgress = true;
		}
	}

	/**
	 * Sets 'temperature' and visualization style to other simulators.
	 */
	public void copyCommonParameters(Simulator src) {
		for (Simulator dst : _simulators){
			// Null padding slots and the source itself are skipped.
			if ((dst != null) && (dst != src)){
				dst.setTemperature(src.getTemperature());
				dst.setVisualizationStyle(src.getVisualizationStyle());
			}
		}
	}

	private void synchronizeCommonParameters(Simulator dst) {
		// Only the first other non-null simulator is copied. If there is none, dst keeps its own
		// values.
		for (Simulator src : _simulators){
			if ((src != null) && (src != dst)){
				dst.setTemperature(src.getTemperature());
				dst.setVisualizationStyle(src.getVisualizationStyle());
				break;
			}
		}
	}

/* CLASSES */
	public interface SimulationCompletedListener {
		/**
		 * Called when simulation complated.
		 * @param minutes number of minutes simulated.
		 * @param temperature temperature at simulated time.
		 */
		public void simulationCompleted(long minutes, double temperature);
	}
}
