// Stand-in for the game server (see README): a kind of block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

import org.bukkit.Material;

public class Block {

    public final Material material;
    private final boolean solid;
    private final BlockState defaultState = new BlockState(this);

    public Block(Material material, boolean solid) {
        this.material = material;
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    // Every block of the stand-in has the game's default friction.
    public float getFriction() {
        return 0.6F;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
