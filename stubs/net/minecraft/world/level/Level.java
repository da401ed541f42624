// Stand-in for the game server (see README): the world's blocks, stone below y=0 and air above
// unless set otherwise.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.bukkit.World;

public class Level {

    public final World world = new World(this);
    private final Map<BlockPos, Block> blocks = new HashMap<>();

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, pos.y() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public void setBlock(BlockPos pos, Block block) {
        blocks.put(pos, block);
    }

    public boolean isSolid(double x, double y, double z) {
        return getBlockState(BlockPos.containing(x, y, z)).getBlock().isSolid();
    }
}
