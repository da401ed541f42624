// Stand-in for the server (see README): the plug-in side of a player; chat messages are printed
// with & colour codes.
package org.bukkit.craftbukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CraftPlayer extends CraftLivingEntity implements Player {

    public CraftPlayer(ServerPlayer entity) {
        super(entity);
    }

    @Override
    public ServerPlayer getHandle() {
        return (ServerPlayer) entity;
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.print("message: " + LegacyComponentSerializer.legacyAmpersand().serialize(message));
    }
}
