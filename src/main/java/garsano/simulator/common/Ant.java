/*
 * Base class for every simulated ant stage: it holds the shared state (age, energy, size, stomach
 * contents, place and feeding links) and runs the minute and hour steps, while subclasses supply
 * the stage-specific rules through abstract hooks. Each minute, simulateOneMinute calls eat, then
 * feedOther with eat's result, then move. Each hour, the subclass updates size, age and energy,
 * and then the humidity, temperature and stomach-energy checks run. A feeding pair is linked both
 * ways, with _feedsOther on the giver and _isFedByOther on the receiver. load reads these links
 * only as uids, so correctReferences must run afterwards to turn them back into object links. Age
 * is kept in milliseconds but saved and loaded in whole seconds.
 */
package garsano.simulator.common;

import garsano.simulator.platform.Core;
import garsano.simulator.platform.Logger;

import java.util.LinkedList;
import java.util.List;

import utils.RkProperties;

/**
 * An ant.
 */
public abstract class Ant {
    /**
     * Property keys shared by load and save; the protected ones are also visible to subclasses,
     * while the private ones below are used only inside this class.
     */
    protected static final String UID = "uid";
    protected static final String TYPE = "type";
    protected static final String ENERGY = "energy";
    protected static final String AGE = "age";
    protected static final String ALIVE = "alive";

    protected static final String SIZE = "size";
    
    private static final String AGE_COEFFICIENT = "ageCoefficient";
    private static final String DEATH_CAUSE = "deathCause";
    private static final String IS_FED_BY_OTHER = "isFedByUid";
    private static final String FEEDS_OTHER = "feedsOtherUid";
    private static final String FEEDING_COUNTER = "feedingCounter";
    private static final String PLACE = "place";
    private static final String TIME_TO_MOVE = "timeToMove";

    /**
     * Upper bound on the minutes one feeding pair stays together: pairing transfers once and sets
     * the counter to 5, and each later minute decrements it first, so transfers happen at counters
     * 4, 3, 2 and 1 and the pair splits when it reaches 0, giving at most five transfers.
     */
    private static final int MAX_FEEDING_LENGTH = 5;
    
    public enum Types
    {
        QUEEN,
        WORKER,
        EGG,
        LARVA,
        PUPA;
        
        @Override
        public String toString() {
            return name();
        }
        
        /**
         * The comparison is case-sensitive against the constant names, and an unknown name raises
         * an exception instead of returning null.
         */
        public static Types parseStrict(String name) throws Exception {
            for (Types e : values()) {
                if (e.name().equals(name)) {
                    return e;
                }
            }
            throw new Exception("Unknown ant type '" + name + "'");
        }
    }

    public static enum DeathCause {
        HIGH_AGE,
        LOW_HUMIDITY,
        HIGH_HUMIDITY,
        LOW_ENERGY,
        HIGH_TEMPERATURE;

        @Override
        public String toString() {
            return name();
        }

        /**
         * Unlike Types.parseStrict, an unknown name yields null, so load then stores null as the
         * death cause instead of failing.
         */
        public static DeathCause parse(String name) throws Exception {
            for (DeathCause e : values()) {
                if (e.name().equals(name)) {
                    return e;
                }
            }
            return null;
        }
    }


    /**
     * -1 marks an ant without an assigned uid until load or setUid sets one.
     */
    protected long _uid = -1;
    protected long _age = 0;
    protected double _energy = 1.0;
    protected boolean _alive = true;
    protected DeathCause _deathCause = null;
    protected double _size = 10.0;
    protected double _ageCoefficient = 1.0;
    /**
     * Partner uids as read by load, with -1 meaning no partner; the object links below are what
     * the simulation and save actually use.
     */
    protected long _isFedByOtherUid = -1;
    protected long _feedsOtherUid = -1;
    protected Ant _isFedByOther = null;
    protected Ant _feedsOther = null;
    /**
     * Remaining minutes of the current feeding, meaningful only while _feedsOther is set.
     */
    protected int _feedingCounter = 0;
    protected int _place = Simulator.DEFAULT_PLACE;
    /**
     * Minutes left before move considers a new place; move decrements it once per minute.
     */
    protected int _timeToMove = 0;

