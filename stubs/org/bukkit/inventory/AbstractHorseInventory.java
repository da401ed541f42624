// Stand-in for the server (see README): the saddle slot of a mount.
package org.bukkit.inventory;

public class AbstractHorseInventory {

    private ItemStack saddle;

    public ItemStack getSaddle() {
        return saddle;
    }

    public void setSaddle(ItemStack saddle) {
        this.saddle = saddle;
    }
}
