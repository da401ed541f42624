// Stand-in for the server (see README): the plug-in side of a slime and a magma cube; the size is
// the game entity's.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.LivingEntity;

import org.bukkit.entity.Slime;

public class CraftSlime extends CraftLivingEntity implements Slime {

    public CraftSlime(LivingEntity entity) {
        super(entity);
    }

    @Override
    public int getSize() {
        return ((net.minecraft.world.entity.monster.Slime) entity).getSize();
    }

    public static class MagmaCube extends CraftSlime implements org.bukkit.entity.MagmaCube {
        public MagmaCube(LivingEntity entity) {
            super(entity);
        }
    }
}
