/*
 * Reprojects a cached source frame into the current camera view on the GPU and composites it with
 * a live frame copy. Both public entry points first run `ensurePrograms`, which lazily compiles
 * two programs that share one full-screen vertex shader, then call `draw`. `draw` runs the warp
 * pass into `warpedTarget`, optionally blits the source into `destination`, and then runs the
 * composite pass into `destination`. The programs, uniform locations and the `unavailable`,
 * `warned` and `prewarmed` flags are static and touched only on the render thread. A compile, link
 * or runtime failure sets `unavailable`, and only `destroy` clears it.
 */
package patch.elsewhere.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import patch.elsewhere.Elsewhere;

/**
 * GPU reprojection using a numerical Jacobian and a damped Newton line search. A
 * fragment-local linear approximation is derived from the current-state projection's
 * screen-space derivatives, then backtracked before accepting each step.
 */
public final class ClientWrapMotionReprojector {

    /**
     * Draws one oversized triangle from `gl_VertexID` alone, so no vertex buffer is bound. The
     * corners (-1,-1), (3,-1) and (-1,3) map to UVs (0,0), (2,0) and (0,2). After clipping, the
     * visible screen is covered exactly once with `vUv` running 0 to 1, so each pixel gets one
     * fragment.
     */
    private static final String VERTEX_SHADER = """
            #version 150
            out vec2 vUv;
            void main() {
                vec2 positions[3] = vec2[3](
                    vec2(-1.0, -1.0),
                    vec2( 3.0, -1.0),
                    vec2(-1.0,  3.0)
                );
                vec2 position = positions[gl_VertexID];
                vUv = position * 0.5 + 0.5;
                gl_Position = vec4(position, 0.0, 1.0);
            }
            """;

