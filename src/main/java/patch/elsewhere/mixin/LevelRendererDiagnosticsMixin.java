/*
 * Gathers renderer state for wrap diagnostics. Phase reports are sent at the head and return of
 * setupRender and renderLevel, and after the solid chunk layer is drawn. Just before the
 * setupRender return report, the set of section keys for chunks in the renderer's chunk list is
 * rebuilt. The bridge method then combines sizes, flags and shadowed values with text probes of
 * two positions into one snapshot. Those probes check visibility against that set, so they reflect
 * the last finished setupRender rather than the current frame.
 */
package patch.elsewhere.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.client.ClientLevelRendererDiagnosticsBridge;
import patch.elsewhere.client.ClientRendererDiagnosticSnapshot;
import patch.elsewhere.client.ClientViewAreaDiagnosticsBridge;
import patch.elsewhere.client.ClientWrapDiagnostics;
import patch.elsewhere.client.RenderChunkInfoDiagnosticsBridge;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererDiagnosticsMixin
        implements ClientLevelRendererDiagnosticsBridge {
    /**
     * List whose entries may implement RenderChunkInfoDiagnosticsBridge; its size is reported and
     * its chunks seed the visible-section set.
     */
    @Shadow @Final private ObjectArrayList<?> f_194297_;
    /**
     * Probed for render chunks through ClientViewAreaDiagnosticsBridge; the length of its chunk
     * array is reported.
     */
    @Shadow private ViewArea f_109469_;
    @Shadow @Final private BlockingQueue<ChunkRenderDispatcher.RenderChunk> f_194306_;
    /**
     * Counted as a pending update while present and not done; the queue above only contributes its
     * size.
     */
    @Shadow private Future<?> f_194298_;
    /**
     * These three doubles and the three ints below are copied into the snapshot as they are.
     */
    @Shadow private double f_109419_;
    @Shadow private double f_109420_;
    @Shadow private double f_109421_;
    @Shadow private int f_109422_;
    @Shadow private int f_109423_;
    @Shadow private int f_109424_;
    /**
     * Copied as is; the AtomicBoolean below is read once and reported as false when null.
     */
    @Shadow private boolean f_194300_;
    @Shadow @Final private AtomicBoolean f_194299_;
    /**
     * Section keys from f_194297_, rebuilt at every setupRender return; the field is final, so the
     * set is only cleared and refilled.
     */
    @Unique private final LongOpenHashSet elsewhere$visibleSectionKeys =
            new LongOpenHashSet();

    @Inject(method = "setupRender", at = @At("HEAD"))
    private void elsewhere$setupRenderHead(Camera camera, Frustum frustum,
            boolean hasForcedFrustum, boolean spectator, CallbackInfo callback) {
        ClientWrapDiagnostics.rendererPhase("setup-render-head", camera);
    }

    @Inject(method = "setupRender", at = @At("RETURN"))
    private void elsewhere$setupRenderReturn(Camera camera, Frustum frustum,
            boolean hasForcedFrustum, boolean spectator, CallbackInfo callback) {
        // Rebuilt before the return report so anything reading the set afterwards sees this
        // frame's list.
        elsewhere$refreshVisibleSectionKeys();
        ClientWrapDiagnostics.rendererPhase("setup-render-return", camera);
    }

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void elsewhere$renderLevelHead(PoseStack poseStack, float partialTick,
            long finishTimeNano, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
            LightTexture lightTexture, Matrix4f projectionMatrix, CallbackInfo callback) {
        ClientWrapDiagnostics.rendererPhase("render-level-head", camera);
    }

    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void elsewhere$renderLevelReturn(PoseStack poseStack, float partialTick,
            long finishTimeNano, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
            LightTexture lightTexture, Matrix4f projectionMatrix, CallbackInfo callback) {
        ClientWrapDiagnostics.rendererPhase("render-level-return", camera);
    }

    @Inject(method = "renderChunkLayer", at = @At("RETURN"))
    private void elsewhere$renderChunkLayerReturn(RenderType renderType, PoseStack poseStack,
            double cameraX, double cameraY, double cameraZ, Matrix4f projectionMatrix,
            CallbackInfo callback) {
        // Only the solid layer triggers a report; this method receives no Camera, so the second
        // argument is fetched from the client instance.
        if (renderType == RenderType.m_110451_()) {
            ClientWrapDiagnostics.rendererPhase("render-solid-return",
                    Minecraft.m_91087_().f_91063_.m_109153_());
        }
    }

    @Override
    public ClientRendererDiagnosticSnapshot elsewhere$diagnosticSnapshot(BlockPos destination) {
        LevelRenderer renderer = (LevelRenderer) (Object) this;
        // -1 marks a missing view area or chunk array, so it is not mistaken for an empty array of
        // length 0.
        int chunkCount = f_109469_ == null || f_109469_.f_110843_ == null
                ? -1 : f_109469_.f_110843_.length;
        boolean updatePending = f_194298_ != null && !f_194298_.isDone();
        BlockPos eye = destination.m_7918_(0, 1, 0);
        BlockPos floor = destination.m_7918_(0, -1, 0);
        // Null collections report -1 rather than 0, and each of the two derived positions becomes
        // a text summary from sampleState.
        return new ClientRendererDiagnosticSnapshot(
                f_194297_ == null ? -1 : f_194297_.size(),
                renderer.m_109821_(),
                chunkCount,
                f_194306_ == null ? -1 : f_194306_.size(),
                updatePending,
                f_194300_,
                f_194299_ != null && f_194299_.get(),
                f_109419_,
                f_109420_,
                f_109421_,
                f_109422_,
                f_109423_,
                f_109424_,
                sampleState(eye),
                sampleState(floor),
                renderer.m_109820_()
        );
    }

    /**
     * Builds one line of text for a block position. Section coordinates use the same SectionPos
     * conversion as elsewhere$sectionKey, so the printed section is the one checked for
     * visibility.
     */
    @Unique
    private String sampleState(BlockPos position) {
        Minecraft minecraft = Minecraft.m_91087_();
        // False when the client has no level, so the lookup is never made on null.
        boolean loaded = minecraft.f_91073_ != null
                && minecraft.f_91073_.m_7726_().m_5563_(
                        SectionPos.m_123171_(position.m_123341_()),
                        SectionPos.m_123171_(position.m_123343_()));
        ChunkRenderDispatcher.RenderChunk chunk = elsewhere$findViewAreaChunk(position);
        boolean inViewArea = chunk != null;
        // Needs the chunk to be in the view area and to hold a compiled result other than the
        // CompiledChunk constant it is compared with by reference.
        boolean compiled = inViewArea
                && chunk.m_112835_() != ChunkRenderDispatcher.CompiledChunk.f_112748_;
        // Read from the set rebuilt at the last setupRender return, so it may lag the current
        // frame.
        boolean visible = elsewhere$visibleSectionKeys.contains(
                elsewhere$sectionKey(position));
        boolean dirty = inViewArea && chunk.m_112841_();
        String origin = inViewArea ? chunk.m_112839_().m_123344_() : "<none>";
        return "section="
                + SectionPos.m_123171_(position.m_123341_()) + ","
                + SectionPos.m_123171_(position.m_123342_()) + ","
                + SectionPos.m_123171_(position.m_123343_())
                + " loaded=" + loaded
                + " viewArea=" + inViewArea
                + " compiled=" + compiled
                + " visible=" + visible
                + " dirty=" + dirty
                + " origin=" + origin;
    }

    /**
     * Null when the view area is null or doesn't implement the bridge, since instanceof is false
     * in both cases.
     */
    @Unique
    private ChunkRenderDispatcher.RenderChunk elsewhere$findViewAreaChunk(BlockPos position) {
        if (f_109469_ instanceof ClientViewAreaDiagnosticsBridge bridge) {
            return bridge.elsewhere$getRenderChunkAt(position);
        }
        return null;
    }

    /**
     * Clearing first drops sections that have left the list. A null list leaves the set empty, and
     * entries without the bridge or without a chunk are skipped.
     */
    @Unique
    private void elsewhere$refreshVisibleSectionKeys() {
        elsewhere$visibleSectionKeys.clear();
        if (f_194297_ == null) {
            return;
        }
        for (Object value : f_194297_) {
            if (!(value instanceof RenderChunkInfoDiagnosticsBridge bridge)) {
                continue;
            }
            ChunkRenderDispatcher.RenderChunk chunk = bridge.elsewhere$getRenderChunk();
            if (chunk != null) {
                elsewhere$visibleSectionKeys.add(
                        elsewhere$sectionKey(chunk.m_112839_()));
            }
        }
    }

    /**
     * Packs three section coordinates into one long via SectionPos; both writes and lookups go
     * through here, so their keys agree.
     */
    @Unique
    private static long elsewhere$sectionKey(BlockPos position) {
        return SectionPos.m_123209_(
                SectionPos.m_123171_(position.m_123341_()),
                SectionPos.m_123171_(position.m_123342_()),
                SectionPos.m_123171_(position.m_123343_()));
    }
}
