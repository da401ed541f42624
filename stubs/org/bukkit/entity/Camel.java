// Stand-in for the server (see README): a camel, a kind of horse.
package org.bukkit.entity;

public interface Camel extends AbstractHorse {
}