    /**
     * For each destination pixel, finds the source UV whose reprojected point lands on it. It
     * starts at the same UV, reconstructs a world point from source depth, projects it with
     * `CurrentViewProjection` and takes up to six Newton steps on the UV error. The 2x2 Jacobian
     * comes from finite differences two source texels away, flipped to the other side at the clamp
     * border. A near-zero determinant falls back to the raw error. Each step is capped at 48
     * source pixels and halved up to four times until the error drops. The best UV seen is kept,
     * and the loop stops once the error is under a quarter pixel (0.0625 squared).
     */
    private static final String WARP_FRAGMENT_SHADER = """
            #version 150
            uniform sampler2D SourceColor;
            uniform sampler2D SourceDepth;
            uniform mat4 SourceInverseViewProjection;
            uniform mat4 CurrentViewProjection;
            uniform vec3 SourceCameraPosition;
            uniform vec2 InverseSourceSize;

            in vec2 vUv;
            out vec4 fragColor;

            vec4 reconstructSourceWorld(vec2 sourceUv, float depth) {
                vec4 sourceClip = vec4(sourceUv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
                vec4 world = SourceInverseViewProjection * sourceClip;
                float worldW = abs(world.w) < 0.000001
                        ? (world.w < 0.0 ? -0.000001 : 0.000001)
                        : world.w;
                return world / worldW;
            }

            // xy = destination UV, z = destination depth, w = destination clip W.
            vec4 projectIntoCurrent(vec2 sourceUv, float depth) {
                vec4 world = reconstructSourceWorld(sourceUv, depth);
                vec4 currentClip = CurrentViewProjection * world;
                float clipW = abs(currentClip.w) < 0.000001
                        ? (currentClip.w < 0.0 ? -0.000001 : 0.000001)
                        : currentClip.w;
                vec2 uv = (currentClip.xy / clipW) * 0.5 + 0.5;
                float currentDepth = (currentClip.z / clipW) * 0.5 + 0.5;
                return vec4(uv, currentDepth, currentClip.w);
            }

            float sourceDepthEdge(vec2 uv, float centerDepth, vec2 minimumUv, vec2 maximumUv) {
                vec2 leftUv = clamp(uv - vec2(InverseSourceSize.x, 0.0), minimumUv, maximumUv);
                vec2 rightUv = clamp(uv + vec2(InverseSourceSize.x, 0.0), minimumUv, maximumUv);
                vec2 downUv = clamp(uv - vec2(0.0, InverseSourceSize.y), minimumUv, maximumUv);
                vec2 upUv = clamp(uv + vec2(0.0, InverseSourceSize.y), minimumUv, maximumUv);
                float leftDepth = texture(SourceDepth, leftUv).r;
                float rightDepth = texture(SourceDepth, rightUv).r;
                float downDepth = texture(SourceDepth, downUv).r;
                float upDepth = texture(SourceDepth, upUv).r;
                return max(max(abs(leftDepth - centerDepth), abs(rightDepth - centerDepth)),
                           max(abs(downDepth - centerDepth), abs(upDepth - centerDepth)));
            }

            vec2 clampCorrectionToPixels(vec2 correction, float maximumPixels) {
                vec2 correctionPixels = correction / InverseSourceSize;
                float pixelLength = length(correctionPixels);
                if (pixelLength > maximumPixels && pixelLength > 0.0001) {
                    correction *= maximumPixels / pixelLength;
                }
                return correction;
            }

            void main() {
                vec2 targetUv = vUv;
                vec2 minimumUv = InverseSourceSize * 0.5;
                vec2 maximumUv = vec2(1.0) - minimumUv;
                vec2 sourceUv = clamp(targetUv, minimumUv, maximumUv);
                vec2 bestUv = sourceUv;
                float bestErrorSquared = 1000000.0;

                // Solve the inverse projection with a numerical Jacobian and a bounded line search.
                // The previous sourceUv -= error iteration assumes an identity Jacobian and becomes
                // unstable for nearby floors at downward camera angles.
                for (int iteration = 0; iteration < 6; ++iteration) {
                    vec2 boundedUv = clamp(sourceUv, minimumUv, maximumUv);
                    float depth = texture(SourceDepth, boundedUv).r;
                    vec4 projected = projectIntoCurrent(boundedUv, depth);
                    if (projected.w <= 0.00001) {
                        break;
                    }

                    vec2 error = projected.xy - targetUv;
                    float errorSquared = dot(error, error);
                    if (errorSquared < bestErrorSquared) {
                        bestErrorSquared = errorSquared;
                        bestUv = boundedUv;
                    }
                    vec2 errorPixels = error / InverseSourceSize;
                    if (dot(errorPixels, errorPixels) <= 0.0625) {
                        break;
                    }

                    vec2 derivativeStep = max(InverseSourceSize * 2.0, vec2(0.00001));
                    vec2 xUv = clamp(boundedUv + vec2(derivativeStep.x, 0.0),
                            minimumUv, maximumUv);
                    if (abs(xUv.x - boundedUv.x) < 0.000001) {
                        xUv = clamp(boundedUv - vec2(derivativeStep.x, 0.0),
                                minimumUv, maximumUv);
                    }
                    vec2 yUv = clamp(boundedUv + vec2(0.0, derivativeStep.y),
                            minimumUv, maximumUv);
                    if (abs(yUv.y - boundedUv.y) < 0.000001) {
                        yUv = clamp(boundedUv - vec2(0.0, derivativeStep.y),
                                minimumUv, maximumUv);
                    }

                    vec2 xProjected = projectIntoCurrent(
                            xUv, texture(SourceDepth, xUv).r).xy;
                    vec2 yProjected = projectIntoCurrent(
                            yUv, texture(SourceDepth, yUv).r).xy;
                    float deltaX = xUv.x - boundedUv.x;
                    float deltaY = yUv.y - boundedUv.y;
                    if (abs(deltaX) < 0.000001 || abs(deltaY) < 0.000001) {
                        break;
                    }
                    vec2 derivativeX = (xProjected - projected.xy) / deltaX;
                    vec2 derivativeY = (yProjected - projected.xy) / deltaY;
                    float determinant = derivativeX.x * derivativeY.y
                            - derivativeY.x * derivativeX.y;

                    vec2 correction;
                    if (abs(determinant) > 0.000001) {
                        correction = vec2(
                                (derivativeY.y * error.x - derivativeY.x * error.y)
                                        / determinant,
                                (-derivativeX.y * error.x + derivativeX.x * error.y)
                                        / determinant);
                    } else {
                        // Singular local mappings occur at silhouettes. A bounded identity step can
                        // still improve a nearby solution, but cannot fling the lookup across the
                        // frame as the old undamped iteration did.
                        correction = error;
                    }
                    correction = clampCorrectionToPixels(correction, 48.0);

                    bool accepted = false;
                    float damping = 1.0;
                    for (int lineSearch = 0; lineSearch < 4; ++lineSearch) {
                        vec2 candidateUv = clamp(boundedUv - correction * damping,
                                minimumUv, maximumUv);
                        float candidateDepth = texture(SourceDepth, candidateUv).r;
                        vec4 candidateProjected = projectIntoCurrent(candidateUv, candidateDepth);
                        vec2 candidateError = candidateProjected.xy - targetUv;
                        float candidateErrorSquared = dot(candidateError, candidateError);
                        if (candidateProjected.w > 0.00001
                                && candidateErrorSquared + 0.0000000001 < errorSquared) {
                            sourceUv = candidateUv;
                            accepted = true;
                            if (candidateErrorSquared < bestErrorSquared) {
                                bestErrorSquared = candidateErrorSquared;
                                bestUv = candidateUv;
                            }
                            break;
                        }
                        damping *= 0.5;
                    }
                    if (!accepted) {
                        break;
                    }
                }

                bool insideSource = all(greaterThanEqual(bestUv, minimumUv))
                        && all(lessThanEqual(bestUv, maximumUv));
                vec2 sampleUv = clamp(bestUv, minimumUv, maximumUv);
                float sourceDepth = texture(SourceDepth, sampleUv).r;
                vec4 projected = projectIntoCurrent(sampleUv, sourceDepth);
                vec2 residualPixels = (projected.xy - targetUv) / InverseSourceSize;
                float residualSquared = dot(residualPixels, residualPixels);
                float edge = sourceDepthEdge(sampleUv, sourceDepth, minimumUv, maximumUv);

                // Keep Newton on the same physical depth layer as its screen-space seed. This rejects
                // false convergence onto a far sky/celestial surface when the target pixel began on
                // a nearby floor, while still allowing genuine disocclusions to use the baseline.
                vec2 seedUv = clamp(targetUv, minimumUv, maximumUv);
                float seedDepth = texture(SourceDepth, seedUv).r;
                bool seedGeometry = seedDepth < 0.99998;
                bool coherentLayer = true;
                if (seedGeometry && sourceDepth < 0.99998) {
                    vec3 seedWorld = reconstructSourceWorld(seedUv, seedDepth).xyz;
                    vec3 sampleWorld = reconstructSourceWorld(sampleUv, sourceDepth).xyz;
                    float seedDistance = length(seedWorld - SourceCameraPosition);
                    float sampleDistance = length(sampleWorld - SourceCameraPosition);
                    coherentLayer = sampleDistance <= seedDistance * 4.0 + 2.0
                            && seedDistance <= sampleDistance * 4.0 + 2.0;
                }

                bool valid = insideSource
                        && projected.w > 0.00001
                        && projected.z >= 0.0
                        && projected.z < 0.99998
                        && sourceDepth < 0.99998
                        && residualSquared <= 2.25
                        && edge <= 0.030
                        && coherentLayer;
                if (!valid) {
                    discard;
                }

                vec4 color = texture(SourceColor, sampleUv);
                fragColor = vec4(color.rgb, 1.0);
                gl_FragDepth = projected.z;
            }
            """;

