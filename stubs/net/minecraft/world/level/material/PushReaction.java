// Stand-in for the host: how a block reacts to pistons. Written from the mod's callers.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY;
}
