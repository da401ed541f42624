// Stand-in for the server (see README): a mule.
package org.bukkit.entity;

public interface Mule extends AbstractHorse {
}
