// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.client.event;

import org.joml.Matrix4f;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    public RenderLevelStageEvent() { }
    public RenderLevelStageEvent.Stage getStage() { return null; }
    public Matrix4f getProjectionMatrix() { return null; }
    public static class Stage {
        public Stage() { }
        public static final RenderLevelStageEvent.Stage AFTER_SOLID_BLOCKS = null;
        public static final RenderLevelStageEvent.Stage AFTER_LEVEL = null;
    }
}
