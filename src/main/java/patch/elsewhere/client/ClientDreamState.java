/*
 * Keeps the client's copy of the latest WorldVisualPacket and derives from it whether dream
 * visuals apply to a level, a locally ticking day time and a fog far distance. accept replaces the
 * packet and border together, and it resets the wrap trackers and the render guard when visuals
 * stop or change dimension. appliesTo, closeInFogActive and both fogDistance overloads read that
 * state again on each call. current and boundary are volatile, so a reader on another thread sees
 * the newest packet reference.
 */
package patch.elsewhere.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

import patch.elsewhere.Config;
import patch.elsewhere.border.BorderMath;
import patch.elsewhere.network.WorldVisualPacket;
import patch.elsewhere.world.BorderDefinition;
import patch.elsewhere.world.FogLevel;

public final class ClientDreamState {
    private static volatile WorldVisualPacket current = WorldVisualPacket.clear();
    private static volatile BorderDefinition boundary = new BorderDefinition();
    /**
     * Not volatile, and only accept seeds it, from an active packet. advanceTime counts up from
     * the last received value between packets.
     */
    private static long localDayTime;

    private ClientDreamState() {
    }

    public static void accept(WorldVisualPacket packet) {
        WorldVisualPacket previous = current;
        // Tracker and guard state survives only when both the old and the new packet are active in
        // the same dimension. For example, a move from active dimension A to active dimension B
        // clears them, and so does any inactive packet.
        if (!packet.active() || !previous.active() || !packet.dimension().equals(previous.dimension())) {
            ClientBoundaryWrapTracker.clear();
            ClientWrapRenderGuard.clear();
        }
        current = packet;
        boundary = packet.border();
        ClientBorderDebugRenderer.clear();
        // An inactive packet still replaces current and boundary, but localDayTime keeps its last
        // value.
        if (!packet.active()) return;

        localDayTime = packet.dayTime();
        Minecraft minecraft = Minecraft.m_91087_();
        // The day time goes into the level through m_104746_ only for time-controlled packets
        // whose dimension matches the loaded level. Otherwise only localDayTime changes.
        if (packet.timeControlled() && minecraft.f_91073_ != null && appliesTo(minecraft.f_91073_)) {
            minecraft.f_91073_.m_104746_(localDayTime);
        }
    }

    public static long advanceTime() {
        return ++localDayTime;
    }

    public static long dayTime() {
        return localDayTime;
    }

    public static WorldVisualPacket current() {
        return current;
    }

    public static BorderDefinition boundary() {
        return boundary;
    }

    public static boolean appliesTo(Level level) {
        WorldVisualPacket visual = current;
        return level != null
                && visual.active()
                && level.m_46472_().m_135782_().equals(visual.dimension());
    }

    public static float fogDistance(Minecraft minecraft) {
        WorldVisualPacket visual = current;
        // DEFAULT fog borrows NONE's far distance, so the close-in clamp always has a concrete
        // base to tighten.
        float base = visual.fog() == FogLevel.DEFAULT ? FogLevel.NONE.farDistance() : visual.fog().farDistance();
        return fogDistance(minecraft, base);
    }

    /**
     * Pulls the far plane in as the player gets closer to the dream border.
     */
    public static float fogDistance(Minecraft minecraft, float baseDistance) {
        float distance = baseDistance;
        if (closeInFogActive(minecraft) && minecraft.f_91074_ != null) {
            double inside = BorderMath.signedDistanceInside(
                    boundary,
                    minecraft.f_91074_.m_20185_(),
                    minecraft.f_91074_.m_20189_());
            // Result is min(base, max(6, inside*0.88+3)). With base 64: inside 20 gives 20.6,
            // inside 2 gives 4.76 raised to 6, and inside 100 gives 91 capped at 64. A base below
            // 6 is returned unchanged.
            distance = (float) Math.min(distance, Math.max(6.0, inside * 0.88 + 3.0));
        }
        return distance;
    }

    public static boolean closeInFogActive(Minecraft minecraft) {
        // All four must hold: a loaded level, which the current packet covers, with the packet's
        // close-in flag set and the config switch on.
        return minecraft.f_91073_ != null
                && appliesTo(minecraft.f_91073_)
                && current.closeInFog()
                && Config.ENABLE_CLOSE_BORDER_FOG.get();
    }
}