    /**
     * A warped texel counts only when its alpha exceeds 0.5 and its depth is below 0.99998. Pass 1
     * clears to alpha 0 and depth 1, and only kept fragments write alpha 1. Otherwise 16
     * neighbours at one and two target pixels are searched. The first valid neighbour fixes a
     * reference depth, and later ones more than 0.025 from it are skipped. The winner has the
     * smallest squared offset, with depth breaking ties: offset (1,0) scores 1 + depth*0.001 and
     * beats (1,1) at 2. Live geometry fills holes, feathered 30% toward the warp when depths
     * differ by at most 0.006.
     */
    private static final String COMPOSITE_FRAGMENT_SHADER = """
            #version 150
            uniform sampler2D WarpedColor;
            uniform sampler2D WarpedDepth;
            uniform sampler2D LiveColor;
            uniform sampler2D LiveDepth;
            uniform sampler2D SourceColor;
            uniform vec2 InverseTargetSize;
            uniform float OverlayAlpha;
            uniform int AllowLiveGeometry;

            in vec2 vUv;
            out vec4 fragColor;

            bool warpValid(vec2 uv, out vec4 color, out float depth) {
                color = texture(WarpedColor, uv);
                depth = texture(WarpedDepth, uv).r;
                return color.a > 0.50 && depth < 0.99998;
            }

            bool findDilatedWarp(vec2 targetUv, out vec4 bestColor, out float bestDepth) {
                vec2 offsets[16] = vec2[16](
                    vec2(-1.0, 0.0), vec2(1.0, 0.0),
                    vec2(0.0, -1.0), vec2(0.0, 1.0),
                    vec2(-1.0, -1.0), vec2(1.0, -1.0),
                    vec2(-1.0, 1.0), vec2(1.0, 1.0),
                    vec2(-2.0, 0.0), vec2(2.0, 0.0),
                    vec2(0.0, -2.0), vec2(0.0, 2.0),
                    vec2(-2.0, -2.0), vec2(2.0, -2.0),
                    vec2(-2.0, 2.0), vec2(2.0, 2.0)
                );

                bool found = false;
                float bestScore = 1000000.0;
                float referenceDepth = 1.0;
                bestColor = vec4(0.0);
                bestDepth = 1.0;
                for (int i = 0; i < 16; ++i) {
                    vec2 uv = targetUv + offsets[i] * InverseTargetSize;
                    if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) {
                        continue;
                    }

                    vec4 candidateColor;
                    float candidateDepth;
                    if (!warpValid(uv, candidateColor, candidateDepth)) {
                        continue;
                    }
                    if (!found) {
                        referenceDepth = candidateDepth;
                    } else if (abs(candidateDepth - referenceDepth) > 0.025) {
                        // Stay inside the nearest coherent depth layer instead of dilating a wall
                        // across the silhouette of a closer floor block.
                        continue;
                    }

                    float score = dot(offsets[i], offsets[i]) + candidateDepth * 0.001;
                    if (score < bestScore) {
                        found = true;
                        bestScore = score;
                        bestColor = candidateColor;
                        bestDepth = candidateDepth;
                    }
                }
                return found;
            }

            void main() {
                vec4 liveColor = texture(LiveColor, vUv);
                float liveDepth = texture(LiveDepth, vUv).r;
                bool liveValid = AllowLiveGeometry != 0 && liveDepth < 0.99998;

                vec4 warpedColor;
                float warpedDepth;
                bool validWarp = warpValid(vUv, warpedColor, warpedDepth);

                vec3 selected;
                if (validWarp) {
                    selected = warpedColor.rgb;
                } else {
                    vec4 dilatedColor;
                    float dilatedDepth;
                    bool hasDilatedWarp = findDilatedWarp(vUv, dilatedColor, dilatedDepth);

                    if (liveValid) {
                        // Feather only when the copied live and neighboring warped surfaces agree in
                        // depth. Different-depth silhouettes remain a hard live selection, avoiding
                        // the double edges produced by ordinary alpha cross-fades.
                        if (hasDilatedWarp && abs(dilatedDepth - liveDepth) <= 0.006) {
                            selected = mix(liveColor.rgb, dilatedColor.rgb, 0.30);
                        } else {
                            selected = liveColor.rgb;
                        }
                    } else if (hasDilatedWarp) {
                        selected = dilatedColor.rgb;
                    } else if (OverlayAlpha >= 0.999) {
                        // The Java pass has already blitted the complete cached frame into the
                        // destination. Discarding leaves that physical framebuffer baseline intact;
                        // a failed inverse lookup can freeze a pixel, but can no longer erase it.
                        discard;
                    } else {
                        // Zero-alpha prewarming exercises this branch without affecting the main
                        // target. Active continuity presentation always uses an opaque baseline.
                        selected = texture(SourceColor, vUv).rgb;
                    }
                }

                fragColor = vec4(mix(liveColor.rgb, selected, OverlayAlpha), 1.0);
            }
            """;

