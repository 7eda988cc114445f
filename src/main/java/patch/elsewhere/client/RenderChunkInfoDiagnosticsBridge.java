/*
 * Cast target that exposes a ChunkRenderDispatcher.RenderChunk for renderer diagnostics.
 */
package patch.elsewhere.client;

import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;

public interface RenderChunkInfoDiagnosticsBridge {
    ChunkRenderDispatcher.RenderChunk elsewhere$getRenderChunk();
}
