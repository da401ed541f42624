// Stand-in for the server (see README): a strider, which shivers off lava.
package org.bukkit.entity;

public interface Strider extends LivingEntity {

    boolean isShivering();

    void setShivering(boolean shivering);
}