    protected final Simulator _simulator;
    protected final Genetic _genetic;
    protected final Food _foodInStomach;

    /**
     * Creates an ant.
     */
    public Ant(Genetic genetic, Simulator simulator)
    {
        _simulator = simulator;
        _genetic = genetic;
        _alive = true;
        _deathCause = null;
        _age = 0;
        // nextDouble lies in [0, 1), so the coefficient lies in [0.1, 1.0); for example, a draw of
        // 0.5 gives 0.55.
        _ageCoefficient = Core._random.nextDouble() * 0.9 + 0.1;
        // Every stage starts with the genetic queen size; subclasses or load may change it later.
        _size = _genetic._queenSize;
        _energy = 1.0;
        // This must follow the size assignment, because the stomach volume is derived from the ant
        // volume: size 10 gives volume 100, a stomach of 3.0, and an initial content of 1.0.
        _foodInStomach = new Food(simulator, getStomachVolume() / 3.0);
        _place = Simulator.DEFAULT_PLACE;
        _timeToMove = 0;
    }

    /**
     * The can* hooks gate the behaviours below: canEatFood gates eat, canBeFed and canFeedOthers
     * gate feeding partners and thresholds, and canKill gates egg killing.
     */
    public abstract Ant.Types getType();
    protected abstract void oneHourAge();
    protected abstract void oneHourEnergy();
    protected abstract void oneHourSize();
    protected abstract boolean canEatFood();
    protected abstract boolean canBeFed();
    protected abstract boolean canFeedOthers();
    protected abstract boolean canKill();

    /**
     * Call this only after every ant has been loaded, because a partner uid can refer to an ant
     * that appears later in the loaded set.
     */
    public void correctReferences() {
        _isFedByOther = _simulator.findAntByUid(_isFedByOtherUid);
        _feedsOther = _simulator.findAntByUid(_feedsOtherUid);
    }

    /**
     * A missing key leaves the current field value unchanged. Age is read in seconds and stored in
     * milliseconds, so "age=90" becomes 90000. Ranged getters are passed bounds such as 0 to 1 for
     * energy.
     */
    public void load(RkProperties properties, boolean fromFile) throws Exception {
        if (properties.containsKey(AGE)) {
            _age = properties.getLongValue(AGE, 0, Long.MAX_VALUE) * 1000L;
        }

        if (fromFile && properties.containsKey(AGE_COEFFICIENT)) {
            _ageCoefficient = properties.getDoubleValue(AGE_COEFFICIENT, 0.0, 100.0);
        } else {
            // When not reading from a file, or when the key is absent, a fresh coefficient is
            // drawn in the same [0.1, 1.0) range the constructor uses.
            _ageCoefficient = Core._random.nextDouble() * 0.9 + 0.1;
        }

        if (properties.containsKey(ENERGY)) {
            _energy = properties.getDoubleValue(ENERGY, 0.0, 1.0);
        }

        if (properties.containsKey(ALIVE)) {
            _alive = properties.getBooleanValue(ALIVE);
        }

        if (properties.containsKey(SIZE)) {
            _size = properties.getDoubleValue(SIZE, 0.01, Double.MAX_VALUE);
        }

        if (properties.containsKey(DEATH_CAUSE)) {
            _deathCause = DeathCause.parse(properties.getStringValue(DEATH_CAUSE));
        }

        if (properties.containsKey(IS_FED_BY_OTHER)) {
            _isFedByOtherUid = properties.getLongValue(IS_FED_BY_OTHER);
        }

        if (properties.containsKey(FEEDS_OTHER)) {
            _feedsOtherUid = properties.getLongValue(FEEDS_OTHER);
        }

        if (properties.containsKey(UID)) {
            _uid = properties.getLongValue(UID);
        }

        if (properties.containsKey(FEEDING_COUNTER)) {
            _feedingCounter = properties.getIntegerValue(FEEDING_COUNTER);
        }

        if (properties.containsKey(PLACE)) {
            _place = properties.getIntegerValue(PLACE);
        }

        if (properties.containsKey(TIME_TO_MOVE)) {
            _timeToMove = properties.getIntegerValue(TIME_TO_MOVE, 0, Integer.MAX_VALUE);
        }

        // The genetics and the stomach read their own keys from the same property set.
        _genetic.load(properties);
        _foodInStomach.load(properties);
    }

