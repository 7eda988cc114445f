// Stand-in for the host: Forge's level render stage event. Written from the mod's callers.
package net.minecraftforge.client.event;

import org.joml.Matrix4f;

import net.minecraftforge.eventbus.api.Event;

/**
 * No constructor or setter fills stage or projectionMatrix, so both getters always return null,
 * unlike Forge, whose event carries the stage being drawn and its projection matrix.
 */
public class RenderLevelStageEvent extends Event {
    private RenderLevelStageEvent.Stage stage;
    private Matrix4f projectionMatrix;

    public RenderLevelStageEvent.Stage getStage() { return stage; }

    public Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static class Stage {
        public static final RenderLevelStageEvent.Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final RenderLevelStageEvent.Stage AFTER_LEVEL = new Stage("after_level");
        private final String name;

        public Stage(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }
}
