// Stand-in for the game server (see README): marks an animal that flies.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