    /**
     * Writes the data of the ant to the properties.
     */
    public void save(RkProperties properties)
    {
        properties.addItem(TYPE, getType().toString());
        properties.addItem(UID, "" + _uid);
        properties.addSeparator("", "--- Genetics ---");

        _genetic.save(properties);

        properties.addSeparator("", "--- State ---");

        // Alive is written as "1" or "0" for getBooleanValue in load.
        properties.addItem(ALIVE, _alive ? "1" : "0");
        if (_deathCause != null) {
            properties.addItem(DEATH_CAUSE, _deathCause.toString());
        }
        // Integer division drops the milliseconds, so an age of 90500 ms is saved as 90 and
        // reloads as 90000.
        properties.addItem(AGE, "" + (_age / 1000L));
        properties.addItem(AGE_COEFFICIENT, "" + _ageCoefficient);
        properties.addItem(SIZE, "" + _size);
        properties.addItem(ENERGY, "" + _energy);
        // Links are written from the object references, not the uid fields, so they appear only
        // once correctReferences or feedOther has set them; the counter is saved only on the
        // giver's side.
        if (_isFedByOther !=  null) {
            properties.addItem(IS_FED_BY_OTHER, "" + _isFedByOther._uid);
        }
        if (_feedsOther != null) {
            properties.addItem(FEEDS_OTHER, "" + _feedsOther._uid);
            properties.addItem(FEEDING_COUNTER, "" + _feedingCounter);
        }
        properties.addItem(PLACE, "" + _place);
        properties.addItem(TIME_TO_MOVE, "" + _timeToMove);

        properties.addSeparator("", "--- Stomach ---");

        _foodInStomach.save(properties);
    }

    /**
     * eat runs first so that its result can keep an eating ant from starting to feed another ant
     * and from moving in the same minute.
     */
    public void simulateOneMinute() throws Exception {
        boolean eating = eat();
        feedOther(eating);
        move(eating);
    }

    /**
     * Only a living, unpaired ant whose stage allows eating takes food, and it uses the newest
     * food at its own place that matches its liquid-food preference.
     */
    private boolean eat() {
        boolean eating = false;
        if (_alive && _isFedByOther == null && _feedsOther == null && canEatFood()) {
            Food food = _simulator.getNewestFood(_place, _genetic._eatsLiquidFood);
            if (food != null) {
                if (_foodInStomach.getEatableVolume() < getStomachVolume()) {
                    // The description is captured before add changes the food, so the log shows
                    // the food as it was before the bite.
                    String foodDesc = food.toString();
                    double canEat = getStomachVolume() - _foodInStomach.getEatableVolume();
                    // The bite is capped at 1/20 of the stomach per minute: with a stomach of 3.0
                    // and content 1.0, the free space of 2.0 is cut to 0.15, while with content
                    // 2.95 the bite is 0.05.
                    if (canEat > getStomachVolume() / 20.0) {
                        canEat = getStomachVolume() / 20.0;
                    }
                    Food.EatingResult res = _foodInStomach.add(food, canEat);
                    eating = true;
                    if (Core._logger.isLoggingEnabled()) {
                        Core._logger.log(Logger.Priorities.LOW, _simulator.getLastTimepoint(),  "Eating: " +
                                getType() + "." + _uid + " eats " + (float)(res.getTotal() * 100) + "% of food {" + foodDesc + "}");
                    }
                    // Food emptied by this bite is removed from the simulator so that no other ant
                    // picks it up.
                    if (food.isEmpty()) {
                        _simulator.removeFood(food);
                        if (Core._logger.isLoggingEnabled()) {
                            Core._logger.log(Logger.Priorities.LOW, _simulator.getLastTimepoint(),
                                    "Food was gone {" + foodDesc + "}");
                        }
                    }
                }
            }
        }
        return eating;
    }

