/*
 * Exposes the chunk field of LevelRenderer's nested RenderChunkInfo class through
 * RenderChunkInfoDiagnosticsBridge, which the visible-list scan in LevelRendererViewAreaMixin uses
 * to read each entry's render chunk.
 */
package patch.elsewhere.mixin;

import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import patch.elsewhere.client.RenderChunkInfoDiagnosticsBridge;

@Mixin(targets = "net.minecraft.client.renderer.LevelRenderer$RenderChunkInfo")
public interface RenderChunkInfoDiagnosticsMixin extends RenderChunkInfoDiagnosticsBridge {

    @Override
    @Accessor("chunk")
    ChunkRenderDispatcher.RenderChunk elsewhere$getRenderChunk();

}
