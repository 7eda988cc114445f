// Stand-in for the host: a player's inventory (36 main, 4 armour, 1 offhand, selected slot) with NBT save/load. Written from the mod's callers.
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
  public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
  public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
  public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
  public final Player f_35978_;
  public int f_35977_;

  public Inventory(Player player) { f_35978_ = player; }

  private List<List<ItemStack>> compartments() { return List.of(f_35974_, f_35975_, f_35976_); }
  public int m_6643_() { return 41; }
  /** Slot index: 0-35 main, 36-39 armour, 40 offhand. */
  public ItemStack m_8020_(int slot) {
    for (List<ItemStack> c : compartments()) { if (slot < c.size()) return c.get(slot); slot -= c.size(); }
    return ItemStack.f_41583_;
  }
  public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
  /** add: into the first empty main slot (no stacking needed here). */
  public boolean m_36054_(ItemStack stack) {
    if (stack.m_41619_()) return false;
    // The whole stack goes into the first empty main slot; Minecraft first merges into matching
    // stacks.
    for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) { f_35974_.set(i, stack.m_41777_()); stack.m_41764_(0); return true; }
    return false;
  }
  public void m_6211_() { for (List<ItemStack> c : compartments()) Collections.fill(c, ItemStack.f_41583_); }

  /** save: main slots 0-35, armour 100-103, offhand 150. */
  public ListTag m_36026_(ListTag tag) {
    write(tag, f_35974_, 0);
    write(tag, f_35975_, 100);
    write(tag, f_35976_, 150);
    return tag;
  }
  private static void write(ListTag tag, List<ItemStack> items, int base) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).m_41619_()) continue;
      CompoundTag entry = new CompoundTag();
      // The slot is written as an int; Minecraft writes it as a byte.
      entry.m_128405_("Slot", base + i);
      items.get(i).m_41739_(entry);
      tag.add(entry);
    }
  }

  /** load: replaces the whole content. */
  public void m_36035_(ListTag tag) {
    m_6211_();
    for (int i = 0; i < tag.size(); i++) {
      CompoundTag entry = tag.m_128728_(i);
      int slot = entry.m_128451_("Slot") & 255;
      ItemStack stack = ItemStack.m_41712_(entry);
      if (stack.m_41619_()) continue;
      if (slot < f_35974_.size()) f_35974_.set(slot, stack);
      else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, stack);
      else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
    }
  }
}
