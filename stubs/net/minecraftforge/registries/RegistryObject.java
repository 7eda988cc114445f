// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.registries;

import net.minecraft.client.Minecraft;

public class RegistryObject<T> {
    public RegistryObject() { }
    public T get() { return null; }
}
