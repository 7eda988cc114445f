/*
 * Cast target for a ViewArea that returns the RenderChunk at a block position, for diagnostics.
 */
package patch.elsewhere.client;

import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;
import net.minecraft.core.BlockPos;

public interface ClientViewAreaDiagnosticsBridge {
    ChunkRenderDispatcher.RenderChunk elsewhere$getRenderChunkAt(BlockPos blockPos);
}
