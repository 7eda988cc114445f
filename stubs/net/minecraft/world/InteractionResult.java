// Stand-in for the host: result of using a block or item. Written from the mod's callers.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;
}
