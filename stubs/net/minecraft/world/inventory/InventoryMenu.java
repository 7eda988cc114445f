// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.inventory;

import net.minecraft.client.Minecraft;

public class InventoryMenu {
    public InventoryMenu() { }
    public void m_38946_() { }
}
