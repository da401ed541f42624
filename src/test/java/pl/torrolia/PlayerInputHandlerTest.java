/*
 * Drives each version's handler through console commands that set the rider's keys and look, step
 * ticks and spawn or edit mobs, then checks how mobs walk, fly, swim and hop, how horses are
 * tamed, when non-swimmers throw their rider and that saddled mounts are left to the game. peak
 * and distance measure height and travel; assertSprintOnce compares a walk at the
 * sprint-multiplied speed with a sprint.
 */
package pl.torrolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Player;
import org.bukkit.entity.Strider;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

import host.Console;
import pl.torrolia.config.ConfigManager;

/**
 * Steering by the three built handlers, through the plug-in as the console runs it.
 */
class PlayerInputHandlerTest {

    // The highest the mob gets in the ticks.
    private static double peak(Console console, int ticks) {
        // Starts from the current height, so a mob that never rises returns where it began.
        double top = console.mob.getHandle().getY();
        for (int i = 0; i < ticks; i++) {
            console.exec("tick");
            top = Math.max(top, console.mob.getHandle().getY());
        }
        return top;
    }

    // How far the mob spawned by "TYPE X Y Z" at that base speed goes in 10 ticks from rest.
    private static double distance(Console console, String spawn, double speed, String keys) {
        // Dismounting first lets Steve click the new mob, since the listener mounts only a player
        // who rides nothing; the speed is set before the click and the keys after it.
        console.exec("dismount", "spawn " + spawn, "set speed " + speed, "click", "keys " + keys);
        LivingEntity mob = console.mob.getHandle();
        double x = mob.getX();
        double z = mob.getZ();
        console.exec("tick 10");
        // Only horizontal travel counts: 3 along X and 4 along Z give 5.
        return Math.hypot(mob.getX() - x, mob.getZ() - z);
    }

