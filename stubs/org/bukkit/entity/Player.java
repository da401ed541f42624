// Stand-in for the server (see README): a player, who hears chat messages.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;

public interface Player extends LivingEntity, Audience {
}