    /**
     * Direct 16-float buffer reused for every matrix upload. It is shared static state, so it is
     * valid only on the render thread, and `uploadMatrix` clears it before each write.
     */
    private static final FloatBuffer MATRIX_BUFFER = BufferUtils.createFloatBuffer(16);

    /**
     * Four zeros; the zero alpha is what makes cleared warped texels fail `warpValid` in the
     * composite shader. It is rewound before each clear because `glClearBufferfv` reads from the
     * buffer's position.
     */
    private static final FloatBuffer CLEAR_COLOR = clearColor();
    /**
     * Single 1.0 depth value; cleared warped depth therefore fails every shader test that requires
     * depth below 0.99998.
     */
    private static final FloatBuffer CLEAR_DEPTH = clearDepth();

    /**
     * Zero means not linked. `ensurePrograms` treats the GPU path as ready only when both programs
     * and the vertex array are positive.
     */
    private static int warpProgram;

    private static int compositeProgram;

    /**
     * Empty vertex array object that only exists so draws can be issued; the vertex shader takes
     * no attributes and reads `gl_VertexID` alone.
     */
    private static int vertexArray;

    /**
     * Uniform locations start at -1 and are filled once per successful link. GL ignores uniform
     * uploads to location -1, so an unused or optimised-out uniform is harmless.
     */
    private static int warpSourceColorUniform = -1;

    private static int warpSourceDepthUniform = -1;

    private static int warpSourceInverseViewProjectionUniform = -1;

    private static int warpCurrentViewProjectionUniform = -1;

    private static int warpSourceCameraPositionUniform = -1;

    private static int warpInverseSourceSizeUniform = -1;

    /**
     * Composite program locations follow the same rule: -1 until looked up, refetched on every
     * relink.
     */
    private static int compositeWarpedColorUniform = -1;

    private static int compositeWarpedDepthUniform = -1;

    private static int compositeLiveColorUniform = -1;

    private static int compositeLiveDepthUniform = -1;

    private static int compositeSourceColorUniform = -1;

    private static int compositeInverseTargetSizeUniform = -1;

    private static int compositeOverlayAlphaUniform = -1;

    private static int compositeAllowLiveGeometryUniform = -1;

    /**
     * Set by `disable` or `disableAfterFailure`; while true, `prewarm` and `present` return false
     * without touching GL, until `destroy` resets it.
     */
    private static boolean unavailable;

    /**
     * Limits the runtime-failure warning to one log per `destroy` cycle, so a failing GPU does not
     * log every frame.
     */
    private static boolean warned;

    /**
     * Set after any successful `draw`, from `prewarm` or `present`, so a later `prewarm` returns
     * immediately.
     */
    private static boolean prewarmed;

    private ClientWrapMotionReprojector() {
    }

    /**
     * True only while no draw has succeeded and the path has not been disabled; callers can use it
     * to decide whether to call `prewarm`.
     */
    public static boolean needsPrewarm() {
        return !prewarmed && !unavailable;
    }

    /** Compiles and exercises both stages against the reused targets before presentation. */
    public static boolean prewarm(
            RenderTarget source,
            RenderTarget liveCopy,
            RenderTarget warpedTarget,
            RenderTarget destination,
            Matrix4f sourceInverseViewProjection,
            Matrix4f currentViewProjection,
            Vec3 sourceCameraPosition,
            int targetWidth,
            int targetHeight
    ) {
        // All GL calls and the shared static buffers below require the render thread.
        RenderSystem.assertOnRenderThread();
        if (!validInputs(source, liveCopy, warpedTarget, destination,
                sourceInverseViewProjection, currentViewProjection, sourceCameraPosition,
                targetWidth, targetHeight)
                || unavailable) {
            // Invalid inputs just report false; unlike GL failures, they do not disable the path,
            // so a later call with good targets can still succeed.
            return false;
        }
        if (prewarmed) {
            // Already exercised once, so no draw is repeated; the return means the path is usable.
            return true;
        }

        try {
            // A false result means compile or link failed, and `disable` has already set
            // `unavailable`.
            if (!ensurePrograms()) {
                return false;
            }
            // Alpha 0 skips the source blit, and the composite outputs the live copy's color
            // (`mix` with weight 0). The shader never reaches its discard branch, because that
            // needs `OverlayAlpha` >= 0.999, so both programs run once without showing warped
            // content.
            draw(
                    source,
                    liveCopy,
                    warpedTarget,
                    destination,
                    sourceInverseViewProjection,
                    currentViewProjection,
                    sourceCameraPosition,
                    targetWidth,
                    targetHeight,
                    0.0F,
                    false
            );
            prewarmed = true;
            Elsewhere.LOGGER.debug("Elsewhere prewarmed the damped-Newton wrap compositor GPU path.");
            return true;
        } catch (RuntimeException exception) {
            // Any RuntimeException during compile or draw permanently disables the GPU path until
            // `destroy`; `draw` has already restored GL state in its finally block.
            disableAfterFailure(exception);
            return false;
        }
    }

