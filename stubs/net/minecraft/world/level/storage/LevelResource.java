// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies. Added by projmod.
package net.minecraft.world.level.storage;
public class LevelResource { public static final LevelResource f_78182_ = null; }
