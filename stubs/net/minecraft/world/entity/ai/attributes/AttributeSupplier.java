// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies. Added by projmod.
package net.minecraft.world.entity.ai.attributes;
public class AttributeSupplier {
  public static class Builder { public AttributeSupplier m_22265_() { return null; } }
}
