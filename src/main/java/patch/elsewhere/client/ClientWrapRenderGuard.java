/*
 * Keeps a copy of the last fully rendered world frame and shows it in place of the live frame for
 * a short time after the camera is moved to a wrap destination, until the destination's terrain is
 * ready to draw. While the player is near an active wrapping border, afterWorldRender copies the
 * main render target into completedFrame after each world render. begin then starts a hold if that
 * copy matches the current dimension. Each later afterWorldRender either ends the hold (terrain
 * stable, large camera motion or timeout) or draws the held frame over the live one, reprojected
 * for camera motion when it can be and as a plain blit otherwise. All state is static and shared,
 * and the GL work assumes the render thread.
 */
package patch.elsewhere.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import patch.elsewhere.Elsewhere;
import patch.elsewhere.border.BorderMath;
import patch.elsewhere.border.LatticePreservationResult;

/**
 * Retains the last fully rendered source frame only while the destination's required
 * visible terrain render sections are becoming renderer-ready.
 *
 * <p>The hold ends once the near-field sections are ready on consecutive setup passes, once the
 * camera has moved beyond the reprojection range after a clean setup pass, or at a bounded safety
 * timeout.
 */
public final class ClientWrapRenderGuard {
    /**
     * Readiness must hold on this many distinct terrain setup passes in a row: one ready pass
     * followed by one unready pass resets the count to zero.
     */
    private static final int REQUIRED_READY_SETUP_PASSES = 2;
    /**
     * 750_000_000 ns is 0.75 s of holding, after which afterWorldRender requests one extra
     * visibility rebuild.
     */
    private static final long VISIBILITY_RECOVERY_NANOS = 750_000_000L;
    /**
     * 2_000_000_000 ns is 2 s. This is the hard limit on a hold, checked after the readiness and
     * motion release tests.
     */
    private static final long MAX_HOLD_NANOS = 2_000_000_000L;
    /**
     * A frame is cached every world render while BorderMath.signedDistanceInside is at most this
     * value. For example, 30 qualifies and 60 does not.
     */
    private static final double CACHE_PRIME_DISTANCE = 48.0;
    private static final int MIN_NEAR_FIELD_RADIUS = 8;
    private static final int MAX_NEAR_FIELD_RADIUS = 24;
    /**
     * Compared in squared form: a local displacement whose m_82556_ reaches 0.65 × 0.65 = 0.4225
     * counts as beyond the reprojection range.
     */
    private static final double MAX_SAFE_REPROJECTION_DISTANCE = 0.65;
    /**
     * SENTINEL_PIXEL and SENTINEL_COLOR hold the same four channel values, one packed as bytes and
     * one divided by 255. A target cleared with the float colour therefore reads back equal to the
     * packed int.
     */
    private static final int SENTINEL_PIXEL = rgba(0x11, 0x2B, 0x4F, 0x83);
    private static final FloatBuffer SENTINEL_COLOR = sentinelColor();
    /**
     * One-pixel readback buffers shared by every readPixel and readDepth call, so those calls must
     * not overlap (they run on the render thread).
     */
    private static final ByteBuffer PIXEL_READBACK = BufferUtils.createByteBuffer(4);
    private static final FloatBuffer DEPTH_READBACK = BufferUtils.createFloatBuffer(1);

    /**
     * completedFrame holds the cached frame. The two scratch targets hold the copied live frame
     * and the warp output for the reprojector. All three are resized together by ensureTarget.
     */
    private static TextureTarget completedFrame;
    private static TextureTarget liveFrameScratch;
    private static TextureTarget warpedFrameScratch;
    private static boolean completedFrameValid;
    /**
     * Incremented on every successful cache. The continuity chain records the generation it
     * started from, so it can tell whether a newer frame has replaced its source.
     */
    private static long completedFrameGeneration;
    private static ClientWorldFramePose completedFramePose;
    private static ResourceLocation completedFrameDimension;
    private static boolean completedFrameDepthValid;
    private static int heldFramesPresented;
    private static int consecutiveVisibleSetupPasses;
    /**
     * Last terrain setup serial seen from the renderer bridge. Readiness is re-evaluated only when
     * the serial changes, so one setup pass is never counted twice.
     */
    private static long lastObservedTerrainSetupSerial;
    private static long startedAtNanos;
    private static boolean holding;
    /**
     * Each warning flag makes its failure log once per session. The flags are not reset by clear
     * or destroy.
     */
    private static boolean warnedCaptureFailure;
    private static boolean warnedValidationFailure;
    /**
     * Set after one copy has passed the sentinel check. Later copies skip the readback until a
     * resize or invalidation clears the flag.
     */
    private static boolean copyPathValidated;
    private static boolean visibilityRecoveryRequested;
    private static ClientWorldFramePose heldSourcePose;
    private static Matrix4f heldSourceInverseViewProjection;
    /**
     * The physical translation that maps heldSourcePose into the current destination display
     * basis.
     */
    private static Vec3 heldTopologyTranslation = Vec3.f_82478_;
    private static boolean motionCompensation;
    private static String lastReadinessDetail = "not evaluated";

    /**
     * Long.MIN_VALUE means no chain is active. The chain lets several wraps in a row reuse one
     * source frame instead of each needing a fresh capture.
     */
    private static long continuitySourceGeneration = Long.MIN_VALUE;
    private static ResourceLocation continuitySourceDimension;
    private static ClientWorldFramePose continuitySourcePose;
    private static Matrix4f continuitySourceInverseViewProjection;
    /**
     * Sum, not replacement, of every destination camera translation since the last fresh
     * source frame.
     */
    private static Vec3 continuityTopologyTranslation = Vec3.f_82478_;
    private static boolean continuityTranslationValid;
    /**
     * True from the wrap that starts a chain until cacheCompletedFrame stores a newer frame. While
     * it is true, a further begin extends the chain rather than starting a new one.
     */
    private static boolean awaitingFreshCompletedFrame;
    private static int continuityChainDepth;