    /**
     * Draws the reprojected frame over `destination` with `alpha` as blend weight. It returns
     * false when inputs are invalid, `alpha` is zero or negative, or the path is disabled, and
     * true after a completed draw. At `alpha` >= 0.999 the composite may discard pixels, which
     * then keep the blitted source frame.
     */
    public static boolean present(
            RenderTarget source,
            RenderTarget liveCopy,
            RenderTarget warpedTarget,
            RenderTarget destination,
            Matrix4f sourceInverseViewProjection,
            Matrix4f currentViewProjection,
            Vec3 sourceCameraPosition,
            int targetWidth,
            int targetHeight,
            float alpha,
            boolean allowLiveGeometry
    ) {
        RenderSystem.assertOnRenderThread();
        // Alpha of zero or less is rejected here, so only `prewarm` ever reaches `draw` with zero
        // alpha.
        if (!validInputs(source, liveCopy, warpedTarget, destination,
                sourceInverseViewProjection, currentViewProjection, sourceCameraPosition,
                targetWidth, targetHeight)
                || alpha <= 0.0F
                || unavailable) {
            return false;
        }

        try {
            if (!ensurePrograms()) {
                return false;
            }
            draw(
                    source,
                    liveCopy,
                    warpedTarget,
                    destination,
                    sourceInverseViewProjection,
                    currentViewProjection,
                    sourceCameraPosition,
                    targetWidth,
                    targetHeight,
                    alpha,
                    allowLiveGeometry
            );
            // A real presentation also counts as warm-up, so `needsPrewarm` turns false even if
            // `prewarm` was never called.
            prewarmed = true;
            return true;
        } catch (RuntimeException exception) {
            disableAfterFailure(exception);
            return false;
        }
    }

    /**
     * Off the render thread nothing happens: GL objects can only be deleted there, and the flags
     * stay as they are. On it, objects are deleted and all three flags reset, so the next call
     * recompiles, even after an earlier failure. Uniform location fields keep their values until
     * `ensurePrograms` refetches them.
     */
    public static void destroy() {
        if (!RenderSystem.isOnRenderThread()) {
            return;
        }
        // Each handle is zeroed after deletion, so `ensurePrograms` sees it as missing and calling
        // `destroy` twice does not delete twice.
        if (vertexArray > 0) {
            GL30.glDeleteVertexArrays(vertexArray);
            vertexArray = 0;
        }
        if (warpProgram > 0) {
            GL20.glDeleteProgram(warpProgram);
            warpProgram = 0;
        }
        if (compositeProgram > 0) {
            GL20.glDeleteProgram(compositeProgram);
            compositeProgram = 0;
        }
        unavailable = false;
        warned = false;
        prewarmed = false;
    }

    /**
     * Requires four non-null, pairwise distinct targets, so neither pass samples the target it
     * renders into. Source, live copy and warped target need `f_83919_` and positive
     * `m_83975_`/`m_83980_` texture ids, since all three are sampled. `destination` only needs a
     * positive `f_83920_`, since it is only bound as a framebuffer. The sampled targets'
     * `f_83915_`/`f_83916_` must equal the target size, so the 1:1 viewport and blit line up.
     * Camera coordinates must be finite because they become float uniforms.
     */
    private static boolean validInputs(
            RenderTarget source,
            RenderTarget liveCopy,
            RenderTarget warpedTarget,
            RenderTarget destination,
            Matrix4f sourceInverseViewProjection,
            Matrix4f currentViewProjection,
            Vec3 sourceCameraPosition,
            int targetWidth,
            int targetHeight
    ) {
        return source != null
                && liveCopy != null
                && warpedTarget != null
                && destination != null
                && source != liveCopy
                && source != warpedTarget
                && source != destination
                && liveCopy != warpedTarget
                && liveCopy != destination
                && warpedTarget != destination
                && source.f_83919_
                && liveCopy.f_83919_
                && warpedTarget.f_83919_
                && source.m_83975_() > 0
                && source.m_83980_() > 0
                && liveCopy.m_83975_() > 0
                && liveCopy.m_83980_() > 0
                && warpedTarget.m_83975_() > 0
                && warpedTarget.m_83980_() > 0
                && destination.f_83920_ > 0
                && source.f_83915_ == targetWidth
                && source.f_83916_ == targetHeight
                && liveCopy.f_83915_ == targetWidth
                && liveCopy.f_83916_ == targetHeight
                && warpedTarget.f_83915_ == targetWidth
                && warpedTarget.f_83916_ == targetHeight
                && sourceInverseViewProjection != null
                && currentViewProjection != null
                && sourceCameraPosition != null
                && Double.isFinite(sourceCameraPosition.f_82479_)
                && Double.isFinite(sourceCameraPosition.f_82480_)
                && Double.isFinite(sourceCameraPosition.f_82481_)
                && targetWidth > 0
                && targetHeight > 0;
    }

