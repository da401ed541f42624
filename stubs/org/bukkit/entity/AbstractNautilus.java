// Stand-in for the server (see README): a nautilus or zombie nautilus, which takes a saddle.
package org.bukkit.entity;

import org.bukkit.inventory.AbstractHorseInventory;

public interface AbstractNautilus extends LivingEntity {

    AbstractHorseInventory getInventory();
}
