// Stand-in for the server (see README): a donkey.
package org.bukkit.entity;

public interface Donkey extends AbstractHorse {
}
