/*
 * Holds one ant colony simulation: the ants, the foods, the test-tube, climate values and a
 * simulated clock, and moves them forward in whole minutes. load builds an instance from an
 * optional stream, which is either a plain zip or the ASCII marker "Tube" followed by
 * AES-encrypted zip bytes. save writes the same layout back: one "Test-tube" properties entry plus
 * one entry per ant and per food. Time advances through simulateToTime or simulateMinutes, which
 * call simulateOneMinute once per minute; every sixtieth minute runs simulateOneHour, which
 * handles tube water, humidity and the hour-based rehousing countdown. One ReentrantLock is held
 * by saving and by the simulate and minute-count methods, while getters and setters work on fields
 * without taking it.
 */
package garsano.simulator.common;

import garsano.simulator.platform.Core;
import garsano.simulator.platform.Logger;
import garsano.visualizer.platform.AbstractVisualizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import utils.RkProperties;

public class Simulator {

  /**
   * Key for both decrypting in load and encrypting in save; a file written with crypted=true only
   * loads while both sides use this same key.
   */
  private static final byte[] KEY_FOR_CRYPTING = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

  public static interface SimulationProgress {
    public void simulationProgress(double _progress);
  }

  /**
   * Outcome of simulateToTime: _minutes is how many minutes were actually simulated, and
   * _completed is false when the maxMinutes cap cut the run short.
   */
  public class SimulationResult {
    public final long _minutes;
    public final boolean _completed;

    public SimulationResult(long minutes, boolean completed) {
      _minutes = minutes;
      _completed = completed;
    }
  }

  /**
   * locks Anthill and Ant objects
   */
  private final ReentrantLock _lock = new ReentrantLock();
  private String _name = "";
  private boolean _enableDebugControls = false;
  private boolean _displayDebugMessages = true;
  /**
   * Order of this list is the order for simulation, saving and uid lookup; getSpecies and
   * getGenetic read its first element.
   */
  private final List<Ant> _ants = new LinkedList<Ant>();
  private final List<Food> _foods = new ArrayList<Food>();
  /**
   * Counts minutes simulated since this object was built; it is neither saved nor loaded, so a
   * loaded simulation starts again at 0.
   */
  private long _totalMinutes = 0;
  /**
   * Stays true unless load found a "Test-tube" entry.
   */
  private boolean _createdNew = true;
  private AbstractVisualizer.VisualizationStyles _visualizationStyle = AbstractVisualizer.DEFAULT_VISUALIZATION_STYLE;
  private long _firstTimepoint;
  private long _lastTimepoint;
  /**
   * Minute within the current simulated hour, 0 to 59; reaching 60 wraps it to 0 and runs an hour
   * step.
   */
  private int _hourCounter;
  /**
   * Accumulated pause in milliseconds; the file stores it in whole seconds.
   */
  private final long _pauseTime;
  private final Testtube _testtube;
  private double _temperature;
  /**
   * 0 means no rehousing is under way; a positive value is the remaining countdown in simulated
   * hours, lowered by 1 each hour.
   */
  private double _rehousing = 0;
  /**
   * Target tube of a rehousing; set by rehouse and cleared when the move finishes or is rolled
   * back.
   */
  private Testtube _newTesttube = null;
  /**
   * Next uid handed out by getNextUid; addAnt draws from it for any ant whose uid is negative.
   */
  private long _nextUid = 0;
  private double _humidity;
  private long _last7DayPause = 0;

  private static final String SIMULATOR_VERSION = "simulatorVersion";
  private static final String VISUALIZATION_STYLE = "visualizationStyle";
  private static final String FIRST_TIMEPOINT = "firstTimepoint";
  private static final String LAST_TIMEPOINT = "lastTimepoint";
  private static final String HOUR_COUNTER = "hourCounter";
  private static final String LAST_7_DAY_PAUSE = "last7DayPause";
  private static final String ENABLE_DEBUG_CONTROLS = "enableDebugControls";
  private static final String DISPLAY_DEBUG_MESSAGES = "displayDebugMessages";
  private static final String REHOUSING = "rehousing";
  private static final String NEXT_UID = "nextUid";
  private static final String NAME = "name";
  private static final String HUMIDITY = "humidity";
  private static final String TEMPERATURE = "temperature";
  private static final String PAUSE_TIME = "pauseTime";
  private static final String PAUSED = "paused";

  /**
   * Timestamps are saved in this pattern with second resolution, so milliseconds are lost in a
   * save and load round trip.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

  /**
   * Only load calls this; ants and foods are added to the instance afterwards.
   */
  private Simulator(long firstTimepoint, long lastTimepoint, int hourCounter, long pauseTime, boolean enableDebugControls, boolean displayDebugMessages, Testtube testtube, String name, double temperature, double humidity, AbstractVisualizer.VisualizationStyles style, double rehousing,
      Testtube newTesttube, long nextUid, long last7DayPause) {
    _firstTimepoint = firstTimepoint;
    _lastTimepoint = lastTimepoint;
    _hourCounter = hourCounter;
    _pauseTime = pauseTime;
    _enableDebugControls = enableDebugControls;
    _displayDebugMessages = displayDebugMessages;
    _testtube = testtube;
    _name = name;
    _temperature = temperature;
    _humidity = humidity;
    _visualizationStyle = style;
    _rehousing = rehousing;
    _newTesttube = newTesttube;
    _nextUid = nextUid;
    _last7DayPause = last7DayPause;
  }

