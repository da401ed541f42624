// Stand-in for the server (see README): the plug-in side of a nautilus or zombie nautilus.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.LivingEntity;

import org.bukkit.entity.AbstractNautilus;
import org.bukkit.inventory.AbstractHorseInventory;

public class CraftNautilus extends CraftLivingEntity implements AbstractNautilus {

    private final AbstractHorseInventory inventory = new AbstractHorseInventory();

    public CraftNautilus(LivingEntity entity) {
        super(entity);
    }

    @Override
    public AbstractHorseInventory getInventory() {
        return inventory;
    }
}
