// Stand-in for the server (see README): a world, whose sounds and particles are printed.
package org.bukkit;

import net.minecraft.world.level.Level;

public class World {

    final Level level;

    public World(Level level) {
        this.level = level;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.print("sound: " + sound);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        Bukkit.print("particle: " + particle + " " + count);
    }
}
