// Stand-in for the host: a block kind with its state definition and default state. Written from the mod's callers.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour {
    private final List<Property<?>> stateProperties = new ArrayList<>();
    private final BlockState anyState;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties p) {
        super(p);
        createBlockStateDefinition(stateProperties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : stateProperties) {
            values.put(property, (Comparable<?>) property.getPossibleValues().iterator().next());
        }
        anyState = new BlockState(this, values);
        defaultState = anyState;
    }

    /** Subclasses add their state properties here (called from the constructor). */
    protected void createBlockStateDefinition(List<Property<?>> builder) { }
    protected final BlockState stateDefinitionAny() { return anyState; }
    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    public BlockState m_49966_() { return defaultState; }

    /** The state placed when a player places this block at pos (null when it can't be placed there). */
    public BlockState getStateForPlacement(Level level, BlockPos pos, Player placer) { return m_49966_(); }
    /** setPlacedBy: after placing through an item. */
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) { }
    /** Called after the block at pos was broken (by a player or an explosion); state is the removed state. */
    public void destroyed(Level level, BlockPos pos, BlockState state) { }

    public ResourceLocation id() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id != null ? id : ForgeRegistries.BLOCKS.getKey(this);
    }
    public Item asItem() { return Item.byBlock(this); }

    /** Reads the text written by BlockState.toString back into a state (null when the block is unknown). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState stateFromString(String text) {
        int bracket = text.indexOf('[');
        ResourceLocation id = ResourceLocation.m_135820_(bracket < 0 ? text : text.substring(0, bracket));
        Block block = id == null ? null : byId(id);
        if (block == null) return null;
        BlockState state = block.m_49966_();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                for (Property<?> p : block.stateProperties) {
                    Object value = kv.length == 2 && p.getName().equals(kv[0]) ? p.getValue(kv[1]) : null;
                    if (value != null) state = state.m_61124_((Property) p, (Comparable) value);
                }
            }
        }
        return state;
    }
    public static Block byId(ResourceLocation id) {
        Blocks.bootstrap();
        Block block = BuiltInRegistries.BLOCK.get(id);
        return block != null ? block : ForgeRegistries.BLOCKS.getValue(id);
    }

    @Override public String toString() { return "Block{" + id() + "}"; }

    static Direction horizontalFacing(Player placer) {
        return placer == null ? Direction.NORTH : Direction.m_122364_(placer.m_146908_());
    }
}
