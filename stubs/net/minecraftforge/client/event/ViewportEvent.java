// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
    public ViewportEvent() { }
    public static class RenderFog extends ViewportEvent {
        public RenderFog() { }
        public float getFarPlaneDistance() { return 0; }
        public void setFarPlaneDistance(float v) { }
        public void setNearPlaneDistance(float v) { }
    }
}