    private void feedOther(boolean eating) {
        if (_alive) {
            if (_feedsOther != null) { // feeding continuously
                // If the receiver no longer points back to this giver, the giver drops only its
                // own side of the link.
                if (_feedsOther._isFedByOther != this) { // should never happen
                    _feedsOther = null;
                } else {
                    _feedingCounter--;
                    if (_feedingCounter <= 0) {
                        // stop feeding
                        _feedsOther._isFedByOther = null;
                        _feedsOther = null;
                    } else {
                        double myRepletion = getRepletion();
                        Ant ant = _feedsOther;
                        // A receiver that can itself feed others is fed only while below half the
                        // giver's repletion, and any other receiver while below 0.9; both cases
                        // also require the receiver to be below the giver. For example, with the
                        // giver at 0.6, a receiver at 0.35 that can feed others faces a threshold
                        // of 0.3 and the pair splits, while one that cannot feeds on.
                        double threshold = ant.canFeedOthers() ? myRepletion * 0.5 : 0.9;

                        if (ant.getRepletion() < threshold && ant.getRepletion() < myRepletion) {
                            // we are feeding continuously
                            double canEat = ant.getStomachVolume() - ant._foodInStomach.getEatableVolume();
                            if (canEat > ant.getStomachVolume() / 20.0) {
                                canEat = ant.getStomachVolume() / 20.0;
                            }
                            double canGive = _foodInStomach.getEatableVolume() * 0.25; // we can give only 1/4 of our food
                            if (canGive > getStomachVolume() / 20.0) {
                                canGive = getStomachVolume() / 20.0;
                            }
                            double before = _foodInStomach.getEatableVolume();
                            double antBefore = ant._foodInStomach.getEatableVolume();
                            ant._foodInStomach.add(_foodInStomach, Math.min(canEat, canGive));
                            if (Core._logger.isLoggingEnabled()) {
                                Core._logger.log(Logger.Priorities.LOW, _simulator.getLastTimepoint(),
                                        "Feeding (continuous): " + getType() + "." + _uid + " (" +
                                                before + " -> " +_foodInStomach.getEatableVolume() + ") feeds " +
                                                ant.getType() + "." + ant._uid + " (" +
                                                antBefore + " -> " + ant._foodInStomach.getEatableVolume() + ")");
                            }

                        } else {
                            // stop feeding
                            _feedsOther = null;
                            // Both sides are cleared together so that neither ant stays marked as
                            // paired.
                            ant._isFedByOther = null;
                        }
                    }
                }
            } else { // not feeding other at the moment

                // check that we are fed by another ant that is still alive
                if (_isFedByOther != null && (_isFedByOther._feedsOther != this || !_isFedByOther._alive)) {
                    _isFedByOther = null;
                }

                // A new pairing starts only when this ant ate nothing this minute, has a non-empty
                // stomach and is at least 1% full.
                if (_isFedByOther == null && !eating && canFeedOthers() && !_foodInStomach.isEmpty() && getRepletion() >= 0.01) {
                    // search for victim

                    // create list of suitable candidates
                    List<Ant> list = new LinkedList<Ant>();
                    double repletion = getRepletion();

                    for(Ant ant : _simulator.getAnts()) {
                        // Candidates must be alive, feedable, unpaired in both roles and at the
                        // same place; the thresholds then match the ones used for continuous
                        // feeding.
                        if (ant != this && ant.isAlive() && ant.canBeFed() && ant._isFedByOther == null && ant._feedsOther == null && ant._place == _place) {
                            double threshold = ant.canFeedOthers() ? repletion * 0.5 : 0.9;
                            if (ant.getRepletion() < threshold && ant.getRepletion() < repletion) {
                                list.add(ant);
                            }
                        }
                    }

                    // select one of the suitable candidates randomly
                    if (!list.isEmpty()) {
                        int index = Core._random.nextInt(list.size());
                        Ant ant = list.get(index);

                        double canEat = ant.getStomachVolume() - ant._foodInStomach.getEatableVolume();
                        if (canEat > ant.getStomachVolume() / 20.0) {
                            canEat = ant.getStomachVolume() / 20.0;
                        }
                        double canGive = _foodInStomach.getEatableVolume() * 0.25; // we can give only 1/4 of our food
                        if (canGive > getStomachVolume() / 20.0) {
                            canGive = getStomachVolume() / 20.0;
                        }
                        double before = _foodInStomach.getEatableVolume();
                        double antBefore = ant._foodInStomach.getEatableVolume();
                        // The first transfer happens at the moment of pairing; the counter set
                        // below then limits how many further minutes the pair lasts.
                        ant._foodInStomach.add(_foodInStomach, Math.min(canEat, canGive));

                        _feedsOther = ant;
                        ant._isFedByOther = this;
                        _feedingCounter = MAX_FEEDING_LENGTH;

                        if (Core._logger.isLoggingEnabled()) {
                            Core._logger.log(Logger.Priorities.LOW, _simulator.getLastTimepoint(),
                                    "Feeding: " + getType() + "." + _uid + " (" +
                                            before + " -> " + _foodInStomach.getEatableVolume() + ") feeds " +
                                            ant.getType() + "." + ant._uid + " (" +
                                            antBefore + " -> " + ant._foodInStomach.getEatableVolume() + ")");
                        }
                    }
                }
            }
        }
    }

