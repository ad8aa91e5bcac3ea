package garsano.simulator.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import garsano.simulator.common.Simulator;
import garsano.simulator.common.SimulatorId;
import garsano.simulator.common.SimulatorProvider;
import garsano.simulator.common.Species;
import garsano.visualizer.common.BitmapSet;
import garsano.visualizer.common.ItemsToDisplay;
import garsano.visualizer.common.MyBitmap;
import garsano.visualizer.platform.AbstractVisualizer;
import garsano.visualizer.platform.AbstractVisualizer.VisualizationStyles;

import eu.brinolio.ants.R;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * All state except the context is static, so the provider, visualizer and bitmap cache outlive any
 * single Core instance.
 */
public class Core {
	private static final String FILENAME_EXTENSION = ".tube";
	private static final String FILENAME_FOR_REALTIME = "realtime";
	private static final String MIN_DATE = "08.03.2018";
	public static final String VERSION = "V1.2.11";

	/**
	 * Minimal date for the application.
	 */
	public static long MIN_DATE_TIME = 0;

	/**
	 * Logger.
	 */
	public static final Logger _logger;

	/**
	 * Random number generator.
	 */
	public static final Random _random;

	/**
	 * Date format for generating file names for separate simulations.
	 */
	private static final SimpleDateFormat DATE_FORMAT_FOR_FILE;

	/*
	 * Initializations of static fields.
	 */
	static {
		try {
			final SimpleDateFormat temp = new SimpleDateFormat("dd.MM.yyyy");
			// The date is parsed in the device's default time zone. If parsing fails,
			// MIN_DATE_TIME stays 0.
			MIN_DATE_TIME = temp.parse(MIN_DATE).getTime();
		} catch (Throwable t) { /* Should not happen. */ }
		_logger = new Logger();
		_random = new Random();
		// SimpleDateFormat is not thread-safe. This instance is used only by save, which runs on
		// the UI thread.
		DATE_FORMAT_FOR_FILE = new SimpleDateFormat("yyyyMMdd_HHmmss");
	}

	/**
	 * The identification of the first simulator.
	 */
	public static final SimulatorId FIRST_SIMULATOR = new SimulatorId(0);

	/**
	 * Visualizer for real-time simulations.
	 */
	private static AbstractVisualizer _visualizer = null;

	/**
	 * Bitmaps of the simulations.
	 */
	private static BitmapSet _bitmapSet = new BitmapSet();

	/**
	 * Times of bitmaps simulations.
	 */
	private static long[] _bitmapTime = new long[SimulatorProvider.MAX_SIMULATORS];

	/**
	 * Provider of simulations.
	 */
	private static SimulatorProvider _simulatorProvider = null;

	/**
	 * Context of the application.
	 */
	private final Context _context;

