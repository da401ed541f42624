// Stand-in for the game server (see README): the kinds of block the stand-in world holds.
package net.minecraft.world.level.block;

import org.bukkit.Material;

public class Blocks {

    public static final Block AIR = new Block(Material.AIR, false);
    public static final Block STONE = new Block(Material.STONE, true);
    public static final Block WATER = new Block(Material.WATER, false);
    public static final Block LAVA = new Block(Material.LAVA, false);
}
