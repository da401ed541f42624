// Stand-in for the server (see README): the plug-in side of a horse and its kin.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.LivingEntity;

import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Player;
import org.bukkit.inventory.AbstractHorseInventory;

public class CraftAbstractHorse extends CraftLivingEntity implements AbstractHorse {

    /**
     * These are kept here, not on the game entity, so each new wrapper starts adult and untamed;
     * Bukkit reads them from the entity.
     */
    private final AbstractHorseInventory inventory = new AbstractHorseInventory();
    private boolean adult = true;
    private boolean tamed;
    private int domestication;
    private int maxDomestication = 100;
    private Player owner;
    private boolean rearing;

    public CraftAbstractHorse(LivingEntity entity) {
        super(entity);
    }

    @Override
    public AbstractHorseInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean isAdult() {
        return adult;
    }

    @Override
    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    @Override
    public boolean isTamed() {
        return tamed;
    }

    @Override
    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    @Override
    public int getDomestication() {
        return domestication;
    }

    @Override
    public void setDomestication(int domestication) {
        // Bukkit rejects a value below 0 or above the maximum; this stub keeps any value.
        this.domestication = domestication;
    }

    @Override
    public int getMaxDomestication() {
        return maxDomestication;
    }

    @Override
    public void setMaxDomestication(int maxDomestication) {
        this.maxDomestication = maxDomestication;
    }

    @Override
    public Player getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Player owner) {
        // Bukkit also marks the mount tamed when the owner is not null; this stub only stores the
        // player.
        this.owner = owner;
    }

    @Override
    public boolean isRearing() {
        return rearing;
    }

    @Override
    public void setRearing(boolean rearing) {
        this.rearing = rearing;
    }

    public static class Llama extends CraftAbstractHorse implements org.bukkit.entity.Llama {
        public Llama(LivingEntity entity) {
            super(entity);
        }
    }

    public static class Donkey extends CraftAbstractHorse implements org.bukkit.entity.Donkey {
        public Donkey(LivingEntity entity) {
            super(entity);
        }
    }

    public static class Mule extends CraftAbstractHorse implements org.bukkit.entity.Mule {
        public Mule(LivingEntity entity) {
            super(entity);
        }
    }

    public static class ZombieHorse extends CraftAbstractHorse implements org.bukkit.entity.ZombieHorse {
        public ZombieHorse(LivingEntity entity) {
            super(entity);
        }
    }

    public static class Camel extends CraftAbstractHorse implements org.bukkit.entity.Camel {
        public Camel(LivingEntity entity) {
            super(entity);
        }
    }
}