    /**
     * Sets `unavailable` first, so even if logging throws, no further draws are attempted. The
     * exception is logged only on the first failure.
     */
    private static void disableAfterFailure(RuntimeException exception) {
        unavailable = true;
        if (!warned) {
            warned = true;
            Elsewhere.LOGGER.warn(
                    "Elsewhere disabled the damped-Newton wrap compositor after an OpenGL failure; "
                            + "static continuity-frame fallback remains active.",
                    exception
            );
        }
    }

    /**
     * Returns true immediately once all three handles exist, so compilation happens at most once
     * per `destroy` cycle. On failure, every shader and program created so far is deleted before
     * `disable` marks the path unavailable. The vertex array is created only after both links
     * succeed.
     */
    private static boolean ensurePrograms() {
        if (warpProgram > 0 && compositeProgram > 0 && vertexArray > 0) {
            return true;
        }

        // One vertex shader object is compiled and attached to both programs.
        int vertexShader = compile(GL20.GL_VERTEX_SHADER, VERTEX_SHADER, "vertex");
        if (vertexShader <= 0) {
            return disable();
        }
        int warpFragment = compile(GL20.GL_FRAGMENT_SHADER, WARP_FRAGMENT_SHADER, "warp fragment");
        if (warpFragment <= 0) {
            GL20.glDeleteShader(vertexShader);
            return disable();
        }
        int compositeFragment = compile(
                GL20.GL_FRAGMENT_SHADER,
                COMPOSITE_FRAGMENT_SHADER,
                "composite fragment"
        );
        if (compositeFragment <= 0) {
            // Earlier shaders are released on this branch, because a failed compile of a later
            // stage leaves them with no program to attach to.
            GL20.glDeleteShader(vertexShader);
            GL20.glDeleteShader(warpFragment);
            return disable();
        }

        // Both links are attempted before checking either, so one cleanup block handles every
        // combination of failures.
        int linkedWarp = link(vertexShader, warpFragment, "warp");
        int linkedComposite = link(vertexShader, compositeFragment, "composite");
        // Deleting attached shaders only flags them in GL; linked programs keep working, and the
        // objects are freed when the programs are deleted.
        GL20.glDeleteShader(vertexShader);
        GL20.glDeleteShader(warpFragment);
        GL20.glDeleteShader(compositeFragment);
        // If only one program linked, it is deleted too, because `draw` needs both.
        if (linkedWarp <= 0 || linkedComposite <= 0) {
            if (linkedWarp > 0) {
                GL20.glDeleteProgram(linkedWarp);
            }
            if (linkedComposite > 0) {
                GL20.glDeleteProgram(linkedComposite);
            }
            return disable();
        }

        warpProgram = linkedWarp;
        compositeProgram = linkedComposite;
        // A single empty vertex array is enough, because neither program reads vertex attributes.
        vertexArray = GL30.glGenVertexArrays();
        warpSourceColorUniform = GL20.glGetUniformLocation(warpProgram, "SourceColor");
        warpSourceDepthUniform = GL20.glGetUniformLocation(warpProgram, "SourceDepth");
        warpSourceInverseViewProjectionUniform = GL20.glGetUniformLocation(
                warpProgram,
                "SourceInverseViewProjection"
        );
        warpCurrentViewProjectionUniform = GL20.glGetUniformLocation(
                warpProgram,
                "CurrentViewProjection"
        );
        warpSourceCameraPositionUniform = GL20.glGetUniformLocation(
                warpProgram,
                "SourceCameraPosition"
        );
        warpInverseSourceSizeUniform = GL20.glGetUniformLocation(warpProgram, "InverseSourceSize");
        compositeWarpedColorUniform = GL20.glGetUniformLocation(compositeProgram, "WarpedColor");
        compositeWarpedDepthUniform = GL20.glGetUniformLocation(compositeProgram, "WarpedDepth");
        compositeLiveColorUniform = GL20.glGetUniformLocation(compositeProgram, "LiveColor");
        compositeLiveDepthUniform = GL20.glGetUniformLocation(compositeProgram, "LiveDepth");
        compositeSourceColorUniform = GL20.glGetUniformLocation(compositeProgram, "SourceColor");
        compositeInverseTargetSizeUniform = GL20.glGetUniformLocation(
                compositeProgram,
                "InverseTargetSize"
        );
        compositeOverlayAlphaUniform = GL20.glGetUniformLocation(compositeProgram, "OverlayAlpha");
        compositeAllowLiveGeometryUniform = GL20.glGetUniformLocation(
                compositeProgram,
                "AllowLiveGeometry"
        );
        return true;
    }

    /**
     * Unlike `disableAfterFailure`, this logs nothing: `compile` and `link` already logged the
     * driver message.
     */
    private static boolean disable() {
        unavailable = true;
        return false;
    }

