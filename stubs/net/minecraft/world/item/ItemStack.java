// Stand-in for the host: a stack of items (item, count, optional custom name) with NBT save/load. Written from the mod's callers.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class ItemStack {
  public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
  /** Stand-in: how an item is named in NBT and found again (the host may point these at its item registry). */
  public static Function<Item, String> itemId = String::valueOf;
  public static Function<String, Item> itemById = id -> Item.byId(new net.minecraft.resources.ResourceLocation(id));

  private final Item item;
  private int count;
  private String customName;

  public ItemStack(Item item, int count) { this.item = item; this.count = count; }
  public ItemStack(Item item) { this(item, 1); }

  public int m_41613_() { return m_41619_() ? 0 : count; }
  public void m_41764_(int count) { this.count = count; }
  public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }
  public ItemStack m_41777_() {
    if (m_41619_()) return f_41583_;
    ItemStack copy = new ItemStack(item, count);
    copy.customName = customName;
    return copy;
  }

  /** setHoverName: a null name clears it. */
  public ItemStack m_41714_(Component name) { customName = name == null ? null : name.getString(); return this; }
  public boolean m_41788_() { return customName != null; }
  public Component m_41786_() {
    if (customName != null) return Component.m_237113_(customName);
    return Component.m_237113_(item == null ? "Air" : itemId.apply(item));
  }

  public CompoundTag m_41739_(CompoundTag tag) {
    tag.m_128359_("id", item == null ? "minecraft:air" : itemId.apply(item));
    tag.m_128405_("Count", count);
    if (customName != null) tag.m_128359_("Name", customName);
    return tag;
  }

  public static ItemStack m_41712_(CompoundTag tag) {
    Item item = itemById.apply(tag.m_128461_("id"));
    if (item == null) return f_41583_;
    ItemStack stack = new ItemStack(item, tag.m_128451_("Count"));
    if (tag.m_128441_("Name")) stack.customName = tag.m_128461_("Name");
    return stack;
  }

  @Override public String toString() { return m_41613_() + " " + (item == null ? "air" : itemId.apply(item)); }
}
