// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event.entity;

import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;

public class EntityJoinLevelEvent extends EntityEvent {
    public EntityJoinLevelEvent() { }
    public Level getLevel() { return null; }
}