    // Sprinting goes as walking at the sprint multiplier times the speed, the multiplier once.
    private static void assertSprintOnce(Console console, String type, double y) {
        // At speed 0.1 the walk runs at 0.1 × 1.3 = 0.13; a sprint at 0.1 must match it within
        // 1e-5, where a multiplier applied twice would give 0.169.
        double walked = distance(console, type + " 100 " + y + " 0", 0.1 * ConfigManager.DEFAULT_INPUT.sprintMultiplier(), "forward");
        // Started 10 blocks farther along X so the two runs do not meet.
        assertEquals(walked, distance(console, type + " 110 " + y + " 0", 0.1, "forward sprint"), 1e-5, type);
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void landMobGoesWhereTheRiderLooksJumpsFromTheGroundAndSprintsFarther(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "PIG 0 0 0");
        LivingEntity pig = console.mob.getHandle();
        // Yaw 90 faces toward -X, so forward leaves Z at 0 and the pig takes the rider's yaw.
        console.exec("look 90 0", "keys forward", "tick 20");
        double walked = -pig.getX();
        assertTrue(walked > 3, "forward at yaw 90 goes toward -X");
        assertEquals(0, pig.getZ(), 1e-6);
        assertEquals(90, pig.getYRot());
        console.exec("keys forward sprint", "tick 20");
        // The next 20 ticks must cover more than 10% beyond the first 20 ticks' distance.
        assertTrue(-pig.getX() - walked > walked * 1.1, "sprinting goes farther in the same ticks");
        console.exec("keys left", "tick 20");
        assertTrue(pig.getZ() > 3, "left at yaw 90 goes toward +Z");
        console.exec("keys jump");
        // Jump is held all 40 ticks, yet the peak stays under 2, so the pig jumps only from the
        // ground.
        double top = peak(console, 40);
        assertTrue(top > 1 && top < 2, "held jump leaves the ground only from it: " + top);
        assertSprintOnce(console, "PIG", 0);
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void flyerClimbsWithJumpDescendsWithShiftAndSinksWithNoKey(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "GHAST 0 5 0");
        LivingEntity ghast = console.mob.getHandle();
        // From a height of 5, ten ticks of jump must lift the ghast more than 2 blocks.
        console.exec("keys jump", "tick 10");
        assertTrue(ghast.getY() > 7);
        double high = ghast.getY();
        console.exec("keys shift", "tick 10");
        // Shift must drop it more than 3 blocks in ten ticks.
        assertTrue(ghast.getY() < high - 3);
        double low = ghast.getY();
        console.exec("keys", "tick 10");
        // With no key it must fall, but less than one block in ten ticks; DEFAULT_INPUT's sink
        // speed of -0.05 over ten ticks is 0.5, inside that bound.
        assertTrue(ghast.getY() < low && ghast.getY() > low - 1, "sinks slowly");
        // Gravity is off, so the game does not pull the ghast down on its own.
        assertTrue(ghast.isNoGravity());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void bossFliesWhereTheRiderLooksTheDragonFacingAwayAndDriftsDown(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "ENDER_DRAGON 0 10 0");
        LivingEntity dragon = console.mob.getHandle();
        console.exec("look 90 0", "keys forward", "tick 10");
        // The dragon faces opposite its rider: rider yaw 90 gives 270, yet it still flies toward
        // -X.
        assertEquals(270, dragon.getYRot());
        assertTrue(dragon.getX() < -2);
        assertEquals(0, dragon.getZ(), 1e-6);
        double x = dragon.getX();
        double y = dragon.getY();
        console.exec("keys", "tick 5");
        // Releasing the keys stops horizontal travel at once while it drifts down.
        assertEquals(x, dragon.getX(), 1e-6);
        assertTrue(dragon.getY() < y);
        console.exec("dismount", "spawn WITHER 0 10 0", "click", "look 0 0", "keys forward", "tick 10");
        // A wither at yaw 0 goes toward +Z and keeps the rider's yaw, unlike the dragon.
        assertTrue(console.mob.getHandle().getZ() > 2);
        assertEquals(0, console.mob.getHandle().getYRot());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void swimmerSwimsInWaterAndOnLandWalksOrHops(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.start(version);
        // A water pool from Y -6 to -1 around the origin; the cod starts inside it with forward
        // and jump held.
        console.exec("fill -20 -6 -20 20 -1 20 WATER", "spawn COD 0 -3 0", "click", "keys forward jump", "tick 5");
        assertTrue(console.mob.getHandle().getZ() > 1);
        assertTrue(console.mob.getHandle().getY() > -2, "rises with jump");
        // A second pool over X 90 to 130 for the sprint runs at X 100 and 110.
        console.exec("fill 90 -6 -20 130 -1 20 WATER");
        assertSprintOnce(console, "COD", -3);
        console.exec("dismount", "spawn TURTLE 0 -3 0", "click", "keys forward", "tick 10");
        double swum = console.mob.getHandle().getZ();
        // This turtle is on land, outside both pools, with forward still held from before; it must
        // cover under half the water turtle's distance.
        console.exec("dismount", "spawn TURTLE 50 0 0", "click", "tick 10");
        assertTrue(swum > 2 * console.mob.getHandle().getZ(), "a turtle goes 4x in water");
        // Dry land at X 60; a dolphin there must rise above 0.5 within 5 ticks.
        console.exec("dismount", "spawn DOLPHIN 60 0 0", "click");
        assertTrue(peak(console, 5) > 0.5, "a dolphin on land hops");
    }

    @ParameterizedTest
    @ValueSource(strings = "1.21.11")
    void nautilusSwimsAndASaddledOneIsLeftToTheGame(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.start(version);
        // A nautilus in the pool must move forward with gravity off.
        console.exec("fill -20 -6 -20 20 -1 20 WATER", "spawn NAUTILUS 0 -3 0", "click", "keys forward", "tick 5");
        assertTrue(console.mob.getHandle().isNoGravity() && console.mob.getHandle().getZ() > 1);
        // A saddled zombie nautilus, forward still held, must not move along Z at all.
        console.exec("dismount", "spawn ZOMBIE_NAUTILUS 5 -3 0", "set saddle true", "click", "tick 5");
        assertEquals(0, console.mob.getHandle().getZ());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void hopperMovesOnlyWithAKeyInHopsFromTheGround(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "RABBIT 0 0 0");
        // Jump alone must neither lift nor move the rabbit.
        console.exec("keys jump", "tick 5");
        assertEquals(0, console.mob.getHandle().getY(), 1e-6);
        assertEquals(0, console.mob.getHandle().getZ());
        console.exec("keys forward");
        // With forward held it hops above 0.5 and advances more than 0.5 in 5 ticks.
        assertTrue(peak(console, 5) > 0.5);
        assertTrue(console.mob.getHandle().getZ() > 0.5);
        assertSprintOnce(console, "RABBIT", 0);
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void magmaCubeHopsHigherTheLargerItIs(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "MAGMA_CUBE 0 0 0");
        console.exec("keys forward");
        double small = peak(console, 10);
        // A size-4 magma cube must peak more than 0.5 above the default-size one.
        console.exec("dismount", "spawn MAGMA_CUBE 20 0 0", "set size 4", "click");
        assertTrue(peak(console, 10) > small + 0.5);
    }

    // The v1_21_11 handler adds the slime's 0.1 to every other hopper too, so there a rabbit hops
    // as high as a slime.
    @ParameterizedTest
    @ValueSource(strings = {"1.21.1", "1.21.4"})
    void slimeHopsALittleHigherThanARabbit(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "RABBIT 0 0 0");
        console.exec("keys forward");
        double rabbit = peak(console, 10);
        console.exec("dismount", "spawn SLIME 20 0 0", "click");
        // The slime's peak must exceed the rabbit's by more than 0.1 in the same 10 ticks.
        assertTrue(peak(console, 10) > rabbit + 0.1);
    }

