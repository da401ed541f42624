// Stand-in for the game server (see README): a living entity with its own AI's path and target.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

import org.bukkit.entity.EntityType;

public class Mob extends LivingEntity {

    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;

    public Mob(EntityType type, Level level) {
        super(type, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
