// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies. Added by projmod.
package net.minecraft.world.entity;
public enum MobCategory { MONSTER, CREATURE, AMBIENT, MISC }
