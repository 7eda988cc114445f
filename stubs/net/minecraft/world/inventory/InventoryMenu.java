// Stand-in for the host: the player's inventory screen menu (no slots to sync headless). Written from the mod's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryMenu {
  private final Player owner;
  private int broadcasts;

  public InventoryMenu(Player owner) { this.owner = owner; }
  /** broadcastChanges: nothing is open remotely here; counted for diagnostics. */
  public void m_38946_() { broadcasts++; }
}
