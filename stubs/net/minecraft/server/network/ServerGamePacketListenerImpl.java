// Stand-in for the game server (see README): a player's connection, with the server's flight check.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.bukkit.Bukkit;

public class ServerGamePacketListenerImpl {

    private final ServerPlayer player;
    private int aboveGroundTickCount;
    private int aboveGroundVehicleTickCount;
    private String kickReason;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet packet) {
        Bukkit.print("packet: " + packet);
    }

    public void resetFlyingTicks() {
        aboveGroundTickCount = 0;
        aboveGroundVehicleTickCount = 0;
    }

    public String getKickReason() {
        return kickReason;
    }

    // Once a tick: counts the ticks the player's mount has no solid block under it, and kicks the
    // player once a count passes 80.
    public void tick() {
        Entity vehicle = player.getVehicle();
        if (vehicle == null || vehicle.level().isSolid(vehicle.getX(), vehicle.getY() - 0.1, vehicle.getZ())) {
            resetFlyingTicks();
        } else if (++aboveGroundTickCount > 80 | ++aboveGroundVehicleTickCount > 80) {
            disconnect("Flying is not enabled on this server");
        }
    }

    public void disconnect(String reason) {
        kickReason = reason;
        Bukkit.print("kicked: " + reason);
        player.discard();
        Bukkit.players.remove(player.getBukkitEntity());
    }
}
