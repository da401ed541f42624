/*
 * Checks start-up across server versions: the handler chosen for each, the config saved, the
 * plug-in disabled on an unsupported version, and a teleport packet sent to the rider on each
 * steered tick.
 */
package pl.torrolia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

import host.Console;

class MobSteer_2Test {

    @ParameterizedTest
    @CsvSource({"1.21.1, v1_21", "1.21.3, v1_21_5", "1.21.8, v1_21_5", "1.21.11, v1_21_11", "26.2, v1_21_11"})
    void startSavesTheConfigAndPicksTheHandlerForTheVersion(String version, String handler) throws Throwable {
        // Both parameters are passed on so the rerun receives them.
        if (!Host.isolated(this, version, handler)) return;
        // No edits, so no config file exists until start saves the default.
        Console console = Host.console(version);
        String log = console.start();
        assertTrue(log.contains("Using pl.torrolia.nms." + handler + ".PlayerInputHandler"), log);
        assertTrue(console.plugin.isEnabled());
        assertTrue(Files.exists(console.folder.resolve("plugins/MobSteer_2/config.yml")), "saved on first start");
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.20.6", "26.3"})
    void unsupportedVersionIsLoggedAsAnErrorAndDisablesThePlugin(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.console(version);
        String log = console.start();
        assertTrue(log.contains("[SEVERE] [MobSteer_2] [Mobsrider] Unsupported version detected: " + version), log);
        assertFalse(console.plugin.isEnabled());
        // With the plug-in disabled, a click mounts no one.
        console.exec("spawn PIG 0 0 0", "click");
        assertNull(console.steve.getVehicle());
    }

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void riderGetsTheMobPositionOnEachSteeredTick(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        // Steve rides the pig and holds forward, so its position changes each tick.
        Console console = Host.ride(version, "PIG 0 0 0");
        LivingEntity pig = console.mob.getHandle();
        console.exec("keys forward");
        for (int i = 0; i < 3; i++) {
            String said = console.exec("tick");
            // The packet must carry the pig's id and the coordinates read after the tick, so it is
            // sent once the pig has moved.
            assertTrue(said.contains("packet: ClientboundTeleportEntityPacket[id=" + pig.getId() + ", x=" + pig.getX()
                    + ", y=" + pig.getY() + ", z=" + pig.getZ() + ","), said);
        }
    }
}