    @ParameterizedTest
    @ValueSource(strings = "26.2")
    void sulfurCubeHopsAndMagmaCubeSizeIsReadOnTwentySixTwo(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "SULFUR_CUBE 0 0 0");
        console.exec("keys forward");
        assertTrue(peak(console, 5) > 0.5);
        // At the same base speed of 0.1 a sulfur cube must match a rabbit's 10-tick distance
        // within 1e-9.
        assertEquals(distance(console, "RABBIT 100 0 0", 0.1, "forward"), distance(console, "SULFUR_CUBE 110 0 0", 0.1, "forward"),
                1e-9, "a sulfur cube hops as a rabbit does, moved once a tick");
        console.exec("dismount", "spawn MAGMA_CUBE 20 0 0", "set size 4", "click");
        assertTrue(peak(console, 10) > 2.5);
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void untamedHorseThrowsItsRiderAndRearsWithSmokeAndItsAngrySound(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "DONKEY 0 0 0");
        AbstractHorse donkey = (AbstractHorse) console.mob;
        console.exec("set max-domestication 3");
        StringBuilder said = new StringBuilder();
        // Ticks until the donkey throws Steve, at most 600, keeping every line printed on the way.
        for (int i = 0; i < 600 && !donkey.getPassengers().isEmpty(); i++) said.append(console.exec("tick"));
        assertTrue(donkey.getPassengers().isEmpty(), "thrown");
        assertTrue(said.toString().contains("particle: SMOKE"));
        assertTrue(said.toString().contains("sound: ENTITY_DONKEY_ANGRY"));
        assertEquals(3, donkey.getDomestication(), "5 added, capped at the max");
        // Right after the throw the donkey rears and stays untamed; 20 ticks later it has stopped
        // rearing.
        assertTrue(donkey.isRearing());
        assertFalse(donkey.isTamed());
        console.exec("tick 20");
        assertFalse(donkey.isRearing());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void fullyDomesticatedHorseIsTamedWithItsRiderAsOwner(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "HORSE 0 0 0");
        AbstractHorse horse = (AbstractHorse) console.mob;
        // At full domestication a taming try must tame the horse to Steve, with hearts, and keep
        // him riding.
        console.exec("set domestication 100");
        StringBuilder said = new StringBuilder();
        for (int i = 0; i < 600 && !horse.isTamed(); i++) said.append(console.exec("tick"));
        assertTrue(horse.isTamed());
        assertEquals(console.steve, horse.getOwner());
        assertTrue(said.toString().contains("particle: HEART"));
        assertEquals(console.mob, console.steve.getVehicle());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void onlyUntamedAdultsGetTamingTries(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "LLAMA 0 0 0");
        // 300 ticks as a baby, then 300 as a tamed adult: neither may throw Steve or add
        // domestication.
        console.exec("set adult false", "tick 300", "set adult true", "set tamed true", "tick 300");
        assertEquals(console.mob, console.steve.getVehicle());
        assertEquals(0, ((AbstractHorse) console.mob).getDomestication());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void saddledHorseAndCamelAreLeftToTheGame(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.start(version);
        // Forward is set once and held across both mounts.
        console.exec("keys forward");
        for (String type : new String[] {"HORSE", "CAMEL"}) {
            console.exec("dismount", "spawn " + type + " 0 0 0", "set saddle true", "click", "tick 10");
            // A saddled horse or camel must stay at Z 0, so the handler does not steer it.
            assertEquals(0, console.mob.getHandle().getZ(), type);
        }
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void striderShiversOffLavaOnly(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "STRIDER 0 0 0");
        // Off lava, two ticks are enough for the strider to shiver; lava under it stops that
        // within 10.
        console.exec("tick 2");
        assertTrue(((Strider) console.mob).isShivering());
        console.exec("fill 0 -1 0 0 -1 0 LAVA", "tick 10");
        assertFalse(((Strider) console.mob).isShivering());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void nonSwimmerThrowsItsRiderTheTickAfterTenInWaterAndASwimmerNever(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.start(version);
        // Nine ticks with the pig in the water block.
        console.exec("fill 0 -1 0 0 -1 0 WATER", "spawn PIG 0 -1 0", "click", "tick 9");
        // One dry tick resets the count, so ten more in water still keep Steve riding.
        console.exec("fill 0 -1 0 0 -1 0 AIR", "tick", "fill 0 -1 0 0 -1 0 WATER", "tick 10");
        assertNotNull(console.steve.getVehicle(), "leaving the water restarts the count");
        // The eleventh tick in a row in water throws him with the can't-swim message.
        String said = console.exec("tick");
        assertNull(console.steve.getVehicle());
        assertTrue(said.contains("message: &cYour mount can't swim!"), said);
        // Steve rides nothing now, so he can click the cod, which 30 ticks in the same water never
        // throws.
        console.exec("spawn COD 0 -1 0", "click", "tick 30");
        assertNotNull(console.steve.getVehicle());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void riderOnAFlyerHeldUpIsNotKicked(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "GHAST 0 3 0");
        // A second rider, steered after Steve in each tick.
        ServerPlayer alex = new ServerPlayer(console.steve.getHandle().level());
        // Added to the online players, so the tick task visits him.
        Bukkit.players.add((Player) alex.getBukkitEntity());
        // Alex holds jump only.
        alex.setInput(new Input(false, false, false, false, true, false, false));
        // Kept before the second spawn, which makes console.mob the other ghast.
        CraftLivingEntity ghast = console.mob;
        console.exec("spawn GHAST 10 3 0");
        // Fired directly, so Alex mounts the second ghast through the listener.
        Bukkit.getPluginManager().callEvent(new PlayerInteractEntityEvent((Player) alex.getBukkitEntity(), console.mob));
        console.exec("keys jump", "tick 300");
        // After 300 ticks of climbing, neither connection holds a kick reason and Steve still
        // rides the first ghast.
        assertNull(console.steve.getHandle().connection.getKickReason());
        assertNull(alex.connection.getKickReason());
        assertEquals(ghast, console.steve.getVehicle());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void dismountEndsSteeringAndClearsTheWaterCount(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.start(version);
        console.exec("fill 0 -1 0 0 -1 0 WATER", "spawn PIG 0 -1 0", "click", "tick 5");
        // Five ticks in water leave an entry in the controller's water count.
        var waterTicks = ((MobSteer_2) console.plugin).getMountController().getWaterTicks();
        assertFalse(waterTicks.isEmpty());
        console.exec("dismount");
        // Dismounting empties the count and frees the pig; forward held afterwards must not move
        // it along Z.
        assertTrue(waterTicks.isEmpty());
        assertTrue(console.mob.getPassengers().isEmpty());
        console.exec("keys forward", "tick 5");
        assertEquals(0, console.mob.getHandle().getZ());
    }
}