    /**
     * A decision is made only when the timer reaches 0. In formicarium mode, an idle ant in a
     * FORMICARIUM1 tube gets a new place and waits a random 0 to 59 minutes. A busy ant, or one in
     * a tube of another material, keeps the timer at 0 and retries the next minute. Outside
     * formicarium mode the timer is simply reset to 30 and the place is unchanged.
     */
    private void move(boolean eating) {
        if (_alive) {
            if (_timeToMove == 0) {
                if (_simulator.isFormicariumMode()) {
                    if (!eating && _feedsOther == null && _isFedByOther == null) {
                        switch(_simulator.getTesttube().getTubeMaterial()) {
                        case FORMICARIUM1:
                            _place = movementPossibilities(3, _place);
                            _timeToMove = Core._random.nextInt(60);
                            break;
                        }
                    }
                } else {
                    _timeToMove = 30;
                }
            } else {
                _timeToMove--;
            }
        }
    }
    
    /**
     * Each step checks _alive again because a subclass hook or an earlier check in this hour can
     * kill the ant.
     */
    public void simulateOneHour() throws Exception {
        if (_alive) {
            if (_alive) {
                oneHourSize();
            }

            if (_alive) {
                oneHourAge();
            }

            if (_alive) {
                oneHourEnergy();
            }

            // The random term lowers the limit by up to 0.4. Death is therefore certain below
            // _minHumidity - 0.4 and never happens at or above _minHumidity.
            if (_alive && _simulator.getHumidity() < (_genetic._minHumidity - Core._random.nextDouble() * 0.4)) {
                _alive = false;
                _deathCause = DeathCause.LOW_HUMIDITY;
                if (Core._logger.isLoggingEnabled()) {
                    Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(),
                            "Death: " + toString());
                }
            }

            // High humidity is checked only in formicarium mode. The limit is raised by up to 0.4,
            // so death never happens at or below _maxFormicariumHumidity and is certain at or
            // above that value plus 0.4.
            if (_simulator.isFormicariumMode() && _alive && _simulator.getHumidity() > _genetic._maxFormicariumHumidity + Core._random.nextDouble() * 0.4) {
                _alive = false;
                _deathCause = DeathCause.HIGH_HUMIDITY;
                if (Core._logger.isLoggingEnabled()) {
                    Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(),
                            "Death: " + toString());
                }
            }

