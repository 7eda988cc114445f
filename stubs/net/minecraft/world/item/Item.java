// Stand-in for the host: an item kind. Written from the mod's callers.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    private final int maxStackSize;

    public Item(Item.Properties p) { this.maxStackSize = p.maxStackSize; }

    public ResourceLocation id() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id != null ? id : ForgeRegistries.ITEMS.getKey(this);
    }
    public static Item byId(ResourceLocation id) {
        Items.bootstrap();
        Item item = BuiltInRegistries.ITEM.get(id);
        return item != null ? item : ForgeRegistries.ITEMS.getValue(id);
    }
    /**
     * A block with no item gives null in this stub, where Minecraft's Item.byBlock gives air.
     */
    public static Item byBlock(Block block) { return BY_BLOCK.get(block); }
    @Override public String toString() { return String.valueOf(id()); }

    public static class Properties {
        int maxStackSize = 64;

        public Properties() { }
        public Properties stacksTo(int n) { maxStackSize = n; return this; }
    }
}
