// Stand-in for the host: an item type. Written from the mod's callers.
package net.minecraft.world.item;

// needed by forge (ForgeRegistries.ITEMS); the world area fills it in
public class Item {
}
