// Stand-in for the game server (see README): the ender dragon.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.bukkit.entity.EntityType;

public class EnderDragon extends Mob {

    public EnderDragon(Level level) {
        super(EntityType.ENDER_DRAGON, level);
    }
}
