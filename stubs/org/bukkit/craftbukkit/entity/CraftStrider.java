// Stand-in for the server (see README): the plug-in side of a strider.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.LivingEntity;

import org.bukkit.entity.Strider;

public class CraftStrider extends CraftLivingEntity implements Strider {

    private boolean shivering;

    public CraftStrider(LivingEntity entity) {
        super(entity);
    }

    @Override
    public boolean isShivering() {
        return shivering;
    }

    @Override
    public void setShivering(boolean shivering) {
        this.shivering = shivering;
    }
}
