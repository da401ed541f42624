// Stand-in for the server (see README): marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
