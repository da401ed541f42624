// Stand-in for the server (see README): a horse or its kin, tamed by riding.
package org.bukkit.entity;

import org.bukkit.inventory.AbstractHorseInventory;

public interface AbstractHorse extends LivingEntity {

    AbstractHorseInventory getInventory();

    boolean isAdult();

    void setAdult(boolean adult);

    boolean isTamed();

    void setTamed(boolean tamed);

    int getDomestication();

    void setDomestication(int domestication);

    int getMaxDomestication();

    void setMaxDomestication(int maxDomestication);

    Player getOwner();

    void setOwner(Player owner);

    boolean isRearing();

    void setRearing(boolean rearing);
}
