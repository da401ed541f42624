// Stand-in for the server (see README): a zombie horse.
package org.bukkit.entity;

public interface ZombieHorse extends AbstractHorse {
}