    private ClientWrapRenderGuard() {
    }

    /**
     * Starts a hold for a wrap to destinationPosition. It first asks the chunk source and renderer
     * to prepare the destination. Then, if the shader-pack path is off, it decides whether a
     * cached frame can be held and which source pose and accumulated translation it uses.
     */
    public static void begin(Vec3 destinationPosition, Vec3 topologyTranslation,
                             LatticePreservationResult latticePreservation) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        // The destination's horizontal coordinates are floored and passed through
        // SectionPos.m_123171_. The result goes to the chunk source and is logged with the
        // diagnostics.
        int chunkX = SectionPos.m_123171_(Mth.m_14107_(destinationPosition.f_82479_));
        int chunkZ = SectionPos.m_123171_(Mth.m_14107_(destinationPosition.f_82481_));
        minecraft.f_91073_.m_7726_().m_104459_(chunkX, chunkZ);
        ClientLevelRendererBridge renderer = rendererBridge(minecraft);
        // The same radius expression is used by destinationTerrainReady, so the prepared view area
        // and the readiness check cover the same distance.
        int nearFieldRadius = Mth.m_14045_(Mth.m_14167_(ClientDreamState.fogDistance(minecraft)) + 2, MIN_NEAR_FIELD_RADIUS, MAX_NEAR_FIELD_RADIUS);
        boolean movedViewArea = renderer != null && renderer.elsewhere$prepareWrapViewArea(destinationPosition.f_82479_, destinationPosition.f_82480_, destinationPosition.f_82481_, nearFieldRadius);
        if (renderer != null && !movedViewArea) {
            // The view area was not moved, so rebuild visibility for the destination instead.
            renderer.elsewhere$requestWrapVisibilityRefresh();
            ClientWrapDiagnostics.visibilityRefreshRequested("initial resident destination visibility rebuild", 0L, 0);
        } else {
            // Taken when the bridge moved the view area, and also when no bridge exists.
            minecraft.f_91060_.m_109826_();
        }
        // An active shader pack disables the whole mechanism. Any hold and cached frame are
        // dropped so that nothing stale is presented.
        if (ClientRendererCompatibility.usesActiveShaderPack()) {
            clearHoldState();
            invalidateCompletedFrame();
            return;
        }

        heldFramesPresented = 0;
        consecutiveVisibleSetupPasses = 0;
        lastObservedTerrainSetupSerial = renderer == null ? Long.MIN_VALUE : renderer.elsewhere$terrainSetupSerial();
        startedAtNanos = System.nanoTime();
        visibilityRecoveryRequested = false;
        ResourceLocation dimension = minecraft.f_91073_.m_46472_().m_135782_();
        // A frame cached in another dimension is never held, because it would show the wrong
        // world.
        boolean frameAvailable = completedFrameValid && completedFrame != null
            && Objects.equals(completedFrameDimension, dimension);
        // A chain continues only if no newer frame was cached since the last wrap (same
        // generation) and the dimension is the same. For example, wraps with translations T1 then
        // T2 give an accumulated T1 + T2 against the original source.
        boolean continuingChain = frameAvailable && awaitingFreshCompletedFrame
            && continuitySourceGeneration == completedFrameGeneration
            && Objects.equals(continuitySourceDimension, dimension);
        boolean translationFinite = finite(topologyTranslation);
        // A non-finite translation is replaced so the sum stays usable. continuityTranslationValid
        // still records the failure, which turns off motion compensation for the rest of the
        // chain.
        Vec3 safeTranslation = translationFinite ? topologyTranslation : Vec3.f_82478_;
        if (continuingChain) {
            // The source frame remains the original completed pre-wrap frame; this translation is
            // added onto the accumulated source-to-current-camera translation of the chain.
            continuityTopologyTranslation = continuityTopologyTranslation.m_82549_(safeTranslation);
            continuityTranslationValid &= translationFinite;
            continuityChainDepth++;
        } else if (frameAvailable) {
            // The current pre-wrap render becomes the source for the entire subsequent chain.
            continuitySourceGeneration = completedFrameGeneration;
            continuitySourceDimension = dimension;
            continuitySourcePose = completedFramePose;
            continuitySourceInverseViewProjection = continuitySourcePose == null ? null : continuitySourcePose.inverseWorldToClip();
            continuityTopologyTranslation = safeTranslation;
            continuityTranslationValid = translationFinite;
            awaitingFreshCompletedFrame = true;
            continuityChainDepth = 1;
        } else {
            resetContinuityChain();
        }

