/*
 * Checks what ConfigManager reads from config.yml after a 1.21.4 start; each test reruns itself in
 * a fresh class loader through Host.isolated, and each edit rewrites the default file text before
 * the start.
 */
package pl.torrolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

import host.Console;
import pl.torrolia.config.ConfigManager;

class ConfigManagerTest {

    private static final String VERSION = "1.21.4";

    @Test
    void readsFlyersAndSwimmersSkippingNamesThatAreNoEntityType() throws Throwable {
        if (!Host.isolated(this)) return;
        // Inserts NOT_A_MOB after GHAST in the flyers list, leaving the other names in place.
        Console console = Host.console(VERSION, "flyers: [GHAST, => flyers: [GHAST, NOT_A_MOB,");
        String log = console.start();
        assertTrue(log.contains("[WARNING] [MobSteer_2] Skipping unknown entity type 'NOT_A_MOB' in flyers"), log);
        ConfigManager config = ((MobSteer_2) console.plugin).getCustomConfig();
        // GHAST is only a flyer, COD only a swimmer and PIG neither, so the bad name costs no good
        // one.
        assertTrue(config.isFlyer(EntityType.GHAST));
        assertFalse(config.isSwimmer(EntityType.GHAST));
        assertTrue(config.isSwimmer(EntityType.COD));
        assertFalse(config.isFlyer(EntityType.COD));
        assertFalse(config.isFlyer(EntityType.PIG) || config.isSwimmer(EntityType.PIG));
    }

    @Test
    void hoverModeHoldsAFlyersHeight() throws Throwable {
        if (!Host.isolated(this)) return;
        Console console = Host.ride(VERSION, "GHAST 0 5 0", "hover-mode: false => hover-mode: true");
        console.exec("tick 10");
        // With hover mode on and no key held, the ghast stays at exactly its spawn height of 5 for
        // 10 ticks instead of sinking.
        assertEquals(5, console.mob.getHandle().getY());
    }

    @Test
    void disabledMessagesThrowTheRiderWithoutAWord() throws Throwable {
        if (!Host.isolated(this)) return;
        Console console = Host.start(VERSION, "enabled: true => enabled: false");
        console.exec("fill 0 -1 0 0 -1 0 WATER", "spawn PIG 0 -1 0", "click");
        StringBuilder said = new StringBuilder();
        // Eleven ticks in water are enough for the pig to throw its rider, yet no message line may
        // appear.
        for (int i = 0; i < 11; i++) said.append(console.exec("tick"));
        assertNull(console.steve.getVehicle());
        assertFalse(said.toString().contains("message:"), said.toString());
    }
}
