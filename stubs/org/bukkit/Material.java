// Stand-in for the server (see README): the materials the stand-in knows.
package org.bukkit;

public enum Material {
    AIR, STONE, WATER, LAVA, SADDLE
}
