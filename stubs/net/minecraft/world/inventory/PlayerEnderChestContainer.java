// Stand-in for the host: a player's 27-slot ender chest with NBT save/load. Written from the mod's callers.
package net.minecraft.world.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class PlayerEnderChestContainer {
  private final ItemStack[] items = new ItemStack[27];

  public PlayerEnderChestContainer() { m_6211_(); }
  public void m_6211_() { java.util.Arrays.fill(items, ItemStack.f_41583_); }

  /** fromTag */
  public void m_7797_(ListTag tag) {
    m_6211_();
    for (int i = 0; i < tag.size(); i++) {
      CompoundTag entry = tag.m_128728_(i);
      int slot = entry.m_128451_("Slot") & 255;
      if (slot < items.length) items[slot] = ItemStack.m_41712_(entry);
    }
  }

  /** createTag */
  public ListTag m_7927_() {
    ListTag list = new ListTag();
    for (int i = 0; i < items.length; i++) {
      if (!items[i].m_41619_()) {
        CompoundTag entry = new CompoundTag();
        // The slot is written as an int here, where Minecraft's createTag writes a byte.
        entry.m_128405_("Slot", i);
        items[i].m_41739_(entry);
        list.add(entry);
      }
    }
    return list;
  }
}