            // The same random-margin rule applies here with up to 3.0 degrees, so death is certain
            // only at or above _maxTemperature plus 3.0.
            if (_alive && _simulator.getTemperature() > _genetic._maxTemperature + Core._random.nextDouble() * 3.0) {
                _alive = false;
                _deathCause = DeathCause.HIGH_TEMPERATURE;
                if (Core._logger.isLoggingEnabled()) {
                    Core._logger.log(Logger.Priorities.HIGH, _simulator.getLastTimepoint(),
                            "Death: " + toString());
                }
            }

            if (_alive) {
                // Below 0.1 energy the ant draws from its stomach whenever the stomach holds any
                // energy. Between 0.1 and 0.5 it draws only when the stomach energy exceeds 0.5.
                // For example, energy 0.3 with stomach energy 0.4 draws nothing. In both cases
                // energy grows by the value returned by eat(0.1).
                if (_energy < 0.1) {
                    if (_foodInStomach.getEnergy() > 0) {
                        _energy += _foodInStomach.eat(0.1);
                        if (Core._logger.isLoggingEnabled()) {
                            Core._logger.log(Logger.Priorities.LOW, _simulator.getLastTimepoint(),
                                    "Eating from stomach: " + toString());
                        }
                    }
                } else if (_energy < 0.5 && _foodInStomach.getEnergy() > 0.5) {
                    _energy += _foodInStomach.eat(0.1);
                    if (Core._logger.isLoggingEnabled()) {
                        Core._logger.log(Logger.Priorities.LOW, _simulator.getLastTimepoint(),
                                "Eating from stomach: " + toString());
                    }
                }
            }

            // a starving ant with an empty stomach kills an egg
            if (_alive && canKill() && _energy < 0.02 && _foodInStomach.isEmpty()) {
                _simulator.killEgg();
            }
        }
    }

    public boolean isAlive() {
        return _alive;
    }

    public double getSize() {
        return _size;
    }

    public double getEnergy() {
        return _energy;
    }

    public double getFoodInStomach() {
        return _foodInStomach.getEatableVolume();
    }

    public Genetic getGenetic() {
        return _genetic;
    }

    /**
     * The stomach holds 3% of the ant volume, which is size squared unless a subclass overrides
     * getAntVolume; size 10 gives 3.0.
     */
    protected final double getStomachVolume() {
        return 0.03 * getAntVolume();
    }

    /**
     * Repletion is the fraction of the stomach in use, for example 1.5 / 3.0 = 0.5; the feeding
     * thresholds above compare these fractions.
     */
    public double getRepletion() {
        return _foodInStomach.getEatableVolume() / getStomachVolume();
    }

    protected double getAntVolume() {
        return _size * _size;
    }

    public long  getUid() {
        return _uid;
    }

    public void setUid(long uid) {
        _uid = uid;
    }

    public int getPlace() {
        return _place;
    }

    public void setPlace(int place) {
        _place = place;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UID=").append(_uid);
        // Milliseconds are converted to seconds and shown as days+hh:mm:ss, so 90061000 ms gives
        // 90061 s and is printed as "1+01:01:01".
        long ageInSeconds = _age / 1000;
        sb.append(", age=").append(String.format("%d+%02d:%02d:%02d", ageInSeconds / 86400,
                (ageInSeconds % 86400) / 3600,
                (ageInSeconds % 3600) / 60,
                ageInSeconds % 60));
        sb.append(_alive ? ", alive" : ", dead");
        if (_deathCause != null) {
            sb.append(", deathCause=").append(_deathCause.toString());
        }
        sb.append(", energy=").append(_energy);
        sb.append(", size=").append(_size);
        sb.append(", stomach={").append(_foodInStomach.toString()).append("}");
        return sb.toString();
    }

    /**
     * move calls this with 3 and the current place and stores the result as the new place; each
     * subclass decides which places are reachable.
     */
    protected abstract int movementPossibilities(int from, int current);
}
