// Stand-in for the game server (see README): the wither.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.bukkit.entity.EntityType;

public class WitherBoss extends Mob {

    public WitherBoss(Level level) {
        super(EntityType.WITHER, level);
    }
}