        // With no usable frame, holding stays false and afterWorldRender simply keeps priming
        // frames.
        holding = frameAvailable;
        heldSourcePose = holding ? continuitySourcePose : null;
        heldSourceInverseViewProjection = holding ? continuitySourceInverseViewProjection : null;
        heldTopologyTranslation = holding ? continuityTopologyTranslation : Vec3.f_82478_;
        lastReadinessDetail = "waiting for first destination terrain setup";
        // Reprojection needs a finite accumulated translation, both the source pose and its
        // inverse matrix, and depth in the cached frame. Without any of these the hold falls back
        // to the static blit.
        motionCompensation = holding && continuityTranslationValid
            && heldSourcePose != null && heldSourceInverseViewProjection != null
            && completedFrame.f_83919_ && completedFrameDepthValid;
        ClientWrapDiagnostics.renderGuardBegin(
            holding,
            motionCompensation,
            latticePreservation,
            chunkX,
            chunkZ,
            continuingChain,
            continuityChainDepth,
            continuitySourceGeneration,
            heldTopologyTranslation);
        // Only a hold that has a frame captures it for diagnostics.
        if (holding) {
            ClientWrapDiagnostics.captureHeldFrame(completedFrame);
        }
    }

    /**
     * Called after each world render. When not holding, it caches the finished frame and may
     * prewarm the reprojector. When holding, it decides whether to release and otherwise draws the
     * held frame over the live target.
     */
    public static void afterWorldRender() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (ClientRendererCompatibility.usesActiveShaderPack()) {
            if (holding) {
                ClientWrapDiagnostics.renderGuardReleased("active Oculus/Iris shader pipeline");
            }
            clearHoldState();
            invalidateCompletedFrame();
            return;
        }
        if (!holding) {
            boolean shouldPrime = shouldPrimeCompletedFrame(minecraft);
            // Prewarming only needs an active wrapping border and no distance limit. So a frame
            // may be cached for prewarming even when the player is too far away for priming.
            boolean shouldPrewarm = ClientWrapMotionReprojector.needsPrewarm() && shouldPrepareMotionPath(minecraft);
            if (shouldPrime || shouldPrewarm) {
                // Caching is what makes a later begin able to hold. Prewarming reuses that copy,
                // so it only runs when the copy succeeded.
                boolean cached = cacheCompletedFrame(minecraft);
                if (cached && shouldPrewarm) {
                    prewarmMotionPath(minecraft);
                }
            }
            return;
        }

        // The cached frame can be invalidated while holding, for example by a failed cache
        // elsewhere. In that case the hold ends without drawing.
        if (completedFrame == null || !completedFrameValid || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            ClientWrapDiagnostics.renderGuardReleased("completed frame/client unavailable");
            clearHoldState();
            return;
        }

        RenderTarget liveWorld = minecraft.m_91385_();
        int width = liveWorld.f_83915_;
        int height = liveWorld.f_83916_;
        // The blit used for presenting copies at 1:1 size. A resized window therefore ends the
        // hold and discards the cached frame and chain rather than showing a stretched image.
        if (width <= 0 || height <= 0 || liveWorld.f_83920_ <= 0
            || completedFrame.f_83915_ != width || completedFrame.f_83916_ != height) {
            ClientWrapDiagnostics.renderGuardReleased("framebuffer size mismatch");
            clearHoldState();
            completedFrameValid = false;
            completedFramePose = null;
            completedFrameDimension = null;
            completedFrameDepthValid = false;
            copyPathValidated = false;
            resetContinuityChain();
            return;
        }

        ClientLevelRendererBridge renderer = rendererBridge(minecraft);
        boolean completedNewSetup = false;
        boolean terrainReady = false;
        if (renderer != null) {
            long setupSerial = renderer.elsewhere$terrainSetupSerial();
            // Frames can be rendered without a new terrain setup. Only a changed serial counts as
            // a pass, so REQUIRED_READY_SETUP_PASSES means two distinct setups, not two frames.
            if (setupSerial != lastObservedTerrainSetupSerial) {
                completedNewSetup = true;
                lastObservedTerrainSetupSerial = setupSerial;
                terrainReady = destinationTerrainReady(minecraft, renderer);
                if (terrainReady) {
                    consecutiveVisibleSetupPasses++;
                } else {
                    consecutiveVisibleSetupPasses = 0;
                }
            }
        }
        boolean destinationStable = consecutiveVisibleSetupPasses >= REQUIRED_READY_SETUP_PASSES;
        // Null unless motion compensation is on. So without reprojection the large-motion handoff
        // never fires, and the hold waits for stability or the timeout.
        Vec3 localDisplacement = currentLocalDisplacement(renderer);
        boolean reprojectionLimitReached = localDisplacement != null
            && localDisplacement.m_82556_() >= MAX_SAFE_REPROJECTION_DISTANCE * MAX_SAFE_REPROJECTION_DISTANCE;
        // After one clean setup pass, hand off to the live frame once the camera has moved
        // beyond the reprojection range.
        boolean largeMotionLiveHandoff = reprojectionLimitReached && consecutiveVisibleSetupPasses >= 1;
        // Clamped at zero in case startedAtNanos is ahead of the current nanoTime reading.
        long heldNanos = Math.max(0L, System.nanoTime() - startedAtNanos);
        // Fires at most once per hold, after 0.75 s. With Sodium terrain rendering only the level
        // renderer's m_109826_ is called, not the bridge refresh.
        if (!visibilityRecoveryRequested && heldNanos >= VISIBILITY_RECOVERY_NANOS) {
            visibilityRecoveryRequested = true;
            if (renderer != null && !ClientRendererCompatibility.usesSodiumTerrainRenderer()) {
                renderer.elsewhere$requestWrapVisibilityRefresh();
            }
            minecraft.f_91060_.m_109826_();
            ClientWrapDiagnostics.visibilityRefreshRequested(
                "delayed recovery while destination active list remained incomplete",
                heldNanos,
                heldFramesPresented);
        }

        ClientWrapDiagnostics.renderGuardEvaluation(terrainReady, heldFramesPresented,
            consecutiveVisibleSetupPasses, completedNewSetup, visibilityRecoveryRequested, heldNanos, lastReadinessDetail);
        // Stability is checked before the timeout, so a hold that becomes ready in the same frame
        // as the deadline is logged as a clean handoff.
        if (destinationStable || largeMotionLiveHandoff) {
            String reason = destinationStable
                ? "destination visible near field compiled and stable; clean live handoff"
                : "camera displacement exceeded reprojection range after one clean setup; clean live handoff";
            ClientWrapDiagnostics.renderGuardReleased(reason);
            clearHoldState();
            return;
        }

        if (heldNanos >= MAX_HOLD_NANOS) {
            // Readiness did not converge before the deadline: force a terrain update and hand off
            // to the live frame.
            ClientWrapDiagnostics.renderGuardReleased("renderer readiness timeout; clean live handoff after forced terrain update");
            minecraft.f_91060_.m_109826_();
            clearHoldState();
            return;
        }

        // Reprojection is tried first. If it returns false for any reason (no compensation, no
        // current pose, failed scratch copy or reprojector refusal), the cached frame is blitted
        // unchanged.
        boolean presented = presentContinuityFrame(renderer, liveWorld, width, height, 1.0F);
        if (!presented) {
            presentStaticContinuityFrame(completedFrame, liveWorld, width, height);
        }
        heldFramesPresented++;
        ClientWrapDiagnostics.renderGuardPresented(heldFramesPresented);
    }

    public static boolean active() {
        return holding;
    }

    /**
     * Drops the hold, the chain and the cached frame's validity, but keeps the GL targets
     * allocated for reuse.
     */
    public static void clear() {
        clearHoldState();
        resetContinuityChain();
        invalidateCompletedFrame();
    }

    /**
     * Like clear, and additionally releases every GL target with m_83930_ and nulls it, so the
     * next cache recreates them through ensureTarget. The reprojector is torn down as well.
     */
    public static void destroy() {
        clearHoldState();
        resetContinuityChain();
        completedFrameValid = false;
        completedFramePose = null;
        completedFrameDimension = null;
        completedFrameDepthValid = false;
        copyPathValidated = false;
        ClientWrapMotionReprojector.destroy();
        if (completedFrame != null) {
            completedFrame.m_83930_();
            completedFrame = null;
        }
        if (liveFrameScratch != null) {
            liveFrameScratch.m_83930_();
            liveFrameScratch = null;
        }
        if (warpedFrameScratch != null) {
            warpedFrameScratch.m_83930_();
            warpedFrameScratch = null;
        }
    }

    /**
     * Resets only per-hold state. The cached frame and the continuity chain survive, so a
     * following begin can still continue the chain.
     */
    private static void clearHoldState() {
        holding = false;
        heldFramesPresented = 0;
        consecutiveVisibleSetupPasses = 0;
        lastObservedTerrainSetupSerial = Long.MIN_VALUE;
        startedAtNanos = 0L;
        heldSourcePose = null;
        heldSourceInverseViewProjection = null;
        heldTopologyTranslation = Vec3.f_82478_;
        motionCompensation = false;
        visibilityRecoveryRequested = false;
        lastReadinessDetail = "not evaluated";
    }

    /**
     * Marks the cached frame unusable and forces the next cache to re-check the copy path. The
     * chain is reset because its source frame is gone.
     */
    private static void invalidateCompletedFrame() {
        completedFrameValid = false;
        completedFramePose = null;
        completedFrameDimension = null;
        completedFrameDepthValid = false;
        copyPathValidated = false;
        resetContinuityChain();
    }

    private static void resetContinuityChain() {
        continuitySourceGeneration = Long.MIN_VALUE;
        continuitySourceDimension = null;
        continuitySourcePose = null;
        continuitySourceInverseViewProjection = null;
        continuityTopologyTranslation = Vec3.f_82478_;
        continuityTranslationValid = false;
        awaitingFreshCompletedFrame = false;
        continuityChainDepth = 0;
    }

    /** Stores a frame that has already been fully rendered; this does not render the world itself. */
    private static boolean cacheCompletedFrame(Minecraft minecraft) {
        RenderSystem.assertOnRenderThread();
        RenderTarget source = minecraft.m_91385_();
        if (source.f_83915_ <= 0 || source.f_83916_ <= 0 || source.f_83920_ <= 0) {
            return false;
        }

        try {
            ensureTarget(source.f_83915_, source.f_83916_);
            if (completedFrame == null || completedFrame.f_83920_ <= 0) {
                return false;
            }
            // Only the first copy after setup or invalidation pays for the readback check. Later
            // copies trust the same path.
            boolean validateThisCopy = !copyPathValidated;
            CopyValidation validation = copyFramebuffer(source, completedFrame, validateThisCopy);
            // INVALID means the framebuffers were incomplete or a sampled pixel or depth value
            // differed. The frame is discarded and the failure is logged once.
            if (validation == CopyValidation.INVALID) {
                completedFrameValid = false;
                completedFramePose = null;
                completedFrameDimension = null;
                completedFrameDepthValid = false;
                resetContinuityChain();
                if (!warnedValidationFailure) {
                    warnedValidationFailure = true;
                    Elsewhere.LOGGER.warn("Elsewhere refused to present the wrap continuity frame because framebuffer readback did not match the main render target.");
                }
                return false;
            }
            if (validation == CopyValidation.INCONCLUSIVE) {
                // Prevent a hold from using stale content, but try again when the world contains
                // at least one pixel distinguishable from the sentinel.
                completedFrameValid = false;
                completedFramePose = null;
                completedFrameDimension = null;
                completedFrameDepthValid = false;
                resetContinuityChain();
                return false;
            }
            if (validateThisCopy) {
                copyPathValidated = true;
                Elsewhere.LOGGER.debug("Elsewhere validated the completed-frame framebuffer copy path.");
            }
            ClientLevelRendererBridge renderer = rendererBridge(minecraft);
            completedFramePose = renderer == null ? null : renderer.elsewhere$latestWorldFramePose();
            completedFrameDimension = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_46472_().m_135782_();
            // Depth counts as valid only when both targets carry depth, because only then does
            // copyFramebuffer include the depth bit in the blit.
            completedFrameDepthValid = source.f_83919_ && completedFrame.f_83919_;
            completedFrameValid = true;
            completedFrameGeneration++;
            ClientWrapDiagnostics.completedFrameCached(completedFrameGeneration);
            if (awaitingFreshCompletedFrame) {
                // A fresh completed frame ends the previous continuity chain.
                ClientWrapDiagnostics.continuityChainCollapsed(
                    continuityChainDepth, continuitySourceGeneration, completedFrameGeneration);
                resetContinuityChain();
            }
            return true;
        } catch (RuntimeException exception) {
            completedFrameValid = false;
            completedFramePose = null;
            completedFrameDimension = null;
            completedFrameDepthValid = false;
            resetContinuityChain();
            if (!warnedCaptureFailure) {
                warnedCaptureFailure = true;
                Elsewhere.LOGGER.warn("Could not cache the completed pre-wrap frame; render seam hold disabled.", exception);
            }
            return false;
        }
    }

    /**
     * Blits source into target at the same size with nearest filtering, including depth when both
     * have it. The caller's read and draw framebuffer bindings are restored in finally, also after
     * the readback binds done by validation.
     */
    private static CopyValidation copyFramebuffer(RenderTarget source, RenderTarget target, boolean validate) {
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.f_83920_);
            // For validation the target is first cleared to the sentinel colour. If the blit
            // silently does nothing, the target keeps the sentinel and the pixel comparison fails.
            if (validate) {
                if (GL30.glCheckFramebufferStatus(GL30.GL_READ_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE
                    || GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
                    return CopyValidation.INVALID;
                }
                SENTINEL_COLOR.rewind();
                GL30.glClearBufferfv(GL11.GL_COLOR, 0, SENTINEL_COLOR);
            }
            GL30.glBlitFramebuffer(0, 0, source.f_83915_, source.f_83916_,
                0, 0, target.f_83915_, target.f_83916_,
                GL11.GL_COLOR_BUFFER_BIT | (source.f_83919_ && target.f_83919_ ? GL11.GL_DEPTH_BUFFER_BIT : 0),
                GL11.GL_NEAREST);
            return validate ? validateFramebufferCopy(source, target) : CopyValidation.VALID;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
        }
    }

    /**
     * Compares five sample points between source and copy: the centre and the four quarter points.
     * For 1920×1080 these are (960,540), (480,270), (1440,270), (480,810) and (1440,810). Any
     * colour mismatch, or a depth mismatch above 1e-6, makes the result INVALID.
     */
    private static CopyValidation validateFramebufferCopy(RenderTarget source, RenderTarget target) {
        int[][] samples = {
            {source.f_83915_ / 2, source.f_83916_ / 2},
            {source.f_83915_ / 4, source.f_83916_ / 4},
            {source.f_83915_ * 3 / 4, source.f_83916_ / 4},
            {source.f_83915_ / 4, source.f_83916_ * 3 / 4},
            {source.f_83915_ * 3 / 4, source.f_83916_ * 3 / 4}
        };
        boolean sawNonSentinelSource = false;
        for (int[] sample : samples) {
            int x = Mth.m_14045_(sample[0], 0, source.f_83915_ - 1);
            int y = Mth.m_14045_(sample[1], 0, source.f_83916_ - 1);
            int sourcePixel = readPixel(source.f_83920_, x, y);
            int copiedPixel = readPixel(target.f_83920_, x, y);
            // Equal pixels prove nothing if the source itself holds the sentinel colour, which is
            // why sentinel-coloured source pixels are tracked separately.
            if (sourcePixel != copiedPixel) {
                return CopyValidation.INVALID;
            }
            if (source.f_83919_ && target.f_83919_) {
                float sourceDepth = readDepth(source.f_83920_, x, y);
                float copiedDepth = readDepth(target.f_83920_, x, y);
                if (Math.abs(sourceDepth - copiedDepth) > 1.0e-6F) {
                    return CopyValidation.INVALID;
                }
            }
            if (sourcePixel != SENTINEL_PIXEL) {
                sawNonSentinelSource = true;
            }
        }
        // If every sample matched but all were sentinel-coloured, a missing blit would look the
        // same, so the result is INCONCLUSIVE and the check runs again on a later frame.
        return sawNonSentinelSource ? CopyValidation.VALID : CopyValidation.INCONCLUSIVE;
    }

    private static int readPixel(int framebufferId, int x, int y) {
        // Leaves the read framebuffer bound to framebufferId. copyFramebuffer's finally block
        // restores the original binding afterwards.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, framebufferId);
        PIXEL_READBACK.clear();
        GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, PIXEL_READBACK);
        // Bytes arrive in R, G, B, A order and are packed as rgba does, so the result can be
        // compared directly with SENTINEL_PIXEL.
        return rgba(Byte.toUnsignedInt(PIXEL_READBACK.get(0)), Byte.toUnsignedInt(PIXEL_READBACK.get(1)),
            Byte.toUnsignedInt(PIXEL_READBACK.get(2)), Byte.toUnsignedInt(PIXEL_READBACK.get(3)));
    }

    private static float readDepth(int framebufferId, int x, int y) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, framebufferId);
        DEPTH_READBACK.clear();
        GL11.glReadPixels(x, y, 1, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, DEPTH_READBACK);
        return DEPTH_READBACK.get(0);
    }

    private static FloatBuffer sentinelColor() {
        FloatBuffer color = BufferUtils.createFloatBuffer(4);
        // flip makes the four values readable from position zero. copyFramebuffer also rewinds the
        // buffer before each use.
        color.put(0x11 / 255.0F).put(0x2B / 255.0F).put(0x4F / 255.0F).put(0x83 / 255.0F).flip();
        return color;
    }

    /**
     * Packs red into the low byte and alpha into the high byte. For example, rgba(1, 2, 3, 4) is
     * 0x04030201.
     */
    private static int rgba(int red, int green, int blue, int alpha) {
        return (red & 0xFF) | ((green & 0xFF) << 8) | ((blue & 0xFF) << 16) | ((alpha & 0xFF) << 24);
    }

    /**
     * INCONCLUSIVE is kept apart from INVALID: it discards the frame but logs nothing, because a
     * later frame may contain distinguishable pixels.
     */
    private enum CopyValidation {
        VALID,
        INCONCLUSIVE,
        INVALID
    }

    /**
     * Creates or resizes the three targets to width × height. Any change to completedFrame
     * invalidates the cached frame and chain, since its contents no longer correspond to the
     * recorded pose.
     */
    private static void ensureTarget(int width, int height) {
        boolean completedChanged = false;
        if (completedFrame == null) {
            completedFrame = createTextureTarget(width, height, 1.0F);
            completedChanged = true;
        } else if (completedFrame.f_83915_ != width || completedFrame.f_83916_ != height) {
            completedFrame.m_83941_(width, height, Minecraft.f_91002_);
            completedFrame.m_83936_(GL11.GL_LINEAR);
            completedChanged = true;
        }

        if (liveFrameScratch == null) {
            liveFrameScratch = createTextureTarget(width, height, 1.0F);
        } else if (liveFrameScratch.f_83915_ != width || liveFrameScratch.f_83916_ != height) {
            liveFrameScratch.m_83941_(width, height, Minecraft.f_91002_);
            liveFrameScratch.m_83936_(GL11.GL_LINEAR);
        }

        if (warpedFrameScratch == null) {
            // warpedFrameScratch is cleared with alpha 0 and the other two with alpha 1. On resize
            // its clear colour is set again to keep that difference.
            warpedFrameScratch = createTextureTarget(width, height, 0.0F);
        } else if (warpedFrameScratch.f_83915_ != width || warpedFrameScratch.f_83916_ != height) {
            warpedFrameScratch.m_83941_(width, height, Minecraft.f_91002_);
            warpedFrameScratch.m_83936_(GL11.GL_LINEAR);
            warpedFrameScratch.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        }

        if (completedChanged) {
            completedFrameValid = false;
            completedFramePose = null;
            completedFrameDimension = null;
            completedFrameDepthValid = false;
            copyPathValidated = false;
            resetContinuityChain();
        }
    }

    private static TextureTarget createTextureTarget(int width, int height, float clearAlpha) {
        TextureTarget target = new TextureTarget(width, height, true, Minecraft.f_91002_);
        target.m_83936_(GL11.GL_LINEAR);
        target.m_83931_(0.0F, 0.0F, 0.0F, clearAlpha);
        return target;
    }

    /**
     * Reprojects the cached frame for the current camera and composites it into liveWorld through
     * ClientWrapMotionReprojector. Returns false, leaving the caller to draw the static frame,
     * when compensation is off or any input or scratch target is missing.
     */
    private static boolean presentContinuityFrame(ClientLevelRendererBridge renderer, RenderTarget liveWorld,
                                                  int width, int height, float alpha) {
        if (!motionCompensation || renderer == null || heldSourcePose == null
            || heldSourceInverseViewProjection == null || completedFrame == null) {
            return false;
        }
        ClientWorldFramePose currentPose = renderer.elsewhere$latestWorldFramePose();
        if (currentPose == null) {
            return false;
        }

        // The current camera is moved back by the accumulated chain translation into the source
        // frame's basis. The view-projection is built there, so the warp only covers local motion
        // since the source frame.
        Vec3 mappedCurrentCamera = currentPose.cameraPosition().m_82546_(heldTopologyTranslation);
        Matrix4f currentViewProjection = currentPose.worldToClipAt(mappedCurrentCamera);
        // Can resize the targets and invalidate the cached frame. However, afterWorldRender has
        // already checked that the sizes match, so the size change branch is not taken on this
        // path.
        ensureTarget(width, height);
        if (liveFrameScratch == null || warpedFrameScratch == null
            || liveFrameScratch.f_83920_ <= 0 || warpedFrameScratch.f_83920_ <= 0) {
            return false;
        }
        if (copyFramebuffer(liveWorld, liveFrameScratch, false) != CopyValidation.VALID) {
            // Do not obscure a valid live frame with an incomplete composite.
            return false;
        }

        boolean allowLiveGeometry = false;
        boolean presented = ClientWrapMotionReprojector.present(
            completedFrame, liveFrameScratch, warpedFrameScratch, liveWorld,
            heldSourceInverseViewProjection, currentViewProjection, heldSourcePose.cameraPosition(),
            width, height, alpha, allowLiveGeometry);
        if (presented) {
            ClientWrapDiagnostics.captureCompositeFrames(liveFrameScratch, warpedFrameScratch);
            ClientWrapDiagnostics.captureCompositeOutput(liveWorld);
            // Recomputed with the same mapping as currentLocalDisplacement, for the diagnostics
            // only.
            Vec3 localDisplacement = mappedCurrentCamera.m_82546_(heldSourcePose.cameraPosition());
            ClientWrapDiagnostics.renderGuardMotionPresented(alpha, localDisplacement, allowLiveGeometry,
                continuityChainDepth,
                heldSourcePose.cameraPitch(), currentPose.cameraPitch(),
                heldSourcePose.cameraYaw(), currentPose.cameraYaw(),
                heldSourcePose.serial(), currentPose.serial());
        }
        return presented;
    }

    /**
     * Draws the held frame unchanged by blitting it over destination at width × height. Like
     * copyFramebuffer, it restores the previous read and draw bindings afterwards.
     */
    private static void presentStaticContinuityFrame(RenderTarget source, RenderTarget destination, int width, int height) {
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destination.f_83920_);
            GL30.glBlitFramebuffer(0, 0, source.f_83915_, source.f_83916_,
                0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT | (source.f_83919_ && destination.f_83919_ ? GL11.GL_DEPTH_BUFFER_BIT : 0),
                GL11.GL_NEAREST);
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
        }
    }

    /**
     * Runs the motion reprojection path once at the current target size, using the cached
     * frame's own pose, so it is warmed up before the next wrap presents with it.
     */
    private static void prewarmMotionPath(Minecraft minecraft) {
        if (completedFrame == null || !completedFrameValid || !completedFrameDepthValid
            || completedFramePose == null) {
            return;
        }
        RenderTarget liveWorld = minecraft.m_91385_();
        // Requires the cached frame to match the live target's size, so that the ensureTarget call
        // below cannot invalidate the frame it is about to use.
        if (liveWorld.f_83915_ <= 0 || liveWorld.f_83916_ <= 0
            || completedFrame.f_83915_ != liveWorld.f_83915_
            || completedFrame.f_83916_ != liveWorld.f_83916_) {
            return;
        }
        ensureTarget(liveWorld.f_83915_, liveWorld.f_83916_);
        if (liveFrameScratch == null || warpedFrameScratch == null
            || copyFramebuffer(liveWorld, liveFrameScratch, false) != CopyValidation.VALID) {
            return;
        }

        Matrix4f inverse = completedFramePose.inverseWorldToClip();
        Matrix4f current = completedFramePose.worldToClipAt(completedFramePose.cameraPosition());
        ClientWrapMotionReprojector.prewarm(completedFrame, liveFrameScratch, warpedFrameScratch, liveWorld,
            inverse, current, completedFramePose.cameraPosition(), liveWorld.f_83915_, liveWorld.f_83916_);
    }

    /**
     * Returns the camera offset that reprojection would have to cover, or null when there is no
     * compensation or no current pose, which disables the large-motion handoff.
     */
    private static Vec3 currentLocalDisplacement(ClientLevelRendererBridge renderer) {
        if (!motionCompensation || renderer == null || heldSourcePose == null) {
            return null;
        }
        ClientWorldFramePose currentPose = renderer.elsewhere$latestWorldFramePose();
        if (currentPose == null) {
            return null;
        }
        Vec3 mappedCurrentCamera = currentPose.cameraPosition().m_82546_(heldTopologyTranslation);
        return mappedCurrentCamera.m_82546_(heldSourcePose.cameraPosition());
    }

    /**
     * Unlike {@link #shouldPrimeCompletedFrame}, this is not limited to the distance from the
     * border; it only requires an active wrapping border.
     */
    private static boolean shouldPrepareMotionPath(Minecraft minecraft) {
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        return !ClientRendererCompatibility.usesActiveShaderPack() && player != null
            && ClientDreamState.appliesTo(level)
            && ClientDreamState.current().wrapping()
            && ClientDreamState.current().borderEnabled();
    }

    /**
     * Allows priming only in an applicable level with wrapping and the border enabled, and only
     * while BorderMath.signedDistanceInside is finite and at most CACHE_PRIME_DISTANCE. A value of
     * NaN or infinity never primes.
     */
    private static boolean shouldPrimeCompletedFrame(Minecraft minecraft) {
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        if (ClientRendererCompatibility.usesActiveShaderPack() || player == null || !ClientDreamState.appliesTo(level)) {
            return false;
        }
        if (!ClientDreamState.current().wrapping() || !ClientDreamState.current().borderEnabled()) {
            return false;
        }
        double inside = BorderMath.signedDistanceInside(ClientDreamState.boundary(), player.m_20185_(), player.m_20189_());
        return Double.isFinite(inside) && inside <= CACHE_PRIME_DISTANCE;
    }

    private static boolean finite(Vec3 value) {
        return value != null && Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_) && Double.isFinite(value.f_82481_);
    }

    /**
     * Decides whether the destination near field is drawable. Camera and floor sections must be
     * loaded, visible and render-ready. Then every visible section in the radius box around the
     * camera must be ready. Each early return records its reason in lastReadinessDetail for the
     * diagnostics.
     */
    private static boolean destinationTerrainReady(Minecraft minecraft, ClientLevelRendererBridge renderer) {
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        if (level == null || player == null) {
            lastReadinessDetail = "client level/player unavailable";
            return false;
        }

        // Sample the camera block and the arrival floor block just below the player's feet.
        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 cameraPosition = camera.m_90583_();
        BlockPos cameraSample = new BlockPos(
            Mth.m_14107_(cameraPosition.f_82479_),
            Mth.m_14045_(Mth.m_14107_(cameraPosition.f_82480_), level.m_141937_(), level.m_151558_() - 1),
            Mth.m_14107_(cameraPosition.f_82481_));
        // Subtracting 0.01 selects the block the player stands on rather than the one their feet
        // are in. The Y value is bounded to the level's build range.
        int floorY = Mth.m_14045_(Mth.m_14107_(player.m_20191_().f_82289_ - 0.01D),
            level.m_141937_(), level.m_151558_() - 1);
        BlockPos floorSample = new BlockPos(Mth.m_14107_(player.m_20185_()), floorY, Mth.m_14107_(player.m_20189_()));
        if (ClientRendererCompatibility.usesSodiumTerrainRenderer()) {
            // An external terrain renderer manages its own visibility; only the camera and
            // arrival sections are checked.
            return externalTerrainRendererReady(minecraft, level, cameraSample, floorSample);
        }

        if (!hasChunk(level, cameraSample) || !hasChunk(level, floorSample)
            || !renderer.elsewhere$isSectionVisible(cameraSample)
            || !renderer.elsewhere$isSectionVisible(floorSample)) {
            lastReadinessDetail = "camera/floor section not active";
            return false;
        }
        if (!renderer.elsewhere$isSectionRenderReady(cameraSample)
            || !renderer.elsewhere$isSectionRenderReady(floorSample)) {
            lastReadinessDetail = "camera/floor section pending";
            return false;
        }

        int radius = Mth.m_14045_(Mth.m_14167_(ClientDreamState.fogDistance(minecraft)) + 2, MIN_NEAR_FIELD_RADIUS, MAX_NEAR_FIELD_RADIUS);
        // The horizontal box spans radius blocks each side of the camera, converted to section
        // indices.
        int minSectionX = SectionPos.m_123171_(Mth.m_14107_(cameraPosition.f_82479_ - radius));
        int maxSectionX = SectionPos.m_123171_(Mth.m_14107_(cameraPosition.f_82479_ + radius));
        int minSectionZ = SectionPos.m_123171_(Mth.m_14107_(cameraPosition.f_82481_ - radius));
        int maxSectionZ = SectionPos.m_123171_(Mth.m_14107_(cameraPosition.f_82481_ + radius));

        // When the floor block has a collision shape, sections below it are not required. When it
        // does not, the box extends radius below the lower of camera and floor. For example, with
        // radius 10, camera Y 70.6 and floor 69, the lowest Y is 59.
        boolean floorOccludesBelow = !level.m_8055_(floorSample).m_60812_(level, floorSample).m_83281_();
        double lowestBlockY = floorOccludesBelow
            // A floor with a collision shape limits the check to the arrival section's height.
            ? floorY
            : Math.min(cameraPosition.f_82480_, floorY) - radius;
        int minSectionY = SectionPos.m_123171_(Mth.m_14045_(Mth.m_14107_(lowestBlockY),
            level.m_141937_(), level.m_151558_() - 1));
        int maxSectionY = SectionPos.m_123171_(Mth.m_14045_(Mth.m_14107_(Math.max(cameraPosition.f_82480_, floorY) + radius),
            level.m_141937_(), level.m_151558_() - 1));
        BlockPos.MutableBlockPos sample = new BlockPos.MutableBlockPos();
        int sampledSections = 0;
        int visibleSections = 0;
        for (int sectionX = minSectionX; sectionX <= maxSectionX; sectionX++) {
            for (int sectionZ = minSectionZ; sectionZ <= maxSectionZ; sectionZ++) {
                int blockX = SectionPos.m_123223_(sectionX) + 8;
                int blockZ = SectionPos.m_123223_(sectionZ) + 8;
                // One point per section column at floor height checks that the chunk is loaded;
                // the section centres along Y are then checked for visibility and readiness.
                sample.m_122178_(blockX, floorY, blockZ);
                if (!hasChunk(level, sample)) {
                    lastReadinessDetail = "unloaded chunk=" + sectionX + "," + sectionZ + " radius=" + radius;
                    return false;
                }
                for (int sectionY = minSectionY; sectionY <= maxSectionY; sectionY++) {
                    int blockY = Mth.m_14045_(SectionPos.m_123223_(sectionY) + 8, level.m_141937_(), level.m_151558_() - 1);
                    sample.m_122178_(blockX, blockY, blockZ);
                    sampledSections++;
                    // Sections the renderer does not report as visible are counted but not
                    // required, so hidden geometry cannot block release.
                    if (!renderer.elsewhere$isSectionVisible(sample)) {
                        continue;
                    }
                    visibleSections++;
                    if (!renderer.elsewhere$isSectionRenderReady(sample)) {
                        lastReadinessDetail = "render section pending=" + sectionX + "," + sectionY + ","
                            + sectionZ + " visibleChecked=" + visibleSections + " sampled=" + sampledSections
                            + " radius=" + radius;
                        return false;
                    }
                }
            }
        }
        // If visibility data has not been built yet, every section is skipped. Returning true then
        // would release on an empty check.
        if (visibleSections == 0) {
            // Never infer readiness from an empty set of visible sections.
            lastReadinessDetail = "no visible near-field sections sampled radius=" + radius;
            return false;
        }
        lastReadinessDetail = "ready visibleSections=" + visibleSections + " sampled=" + sampledSections
            + " radius=" + radius + " floorOccludesBelow=" + floorOccludesBelow;
        return true;
    }

    /**
     * Used when Sodium renders terrain: only the camera and floor positions are required to be
     * loaded and to pass the level renderer's m_202430_ check.
     */
    private static boolean externalTerrainRendererReady(Minecraft minecraft, ClientLevel level,
                                                        BlockPos cameraSample, BlockPos floorSample) {
        if (!hasChunk(level, cameraSample) || !hasChunk(level, floorSample)) {
            lastReadinessDetail = "external renderer camera/floor chunk not loaded";
            return false;
        }
        if (!minecraft.f_91060_.m_202430_(cameraSample)
            || !minecraft.f_91060_.m_202430_(floorSample)) {
            lastReadinessDetail = "external renderer camera/floor section pending";
            return false;
        }
        lastReadinessDetail = "ready external renderer camera/floor sections";
        return true;
    }

    /**
     * Converts the block's X and Z with SectionPos.m_123171_ and asks the chunk source whether
     * that chunk is present.
     */
    private static boolean hasChunk(ClientLevel level, BlockPos position) {
        int chunkX = SectionPos.m_123171_(position.m_123341_());
        int chunkZ = SectionPos.m_123171_(position.m_123343_());
        return level.m_7726_().m_5563_(chunkX, chunkZ);
    }

    /**
     * Null when the level renderer does not implement the bridge. Callers then skip bridge-only
     * steps and readiness stays false, so only the timeout ends a hold.
     */
    private static ClientLevelRendererBridge rendererBridge(Minecraft minecraft) {
        return minecraft.f_91060_ instanceof ClientLevelRendererBridge bridge ? bridge : null;
    }
}
