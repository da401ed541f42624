// Stand-in for the game server (see README): a slime, with its size.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.bukkit.entity.EntityType;

public class Slime extends Mob {

    private int size = 1;

    public Slime(EntityType type, Level level) {
        super(type, level);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