	/**
	 * Creates a core and ensures that the simulators are restored from persistent storage.
	 * The creation method should be called only from the UI thread.
	 * @param context
	 */
	public Core(Context context) {
		_context = context;

		// Provider of simulations: create and restore.
		String errorMes = null;
		// Stored simulators are restored only when the first Core is created in the process. Later
		// instances reuse the same provider.
		if (_simulatorProvider == null) {
			_simulatorProvider = new SimulatorProvider();
			// At most five slots are loaded, matching the five entries of _bitmapTime. Loading
			// stops at the first missing file, so files after a gap are not loaded.
			for (int index = 0; index < SimulatorProvider.MAX_SIMULATORS; index++) {
				try {
					final File stateFile = new File(context.getFilesDir(), getRealTimeFileName(index));
					if (!(stateFile.exists() && stateFile.isFile()))
						break;
					final Simulator simulator = Simulator.load(stateFile, Species.LASIUS_NIGER);
					if (simulator == null)
						throw new Exception();
					// Only the first message is kept and shown once, in the toast at the end.
					if (simulator.isCreatedNew() && errorMes == null)
						errorMes = context.getString(R.string.created_new_test_tube);
					_simulatorProvider.addSimulator(simulator);
				}
				catch (Throwable ex) {
					ex.printStackTrace();
					if (errorMes == null)
						errorMes = context.getString(R.string.error) + " " + ex.getMessage();
				}
			}
		}

		// This guarantees at least one simulator exists, even when every stored file failed to
		// load.
		if (_simulatorProvider.getSimulatorCount() == 0) {
			// Make sure that first simulator exists.
			try {
				_simulatorProvider.addSimulator(Simulator.createNew(Species.LASIUS_NIGER));
			} catch (Exception ex) {
				ex.printStackTrace();
				if (errorMes == null)
					errorMes = context.getString(R.string.error) + " " + ex.getMessage();
			}
		}

		// Provide simulation with visualizer (according to actual simulation style or formicarium form).
		createVisualizer(context);

		if (errorMes != null)
			Toast.makeText(context, errorMes, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns the provider of simulations.
	 * @return provider of simulations
	 */
	public static SimulatorProvider getSimulatorProvider() {
		return Core._simulatorProvider;
	}

	/**
	 * Restarts the simulator with a new simulator, optionally setting the new simulator into the debug state
	 * (according to the given parameter), if the old simulator was in the real-time mode then 
	 * the new one is in the real-time mode too.
	 * @param id identifier of indexed simulator which is to be replaced
	 * @param species species of insects for the new simulator
	 * @param setDebug if true than new simulator will be in the debug state,
	 * otherwise if old simulator was in the debug state then also the new simulator will be in the
	 * debug state otherwise not
	 */
	public void restartSimulator(SimulatorId id, Species species, boolean setDebug) {
		// On any failure only a generic toast is shown, and the old simulator stays in place.
		try {
			final Simulator newSimulator = Simulator.createNew(species);
			newSimulator.setCreatedNew(false);
			changeSimulator(id, newSimulator, true, setDebug);
		} catch (Throwable ex) {
			ex.printStackTrace();
			Toast.makeText(_context, _context.getString(R.string.error), Toast.LENGTH_LONG).show();
		}		
	}
	
	/**
	 * Changes the indexed simulator with the new one, optionally sets the actual
	 * state (of debug controls, messages) to the new simulator.
	 * If the old simulator was in the real-time mode then the new one is in the real-time mode too.
	 * @param id identifier of indexed simulator
	 * @param newSimulator the new simulator
	 * @param copyDebugSettings true if the actual state (of debug controls, messages) should be
	 * copied to the new simulator
	 * @param setDebug if true then debug controls of the new simulator are enabled
	 */
	private void changeSimulator(SimulatorId id, Simulator newSimulator, boolean copyDebugSettings, boolean setDebug) {
		// Stop real-time simulation, if it was running.
		final boolean stopped = _simulatorProvider.stopRealtimeSimulation();
		// Copy the actual debug state to new simulator.
		if (copyDebugSettings) {
			// Debug settings are copied from the simulator being replaced, if one exists.
			final Simulator old = _simulatorProvider.getSimulator(id);
			if (old != null) {
				newSimulator.setEnableDebugControls(old.isEnableDebugControls());
				newSimulator.setDisplayDebugMessages(old.isDisplayDebugMessages());
			}
		}

		// This runs after the copy, so setDebug wins over a copied false.
		if (setDebug)
			newSimulator.setEnableDebugControls(true);
		// Set the new simulator as the requested simulator.
		_simulatorProvider.setSimulator(id, newSimulator);

		// Real-time simulation restarts only if it was running before the change.
		if (stopped)
			_simulatorProvider.startRealtimeSimulation();
	}

	/**
	 * Returns the background color of the visualizer.
	 * @return background color of the visualizer
	 */
	public static int getBackgroundColor() {
		return _visualizer.getBackgroundColor();
	}

	/**
	 * Creates image of the terrarium according to the current state of the simulation.
	 * @return the simulated image of the terrarium
	 */
	public ItemsToDisplay createBitmap() {
		// Every successful startManipulatingData must be matched by stopManipulatingData. The
		// finally block ensures this on every exit path.
		final List<Simulator> simulators = _simulatorProvider.startManipulatingData(1);
		try {
			if (simulators != null && !simulators.isEmpty()) {
				// Check if actual simulated image is up-to-date (all the shown simulations are not changed).
				boolean diffTime = false;
				int index = 0;
				for (Simulator simulator : simulators) {
					// The cache is positional: entry i holds the last timepoint of simulator i
					// when its image was drawn. More than five simulators would overrun
					// _bitmapTime.
					if (simulator.getLastTimepoint() != _bitmapTime[index++]) {
						diffTime = true;
						break;
					}
				}
				// Actual simulated image is not valid, therefore recreate it.
				if (_bitmapSet.getBitmapCount() != simulators.size() || diffTime) {
					// The rehousing flag is decided across all simulators before drawing, so every
					// image uses the same value.
					boolean rehousing = false;
					for (Simulator simulator : simulators)
						if (simulator.isRehousing() && !simulator.isFormicariumMode()) {
							rehousing = true;
							break;
						}
					index = 0;
					_bitmapSet.clear();
					for (Simulator simulator : simulators) {
						final MyBitmap image = _visualizer.createImage(simulator, index, rehousing);
						_bitmapSet.addBitmap(image);
						_bitmapTime[index++] = simulator.getLastTimepoint();
					}
				}

				// The time range and the debug flag come from the first simulator only.
				return new ItemsToDisplay(_bitmapSet, 
						simulators.get(0).getFirstTimepoint(), simulators.get(0).getLastTimepoint(), 
						simulators.get(0).isEnableDebugControls() && simulators.get(0).isDisplayDebugMessages());
			} else
				return null;
		} finally {
			if (simulators != null)
				_simulatorProvider.stopManipulatingData();
		}
	}

	/**
	 * Saves the terrarium to the application storage or exports it to the phone storage.
	 * The method should be called from the UI thread!
	 * @param id identifier of indexed simulator which is to be saved
	 * @param context the context of the application
	 * @param exporting true when save function is started by export, false when started
	 * by the lifecycle of the application
	 * @param encrypt true if the saved data should be encrypted
	 */
	public void save(SimulatorId id, Context context, boolean exporting, boolean encrypt) {
		try {
			File dir = null;
			File destination = null;
			if (exporting) {
				// This only requests the permission and does not wait for an answer, so an export
				// attempted before it is granted can fail and show the error toast.
				checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
				// Create export Path (android versions are handled separately).
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
				else
					dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

				if (!dir.exists())
					if (!dir.mkdirs())
						throw new Exception();

				// Slot index 1 exports as yyyyMMdd_HHmmss-2.tube, because the number shown is the
				// index plus 1.
				destination = new File(dir, DATE_FORMAT_FOR_FILE.format(new Date(System.currentTimeMillis())) + "-" + (id._index + 1) + FILENAME_EXTENSION);
			}
			else
				destination = new File(context.getFilesDir(), getRealTimeFileName(id._index));

			if (destination == null)
				throw new Exception();

			final Simulator simulator = _simulatorProvider.startManipulatingData(id, 5);
			// Saving the indexed simulation of the simulator.
			try {
				if (simulator != null) {
					simulator.save(destination, exporting, encrypt);
					// Exports always confirm with a toast. Lifecycle saves confirm only while
					// debug messages are shown.
					if ((simulator.isEnableDebugControls() && simulator.isDisplayDebugMessages()) || exporting)
						Toast.makeText(context, 
								exporting ? context.getString(R.string.exported_as) + " '" + destination.getName() + "'" : context.getString(R.string.saved),
								Toast.LENGTH_SHORT).show();

				}
			} finally {
				if (simulator != null)
					_simulatorProvider.stopManipulatingData();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Every failure ends in a toast, and nothing is thrown to the caller.
			Toast.makeText(context, context.getString(exporting ? R.string.could_not_perform_export : R.string.could_not_save_state), 
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns name of the indexed file of the real-time simulation.
	 * @param index index of the real-time simulation
	 * @return file name
	 */
	public static String getRealTimeFileName(int index) {
		// Index 0 maps to realtime.tube and index 1 to realtime-2.tube. The constructor reads
		// these names back, so they must stay stable.
		return index > 0 ? FILENAME_FOR_REALTIME + "-" + (index + 1) + FILENAME_EXTENSION : FILENAME_FOR_REALTIME + FILENAME_EXTENSION;
	}

	/**
	 * Imports the terrarium state from the given input stream and sets it as the simulated terrarium environment.
	 * The result of the import is shown to the user.
	 * The method should be called from the UI thread!
	 * @param id identifier of indexed simulator which is to be replaced
	 * @param context the context of the application
	 * @param source open input stream from which data should be read
	 * @return true if state really imported
	 */
	public boolean importFile(SimulatorId id, Context context, InputStream source) {
		String errorMes = null;
		boolean imported = false;
		try {
			// Imported files are always parsed as LASIUS_NIGER.
			final Simulator newSimulator = Simulator.load(source, Species.LASIUS_NIGER);
			// Debug controls survive an import only on the device model checked by isMyPhone.
			if (newSimulator.isEnableDebugControls() && !Core.isMyPhone())
				// Debug controls are allowed only on the developer's device.
				newSimulator.setEnableDebugControls(false);
			// A simulator that reports isCreatedNew is rejected, so the current one is kept.
			if (newSimulator.isCreatedNew())
				throw new Exception();
			changeSimulator(id, newSimulator, false, false);
			errorMes = context.getString(R.string.imported_successfully);
			imported = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			if (errorMes == null)
				errorMes = context.getString(R.string.could_not_perform_import);
		}

		if (errorMes != null)
			Toast.makeText(context, errorMes, Toast.LENGTH_SHORT).show();
		return imported;
	}

	/**
	 * Requests the given permission if it is not granted and no rationale should be shown.
	 * @param context context to check the permission
	 * @param permission permission to check
	 */
	public void checkPermission(Context context, String permission) {
		// Runtime permissions exist on devices running Android >= 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				// The context must be an Activity or the cast throws. Nothing is requested when a
				// rationale should be shown.
				if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
					ActivityCompat.requestPermissions((Activity) context, new String[]{permission},
							0);
				}
			}
		}
	}

	/**
	 * Creates suitable visualizer according to the actual state of the simulator (and invalidates the bitmap if
	 * the style changed). If there are several simulations running the style is
	 * chosen according to the first one.
	 * 
	 * @param context context of the visualizer
	 */
	public static void createVisualizer(Context context) {
		// REAL2D is used when there are no simulators.
		VisualizationStyles style = AbstractVisualizer.VisualizationStyles.REAL2D;
		final List<Simulator> simulators = _simulatorProvider.startManipulatingData(5);
		try {
			if (simulators != null && !simulators.isEmpty()) {
				style = simulators.get(0).getVisualizationStyle();
				// If any simulation is in formicarium then change image style to CARTOON.
				if (style == VisualizationStyles.SKETCH) {
					boolean formicarium = false;
					for (Simulator simulator : simulators)
						if (simulator.isFormicariumMode()) {
							formicarium = true;
							break;
						}
					if (formicarium)
						style = VisualizationStyles.CARTOON;
				}
			}
		} finally {
			if (simulators != null)
				_simulatorProvider.stopManipulatingData();
		}
		// The visualizer is replaced only when the style changes. Clearing the bitmaps then makes
		// createBitmap redraw with the new style.
		if (_visualizer == null || _visualizer.getStyle() != style) {
			// The visualization style has been changed!!!
			_visualizer = AbstractVisualizer.createVisualizer(style, context);
			invalidateBitmap();
		}
	}

	/**
	 * Makes the view either clickable or not (+change opacity according to actual switch status).
	 * @param button the button to change 
	 * @param enabled true if the button should be clickable.
	 */
	public static void enableButton(View button, boolean enabled) {
		button.setAlpha(enabled ? 1f : 0.4f);
		button.setClickable(enabled);
	}

	/**
	 * Invalidate the stored bitmap.
	 */
	public static void invalidateBitmap() {
		_bitmapSet.clear();
	}

	/**
	 * Checks whether the application runs on the developer's device model.
	 * @return true if the device model is "Moto C Plus"
	 */
	public static boolean isMyPhone() {
		// The model must match exactly, including case.
		return "Moto C Plus".equals(android.os.Build.MODEL);
	}

	/**
	 * Returns the two-letter language code of the current configuration's locale.
	 * @param context context whose configuration is read
	 * @return language code, e.g. "en"
	 */
	public static String getLanguageCode(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
