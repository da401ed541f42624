/*
 * Checks that a ridden pig's movement-speed attribute sets how far it goes: held forward for 20
 * ticks, a pig at 0.3 must cover more than twice the ground of one at 0.1.
 */
package pl.torrolia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import host.Console;

class SpeedManagerTest {

    // Before 1.21.3 the movement-speed attribute is looked up by its "generic." key.
    @ParameterizedTest
    @ValueSource(strings = {"1.21.1", "1.21.4"})
    void fasterMovementSpeedCoversMoreGround(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.ride(version, "PIG 0 0 0");
        console.exec("set speed 0.1", "keys forward", "tick 20");
        double slow = console.mob.getHandle().getZ();
        console.exec("dismount", "spawn PIG 20 0 0", "set speed 0.3", "click", "tick 20");
        // Both pigs start at z 0, so each Z reading is the ground covered along Z.
        assertTrue(console.mob.getHandle().getZ() > 2 * slow);
    }
}
