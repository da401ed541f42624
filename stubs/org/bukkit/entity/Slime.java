// Stand-in for the server (see README): a slime, with its size.
package org.bukkit.entity;

public interface Slime extends LivingEntity {

    int getSize();
}
