package pl.torrolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import host.Console;

class RideListenerTest {

    @ParameterizedTest
    @MethodSource("pl.torrolia.Host#handlers")
    void clickPutsThePlayerOnTheMobAndStopsItsOwnPathAndTarget(String version) throws Throwable {
        if (!Host.isolated(this, version)) return;
        Console console = Host.start(version);
        console.exec("spawn COW 3 0 3");
        Mob cow = (Mob) console.mob.getHandle();
        cow.getNavigation().destination = new BlockPos(10, 0, 10);
        cow.setTarget(console.steve.getHandle());
        String said = console.exec("click");
        assertEquals(console.mob, console.steve.getVehicle());
        assertNull(cow.getNavigation().destination);
        assertNull(cow.getTarget());
        // Only on 1.21.1 must the click print a data packet for the cow, and the message argument
        // shows the whole output when this fails.
        assertEquals(version.equals("1.21.1"), said.contains("packet: ClientboundSetEntityDataPacket[id=" + cow.getId()), said);
    }

    @Test
    void clickMountsNothingForARiderOrOnAMobThatCarriesSomeone() throws Throwable {
        if (!Host.isolated(this)) return;
        Console console = Host.ride("1.21.4", "PIG 0 0 0");
        var pig = console.mob;
        // After the spawn the console's mob is the cow, so the click goes to the cow while Steve
        // still sits on the pig.
        console.exec("spawn COW 3 0 3", "click");
        assertEquals(pig, console.steve.getVehicle());
        var cow = console.mob;
        console.exec("dismount");
        // The cow is seated on the pig directly and the pig made the console's mob again, so the
        // next click aims at a mob that already carries someone.
        pig.addPassenger(cow);
        console.mob = pig;
        console.exec("click");
        assertNull(console.steve.getVehicle());
        assertEquals(List.of(cow), pig.getPassengers());
    }
}
