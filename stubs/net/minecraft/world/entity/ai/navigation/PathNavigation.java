// Stand-in for the game server (see README): where a mob's own AI walks to.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;

public class PathNavigation {

    // Null while the mob walks nowhere.
    public BlockPos destination;

    public void stop() {
        destination = null;
    }
}
