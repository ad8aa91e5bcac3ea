/*
 * Tests the Simulator model. It covers raising brood to workers, saving .tube files plain and
 * encrypted and loading them back, loading a stream that is not a tube as a new keeping, deaths
 * from heat and dry air, water loss and mold growth per tube material, rehousing in both
 * directions and its cancelling, a worker feeding a larva, the seven-day pause, and
 * SimulatorProvider's real-time loop. Each test builds its own keeping with Simulator.createNew,
 * drives it with simulateMinutes and reads its state back.
 */
package garsano.simulator.common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import utils.RkProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 14: the simulation model and its .tube files, then the rules they rest on.
 */
public class SimulatorTest
{
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void newKeepingRaisesEggsIntoLarvaePupaeAndWorkers() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.LASIUS_NIGER);
        keeping.setTemperature(25);
        boolean eggs = false, larvae = false, pupae = false;

        // The loop runs at most 60 simulated days at 25 degrees and stops on the first day a
        // worker exists.
        for (int day = 0; day < 60 && keeping.getWorkerCount() == 0; day++)
        {
            // Food is renewed only once all of it is gone, so the brood never lacks food for long.
            if (keeping.getFoods().isEmpty())
                keeping.addFood(FoodFactory.createFood(keeping, FoodFactory.FoodTypes.MEDIUM_SPIDER));
            keeping.simulateMinutes(24 * 60);
            // The |= keeps a flag true once its stage has been seen on any day, because earlier
            // stages may be gone by the end.
            eggs |= keeping.getAntCount(Ant.Types.EGG) > 0;
            larvae |= keeping.getAntCount(Ant.Types.LARVA) > 0;
            pupae |= keeping.getAntCount(Ant.Types.PUPA) > 0;
        }

        assertTrue(eggs && larvae && pupae);
        assertTrue(keeping.getWorkerCount() > 0);
        assertEquals(1, keeping.getAntCount(Ant.Types.QUEEN));
    }

    /**
     * Each ant becomes its type, a dot, its uid and " dead" when not alive, in getAnts order, so
     * equal lists mean the same ants in the same order and state.
     */
    private static List<String> ants(Simulator keeping)
    {
        List<String> result = new ArrayList<>();
        for (Ant ant : keeping.getAnts())
            result.add(ant.getType() + "." + ant.getUid() + (ant.isAlive() ? "" : " dead"));
        return result;
    }

    @Test
    public void savedKeepingLoadsBackPlainAndEncrypted() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.MESSOR_STRUCTOR);
        keeping.setName("Saved");
        keeping.addFood(FoodFactory.createFood(keeping, FoodFactory.FoodTypes.OAT_SEED));
        // Twenty simulated days change the brood and the tube before saving, and the rehousing
        // begun next must also survive the file.
        keeping.simulateMinutes(20 * 24 * 60);
        keeping.rehouse(TubeMaterial.GLASS, PaddingMaterial.VISCOSE);

        for (boolean encrypted : new boolean[]{false, true})
        {
            File file = _folder.newFile();
            // The third argument chooses encryption; the loop saves once each way.
            keeping.save(file, false, encrypted);
            byte[] header = new byte[4];
            try (FileInputStream in = new FileInputStream(file))
            {
                // Encrypted files begin with the four ASCII bytes "Tube", and plain ones must not.
                in.read(header);
            }
            assertEquals(encrypted, "Tube".equals(new String(header, "US-ASCII")));

            // The LASIUS_NIGER passed to load must not replace the saved species, as the "Messor
            // structor" check shows.
            Simulator loaded = Simulator.load(file, Species.LASIUS_NIGER);

            assertFalse(loaded.isCreatedNew());
            assertEquals("Saved", loaded.getName());
            assertEquals("Messor structor", loaded.getSpecies());
            assertEquals(ants(keeping), ants(loaded));
            assertEquals(keeping.getFoods().size(), loaded.getFoods().size());
            assertEquals(keeping.getFoods().get(0).getEatableVolume(), loaded.getFoods().get(0).getEatableVolume(), 1e-9);
            assertEquals("Oat seed", loaded.getFoods().get(0).getSource());
            assertEquals(keeping.getTesttube().getWater(), loaded.getTesttube().getWater(), 1e-9);
            assertEquals(keeping.getTesttube().getMold(), loaded.getTesttube().getMold(), 1e-9);
            assertTrue(loaded.isRehousing());
            // Dividing by 1000 compares whole seconds, so a loss of milliseconds in the file does
            // not fail the test.
            assertEquals(keeping.getFirstTimepoint() / 1000, loaded.getFirstTimepoint() / 1000);
            assertEquals(keeping.getLastTimepoint() / 1000, loaded.getLastTimepoint() / 1000);
        }
    }

    @Test
    public void fileThatIsNoTubeLoadsAsNewKeeping() throws Exception
    {
        // A stream that is not a keeping yields a new keeping of the given species holding a
        // single ant.
        Simulator loaded = Simulator.load(new ByteArrayInputStream("not a keeping".getBytes("US-ASCII")), Species.MESSOR_STRUCTOR);

        assertTrue(loaded.isCreatedNew());
        assertEquals(1, loaded.getAnts().size());
        assertEquals("Messor structor", loaded.getSpecies());
    }

    /**
     * Checks that the queen is dead and returns the word after deathCause= in her toString; for
     * example "...deathCause=HIGH_TEMPERATURE,..." gives HIGH_TEMPERATURE.
     */
    private static String deathOfQueen(Simulator keeping)
    {
        assertFalse(keeping.getQueen().isAlive());
        return keeping.getQueen().toString().replaceAll(".*deathCause=(\\w+).*", "$1");
    }

    @Test
    public void heatAndDryAirKill() throws Exception
    {
        Simulator hot = Simulator.createNew(Species.LASIUS_NIGER);
        // At 45 degrees the queen dies within one hour.
        hot.setTemperature(45);
        hot.simulateMinutes(60);
        assertEquals("HIGH_TEMPERATURE", deathOfQueen(hot));

        Simulator dry = Simulator.createNew(Species.LASIUS_NIGER);
        // With the water set to 0, the queen is still alive after 100 hours at humidity exactly
        // 0.5, and dies of low humidity within 300 hours more.
        dry.getTesttube().setWater(0);
        dry.simulateMinutes(100 * 60);
        assertTrue(dry.getQueen().isAlive());
        assertEquals(0.5, dry.getHumidity(), 1e-9);
        dry.simulateMinutes(300 * 60);
        assertEquals("LOW_HUMIDITY", deathOfQueen(dry));
    }

    @Test
    public void waterEvaporatesAndMoldGrowsByMaterial() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.LASIUS_NIGER);
        keeping.setTemperature(20);
        // The last argument is the starting water, as the expected values 5, 5, 0.5 and 0.001
        // show.
        Testtube plastic = new Testtube(TubeMaterial.PLASTIC, PaddingMaterial.COTTON, 0, 5);
        Testtube glass = new Testtube(TubeMaterial.GLASS, PaddingMaterial.VISCOSE, 0, 5);
        Testtube formicarium = new Testtube(TubeMaterial.FORMICARIUM1, PaddingMaterial.COTTON, 0, 0.5);
        Testtube dry = new Testtube(TubeMaterial.PLASTIC, PaddingMaterial.COTTON, 0, 0.001);

        for (Testtube tube : new Testtube[]{plastic, glass, formicarium, dry})
            tube.simulateOneHour(keeping);

        // One hour at 20 degrees: plastic loses 0.000144 * 20 = 0.00288, glass 0.0001152 * 20 =
        // 0.002304 and the formicarium 0.00005 * 20 = 0.001; mold grows 0.001 with plastic and
        // cotton, 0.000001 with glass and viscose, and not at all in the formicarium.
        assertEquals(5 - 0.000144 * 20, plastic.getWater(), 1e-12);
        assertEquals(5 - 0.0001152 * 20, glass.getWater(), 1e-12);
        assertEquals(0.5 - 0.00005 * 20, formicarium.getWater(), 1e-12);
        assertEquals(0.00005 * 20, plastic.getMold(), 1e-12);
        assertEquals(0.00000005 * 20, glass.getMold(), 1e-15);
        assertEquals(0, formicarium.getMold(), 0);
        // The tube with 0.001 water would lose 0.00288, so its water stops at 0 and no mold grows.
        assertEquals(0, dry.getWater(), 0);
        assertEquals(0, dry.getMold(), 0);
    }

    @Test
    public void rehousingMovesAntsAndFoodAfterTheWait() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.LASIUS_NIGER);
        keeping.addFood(FoodFactory.createFood(keeping, FoodFactory.FoodTypes.LARGE_SPIDER));
        assertFalse(keeping.canBeRehousedIntoFormicarium().isEmpty());
        keeping.rehouse(TubeMaterial.FORMICARIUM1, PaddingMaterial.COTTON);
        // Four hours after rehousing the move is still pending; 120 hours more complete it, with
        // the food moved to place 1 and humidity between 0.5 and 0.8.
        keeping.simulateMinutes(4 * 60);
        assertTrue(keeping.isRehousing());
        assertFalse(keeping.isFormicariumMode());

        keeping.simulateMinutes(120 * 60);

        assertFalse(keeping.isRehousing());
        assertTrue(keeping.isFormicariumMode());
        assertEquals(1, keeping.getFoods().get(0).getPlace());
        assertTrue(keeping.getHumidity() >= 0.5 && keeping.getHumidity() <= 0.8);

        keeping.addAnt(new Worker(keeping));
        // The new worker is put at place 3; moving back to a glass tube must still be allowed, and
        // after 121 hours every ant and the food are at place 2.
        keeping.getAnts().get(keeping.getAnts().size() - 1).setPlace(3);
        assertTrue(keeping.canBeRehousedIntoTesttube());
        keeping.rehouse(TubeMaterial.GLASS, PaddingMaterial.SYNTHETIC);
        keeping.simulateMinutes(121 * 60);

        assertFalse(keeping.isFormicariumMode());
        assertEquals(TubeMaterial.GLASS, keeping.getTesttube().getTubeMaterial());
        for (Ant ant : keeping.getAnts())
            assertEquals(2, ant.getPlace());
        assertEquals(2, keeping.getFoods().get(0).getPlace());
    }

    @Test
    public void rehousingOutOfTheFormicariumIsCancelledInDryAir() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.LASIUS_NIGER);
        keeping.rehouse(TubeMaterial.FORMICARIUM1, PaddingMaterial.COTTON);
        keeping.simulateMinutes(121 * 60);
        keeping.rehouse(TubeMaterial.GLASS, PaddingMaterial.SYNTHETIC);
        // Drying the tube right after starting the move back cancels the rehousing within two
        // hours, so the colony stays in the formicarium.
        keeping.getTesttube().setWater(0);

        keeping.simulateMinutes(2 * 60);

        assertFalse(keeping.isRehousing());
        assertTrue(keeping.isFormicariumMode());
    }

    @Test
    public void workerFeedsAHungryLarva() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.LASIUS_NIGER);
        Worker worker = new Worker(keeping);
        Larva larva = new Larva(keeping);
        // Loading 0 proteins and 0 saccharides gives the larva an empty stomach.
        RkProperties emptyStomach = new RkProperties();
        emptyStomach.addItem(Food.PROTEINS, "0");
        emptyStomach.addItem(Food.SACCHARIDES, "0");
        larva.load(emptyStomach, true);
        keeping.addAnt(worker);
        keeping.addAnt(larva);
        // Ants feed only at their own place: the queen is kept out of it.
        keeping.getQueen().setPlace(3);
        // The worker's stomach before the minute runs, to show that feeding takes from it.
        double workerFood = worker.getFoodInStomach();

        keeping.simulateMinutes(1);

        assertTrue(larva.getFoodInStomach() > 0);
        assertTrue(worker.getFoodInStomach() < workerFood);

        // A giver that dies lets go of the larva.
        worker._alive = false;
        keeping.simulateMinutes(1);
        assertNull(larva._isFedByOther);
    }

    @Test
    public void anAbsenceOfSevenDaysCountsAsLongPause() throws Exception
    {
        Simulator keeping = Simulator.createNew(Species.LASIUS_NIGER);
        // Six days back is under the limit, so no long pause is recorded and getLast7DayPause
        // stays 0.
        keeping.setLastTimepoint(System.currentTimeMillis() - 6 * 24 * HOUR);
        keeping.checkLongPause();
        assertEquals(0, keeping.getLast7DayPause());

        // 604800000 ms is seven days; one minute beyond it counts as a long pause, recorded within
        // a minute of now.
        keeping.setLastTimepoint(System.currentTimeMillis() - 604800000L - 60000L);
        keeping.checkLongPause();
        assertTrue(System.currentTimeMillis() - keeping.getLast7DayPause() < 60000);
    }

    @Test
    public void aKeepingSetPastAGapIsStillSimulated() throws Exception
    {
        // The keeping is set under id 2 only; the real-time loop must still simulate it and report
        // completion within five seconds.
        SimulatorProvider provider = new SimulatorProvider();
        provider.setSimulator(new SimulatorId(2), Simulator.createNew(Species.LASIUS_NIGER));
        final CountDownLatch completed = new CountDownLatch(1);
        provider.setSimulationCompletedListener(new SimulatorProvider.SimulationCompletedListener()
        {
            @Override
            public void simulationCompleted(long minutes, double temperature)
            {
                completed.countDown();
            }
        });

        provider.startRealtimeSimulation();
        try
        {
            assertTrue(completed.await(5, TimeUnit.SECONDS));
        }
        finally
        {
            // Stopping in finally ends the real-time simulation even when the wait fails.
            provider.stopRealtimeSimulation();
        }
    }
}
