/*
 * Carries one world's visual settings from the server to a client: fog, border, wrapping, lattice
 * preservation and time state. forWorld snapshots a WorldDefinition with its own copy of the
 * border. clear builds an inactive packet that still has every field set, because encode writes
 * them all unconditionally. encode and decode use a fixed field order, with the border block
 * handled by writeBorder and readBorder, and handle queues ClientDreamState.accept to run only on
 * the client.
 */
package patch.elsewhere.network;

import java.util.ArrayList;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import patch.elsewhere.client.ClientDreamState;
import patch.elsewhere.world.BorderDefinition;
import patch.elsewhere.world.BorderPoint;
import patch.elsewhere.world.BorderShape;
import patch.elsewhere.world.FogLevel;
import patch.elsewhere.world.WorldDefinition;

public record WorldVisualPacket(boolean active, ResourceLocation dimension,
                                FogLevel fog, BorderDefinition border, boolean wrapping,
                                boolean latticePreservation, boolean timeControlled,
                                boolean daylightCycle, long dayTime) {
    /**
     * Caps the border point list in both directions: writeBorder truncates to this many points,
     * and readBorder throws on any count outside 0..512 before allocating.
     */
    private static final int MAX_BORDER_POINTS = 512;

    public static WorldVisualPacket forWorld(WorldDefinition world, long dayTime) {
        // world.border must not be null, since copyBorder reads its fields directly.
        // timeControlled is the inverse of usesNativeTime.
        return new WorldVisualPacket(true, world.dimensionId(), world.fog,
                copyBorder(world.border), world.wrappingEnabled(),
                world.latticePreservationEnabled(), !world.usesNativeTime(),
                world.daylightCycleEnabled(), dayTime);
    }

    public static WorldVisualPacket clear() {
        // Only enabled is set explicitly; every other border field keeps the BorderDefinition
        // defaults.
        BorderDefinition border = new BorderDefinition();
        border.enabled = false;
        return new WorldVisualPacket(false, new ResourceLocation("minecraft", "overworld"),
                FogLevel.DEFAULT, border, false, false, false, true, 0L);
    }

    public boolean borderEnabled() {
        return border != null && border.enabled;
    }

    /**
     * Fog closing counts only when a border exists and is enabled.
     */
    public boolean closeInFog() {
        return border != null && border.enabled && border.closeInFog;
    }

    public static void encode(WorldVisualPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
        buffer.m_130085_(packet.dimension);
        buffer.m_130068_(packet.fog);
        writeBorder(buffer, packet.border);
        buffer.writeBoolean(packet.wrapping);
        buffer.writeBoolean(packet.latticePreservation);
        buffer.writeBoolean(packet.timeControlled);
        buffer.writeBoolean(packet.daylightCycle);
        buffer.writeLong(packet.dayTime);
    }

    public static WorldVisualPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so these reads follow the exact write order in
        // encode; reordering either side corrupts every field after the change.
        return new WorldVisualPacket(buffer.readBoolean(), buffer.m_130281_(),
                buffer.m_130066_(FogLevel.class), readBorder(buffer),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.readBoolean(), buffer.readLong());
    }

    public static void handle(WorldVisualPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // enqueueWork moves the update onto the main thread, and the nested supplier means
        // ClientDreamState is only referenced when running on the client.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientDreamState.accept(packet)));
        // The packet is marked handled on both sides, including a server where the client action
        // is skipped.
        ctx.setPacketHandled(true);
    }

    private static void writeBorder(FriendlyByteBuf buffer, BorderDefinition source) {
        // A null border is written as a fresh BorderDefinition, so the reader always finds a
        // complete border block.
        BorderDefinition border = source == null ? new BorderDefinition() : source;
        buffer.writeBoolean(border.enabled);
        // A null shape is written as SQUARE, so the reader always gets a real constant.
        buffer.m_130068_(border.shape == null ? BorderShape.SQUARE : border.shape);
        buffer.writeDouble(border.centerX);
        buffer.writeDouble(border.centerZ);
        buffer.writeDouble(border.radius);
        buffer.writeDouble(border.halfWidth);
        buffer.writeDouble(border.halfHeight);
        buffer.writeDouble(border.radiusX);
        buffer.writeDouble(border.radiusZ);
        buffer.writeDouble(border.rotationDegrees);
        buffer.writeBoolean(border.closeInFog);
        // For example, 600 points write a count of 512 and drop the last 88; a null list writes 0.
        int count = border.points == null
                ? 0
                : Math.min(MAX_BORDER_POINTS, border.points.size());
        buffer.m_130130_(count);
        for (int index = 0; index < count; index++) {
            BorderPoint point = border.points.get(index);
            // Null entries are written as (0, 0), so the number of coordinate pairs always equals
            // count.
            buffer.writeDouble(point == null ? 0.0 : point.x);
            buffer.writeDouble(point == null ? 0.0 : point.z);
        }
    }

    private static BorderDefinition readBorder(FriendlyByteBuf buffer) {
        BorderDefinition border = new BorderDefinition();
        border.enabled = buffer.readBoolean();
        border.shape = buffer.m_130066_(BorderShape.class);
        border.centerX = buffer.readDouble();
        border.centerZ = buffer.readDouble();
        border.radius = buffer.readDouble();
        border.halfWidth = buffer.readDouble();
        border.halfHeight = buffer.readDouble();
        border.radiusX = buffer.readDouble();
        border.radiusZ = buffer.readDouble();
        border.rotationDegrees = buffer.readDouble();
        border.closeInFog = buffer.readBoolean();
        int count = buffer.m_130242_();
        if (count < 0 || count > MAX_BORDER_POINTS) {
            throw new IllegalArgumentException("Invalid dream border point count " + count);
        }
        // The decoded border always has a non-null list, which is empty when count is 0.
        border.points = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            border.points.add(new BorderPoint(buffer.readDouble(), buffer.readDouble()));
        }
        return border;
    }

    private static BorderDefinition copyBorder(BorderDefinition source) {
        BorderDefinition copy = new BorderDefinition();
        copy.enabled = source.enabled;
        copy.shape = source.shape;
        copy.centerX = source.centerX;
        copy.centerZ = source.centerZ;
        copy.radius = source.radius;
        copy.halfWidth = source.halfWidth;
        copy.halfHeight = source.halfHeight;
        copy.radiusX = source.radiusX;
        copy.radiusZ = source.radiusZ;
        copy.rotationDegrees = source.rotationDegrees;
        copy.closeInFog = source.closeInFog;
        // Null points are skipped rather than copied, so [p, null, q] becomes a two-item list of
        // new points.
        copy.points = new ArrayList<>();
        if (source.points != null) {
            for (BorderPoint point : source.points) {
                if (point != null) {
                    copy.points.add(new BorderPoint(point.x, point.z));
                }
            }
        }
        return copy;
    }

}
