// Stand-in for the server (see README): a place in a world.
package org.bukkit;

import net.minecraft.core.BlockPos;

import org.bukkit.block.Block;

public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Block getBlock() {
        return new Block(world.level.getBlockState(BlockPos.containing(x, y, z)).getBlock().material);
    }
}
