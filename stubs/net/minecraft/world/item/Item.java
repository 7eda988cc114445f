// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
// (placeholder added by entity for ItemStack; the world helper owns this file)
package net.minecraft.world.item;

public class Item {
  public Item() { }
}