    /**
     * Returns the shader name, or 0 on failure; 0 is never a valid shader name, and callers test
     * for <= 0. The failing shader's info log, truncated to 8192 characters, is logged with
     * `label` before deletion.
     */
    private static int compile(int type, String source, String label) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) != GL11.GL_FALSE) {
            return shader;
        }
        String log = GL20.glGetShaderInfoLog(shader, 8192);
        GL20.glDeleteShader(shader);
        Elsewhere.LOGGER.warn("Could not compile Elsewhere wrap compositor {} shader: {}", label, log);
        return 0;
    }

    /**
     * Same contract as `compile`: returns the linked program or 0, deleting the failed program
     * after logging its info log.
     */
    private static int link(int vertexShader, int fragmentShader, String label) {
        int linkedProgram = GL20.glCreateProgram();
        GL20.glAttachShader(linkedProgram, vertexShader);
        GL20.glAttachShader(linkedProgram, fragmentShader);
        GL20.glLinkProgram(linkedProgram);
        if (GL20.glGetProgrami(linkedProgram, GL20.GL_LINK_STATUS) != GL11.GL_FALSE) {
            return linkedProgram;
        }
        String log = GL20.glGetProgramInfoLog(linkedProgram, 8192);
        GL20.glDeleteProgram(linkedProgram);
        Elsewhere.LOGGER.warn(
                "Could not link Elsewhere wrap compositor {} program: {}",
                label,
                log
        );
        return 0;
    }

    /**
     * Saves every piece of GL state the passes change, runs warp, optional blit and composite in
     * that order, and restores the state in finally even when a GL call throws. The order matters:
     * the composite samples `warpedTarget` written by pass 1, and relies on the blit having filled
     * `destination` for the pixels it discards.
     */
    private static void draw(
            RenderTarget source,
            RenderTarget liveCopy,
            RenderTarget warpedTarget,
            RenderTarget destination,
            Matrix4f sourceInverseViewProjection,
            Matrix4f currentViewProjection,
            Vec3 sourceCameraPosition,
            int targetWidth,
            int targetHeight,
            float alpha,
            boolean allowLiveGeometry
    ) {
        int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int previousVertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        // Five units are saved because the composite pass binds textures on units 0 through 4.
        int[] previousTextures = new int[5];
        for (int i = 0; i < previousTextures.length; ++i) {
            // `textureBinding` switches the active unit temporarily and switches back, so these
            // queries leave the active unit as it was.
            previousTextures[i] = textureBinding(GL13.GL_TEXTURE0 + i);
        }
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean cullEnabled = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int depthFunction = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        int blendSourceRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int blendDestinationRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int blendSourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int blendDestinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        int blendEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        int blendEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);

        try {
            // The viewport covers the full target size; `validInputs` guarantees the sampled
            // targets match it.
            GL11.glViewport(0, 0, targetWidth, targetHeight);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            // Blending is off so each fragment replaces the destination texel outright instead of
            // mixing with what was there.
            GL11.glDisable(GL11.GL_BLEND);
            GL30.glBindVertexArray(vertexArray);

            // Pass 1: reproject the source frame into the warped target with its current-view depth.
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, warpedTarget.f_83920_);
            CLEAR_COLOR.rewind();
            GL30.glClearBufferfv(GL11.GL_COLOR, 0, CLEAR_COLOR);
            CLEAR_DEPTH.rewind();
            GL30.glClearBufferfv(GL11.GL_DEPTH, 0, CLEAR_DEPTH);
            // Depth test with `GL_ALWAYS` and writes on means every kept fragment stores its
            // reprojected depth unconditionally. That depth is what the composite shader later
            // reads from `warpedTarget`.
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_ALWAYS);
            GL11.glDepthMask(true);
            GL20.glUseProgram(warpProgram);
            // Source color on unit 0 and depth on unit 1, matching the sampler indices uploaded
            // next.
            bindTexture(0, source.m_83975_());
            bindTexture(1, source.m_83980_());
            GL20.glUniform1i(warpSourceColorUniform, 0);
            GL20.glUniform1i(warpSourceDepthUniform, 1);
            uploadMatrix(warpSourceInverseViewProjectionUniform, sourceInverseViewProjection);
            uploadMatrix(warpCurrentViewProjectionUniform, currentViewProjection);
            GL20.glUniform3f(
                    warpSourceCameraPositionUniform,
                    (float) sourceCameraPosition.f_82479_,
                    (float) sourceCameraPosition.f_82480_,
                    (float) sourceCameraPosition.f_82481_
            );
            // Size of one source texel in UV units, e.g. width 1920 gives 1/1920. `Math.max(1,
            // ...)` keeps a zero dimension from producing infinity; the shader multiplies by it
            // for pixel tolerances.
            GL20.glUniform2f(
                    warpInverseSourceSizeUniform,
                    1.0F / Math.max(1, source.f_83915_),
                    1.0F / Math.max(1, source.f_83916_)
            );
            // A warp fragment survives only when its best UV lies inside the half-texel-inset
            // source area and reprojects in front of the camera with depth in [0, 0.99998). Its
            // source depth must also be below 0.99998, and it must land within 1.5 pixels of its
            // target (2.25 squared). No neighbouring source depth may differ by more than 0.030.
            // Its camera distance must be within four times plus 2 of the seed pixel's distance,
            // in either direction.
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);

            // Seed the destination with the complete cached source frame, so pixels the
            // composite pass discards keep that baseline.
            if (alpha > 0.0F) {
                // Skipped when alpha is 0, so prewarm leaves `destination` untouched by the source
                // frame. Sizes are equal by `validInputs`, so this is a 1:1 copy. Depth is copied
                // only when both `f_83919_` flags are set, and `GL_NEAREST` is the filter GL
                // accepts for depth blits.
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.f_83920_);
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destination.f_83920_);
                GL30.glBlitFramebuffer(
                        0,
                        0,
                        source.f_83915_,
                        source.f_83916_,
                        0,
                        0,
                        targetWidth,
                        targetHeight,
                        GL11.GL_COLOR_BUFFER_BIT
                                | ((source.f_83919_ && destination.f_83919_) ? GL11.GL_DEPTH_BUFFER_BIT : 0),
                        GL11.GL_NEAREST
                );
            }

            // Pass 2: composite the warped frame over the live copy, dilating into small holes.
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destination.f_83920_);
            // The composite writes color only; with depth test and writes off, the depth blitted
            // into `destination` stays as it was.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL20.glUseProgram(compositeProgram);
            // Units 0 to 4 hold warped color, warped depth, live color, live depth and source
            // color, and the uniforms below must use the same indices.
            bindTexture(0, warpedTarget.m_83975_());
            bindTexture(1, warpedTarget.m_83980_());
            bindTexture(2, liveCopy.m_83975_());
            bindTexture(3, liveCopy.m_83980_());
            bindTexture(4, source.m_83975_());
            GL20.glUniform1i(compositeWarpedColorUniform, 0);
            GL20.glUniform1i(compositeWarpedDepthUniform, 1);
            GL20.glUniform1i(compositeLiveColorUniform, 2);
            GL20.glUniform1i(compositeLiveDepthUniform, 3);
            GL20.glUniform1i(compositeSourceColorUniform, 4);
            // One destination pixel in UV units, used to step the 16-neighbour dilation offsets.
            GL20.glUniform2f(
                    compositeInverseTargetSizeUniform,
                    1.0F / Math.max(1, targetWidth),
                    1.0F / Math.max(1, targetHeight)
            );
            GL20.glUniform1f(compositeOverlayAlphaUniform, alpha);
            // Passed as an int because the shader tests `AllowLiveGeometry != 0`; with 0, live
            // depth never counts as valid and holes take dilated warp or the baseline instead.
            GL20.glUniform1i(compositeAllowLiveGeometryUniform, allowLiveGeometry ? 1 : 0);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        } finally {
            // Restores even after an exception from either pass, so the caller's program, bindings
            // and fixed-function state come back unchanged.
            GL20.glUseProgram(previousProgram);
            GL30.glBindVertexArray(previousVertexArray);
            // Each saved unit is rebound in turn; this changes the active unit, which is restored
            // afterwards.
            for (int i = 0; i < previousTextures.length; ++i) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTextures[i]);
            }
            // Reapplied after the loop, since the loop leaves unit 4 active.
            GL13.glActiveTexture(previousActiveTexture);
            if (blendEnabled) {
                GL11.glEnable(GL11.GL_BLEND);
            } else {
                GL11.glDisable(GL11.GL_BLEND);
            }
            if (depthEnabled) {
                GL11.glEnable(GL11.GL_DEPTH_TEST);
            } else {
                GL11.glDisable(GL11.GL_DEPTH_TEST);
            }
            if (cullEnabled) {
                GL11.glEnable(GL11.GL_CULL_FACE);
            } else {
                GL11.glDisable(GL11.GL_CULL_FACE);
            }
            if (scissorEnabled) {
                GL11.glEnable(GL11.GL_SCISSOR_TEST);
            } else {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
            }
            GL11.glDepthMask(depthMask);
            GL11.glDepthFunc(depthFunction);
            // Blend equation and functions are restored even though `draw` only disabled blending,
            // so the caller's full blend setup is preserved either way.
            GL20.glBlendEquationSeparate(blendEquationRgb, blendEquationAlpha);
            GL14.glBlendFuncSeparate(
                    blendSourceRgb,
                    blendDestinationRgb,
                    blendSourceAlpha,
                    blendDestinationAlpha
            );
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            // Read and draw bindings are restored separately, because the blit set them to
            // different framebuffers.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
        }
    }

    /**
     * Leaves `unit` as the active texture unit; `draw`'s finally block restores the caller's
     * active unit.
     */
    private static void bindTexture(int unit, int texture) {
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    /**
     * Returns the 2D texture bound on `textureUnit`, restoring the previously active unit before
     * returning.
     */
    private static int textureBinding(int textureUnit) {
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(textureUnit);
        int binding = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL13.glActiveTexture(previousActiveTexture);
        return binding;
    }

    /**
     * `clear` resets the position to 0. JOML's `get(FloatBuffer)` writes 16 floats in column-major
     * order without moving the position. Column-major is GL's native layout, so `transpose` is
     * false.
     */
    private static void uploadMatrix(int uniform, Matrix4f matrix) {
        MATRIX_BUFFER.clear();
        matrix.get(MATRIX_BUFFER);
        GL20.glUniformMatrix4fv(uniform, false, MATRIX_BUFFER);
    }

    private static FloatBuffer clearColor() {
        FloatBuffer value = BufferUtils.createFloatBuffer(4);
        // `flip` sets limit 4 and position 0, so the buffer holds exactly the four channel values
        // `glClearBufferfv` reads.
        value.put(0.0F).put(0.0F).put(0.0F).put(0.0F).flip();
        return value;
    }

    private static FloatBuffer clearDepth() {
        FloatBuffer value = BufferUtils.createFloatBuffer(1);
        // Flipped to position 0 and limit 1, the single depth value the depth clear reads.
        value.put(1.0F).flip();
        return value;
    }
}
