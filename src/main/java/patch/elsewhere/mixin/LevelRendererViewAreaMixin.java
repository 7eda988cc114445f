/*
 * Extends LevelRenderer with the ClientLevelRendererBridge hooks and records per-frame state for
 * other client code to read. prepareWrapViewArea either reuses the ViewArea's existing near-field
 * coverage or calls m_110850_ on it, and arms ClientViewAreaRepositionGuard in both cases; the
 * guard is cleared again when the next setupRender returns. At the end of each setupRender the
 * visible list is copied into a set of section keys and a serial is bumped, so isSectionVisible
 * and terrainSetupSerial describe the last completed terrain setup. renderLevel is bracketed: a
 * numbered frame pose is captured at its start, and the wrap and debug-border hooks run at its
 * end.
 */
package patch.elsewhere.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import patch.elsewhere.client.ClientBorderDebugRenderer;
import patch.elsewhere.client.ClientLevelRendererBridge;
import patch.elsewhere.client.ClientRendererCompatibility;
import patch.elsewhere.client.ClientViewAreaDiagnosticsBridge;
import patch.elsewhere.client.ClientViewAreaRepositionGuard;
import patch.elsewhere.client.ClientWorldFramePose;
import patch.elsewhere.client.ClientWrapDiagnostics;
import patch.elsewhere.client.ClientWrapRenderGuard;
import patch.elsewhere.client.RenderChunkInfoDiagnosticsBridge;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererViewAreaMixin implements ClientLevelRendererBridge {

    /**
     * ViewArea f_109469_ is used for every render chunk lookup here; it may be null, which
     * prepareWrapViewArea treats as nothing to do.
     */
    @Shadow
    private ViewArea f_109469_;

    /**
     * Scanned after setupRender; entries that do not implement RenderChunkInfoDiagnosticsBridge
     * are skipped.
     */
    @Shadow
    @Final
    private ObjectArrayList<?> f_194297_;

    /**
     * This flag and f_194299_ are both set true by requestWrapVisibilityRefresh when the alternate
     * terrain renderer is not in use; neither is read in this class.
     */
    @Shadow
    private boolean f_194300_;

    @Shadow
    @Final
    private AtomicBoolean f_194299_;

    /**
     * Packed section keys from the last completed visible list; it is emptied and rebuilt on every
     * setupRender return, so lookups never mix two frames.
     */
    @Unique
    private final LongOpenHashSet elsewhere$visibleSectionKeys = new LongOpenHashSet();

    /**
     * Counts completed setupRender calls, so two reads that differ show that a fresh visible set
     * was built in between.
     */
    @Unique
    private long elsewhere$terrainSetupSerial;

    /**
     * Incremented at the head of each renderLevel and stamped into the captured pose, so each pose
     * carries its frame number.
     */
    @Unique
    private long elsewhere$worldFrameSerial;

    /**
     * Null until the first renderLevel call.
     */
    @Unique
    private ClientWorldFramePose elsewhere$latestWorldFramePose;

    /**
     * Returns false only when existing near-field coverage is reused. The two early exits, for the
     * alternate terrain renderer and for a null ViewArea, return true without arming the guard,
     * and the guard has already been cleared by then.
     */
    @Override
    public boolean elsewhere$prepareWrapViewArea(double x, double y, double z, int nearFieldRadius) {
        ClientViewAreaRepositionGuard.clear();
        if (ClientRendererCompatibility.usesSodiumTerrainRenderer()) {
            return true;
        }
        if (this.f_109469_ == null) {
            return true;
        }

        // Coverage is checked against the ViewArea as it stands, before m_110850_ is called.
        boolean reusedExistingCoverage = this.elsewhere$hasDestinationNearFieldCoverage(
                x,
                y,
                z,
                nearFieldRadius);
        if (reusedExistingCoverage) {
            // The last argument records whether coverage was reused: true here, false below.
            ClientViewAreaRepositionGuard.arm(this.f_109469_, x, z, true);
            ClientWrapDiagnostics.viewAreaCoverageReused(x, z, nearFieldRadius);
            return false;
        }

        this.f_109469_.m_110850_(x, z);
        ClientViewAreaRepositionGuard.arm(this.f_109469_, x, z, false);
        return true;
    }

    /**
     * Checks every section column in the square around x and z, at the one section row that
     * contains y. Any lookup that returns null, or returns a chunk whose origin lies in a
     * different section, means the area is not covered. If the ViewArea does not implement the
     * diagnostics bridge, the method returns false at once.
     */
    @Unique
    private boolean elsewhere$hasDestinationNearFieldCoverage(
            double x,
            double y,
            double z,
            int nearFieldRadius) {
        if (!(this.f_109469_ instanceof ClientViewAreaDiagnosticsBridge bridge)) {
            return false;
        }

        // nearFieldRadius goes through m_14045_ with bounds 1 and 32 before x and z are widened by
        // it.
        int radius = Mth.m_14045_(nearFieldRadius, 1, 32);
        int minSectionX = SectionPos.m_123171_(Mth.m_14107_(x - radius));
        int maxSectionX = SectionPos.m_123171_(Mth.m_14107_(x + radius));
        int minSectionZ = SectionPos.m_123171_(Mth.m_14107_(z - radius));
        int maxSectionZ = SectionPos.m_123171_(Mth.m_14107_(z + radius));
        int sectionY = SectionPos.m_123171_(Mth.m_14107_(y));
        BlockPos.MutableBlockPos sample = new BlockPos.MutableBlockPos();

        for (int sectionX = minSectionX; sectionX <= maxSectionX; sectionX++) {
            for (int sectionZ = minSectionZ; sectionZ <= maxSectionZ; sectionZ++) {
                // Samples a point 8 blocks into each section on every axis, then compares the
                // returned chunk's origin with the section under test, so a chunk that answers for
                // another section counts as uncovered.
                sample.m_122178_(
                        SectionPos.m_123223_(sectionX) + 8,
                        SectionPos.m_123223_(sectionY) + 8,
                        SectionPos.m_123223_(sectionZ) + 8);
                ChunkRenderDispatcher.RenderChunk chunk = bridge.elsewhere$getRenderChunkAt(sample);
                if (chunk == null) {
                    return false;
                }
                BlockPos origin = chunk.m_112839_();
                if (SectionPos.m_123171_(origin.m_123341_()) != sectionX
                        || SectionPos.m_123171_(origin.m_123342_()) != sectionY
                        || SectionPos.m_123171_(origin.m_123343_()) != sectionZ) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs before renderLevel does anything, so the pose stored for the frame carries the serial
     * that was just incremented.
     */
    @Inject(
            method = "renderLevel",
            at = @At("HEAD"))
    private void elsewhere$captureWorldFramePose(
            PoseStack poseStack,
            float partialTick,
            long finishTimeNano,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            Matrix4f projectionMatrix,
            CallbackInfo callback) {
        this.elsewhere$worldFrameSerial++;
        this.elsewhere$latestWorldFramePose = ClientWorldFramePose.capture(
                poseStack,
                projectionMatrix,
                camera,
                this.elsewhere$worldFrameSerial);
    }

    /**
     * Runs when renderLevel returns normally. afterWorldRender is called first, then the debug
     * border is drawn with the same pose stack, camera and projection.
     */
    @Inject(
            method = "renderLevel",
            at = @At("RETURN"))
    private void elsewhere$bridgeCompletedWorldFrame(
            PoseStack poseStack,
            float partialTick,
            long finishTimeNano,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            Matrix4f projectionMatrix,
            CallbackInfo callback) {
        ClientWrapRenderGuard.afterWorldRender();
        ClientBorderDebugRenderer.render(poseStack, camera, projectionMatrix);
    }

    /**
     * Clears the reposition guard, rebuilds the visible key set, and only then bumps the serial,
     * so the serial changes only after the set is complete.
     */
    @Inject(
            method = "setupRender",
            at = @At("RETURN"))
    private void elsewhere$captureCompletedVisibleList(
            Camera camera,
            Frustum frustum,
            boolean hasForcedFrustum,
            boolean spectator,
            CallbackInfo callback) {
        ClientViewAreaRepositionGuard.clear();
        this.elsewhere$visibleSectionKeys.clear();
        // A null list leaves the set empty but still advances the serial.
        if (this.f_194297_ != null) {
            for (Object info : this.f_194297_) {
                if (info instanceof RenderChunkInfoDiagnosticsBridge bridge) {
                    ChunkRenderDispatcher.RenderChunk chunk = bridge.elsewhere$getRenderChunk();
                    if (chunk != null) {
                        this.elsewhere$visibleSectionKeys.add(elsewhere$sectionKey(chunk.m_112839_()));
                    }
                }
            }
        }
        this.elsewhere$terrainSetupSerial++;
    }

    /**
     * With the alternate terrain renderer, only m_109826_ is called on this renderer; otherwise
     * the two flags are set directly.
     */
    @Override
    public void elsewhere$requestWrapVisibilityRefresh() {
        if (ClientRendererCompatibility.usesSodiumTerrainRenderer()) {
            ((LevelRenderer) (Object) this).m_109826_();
            return;
        }
        this.f_194300_ = true;
        this.f_194299_.set(true);
    }

    @Override
    public long elsewhere$terrainSetupSerial() {
        return this.elsewhere$terrainSetupSerial;
    }

    @Override
    public ClientWorldFramePose elsewhere$latestWorldFramePose() {
        return this.elsewhere$latestWorldFramePose;
    }

    /**
     * Answers from the set built at the last setupRender, so the result is false before any
     * setupRender has completed.
     */
    @Override
    public boolean elsewhere$isSectionVisible(BlockPos position) {
        return this.elsewhere$visibleSectionKeys.contains(elsewhere$sectionKey(position));
    }

    /**
     * Any failed condition yields false, including a ViewArea without the bridge, a null chunk, a
     * compiled result equal to f_112748_, or m_112841_ being true.
     */
    @Override
    public boolean elsewhere$isSectionRenderReady(BlockPos position) {
        if (this.f_109469_ instanceof ClientViewAreaDiagnosticsBridge bridge) {
            ChunkRenderDispatcher.RenderChunk chunk = bridge.elsewhere$getRenderChunkAt(position);
            return chunk != null
                    && chunk.m_112835_() != ChunkRenderDispatcher.CompiledChunk.f_112748_
                    && !chunk.m_112841_();
        }
        return false;
    }

    /**
     * Packs the section coordinates of a block position into one long through m_123209_, so any
     * two positions in the same section share a key.
     */
    @Unique
    private static long elsewhere$sectionKey(BlockPos position) {
        return SectionPos.m_123209_(
                SectionPos.m_123171_(position.m_123341_()),
                SectionPos.m_123171_(position.m_123342_()),
                SectionPos.m_123171_(position.m_123343_()));
    }

}
