/*
 * Holds one door's routing data: slot and output side for random doors, and dimension, position,
 * yaw and pitch for direct doors. It saves and loads these under fixed tag keys. `activate` passes
 * server-side uses to `DoorService` and shows door_unbound when that returns false. Each setter
 * calls `m_6596_` after updating its field.
 */
package patch.elsewhere.door;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import patch.elsewhere.registry.ModBlockEntities;
import patch.elsewhere.world.DoorOutputSide;

public final class ElsewhereDoorBlockEntity extends BlockEntity {
    /**
     * A blank slot means the door is unbound for random routing; `DoorService` returns false for
     * it.
     */
    private String randomSlot = "";
    private DoorOutputSide randomOutputSide = DoorOutputSide.FRONT;
    /**
     * Kept as text and parsed on each read, so a bad value only makes the door unbound instead of
     * failing on load.
     */
    private String directDimension = "";
    private BlockPos directPos = BlockPos.f_121853_;
    private float directYaw;
    private float directPitch;

    public ElsewhereDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DOOR.get(), pos, state);
    }

    /**
     * Returning true stops the block from falling back to ordinary door handling. On the side
     * where `f_46443_` is set, it returns true without routing.
     */
    public boolean activate(Player player) {
        if (f_58857_ == null) return false;
        if (f_58857_.f_46443_) return true;
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        if (!DoorService.activate(serverPlayer, this)) {
            serverPlayer.m_5661_(Component.m_237115_("message.elsewhere.door_unbound"), true);
        }
        return true;
    }

    public boolean isDirectDoor() {
        return m_58900_().m_60734_() instanceof ElsewhereDoorBlock door && door.isDirect();
    }

    public String randomSlot() { return randomSlot; }
    public void setRandomSlot(String slot) {
        // Null becomes "" and spaces are trimmed, so slot comparisons in `DoorService` match
        // config slots.
        randomSlot = slot == null ? "" : slot.trim();
        m_6596_();
    }

    public DoorOutputSide randomOutputSide() {
        return randomOutputSide == null ? DoorOutputSide.FRONT : randomOutputSide;
    }

    public void setRandomOutputSide(DoorOutputSide outputSide) {
        randomOutputSide = outputSide == null ? DoorOutputSide.FRONT : outputSide;
        m_6596_();
    }

    public ResourceLocation directDimension() {
        // Returns null for a blank or unparseable value, which `activateDirect` treats as an
        // unbound door.
        if (directDimension.isBlank()) return null;
        try { return new ResourceLocation(directDimension); }
        catch (RuntimeException ignored) { return null; }
    }

    public BlockPos directPos() { return directPos; }
    public float directYaw() { return directYaw; }
    public float directPitch() { return directPitch; }

    public void setDirectDestination(ResourceLocation dimension, BlockPos pos, float yaw, float pitch) {
        directDimension = dimension == null ? "" : dimension.toString();
        directPos = pos.m_7949_();
        directYaw = yaw;
        directPitch = pitch;
        m_6596_();
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("RandomSlot", randomSlot);
        tag.m_128359_("RandomOutputSide", randomOutputSide().name());
        tag.m_128359_("DirectDimension", directDimension);
        // The position is stored as a single long from `m_121878_` and unpacked with `m_122022_`
        // on load.
        tag.m_128356_("DirectPos", directPos.m_121878_());
        tag.m_128350_("DirectYaw", directYaw);
        tag.m_128350_("DirectPitch", directPitch);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Loaded as stored, without the trimming that `setRandomSlot` applies.
        randomSlot = tag.m_128461_("RandomSlot");
        try {
            // A missing or unknown output side name loads as FRONT rather than failing.
            randomOutputSide = tag.m_128441_("RandomOutputSide")
                    ? DoorOutputSide.valueOf(tag.m_128461_("RandomOutputSide"))
                    : DoorOutputSide.FRONT;
        } catch (IllegalArgumentException ignored) {
            randomOutputSide = DoorOutputSide.FRONT;
        }
        directDimension = tag.m_128461_("DirectDimension");
        // A missing position falls back to `f_121853_`, the same value a new entity starts with.
        directPos = tag.m_128441_("DirectPos") ? BlockPos.m_122022_(tag.m_128454_("DirectPos")) : BlockPos.f_121853_;
        directYaw = tag.m_128457_("DirectYaw");
        directPitch = tag.m_128457_("DirectPitch");
    }
}