  /**
   * Loads an existing or create the new simulation
   *
   * @param filename
   *          Name of the file; a new simulation is created if it does not exist
   * @return The loaded simulation
   * @throws Exception
   */
  public static Simulator load(String filename, Species defaultQueenGenus) throws Exception {
    return load(new File(filename), defaultQueenGenus);
  }

  /**
   * Loads an existing or create the new simulation
   *
   * @param file
   *          File to read; a new simulation is created if it does not exist
   * @return The loaded simulation
   * @throws Exception
   */
  public static Simulator load(File file, Species defaultSpecies) throws Exception {
    InputStream in;
    // A missing path or a directory gives a null stream, which the InputStream overload treats as
    // a request for a new simulation.
    if (file.exists() && file.isFile()) {
      in = new FileInputStream(file);
    } else {
      in = null;
    }
    return load(in, defaultSpecies);
  }

  public static Simulator createNew(Species defaultSpecie) throws Exception {
    // The cast selects the InputStream overload; with null, reading is skipped and the defaults
    // plus a queen of defaultSpecie are used.
    return load((InputStream) null, defaultSpecie);
  }

  /**
   * Reads the whole stream into memory, unwraps an encrypted file, splits the zip entries into
   * property sets, then builds the simulator from defaults overridden by whichever keys are
   * present. A null stream, a failed decryption or a zip without a "Test-tube" entry all leave
   * isCreatedNew true.
   */
  public static Simulator load(InputStream rawIn, Species defaultSpecies) throws Exception {
    InputStream content = null;
    if (rawIn != null) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[2048];
      try {
        for (;;) {
          int count = rawIn.read(buf);
          if (count == -1) {
            break;
          }
          out.write(buf, 0, count);
        }
      } finally {
        // Closed in finally so the caller's stream is released even when a read throws.
        rawIn.close();
      }
      byte[] data = out.toByteArray();
      content = new ByteArrayInputStream(data);
      // Only data starting with the four ASCII bytes "Tube" is decrypted, from offset 4 onward;
      // any other data is read as a plain zip.
      if (((data.length >= 4) && ("Tube".equals(new String(data, 0, 4, "US-ASCII"))))) {
        try {
          Cipher l_cipher = Cipher.getInstance("AES");
          l_cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY_FOR_CRYPTING, "AES"));
          data = l_cipher.doFinal(data, 4, data.length - 4);
          if (data != null) {
            content = new ByteArrayInputStream(data);
          }
        } catch (Exception e) {
          // A decryption failure is printed and content becomes null, so load continues as a new
          // simulation instead of throwing.
          e.printStackTrace();
          content = null;
        }
      }
    }

    boolean l_createdNew = true;
    RkProperties tubeProperties = new RkProperties();
    List<RkProperties> propertiesOfAnts = new LinkedList<RkProperties>();
    List<RkProperties> propertiesOfFood = new LinkedList<RkProperties>();

    if (content != null) {
      ZipInputStream in = new ZipInputStream(content);
      for (;;) {
        ZipEntry e = in.getNextEntry();
        if (e == null) {
          break;
        }
        String name = e.getName();
        // Only this entry marks the result as loaded rather than new; entries whose names match
        // none of the three checks are skipped.
        if ("Test-tube".equals(name)) {
          // The properties are read from the zip stream while it is positioned on the current
          // entry's data.
          tubeProperties = new RkProperties(in, RkProperties.CHARSET_UTF_8);
          l_createdNew = false;
        } else if (name.startsWith("Ant_")) {
          propertiesOfAnts.add(new RkProperties(in, RkProperties.CHARSET_UTF_8));
        } else if (name.startsWith("Food_")) {
          propertiesOfFood.add(new RkProperties(in, RkProperties.CHARSET_UTF_8));
        }
      }
      in.close();
    }

    {
      AbstractVisualizer.VisualizationStyles style = AbstractVisualizer.DEFAULT_VISUALIZATION_STYLE;
      String name = null;
      double temperature = 25.0;
      double humidity = 1.0;
      // The start time is now, but never earlier than Core.MIN_DATE_TIME.
      long firstTimepoint = Math.max(System.currentTimeMillis(), Core.MIN_DATE_TIME);
      long lastTimepoint = firstTimepoint;
      long last7DayPause = 0l;
      // Starting at 59 makes the very first simulated minute push the counter to 60 and run an
      // hour step.
      int hourCounter = 59;
      long pauseTime = 0;
      boolean enableDebugControls = false;
      boolean displayDebugMessages = true;
      // -1 marks a missing NEXT_UID key and is replaced below by the number of ant entries.
      long nextUid = -1;
      boolean paused = false;
      double rehousing = 0.0;
      Testtube testtube = new Testtube(TubeMaterial.PLASTIC, PaddingMaterial.COTTON, 0.0, TubeMaterial.PLASTIC._maxWaterVolume);
      Testtube newTesttube = null;

      // The main tube reads its keys with an empty prefix; the rehousing target below uses the
      // "newTesttube." prefix.
      testtube.load(tubeProperties, "");

      if (tubeProperties.containsKey(VISUALIZATION_STYLE)) {
        style = AbstractVisualizer.VisualizationStyles.parse(tubeProperties.getStringValue(VISUALIZATION_STYLE));
      }

      if (tubeProperties.containsKey(REHOUSING)) {
        rehousing = tubeProperties.getDoubleValue(REHOUSING, 0.0, Double.MAX_VALUE);

        // The target tube is only loaded when a rehousing was under way at save time, matching the
        // condition in save.
        if (rehousing != 0.0) {
          newTesttube = new Testtube(TubeMaterial.PLASTIC, PaddingMaterial.COTTON, 0.0, TubeMaterial.PLASTIC._maxWaterVolume);
          newTesttube.load(tubeProperties, "newTesttube.");
        }
      }
      if (tubeProperties.containsKey(NAME)) {
        name = tubeProperties.getStringValue(NAME);
      }
      if (tubeProperties.containsKey(TEMPERATURE)) {
        temperature = tubeProperties.getDoubleValue(TEMPERATURE, 0.0, 50.0);
      }
      if (tubeProperties.containsKey(HUMIDITY)) {
        humidity = tubeProperties.getDoubleValue(HUMIDITY, 0.0, 1.0);
      }
      if (tubeProperties.containsKey(FIRST_TIMEPOINT)) {
        firstTimepoint = DATE_FORMAT.parse(tubeProperties.getStringValue(FIRST_TIMEPOINT)).getTime();
      }
      if (tubeProperties.containsKey(LAST_TIMEPOINT)) {
        lastTimepoint = DATE_FORMAT.parse(tubeProperties.getStringValue(LAST_TIMEPOINT)).getTime();
      }
      // Keeps the invariant lastTimepoint >= firstTimepoint.
      if (lastTimepoint < firstTimepoint) {
        lastTimepoint = firstTimepoint;
      }
      if (tubeProperties.containsKey(LAST_7_DAY_PAUSE)) {
        last7DayPause = DATE_FORMAT.parse(tubeProperties.getStringValue(LAST_7_DAY_PAUSE)).getTime();
      }
      if (tubeProperties.containsKey(HOUR_COUNTER)) {
        hourCounter = tubeProperties.getIntegerValue(HOUR_COUNTER, 0, 59);
      }
      if (tubeProperties.containsKey(DISPLAY_DEBUG_MESSAGES)) {
        displayDebugMessages = tubeProperties.getBooleanValue(DISPLAY_DEBUG_MESSAGES);
      }
      if (tubeProperties.containsKey(ENABLE_DEBUG_CONTROLS)) {
        enableDebugControls = tubeProperties.getBooleanValue(ENABLE_DEBUG_CONTROLS);
      }
      if (tubeProperties.containsKey(NEXT_UID)) {
        nextUid = tubeProperties.getLongValue(NEXT_UID);
      }
      if (tubeProperties.containsKey(PAUSED)) {
        paused = tubeProperties.getBooleanValue(PAUSED);
      }
      if (tubeProperties.containsKey(PAUSE_TIME)) {
        // The file stores seconds; multiplying by 1000 gives milliseconds.
        pauseTime = tubeProperties.getLongValue(PAUSE_TIME, 0, Long.MAX_VALUE) * 1000;
      }

      // A simulation saved as paused adds the wall-clock gap since its last simulated timepoint to
      // the pause time and moves lastTimepoint to now, so that gap is never simulated. Example:
      // last timepoint 10:00:00, loaded at 12:00:00, pauseTime grows by 7,200,000 ms.
      if (paused) {
        long now = System.currentTimeMillis();
        pauseTime += Math.max(0, now - lastTimepoint);
        lastTimepoint = now;
      }

      if (nextUid < 0) {
        // Example: two ant entries and no NEXT_UID key give a next uid of 2.
        nextUid = propertiesOfAnts.size();
      }

      Simulator simulator = new Simulator(firstTimepoint, lastTimepoint, hourCounter, pauseTime, enableDebugControls, displayDebugMessages, testtube, name, temperature, humidity, style, rehousing, newTesttube, nextUid, last7DayPause);

      // With no ant entries the new colony gets a queen of defaultSpecies, and addAnt gives it the
      // next uid.
      if (propertiesOfAnts.isEmpty()) {
        // Add the queen
        simulator.addAnt(new Queen(Genetic.create(defaultSpecies), simulator));
      }

      for (RkProperties p : propertiesOfAnts) {
        Ant.Types type = Ant.Types.parseStrict(p.getStringValue("type"));

        Ant ant;
        switch (type) {
        case QUEEN:
          ant = new Queen(Genetic.create(Species.LASIUS_NIGER), simulator);
          break;
        case EGG:
          ant = new Egg(simulator);
          break;
        case LARVA:
          ant = new Larva(simulator);
          break;
        case PUPA:
          ant = new Pupa(simulator);
          break;
        case WORKER:
          ant = new Worker(simulator);
          break;
        default:
          // Any type without a branch here aborts the whole load.
          throw new IllegalArgumentException();
        }

        ant.load(p, true);
        simulator.addAnt(ant);

        if (Core._logger.isLoggingEnabled()) {
          Core._logger.log(Logger.Priorities.LOW, simulator._lastTimepoint, "Loading: " + ant.toString());
        }
      }
      // After loading all ants,
      // loaded object references can be corrected
      for (Ant ant : simulator._ants) {
        // Done in a second pass so that every loaded ant is already in _ants before any of them
        // corrects its references.
        ant.correctReferences();
      }

      for (RkProperties p : propertiesOfFood) {
        // Add empty food
        Food food = new Food(simulator, 1.0);
        // The constructor value 1.0 is replaced by whatever the saved properties hold.
        food.load(p);
        simulator._foods.add(food);

        if (Core._logger.isLoggingEnabled()) {
          Core._logger.log(Logger.Priorities.LOW, simulator._lastTimepoint, "Loading: " + food.toString());
        }
      }

      // A missing NAME key leaves the name null; it then becomes the species name of the first
      // ant, or "" when there are no ants.
      if (simulator._name == null) {
        simulator._name = "";
        for (Ant ant : simulator._ants) {
          simulator._name = ant._genetic._speciesName;
          break;
        }
      }

      simulator._createdNew = l_createdNew;

      return simulator;
    }
  }

  public void save(String filename, boolean paused, boolean crypted) throws IOException {
    save(new File(filename), paused, crypted);
  }

  public void save(File file, boolean paused, boolean crypted) throws IOException {

    // The plain zip is built in memory and encrypted before the file is opened, so a
    // GeneralSecurityException from the cipher leaves the file alone until the fallback writes it
    // unencrypted; on success the file holds "Tube" plus ciphertext, the layout load checks.
    if (crypted) {
      try {
        Cipher l_cipher = Cipher.getInstance("AES");
        l_cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY_FOR_CRYPTING, "AES"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        save(out, paused);
        byte[] data = l_cipher.doFinal(out.toByteArray());

        FileOutputStream out2 = null;
        try {
          out2 = new FileOutputStream(file);
          out2.write("Tube".getBytes());
          out2.write(data);
        } finally {
          if (out2 != null) {
            try {
              out2.close();
            } catch (IOException e3) {
            }
          }
        }
      } catch (GeneralSecurityException e1) {
        try (FileOutputStream out = new FileOutputStream(file)) {
          save(out, paused);
        }
      }
    } else {
      try (FileOutputStream out = new FileOutputStream(file)) {
        save(out, paused);
      }
    }
  }

  /**
   * Holds _lock so simulation steps cannot change ants or foods during the write. Entries are
   * written as the properties entry, then ants in list order, then foods; closing the zip stream
   * at the end also closes out.
   */
  public void save(OutputStream out, boolean paused) throws IOException {
    _lock.lock();
    try {
      RkProperties properties = new RkProperties();
      properties.addSeparator("--- Simulation ---");
      properties.addItem(SIMULATOR_VERSION, Core.VERSION);
      properties.addItem(FIRST_TIMEPOINT, DATE_FORMAT.format(new Date(_firstTimepoint)));
      properties.addItem(LAST_TIMEPOINT, DATE_FORMAT.format(new Date(_lastTimepoint)));
      properties.addItem(LAST_7_DAY_PAUSE, DATE_FORMAT.format(new Date(_last7DayPause)));
      properties.addItem(HOUR_COUNTER, "" + _hourCounter);
      // The paused flag comes from the caller, not from a field; load uses it to skip the gap
      // until the next load.
      properties.addItem(PAUSED, paused ? "1" : "0");
      // Milliseconds are truncated to whole seconds, e.g. 1,500 ms is stored as 1.
      properties.addItem(PAUSE_TIME, "" + (_pauseTime / 1000));
      properties.addItem(ENABLE_DEBUG_CONTROLS, _enableDebugControls ? "1" : "0");
      properties.addItem(DISPLAY_DEBUG_MESSAGES, _displayDebugMessages ? "1" : "0");
      properties.addItem(NEXT_UID, "" + _nextUid);

      properties.addSeparator("", "--- Visualization ---");
      properties.addItem(VISUALIZATION_STYLE, _visualizationStyle.toString());

      properties.addSeparator("", "--- Properties ---");
      _testtube.save(properties, "");
      properties.addItem(NAME, _name);
      properties.addItem(TEMPERATURE, "" + _temperature);
      properties.addItem(REHOUSING, "" + _rehousing);
      // The target tube is written only while a rehousing is under way, matching load.
      if ((_newTesttube != null) && (_rehousing != 0.0)) {
        _newTesttube.save(properties, "newTesttube.");
      }
      properties.addItem(HUMIDITY, "" + _humidity);

      ZipOutputStream zout = new ZipOutputStream(out);
      // Level 9 is the strongest Deflater compression.
      zout.setLevel(9);

      zout.putNextEntry(new ZipEntry("Test-tube"));
      properties.save(zout, RkProperties.CHARSET_UTF_8);
      zout.closeEntry();

      int antIndex = 0;
      for (Ant ant : _ants) {
        RkProperties p = new RkProperties();
        ant.save(p);
        // dec6 zero-pads the index, so the seventh ant (index 6) becomes "Ant_000006".
        zout.putNextEntry(new ZipEntry("Ant_" + dec6(antIndex)));
        p.save(zout, RkProperties.CHARSET_UTF_8);
        zout.closeEntry();

        if (Core._logger.isLoggingEnabled()) {
          Core._logger.log(Logger.Priorities.LOW, _lastTimepoint, "Saving: " + ant.toString());
        }

        antIndex++;
      }

      int foodIndex = 0;
      for (Food food : _foods) {
        RkProperties p = new RkProperties();
        food.save(p);
        zout.putNextEntry(new ZipEntry("Food_" + dec6(foodIndex)));
        p.save(zout, RkProperties.CHARSET_UTF_8);
        zout.closeEntry();

        if (Core._logger.isLoggingEnabled()) {
          Core._logger.log(Logger.Priorities.LOW, _lastTimepoint, "Saving: " + food.toString());
        }
        foodIndex++;
      }

      zout.close();
    } finally {
      _lock.unlock();
    }
  }

  public void checkLongPause() {
    // Records the current wall-clock time as the last long pause when more than DAYS_7 of real
    // time separate now from the last simulated timepoint; otherwise the value is left as is.
    if (System.currentTimeMillis() - _lastTimepoint > DAYS_7) {
      _last7DayPause = System.currentTimeMillis();
    }
  }

  /**
   * Returns the number of whole minutes between the last simulated timepoint
   * and the system time
   */
  public long getMinutesNeedToSimulate() {
    // The clock is read before taking the lock, so waiting for the lock does not add minutes.
    long time = System.currentTimeMillis();
    long t;
    long minutes;
    _lock.lock();
    try {
      minutes = 0;
      t = _lastTimepoint;
      // Counts whole minutes only; with lastTimepoint T and now T+150,000 ms this returns 2 and
      // leaves 30 s uncounted.
      while ((60000 + t) <= time) {
        t += 60000;
        minutes++;
      }
    } finally {
      _lock.unlock();
    }
    return minutes;
  }

  /**
   * time is a target in milliseconds; this counts whole minutes up to it, caps them at maxMinutes
   * and simulates that many under the lock.
   */
  public SimulationResult simulateToTime(long time, long maxMinutes) throws Exception {
    _lock.lock();
    try {
      long t = _lastTimepoint;
      long minutes = 0;
      boolean completed = true;
      while ((60000 + t) <= time) {
        t += 60000;
        minutes++;
        // Example: 10 whole minutes pending with maxMinutes 4 stops on the fifth count, simulates
        // 4 and reports completed false; maxMinutes 0 with one minute pending simulates none.
        if (minutes > maxMinutes) {
          minutes = maxMinutes;
          completed = false;
          break;
        }
      }
      // The counting loop only computes; lastTimepoint moves forward by 60,000 ms inside each
      // simulateOneMinute call.
      for (long i = 0; i < minutes; i++) {
        simulateOneMinute();
      }

      return new SimulationResult(minutes, completed);
    } finally {
      _lock.unlock();
    }
  }

  public void simulateMinutes(long minutes) throws Exception {
    _lock.lock();
    try {
      for (long i = 0; i < minutes; i++) {
        simulateOneMinute();
      }
    } finally {
      _lock.unlock();
    }
  }

  private void simulateOneMinute() throws Exception {
    // Per minute: ants first, then formicarium humidity, then the hour counter with a possible
    // hour step, and the clock advance last, so an hour step still sees the unadvanced
    // lastTimepoint.
    for (int i = 0; i < _ants.size(); i++) {
      Ant ant = _ants.get(i);
      ant.simulateOneMinute();
      // When the element at i is no longer the ant just simulated, the list changed during its
      // step; i is stepped back so the element now at i is not skipped.
      if (i < _ants.size()) {
        if (ant != _ants.get(i)) {
          i--;
        }
      }
    }

    // In formicarium the humidity depends on the previous humidity and the water
    if (isFormicariumMode()) {
      // Each minute keeps 90% of the humidity's distance above SURROUNDING_HUMIDITY and adds
      // water*K2*0.1. Example: humidity 0.75, water 1.0 gives 0.27 + 0.055 + 0.45 = 0.775.
      // Humidity settles where it equals SURROUNDING_HUMIDITY + water*K2, then clamped to the
      // range 0.45 to 1.0.
      _humidity = ((_humidity - SURROUNDING_HUMIDITY) * 0.9) + ((_testtube.getWater()) * K2 * 0.1) + SURROUNDING_HUMIDITY;

      if (_humidity < SURROUNDING_HUMIDITY) {
        _humidity = SURROUNDING_HUMIDITY;
      }

      if (_humidity > 1.0) {
        _humidity = 1.0;
      }
    }

    _hourCounter++;
    if (_hourCounter == 60) {
      _hourCounter = 0;
      simulateOneHour();
    }

    _lastTimepoint += 60000;
    _totalMinutes++;
  }

  private void simulateOneHour() throws Exception {
    for (int i = 0; i < _ants.size(); i++) {
      Ant ant = _ants.get(i);
      ant.simulateOneHour();
      if (i < _ants.size()) {
        if (ant != _ants.get(i)) {
          i--;
        }
      }
    }

    _testtube.simulateOneHour(this);
    if (_newTesttube != null) {
      _newTesttube.simulateOneHour(this);
    }

    // Without formicarium mode, it depends on whether the tube still has water
    if (!isFormicariumMode()) {
      // In a plain tube humidity falls 0.005 per hour only while the tube is dry and no rehousing
      // runs; otherwise it is reset to 1.0. From 1.0 the floor of 0.45 is reached after 110 dry
      // hours.
      if ((_testtube.getWater() == 0.0) && (_rehousing == 0.0)) {
        // And goes down if the tube has no water
        _humidity -= 0.005;

        if (_humidity < SURROUNDING_HUMIDITY) {
          _humidity = SURROUNDING_HUMIDITY;
        }
      } else {
        _humidity = 1.0;
      }
    }

    if (_rehousing > 0.0) {
      // While more than one hour remains in formicarium mode, each hour compares the current
      // humidity with the colony's genetic range; leaving that range cancels the rehousing
      // completely.
      if ((_rehousing > 1.0) && isFormicariumMode()) {
        Genetic g = getGenetic();

        if (g != null) {
          double h = getHumidity();

          if ((h < g._minHumidity) || (h > g._maxHumidity)) {
            // Environmental conditions are bad
            // roll back rehousing
            _rehousing = 0.0;
            _newTesttube = null;
            return;
          }
        }
      }
      _rehousing -= 1;

      // The countdown has run out: it is clamped to 0 and the move happens now.
      if (_rehousing <= 0.0) {
        _rehousing = 0.0;
        // Move ants and food in new test-tube
        boolean l_isAlive = false;
        for (Ant ant : _ants) {
          if (ant.isAlive()) {
            l_isAlive = true;
            break;
          }
        }
        if (l_isAlive) {
          RkProperties p = new RkProperties();
          // The target's settings are copied into the existing _testtube object by a properties
          // round trip, since _testtube is final.
          _newTesttube.save(p, "");
          _testtube.load(p, "");
          if (isFormicariumMode()) {
            // Defaults to 0.7, or a point three quarters of the way from the genetic minimum to
            // the maximum: min 0.5 and max 0.9 give 0.125 + 0.675 = 0.8.
            _humidity = 0.7;
            Genetic g = getGenetic();
            if (g != null) {
              _humidity = g._minHumidity * 0.25 + g._maxHumidity * 0.75;
            }
            // Water is set to the fixed point of the per-minute humidity formula: (0.8 - 0.45) /
            // 0.55 ≈ 0.636 keeps humidity at 0.8.
            _testtube.setWater((_humidity - SURROUNDING_HUMIDITY) / K2);

            for (Food food : _foods) {
              // Moving into a formicarium puts food at place 1 and leaves ant places unchanged;
              // moving into a plain tube puts ants and food at DEFAULT_PLACE.
              food.setPlace(1);
            }
          } else {
            for (Ant ant : _ants) {
              ant.setPlace(DEFAULT_PLACE);
            }
            for (Food food : _foods) {
              food.setPlace(DEFAULT_PLACE);
            }
          }
          // After the move, food with no eatable volume and dead ants are dropped; i is stepped
          // back after each removal so the next element is not skipped.
          for (int i = 0; i < _foods.size(); i++) {
            if (_foods.get(i).getEatableVolume() == 0.0) {
              _foods.remove(i);
              i--;
            }
          }
          for (int i = 0; i < _ants.size(); i++) {
            if (!_ants.get(i).isAlive()) {
              _ants.remove(i);
              i--;
            }
          }
          _newTesttube = null;
        } else {
          // All ants are dead
          _rehousing = 10;
          return;
        }
      }
    }
  }

  public long getNextUid() {
    // Post-increment: a fresh instance with nextUid 0 returns 0, then 1, and so on.
    long res = _nextUid;
    _nextUid++;
    return res;
  }

  public void rehouse(TubeMaterial tubeMaterial, PaddingMaterial paddingMaterial) {
    // A call during a running rehousing is ignored. If nextDouble returns values in [0, 1), the
    // countdown is at least 5 and below 120 hours.
    if (_rehousing == 0.0) {
      _rehousing = 5 + Core._random.nextDouble() * 115;

      double maxWaterVolume = tubeMaterial._maxWaterVolume;

      _newTesttube = new Testtube(tubeMaterial, paddingMaterial, 0.0, maxWaterVolume);
    }
  }

  public void addAnt(Ant ant) {
    if (ant == null) {
      throw new NullPointerException();
    }
    // List.contains compares with equals, so an ant equal to one already present is rejected too.
    if (_ants.contains(ant)) {
      throw new IllegalArgumentException();
    }
    // A negative uid means none was assigned yet.
    if (ant.getUid() < 0) {
      ant.setUid(getNextUid());
    }
    _ants.add(ant);
  }

  public void removeAnt(Ant ant) {
    if (ant == null) {
      throw new NullPointerException();
    }
    // Feeding links are cleared before the removal, so they are gone even when the ant turns out
    // not to be in the list and the exception is thrown.
    ant._isFedByOther = null;
    ant._feedsOther = null;
    boolean res = _ants.remove(ant);
    if (!res) {
      throw new IllegalArgumentException();
    }
  }

  public List<Ant> getAnts() {
    // Returns the live list, not a copy; changes to it affect the simulation and the next save.
    return _ants;
  }

  public String getSpecies() {
    return ((_ants.isEmpty() ? "" : _ants.get(0).getGenetic()._speciesName));
  }

  public Genetic getGenetic() {
    return ((_ants.isEmpty() ? null : _ants.get(0).getGenetic()));
  }

  public Ant findAntByUid(long uid) {
    // A negative uid never matches and gives null.
    if (uid >= 0) {
      for (Ant ant : _ants) {
        if (ant.getUid() == uid) {
          return ant;
        }
      }
    }
    return null;
  }

  public void addFood(Food food) {
    if (food == null) {
      throw new NullPointerException();
    }
    _foods.add(food);
  }

  public List<Food> getFoods() {
    return _foods;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public Testtube getTesttube() {
    return _testtube;
  }

  public double getHumidity() {
    return _humidity;
  }

  public double getTemperature() {
    return _temperature;
  }

  public void setTemperature(double temperature) {
    _temperature = temperature;
  }

  public long getTotalMinutes() {
    return _totalMinutes;
  }

  public long getFirstTimepoint() {
    return _firstTimepoint;
  }

  public void setFirstTimepoint(long firstTimepoint) {
    _firstTimepoint = firstTimepoint;
  }

  public long getPauseTime() {
    return _pauseTime;
  }

  public long getLastTimepoint() {
    return _lastTimepoint;
  }

  public void setLastTimepoint(long lastTimepoint) {
    _lastTimepoint = lastTimepoint;
  }

  public long getLast7DayPause() {
    return _last7DayPause;
  }

  public void setLast7DayPause(long last7DayPause) {
    // Negative values are clamped to 0.
    if (last7DayPause < 0) {
      _last7DayPause = 0;
    } else {
      _last7DayPause = last7DayPause;
    }
  }

  public boolean isRehousing() {
    return _rehousing != 0;
  }

  public boolean canBeRehousedIntoTesttube() {
    // In formicarium mode a move back to a tube needs no running rehousing and fewer living
    // workers than the genetic maximum, or 100 when there are no ants; in a plain tube only a
    // running rehousing blocks it.
    boolean result = true;
    if (isFormicariumMode()) {
      if (_rehousing != 0.0) {
        result = false;
      } else {
        int n = 100;
        Genetic g = getGenetic();
        if (g != null) {
          n = g._maxWorkerCount;
        }

        if (getWorkerCount() >= n) {
          result = false;
        }
      }
    } else {
      if (_rehousing != 0.0) {
        result = false;
      }
    }
    return result;
  }

  public RehousingProblems canBeRehousedIntoFormicarium() {
    boolean tooFewWorkers;
    if (getWorkerCount() < MINIMUM_WORKERS_FOR_FORMICARIUM) {
      tooFewWorkers = true;
    } else {
      tooFewWorkers = false;
    }

    boolean notCheckedColony;
    // A long pause recorded less than 2,592,000,000 ms ago blocks the move; with _last7DayPause at
    // 0 this is false for any present-day clock.
    if ((System.currentTimeMillis() - _last7DayPause) < 2592000000L) {
      notCheckedColony = true;
    } else {
      notCheckedColony = false;
    }

    boolean other = false;
    // A running rehousing or already being in formicarium mode counts as the general problem.
    if ((_rehousing != 0) || isFormicariumMode()) {
      other = true;
    }

    return new RehousingProblems(tooFewWorkers, notCheckedColony, other);
  }

  public boolean isFormicariumMode() {
    return _testtube.isFormicarium();
  }

  public Food killEgg() throws IOException {
    // Dead eggs are preferred, scanning from the end so the most recently added comes first;
    // otherwise any egg. The egg is removed, turned into food, added to the food list and
    // returned, or null when there is no egg.
    for (int i = _ants.size() - 1; i >= 0; i--) {
      Ant ant = _ants.get(i);
      if ((ant.getType() == Ant.Types.EGG) && (!ant.isAlive())) {
        _ants.remove(i);
        Food food = ((Egg) ant).createFoodFromEgg();

        _foods.add(food);
        return food;
      }
    }
    for (int i = _ants.size() - 1; i >= 0; i--) {
      Ant ant = _ants.get(i);
      if (ant.getType() == Ant.Types.EGG) {
        _ants.remove(i);
        Food food = ((Egg) ant).createFoodFromEgg();

        _foods.add(food);
        return food;
      }
    }
    return null;
  }

  public Food getNewestFood(int place, boolean alsoLiquid) {
    // Searches newest first at the given place, preferring food with proteins over food that only
    // has eatable volume. Without alsoLiquid, solid food is searched first and liquids are
    // returned only when no solid food qualifies.
    if (!alsoLiquid) {
      for (int i = _foods.size() - 1; i >= 0; i--) {
        Food food = _foods.get(i);
        if (food.isLiquid()) {
          continue;
        }

        if ((food.getProteins() > 0.0) && (food.getPlace() == place)) {
          return food;
        }
      }
      for (int i = _foods.size() - 1; i >= 0; i--) {
        Food food = _foods.get(i);

        if (food.isLiquid()) {
          continue;
        }

        if ((food.getEatableVolume() > 0.0) && (food.getPlace() == place)) {
          return food;
        }
      }
    }
    for (int i = _foods.size() - 1; i >= 0; i--) {
      Food food = _foods.get(i);
      if ((food.getProteins() > 0.0) && (food.getPlace() == place)) {
        return food;
      }
    }
    for (int i = _foods.size() - 1; i >= 0; i--) {
      Food food = _foods.get(i);

      if ((food.getEatableVolume() > 0.0) && (food.getPlace() == place)) {
        return food;
      }
    }
    return null;
  }

  public void removeFood(Food food) {
    _foods.remove(food);
  }

  public int getEggLarvaPupaCount() {
    int count = 0;
    for (Ant ant : _ants) {

      final Ant.Types t = ant.getType();
      // Counts only living eggs, larvae and pupae.
      if (((t == Ant.Types.EGG) || (t == Ant.Types.LARVA) || (t == Ant.Types.PUPA)) && ant.isAlive()) {
        count++;
      }
    }
    return count;
  }

  public int getWorkerCount() {
    return getAntCount(Ant.Types.WORKER);
  }

  public int getAntCount(Ant.Types type) {
    int count = 0;
    for (Ant ant : _ants) {
      // Dead ants of the type are not counted.
      if ((ant.getType() == type) && ant.isAlive()) {
        count++;
      }
    }
    return count;
  }

  public int getDeadAntCount() {
    int count = 0;
    for (Ant ant : _ants) {
      if (!ant.isAlive()) {
        count++;
      }
    }
    return count;
  }

  public Queen getQueen() {
    for (Ant ant : _ants) {
      // Returns the first queen in list order whether alive or not; the cast relies on every
      // QUEEN-typed ant being a Queen.
      if (ant.getType() == Ant.Types.QUEEN) {
        return (Queen) ant;
      }
    }
    return null;
  }

  public Egg getEgg() {
    for (Ant ant : _ants) {
      if (ant.getType() == Ant.Types.EGG) {
        return (Egg) ant;
      }
    }
    return null;
  }

  public Larva getLarva() {
    for (Ant ant : _ants) {
      if (ant.getType() == Ant.Types.LARVA) {
        return (Larva) ant;
      }
    }
    return null;
  }

  public Pupa getPupa() {
    for (Ant ant : _ants) {
      if (ant.getType() == Ant.Types.PUPA) {
        return (Pupa) ant;
      }
    }
    return null;
  }

  public Worker getWorker() {
    for (Ant ant : _ants) {
      if (ant.getType() == Ant.Types.WORKER) {
        return (Worker) ant;
      }
    }
    return null;
  }

  public boolean isCreatedNew() {
    return _createdNew;
  }

  public void setCreatedNew(boolean createdNew) {
    _createdNew = createdNew;
  }

  public boolean isEnableDebugControls() {
    return _enableDebugControls;
  }

  public boolean isDisplayDebugMessages() {
    return _displayDebugMessages;
  }

  public AbstractVisualizer.VisualizationStyles getVisualizationStyle() {
    return _visualizationStyle;
  }

  public void setVisualizationStyle(AbstractVisualizer.VisualizationStyles style) {
    _visualizationStyle = style;
  }

  public void setDisplayDebugMessages(boolean displayDebugMessages) {
    _displayDebugMessages = displayDebugMessages;
  }

  public void setEnableDebugControls(boolean enableDebugControls) {
    _enableDebugControls = enableDebugControls;
  }

  public SimulatorProblems getProblems() {
    boolean suspended = false;
    // Reports suspended when the simulated clock is more than one hour ahead of the system clock.
    if (getLastTimepoint() > (System.currentTimeMillis() + 60 * 60 * 1000)) {
      suspended = true;
    }
    return new SimulatorProblems(suspended);
  }

  public static String createIdBarText(SimulatorId id, int simulatorCount, String name) {
    // A blank name shows the 1-based index, e.g. index 0 gives "1"; with several simulators a name
    // is prefixed, e.g. index 1 and "Nest" give "2: Nest".
    if ("".equals(trim(name))) {
      name = "" + (id._index + 1);
    } else if (simulatorCount > 1) {
      name = (id._index + 1) + ": " + name;
    }
    return name;
  }

  public class SimulatorProblems {
    public final boolean _suspended;

    private SimulatorProblems(boolean suspended) {
      _suspended = suspended;
    }

    /**
     * Currently true only for the suspended flag.
     */
    public boolean isAny() {
      return _suspended;
    }
  }

  public class RehousingProblems {
    private final boolean _tooFewWorkers;
    private final boolean _notCheckedColony;
    private final boolean _other;

    private RehousingProblems(boolean tooFewWorkers, boolean notCheckedColony, boolean other) {
      this._tooFewWorkers = tooFewWorkers;
      this._notCheckedColony = notCheckedColony;
      this._other = other;
    }

    public boolean isEmpty() {
      return (!_tooFewWorkers) && (!_notCheckedColony) && (!_other);
    }

    public boolean isTooFewWorkers() {
      // The two specific reasons are hidden while _other is set, so callers see only the general
      // problem; isEmpty still reports it.
      return _tooFewWorkers && (!_other);
    }

    public boolean isNotCheckedColony() {
      return _notCheckedColony && (!_other);
    }
  }

  private static String dec6(int n) {
    // Zero-pads to six digits, e.g. 42 gives "000042"; numbers of 1,000,000 and above are written
    // unpadded.
    return n < 10 ? "00000" + n : (n < 100 ? "0000" + n : (n < 1000 ? "000" + n : (n < 10000 ? "00" + n : (n < 100000 ? "0" + n : "" + n))));
  }

  public static String trim(String source) {
    // Strips only the space character, unlike String.trim, which strips every char up to U+0020; "
    // Nest  " gives "Nest".
    int lng = source.length();
    while ((lng > 0) && (source.charAt(lng - 1) == ' ')) {
      lng--;
    }
    String s = source.substring(0, lng);
    int beg = 0;
    while ((beg < s.length() - 1) && (s.charAt(beg) == ' ')) {
      beg++;
    }
    return s.substring(beg);
  }

  // Constants

  private static final long DAYS_7 = 604800000L;

  /**
   * Fewer living workers than this sets tooFewWorkers in canBeRehousedIntoFormicarium.
   */
  private static final int MINIMUM_WORKERS_FOR_FORMICARIUM = 5;

  /**
   * Place given to ants and food after a rehousing into a plain tube.
   */
  public static final int DEFAULT_PLACE = 2;

  // Values to regulate the humidity
  private static final double K1 = 0.1;
  /**
   * Scales tube water into humidity above the surroundings in the formicarium formulas.
   */
  private static final double K2 = 0.55;
  /**
   * Floor for humidity in both modes, and the level it decays towards without water.
   */
  private static final double SURROUNDING_HUMIDITY = 0.45;

}
