// Stand-in for the game server (see README): a magma cube, a kind of slime.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;

import org.bukkit.entity.EntityType;

public class MagmaCube extends Slime {

    public MagmaCube(Level level) {
        super(EntityType.MAGMA_CUBE, level);
    }
}
