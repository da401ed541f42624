// Stand-in for the server (see README): the particles the plug-in shows.
package org.bukkit;

public enum Particle {
    SMOKE, HEART
}
