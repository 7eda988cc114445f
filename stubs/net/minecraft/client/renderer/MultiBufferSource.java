// Stand-in for the host: the per-render-type buffer source. Written from the mod's callers.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
