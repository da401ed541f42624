// Stand-in for the server (see README): a magma cube, a kind of slime.
package org.bukkit.entity;

public interface MagmaCube extends Slime {
}
