/*
 * Adds distance fog to shader-pack rendering by drawing full-screen passes directly into textures
 * of the active Iris pipeline, which it finds through reflection and lower-cased pack-name
 * substrings. Callers record the fog range with captureFrameFog and the projection with
 * captureProjection; each capture bumps a generation counter, and the stamped passes skip once
 * they have run for the current generation. renderReflectionBuffer and prepareCompositeSceneFog
 * back up a colour or depth texture and fog it in place, and the change stays until
 * restoreReflectionSource or restoreCompositeSceneDepth copies the backup back.
 * beforeOculusFramebufferBind only acts after prepareCompositeSceneFog succeeded in the same
 * generation, and render restores both preparations before either fogging the main target or, for
 * reduced-resolution packs, only tuning a per-pack fog colour calibration. Each drawing helper
 * saves the GL bindings and state it changes and restores them in a finally block.
 */
package patch.elsewhere.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import patch.elsewhere.Elsewhere;

/** Adds distance fog over the Iris composite result and reflection source. */
public final class ClientShaderFogRenderer {
    /**
     * Multiplies reflected distances before fogging, except for packs whose name contains
     * "rethinking", which use 1. With fog from 32 to 64, a reflected point 40 units away counts as
     * 80 and gets fog (80 - 32) / 32 = 1.5, clamped to 1, so reflections reach full fog at half
     * the real fog end.
     */
    private static final float REFLECTION_DISTANCE_SCALE = 2.0f;
    /**
     * Pulls the depth wall slightly in front of the fog end through wallDistance = max(fogStart +
     * 0.25, fogEnd - 0.35). For fog 32 to 64 that is 63.65; for a thin band 63.8 to 64 the first
     * term wins and gives 64.05.
     */
    private static final float REFLECTION_DEPTH_WALL_EPSILON = 0.35f;
    /**
     * Full-screen triangle with no vertex inputs: gl_VertexID picks one of the corners (-1,-1),
     * (3,-1) and (-1,3), whose triangle covers the whole [-1,1] viewport, so only an empty vertex
     * array has to be bound. vUv = position * 0.5 + 0.5 maps the visible part to 0..1. All three
     * programs here share this vertex stage.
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
     * Depth-only pass that rewrites a depth texture so nothing lies beyond WallDistance. Storage
     * UV is divided by UvScale and fragments outside the rendered region are discarded; with
     * UvScale 0.75 a pixel at storage 0.8 maps to 1.07 and is left alone. Each depth is
     * unprojected to a view-space point; if it is farther than WallDistance it is moved along its
     * ray to exactly that distance, reprojected through Projection, and NDC z is mapped to 0..1
     * with * 0.5 + 0.5. Sky texels get the wall depth along the far-plane ray, and near-zero w is
     * replaced by a signed 1e-6.
     */
    private static final String DEPTH_WALL_FRAGMENT_SHADER = """
            #version 150
            uniform sampler2D SourceDepth;
            uniform mat4 InverseProjection;
            uniform mat4 Projection;
            uniform float WallDistance;
            uniform float UvScale;

            in vec2 vUv;
            out vec4 unusedColor;

            void main() {
                float safeUvScale = max(UvScale, 0.0001);
                vec2 storageUv = clamp(vUv, vec2(0.0), vec2(1.0));
                vec2 uv = storageUv / safeUvScale;
                if (uv.x > 1.0 || uv.y > 1.0) discard;
                float depth = texture(SourceDepth, storageUv).r;

                // Fill sky with the same synthetic shell too. Otherwise the original terrain
                // silhouette survives as the boundary between "wall pixels" and untouched sky
                // pixels, which is precisely the gray mountain/block outline we are removing.
                if (depth >= 0.999999) {
                    vec4 farClip = vec4(uv * 2.0 - 1.0, 1.0, 1.0);
                    vec4 farView = InverseProjection * farClip;
                    float safeFarW = abs(farView.w) < 0.000001
                            ? (farView.w < 0.0 ? -0.000001 : 0.000001)
                            : farView.w;
                    vec3 direction = normalize(farView.xyz / safeFarW);
                    vec4 wallClip = Projection * vec4(direction * WallDistance, 1.0);
                    float safeClipW = abs(wallClip.w) < 0.000001
                            ? (wallClip.w < 0.0 ? -0.000001 : 0.000001)
                            : wallClip.w;
                    gl_FragDepth = clamp((wallClip.z / safeClipW) * 0.5 + 0.5, 0.0, 1.0);
                    unusedColor = vec4(0.0);
                    return;
                }

                vec4 clip = vec4(uv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
                vec4 view = InverseProjection * clip;
                float safeW = abs(view.w) < 0.000001
                        ? (view.w < 0.0 ? -0.000001 : 0.000001)
                        : view.w;
                vec3 viewPosition = view.xyz / safeW;
                float distanceFromCamera = length(viewPosition);

                if (distanceFromCamera > WallDistance) {
                    vec3 direction = distanceFromCamera > 0.000001
                            ? viewPosition / distanceFromCamera
                            : vec3(0.0, 0.0, -1.0);
                    vec4 wallClip = Projection * vec4(direction * WallDistance, 1.0);
                    float safeClipW = abs(wallClip.w) < 0.000001
                            ? (wallClip.w < 0.0 ? -0.000001 : 0.000001)
                            : wallClip.w;
                    gl_FragDepth = clamp((wallClip.z / safeClipW) * 0.5 + 0.5, 0.0, 1.0);
                } else {
                    gl_FragDepth = depth;
                }
                unusedColor = vec4(0.0);
            }
            """;
    /**
     * Colour pass over Nostalgia's reflection capture: reads a scene position per pixel and, where
     * its length exceeds WallDistance, writes FogColor with negative channels clamped to zero. The
     * test is written as !(distance > wall) so NaN positions also discard and keep their stored
     * value.
     */
    private static final String NOSTALGIA_CAPTURE_MASK_FRAGMENT_SHADER = """
            #version 150
            uniform sampler2D CaptureScenePosition;
            uniform vec3 FogColor;
            uniform float WallDistance;

            in vec2 vUv;
            out vec4 fragColor;

            void main() {
                vec3 scenePosition = texture(CaptureScenePosition, vUv).rgb;
                float sceneDistance = length(scenePosition);

                // Zero/NaN entries are either uninitialized or already invalid. Leave them alone
                // so Nostalgia can continue using its normal sky fallback for those directions.
                if (!(sceneDistance > WallDistance)) discard;

                fragColor = vec4(max(FogColor, vec3(0.0)), 1.0);
            }
            """;

    /**
     * Main fog shader. Depth is sampled at logicalUv * DepthUvScale, unprojected to a view
     * distance (sky returns FogEnd) and multiplied by DistanceScale; fog = clamp((d - FogStart) /
     * (FogEnd - FogStart)), so with 32 to 64 a distance of 48 gives 0.5. HardWallOnly swaps that
     * for a smoothstep over the last metre, 63 to 63.8 for FogEnd 64. Output follows the flags in
     * priority order: RewriteSceneColor, AlphaOnly, AttenuateOnly, else FogColor with alpha = fog
     * for blending.
     */
    private static final String FRAGMENT_SHADER = """
            #version 150
            uniform sampler2D SceneDepth;
            uniform sampler2D SceneColor;
            uniform mat4 InverseProjection;
            uniform vec3 FogColor;
            uniform float FogStart;
            uniform float FogEnd;
            uniform float DistanceScale;
            uniform float AlphaOnly;
            uniform float AttenuateOnly;
            uniform float RewriteSceneColor;
            uniform float AttenuateSceneAlpha;
            uniform float ForceFogOpaqueAlpha;
            uniform float UvScale;
            uniform float DepthUvScale;
            uniform float SceneEncodingOffset;
            uniform float SceneEncodingScale;
            uniform float SceneEncodingGamma;
            uniform float HardWallOnly;

            in vec2 vUv;
            out vec4 fragColor;

            float distanceFromDepth(float depth, vec2 logicalUv) {
                if (depth >= 0.999999) return FogEnd;
                vec4 clip = vec4(logicalUv * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
                vec4 view = InverseProjection * clip;
                float safeW = abs(view.w) < 0.000001
                        ? (view.w < 0.0 ? -0.000001 : 0.000001)
                        : view.w;
                return length(view.xyz / safeW);
            }

            void main() {
                float safeUvScale = max(UvScale, 0.0001);
                vec2 storageUv = clamp(vUv, vec2(0.0), vec2(1.0));
                vec2 logicalUv = storageUv / safeUvScale;
                if (logicalUv.x > 1.0 || logicalUv.y > 1.0) discard;
                vec2 depthUv = clamp(logicalUv * max(DepthUvScale, 0.0001), vec2(0.0), vec2(1.0));
                float depth = texture(SceneDepth, depthUv).r;
                float distanceFromCamera = distanceFromDepth(depth, logicalUv) * DistanceScale;
                float fog = clamp((distanceFromCamera - FogStart)
                        / max(FogEnd - FogStart, 0.0001), 0.0, 1.0);
                if (HardWallOnly > 0.5) {
                    // Compatibility stages that exist only to keep hidden geometry out of SSR
                    // must not apply the visible distance gradient. Restrict them to roughly the
                    // final metre before the opaque wall; the one authoritative gradual fog pass
                    // happens immediately before temporal reconstruction.
                    float wallStart = max(FogStart, FogEnd - 1.0);
                    float wallEnd = max(wallStart + 0.01, FogEnd - 0.20);
                    fog = smoothstep(wallStart, wallEnd, distanceFromCamera);
                }

                if (RewriteSceneColor > 0.5) {
                    vec4 source = texture(SceneColor, storageUv);
                    float scale = max(abs(SceneEncodingScale), 0.0001);
                    float gamma = max(SceneEncodingGamma, 0.0001);
                    vec3 decoded = pow(max((source.rgb - vec3(SceneEncodingOffset)) / scale,
                            vec3(0.0)), vec3(1.0 / gamma));
                    vec3 fogged = mix(decoded, max(FogColor, vec3(0.0)), fog);
                    vec3 encoded = vec3(SceneEncodingOffset)
                            + scale * pow(max(fogged, vec3(0.0)), vec3(gamma));
                    float alpha = source.a;
                    if (ForceFogOpaqueAlpha > 0.5) {
                        // Some packs use this alpha as "SSR hit is valid" and fall back to
                        // voxel/path-traced geometry whenever it is below one. The fog wall must
                        // therefore be a valid opaque reflection result, not a transparent miss.
                        alpha = mix(alpha, 1.0, fog);
                    } else if (AttenuateSceneAlpha > 0.5) {
                        alpha *= 1.0 - fog;
                    }
                    fragColor = vec4(encoded, alpha);
                } else if (AlphaOnly > 0.5) {
                    fragColor = vec4(0.0, 0.0, 0.0, 1.0 - fog);
                } else if (AttenuateOnly > 0.5) {
                    // Legacy encoded-radiance attenuation fallback.
                    float transmittance = max(1.0 - fog, 0.0);
                    float encodedTransmittance = pow(transmittance,
                            max(SceneEncodingGamma, 0.0001));
                    float attenuation = 1.0 - encodedTransmittance;
                    float encodedOffset = SceneEncodingOffset * attenuation;
                    fragColor = vec4(encodedOffset, encodedOffset, encodedOffset, attenuation);
                } else {
                    fragColor = vec4(FogColor, fog);
                }
            }
            """;

    /**
     * One 16-float buffer reused for every matrix upload in this class; it is cleared before each
     * fill so the upload sees all 16 values.
     */
    private static final FloatBuffer MATRIX_BUFFER = BufferUtils.createFloatBuffer(16);

    /**
     * Fog distances from captureFrameFog; every draw passes them as FogStart and FogEnd, and the
     * wall distances and the calibration threshold are derived from them.
     */
    private static float frameFogStart;
    private static float frameFogEnd;
    /**
     * True only for finite distances with end above start; render resets it to false, so each
     * frame needs a fresh captureFrameFog before any pass runs.
     */
    private static boolean frameFogActive;
    /**
     * Copy of the projection from captureProjection, used by the reflection and pack-space passes;
     * render clears it along with the fog flag.
     */
    private static Matrix4f frameProjection;

    /**
     * GL object names created lazily by the ensure methods, zero meaning not created. The three
     * programs share vertexArray, and the colour and depth framebuffers are reattached to a
     * different texture for each pass.
     */
    private static int program;
    private static int depthWallProgram;
    private static int nostalgiaCaptureMaskProgram;
    private static int vertexArray;
    private static int colorOnlyFramebuffer;
    private static int depthOnlyFramebuffer;
    /**
     * Texture last attached successfully by attachColorTarget, reset to zero when an attachment is
     * incomplete.
     */
    private static int attachedColorTexture;
    /**
     * Scratch framebuffers shared by the colour and depth copies and the calibration readbacks;
     * every use detaches their old attachments first.
     */
    private static int reflectionCopyReadFramebuffer;
    private static int reflectionCopyDrawFramebuffer;
    /**
     * Colour backup of the reflection source plus the size and internal format it was allocated
     * with; it is reused while all three match and reallocated otherwise.
     */
    private static int reflectionBackupTexture;
    private static int reflectionBackupWidth;
    private static int reflectionBackupHeight;
    private static int reflectionBackupInternalFormat;
    /**
     * Single depth backup shared by the reflection depth wall and the pack-space depth wall, so
     * whichever preparation ran last is the one restoreReflectionDepth undoes.
     */
    private static int reflectionDepthBackupTexture;
    private static int reflectionDepthBackupWidth;
    private static int reflectionDepthBackupHeight;
    private static int reflectionDepthBackupInternalFormat;
    /**
     * Depth texture currently holding a wall-clamped copy, with its size at preparation time;
     * restoreReflectionDepth copies back only if the texture still has that size.
     */
    private static int preparedReflectionDepthTexture;
    private static int preparedReflectionDepthWidth;
    private static int preparedReflectionDepthHeight;
    /**
     * Reflection target whose colour was fogged this frame, or null; restoreReflectionSource
     * copies the colour backup into it and clears it.
     */
    private static ReflectionTarget preparedReflectionTarget;
    /**
     * Uniform locations of the main fog program, looked up once right after it links.
     */
    private static int sceneDepthUniform;
    private static int sceneColorUniform;
    private static int inverseProjectionUniform;
    private static int fogColorUniform;
    private static int fogStartUniform;
    private static int fogEndUniform;
    private static int distanceScaleUniform;
    private static int alphaOnlyUniform;
    private static int attenuateOnlyUniform;
    private static int rewriteSceneColorUniform;
    private static int attenuateSceneAlphaUniform;
    private static int forceFogOpaqueAlphaUniform;
    private static int uvScaleUniform;
    private static int depthUvScaleUniform;
    private static int sceneEncodingOffsetUniform;
    private static int sceneEncodingScaleUniform;
    private static int sceneEncodingGammaUniform;
    private static int hardWallOnlyUniform;
    /**
     * Uniform locations of the depth-wall program.
     */
    private static int depthWallSourceDepthUniform;
    private static int depthWallInverseProjectionUniform;
    private static int depthWallProjectionUniform;
    private static int depthWallDistanceUniform;
    private static int depthWallUvScaleUniform;
    /**
     * Uniform locations of the Nostalgia capture mask program.
     */
    private static int nostalgiaCaptureScenePositionUniform;
    private static int nostalgiaCaptureFogColorUniform;
    private static int nostalgiaCaptureWallDistanceUniform;
    /**
     * Set when the matching program fails to compile or link; its ensure method then returns false
     * until destroy clears the flag, so a failing shader is not rebuilt every frame.
     */
    private static boolean unavailable;
    private static boolean depthWallUnavailable;
    private static boolean nostalgiaCaptureMaskUnavailable;
    /**
     * One-shot flags so each warning or activation message is logged once; warnedFramebuffer is
     * cleared after a successful attach, and destroy clears every one of them.
     */
    private static boolean warnedFramebuffer;
    private static boolean warnedReflectionLookup;
    private static boolean loggedPass;
    private static boolean loggedReflectionPass;
    private static boolean loggedReflectionDepthWall;
    private static boolean loggedPackSpaceFog;
    private static boolean loggedReducedFinalFog;
    private static boolean loggedNostalgiaCaptureMask;
    private static boolean loggedNostalgiaComposite3Fog;
    private static boolean loggedTemporalPrepassFog;
    private static boolean warnedPackSpaceFog;
    /**
     * Incremented by every captureFrameFog; the last*Generation fields below hold the value at
     * which each stamped pass last completed, so comparing them tells whether the pass already ran
     * for this capture.
     */
    private static long fogCaptureGeneration;
    /**
     * Start at Long.MIN_VALUE so they never equal the counter's initial zero.
     */
    private static long lastReflectionGeneration = Long.MIN_VALUE;
    private static long lastPackSpaceGeneration = Long.MIN_VALUE;
    private static long lastTemporalFogGeneration = Long.MIN_VALUE;
    /**
     * Pipeline object the cached resolution scale was read for, compared by identity, so a rebuilt
     * pipeline causes the setting to be reread; the scale defaults to 0.75.
     */
    private static Object cachedPackSpacePipeline;
    private static float cachedPackSpaceUvScale = 0.75f;
    /**
     * Per-pack fog colour calibration keyed by the lower-case pack name (empty string for null)
     * and created on first lookup.
     */
    private static final Map<String, FogColorCalibration> REDUCED_FOG_CALIBRATIONS = new HashMap<>();
    /**
     * Readback buffers sized for a 5x5 patch of depth floats (25) and a 3x3 patch of RGBA floats
     * (36).
     */
    private static final FloatBuffer CALIBRATION_DEPTH_BUFFER = BufferUtils.createFloatBuffer(25);
    private static final FloatBuffer CALIBRATION_COLOR_BUFFER = BufferUtils.createFloatBuffer(36);
    /**
     * Sixteen sample points on a ring near the image border, tried one per calibration attempt in
     * turn; none lies at the centre.
     */
    private static final float[][] CALIBRATION_UVS = {
            {0.08f, 0.08f}, {0.30f, 0.08f}, {0.50f, 0.08f}, {0.70f, 0.08f}, {0.92f, 0.08f},
            {0.08f, 0.30f}, {0.92f, 0.30f}, {0.08f, 0.50f}, {0.92f, 0.50f},
            {0.08f, 0.70f}, {0.92f, 0.70f}, {0.08f, 0.92f}, {0.30f, 0.92f},
            {0.50f, 0.92f}, {0.70f, 0.92f}, {0.92f, 0.92f}
    };

    /**
     * Only static members are used; the class is never instantiated.
     */
    private ClientShaderFogRenderer() {
    }

    /**
     * Records this frame's fog range. Fog is active only when both values are finite and end
     * exceeds start: 32 to 64 is active, while 64 to 32 or an infinite end is not. The generation
     * increments even for inactive captures, which re-arms the stamped passes.
     */
    public static void captureFrameFog(float fogStart, float fogEnd) {
        frameFogStart = fogStart;
        frameFogEnd = fogEnd;
        frameFogActive = Float.isFinite(fogStart) && Float.isFinite(fogEnd) && fogEnd > fogStart;
        fogCaptureGeneration++;
    }

    /**
     * Turns fog off without touching the generation, so every pass skips until the next capture.
     */
    public static void clearFrameFog() {
        frameFogActive = false;
    }

    /**
     * Stores a copy so later changes to the caller's matrix do not affect this frame; null clears
     * it and disables the passes that need it.
     */
    public static void captureProjection(Matrix4f projection) {
        frameProjection = projection == null ? null : new Matrix4f(projection);
    }

    /**
     * Fogs the pack's reflection source texture in place for one frame: it finds the target, picks
     * a depth texture, inverts the projection, backs up the colour, draws fog reading from the
     * backup, optionally clamps depth onto a wall, and records the target so
     * restoreReflectionSource can undo it.
     */
    public static void renderReflectionBuffer() {
        // Undo any earlier preparation first so fog never compounds on the same source.
        restoreReflectionSource();

        // The restore above runs before this check, so a repeat call within the same generation
        // only undoes the earlier preparation and returns.
        if (!frameFogActive || unavailable
                || !ClientRendererCompatibility.usesConfirmedActiveShaderPack()
                || lastReflectionGeneration == fogCaptureGeneration) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !ClientDreamState.appliesTo(minecraft.f_91073_)) {
            return;
        }
        // The target must be a usable scene image with a live texture and a positive size;
        // findReflectionTarget returns null for other packs and failed lookups.
        ReflectionTarget reflection = findReflectionTarget();
        if (reflection == null || !reflection.sceneImage || reflection.textureId <= 0
                || reflection.width <= 0 || reflection.height <= 0) {
            return;
        }
        RenderTarget main = minecraft.m_91385_();
        // Depth preference: the pipeline's no-translucents depth, then its main depth, then the
        // main render target's depth.
        int depthTexture = reflection.depthTexture > 0 ? reflection.depthTexture
                : reflection.sourceDepthTexture > 0 ? reflection.sourceDepthTexture
                : main.m_83980_();
        if (depthTexture <= 0 || frameProjection == null) {
            return;
        }
        // A singular or non-finite projection cannot be inverted, so the pass is skipped; the 1e-7
        // threshold treats near-singular matrices the same way.
        Matrix4f projection = new Matrix4f(frameProjection);
        float determinant = projection.determinant();
        if (!Float.isFinite(determinant) || Math.abs(determinant) < 1.0e-7f) {
            return;
        }
        // Inverted once on the CPU and uploaded, so the shader only multiplies per pixel.
        Matrix4f inverseProjection = new Matrix4f(projection).invert();
        if (!ensureProgram()) {
            return;
        }

        // Back up the source so it can be restored once the frame has consumed it.
        if (!snapshotReflectionSource(reflection)) {
            return;
        }

        // From here on the source is backed up and marked prepared, so each early return restores
        // it first.
        float[] fogColor = RenderSystem.getShaderFogColor();
        if (fogColor == null || fogColor.length < 3) {
            restoreReflectionSource();
            return;
        }
        // attachColorTarget only reattaches the texture to the shared colour framebuffer; draw
        // relies on that attachment and binds the framebuffer itself.
        if (!attachColorTarget(reflection.textureId)) {
            restoreReflectionSource();
            return;
        }
        // Packs whose name contains "rethinking" use the real distance and the hard-wall mode; the
        // others use the doubled distance and the linear gradient.
        boolean rethinkingReflection =
                reflection.packName.contains("rethinking");
        // Reads colour from the backup copy while writing into the original texture, so the shader
        // never samples the texture it renders to. preserveAlpha is true, so blending modes change
        // only RGB; uvScale and depthUvScale are 1, so the whole texture is processed and depth is
        // read at the same UV.
        draw(reflection.width, reflection.height, depthTexture,
                reflectionBackupTexture, inverseProjection,
                fogColor[0], fogColor[1], fogColor[2],
                reflection.alphaOnly, true,
                false, reflection.rewriteRgb,
                reflection.attenuateAlpha,
                reflection.forceFogOpaqueAlpha,
                reflection.sceneEncodingOffset,
                reflection.sceneEncodingScale,
                reflection.sceneEncodingGamma,
                rethinkingReflection
                        ? 1.0f : REFLECTION_DISTANCE_SCALE, 1.0f, 1.0f,
                rethinkingReflection);

        // The wall goes only into a reflection depth texture distinct from the main target's
        // depth, so the depth that render later samples for its own pass is never rewritten here.
        if (reflection.depthTexture > 0
                && reflection.depthTexture != main.m_83980_()) {
            // Pull reflection depth beyond the fog wall onto the wall itself, so later passes
            // see an opaque wall instead of the hidden geometry behind it.
            float wallDistance =
                    Math.max(frameFogStart + 0.25f,
                            frameFogEnd - REFLECTION_DEPTH_WALL_EPSILON);
            // A failure here keeps the colour fog in place; only the depth-wall log line is
            // skipped.
            if (prepareReflectionDepthWall(reflection.depthTexture, projection,
                    inverseProjection, wallDistance, 1.0f)) {
                logReflectionDepthWall(reflection);
            }
        }

        // Records the target for restoreReflectionSource and stamps the generation so later calls
        // for this capture skip.
        preparedReflectionTarget = reflection;
        logReflectionPass(reflection);
        lastReflectionGeneration = fogCaptureGeneration;
    }

    /**
     * Applies the hard fog wall to the reduced-resolution scene target of Kappa/Nostalgia and
     * clamps its depth onto that wall until {@link #restoreCompositeSceneDepth()} runs.
     */
    public static void prepareCompositeSceneFog() {
        // Same gating as the reflection pass but against lastPackSpaceGeneration; success here is
        // what later lets beforeOculusFramebufferBind act for this generation.
        if (!frameFogActive || unavailable
                || !ClientRendererCompatibility.usesConfirmedActiveShaderPack()
                || lastPackSpaceGeneration == fogCaptureGeneration) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null
                || !ClientDreamState.appliesTo(minecraft.f_91073_)
                || frameProjection == null) {
            return;
        }
        // Null unless the pack name contains "kappa" or "nostalgia" and the pipeline's colortex0,
        // depth texture and sizes resolve.
        PackSpaceTarget target = findPackSpaceTarget();
        if (target == null) {
            return;
        }
        Matrix4f projection = new Matrix4f(frameProjection);
        float determinant = projection.determinant();
        if (!Float.isFinite(determinant)
                || Math.abs(determinant) < 1.0e-7f) {
            return;
        }
        Matrix4f inverseProjection = new Matrix4f(projection).invert();
        float[] fogColor = RenderSystem.getShaderFogColor();
        // ensureProgram runs before attachColorTarget because it creates the framebuffer the
        // attach uses. Failures are logged once through warnPackSpaceFog and leave the textures
        // untouched.
        if (fogColor == null || fogColor.length < 3
                || !ensureProgram()
                || !attachColorTarget(target.textureId)) {
            warnPackSpaceFog(target, "could not prepare color target");
            return;
        }
        // The requested fog colour scaled by this pack's calibration, which render measures from
        // the finished image.
        float[] injectedFogColor = reducedFogInputColor(
                target.packName, fogColor);
        // Hard-wall pass over colortex0: no scene-colour input, alpha preserved, FogColor blended
        // with alpha = fog, and both UV scales set to the resolution scale so depth is read where
        // colour is written. With scale 0.75, storage UV 0.6 becomes logical 0.8 for unprojection
        // and is still sampled at 0.6 in depth.
        draw(target.width, target.height, target.depthTexture,
                0, inverseProjection,
                injectedFogColor[0], injectedFogColor[1],
                injectedFogColor[2], false, true, false, false, false,
                false, 0.0f, 1.0f, 1.0f, 1.0f,
                target.uvScale,
                target.uvScale, true);
        // Same wall distance as the reflection depth wall; depth stays clamped until
        // restoreCompositeSceneDepth.
        float wallDistance = Math.max(frameFogStart + 0.25f,
                frameFogEnd - REFLECTION_DEPTH_WALL_EPSILON);
        // The colour fog is already drawn when this fails; the mask and the generation stamp are
        // skipped, so a later call in the same generation runs the whole pass again.
        if (!prepareReflectionDepthWall(target.depthTexture, projection,
                inverseProjection, wallDistance, target.uvScale)) {
            warnPackSpaceFog(target, "could not prepare depth wall");
            return;
        }
        // Only packs whose name contains "nostalgia" also get their reflection capture masked at
        // the same wall distance.
        if (target.packName.contains("nostalgia")) {
            maskNostalgiaReflectionCapture(injectedFogColor[0],
                    injectedFogColor[1], injectedFogColor[2],
                    wallDistance);
        }
        // The stamp both blocks repeats of this pass and unlocks beforeOculusFramebufferBind for
        // this capture.
        lastPackSpaceGeneration = fogCaptureGeneration;
        if (!loggedPackSpaceFog) {
            loggedPackSpaceFog = true;
            Elsewhere.LOGGER.info("Elsewhere shader pack-space wall guard active (pack={}, colortex=0, depthtex0={}, uvScale={}, fogEnd={})",
                    target.packName, target.depthTexture, target.uvScale,
                    frameFogEnd);
        }
    }

    /** Restores the depth texture that the pack-space wall guard overwrote. */
    public static void restoreCompositeSceneDepth() {
        // The depth backup is shared with the reflection pass, so this also undoes a reflection
        // depth wall if that was the last one prepared.
        restoreReflectionDepth();
    }

    /** Restores the reflection source colour and depth that were fogged for the current frame. */
    public static void restoreReflectionSource() {
        // The target is cleared before copying so a second call does nothing. The backup is copied
        // back only if both textures still exist and the target kept its recorded size, since a
        // resized texture would no longer match the backup.
        ReflectionTarget target = preparedReflectionTarget;
        preparedReflectionTarget = null;
        if (target != null && reflectionBackupTexture > 0 && target.textureId > 0
                && GL11.glIsTexture(reflectionBackupTexture)
                && GL11.glIsTexture(target.textureId)
                && textureDimension(target.textureId, GL11.GL_TEXTURE_WIDTH)
                        == target.width
                && textureDimension(target.textureId, GL11.GL_TEXTURE_HEIGHT)
                        == target.height) {
            copyColorTexture(reflectionBackupTexture, target.textureId,
                    target.width, target.height);
        }
        // Depth is restored even when no colour target was prepared.
        restoreReflectionDepth();
    }

    /**
     * Called before the shader pack binds a framebuffer. For Nostalgia and Kappa, fogs the
     * inputs of the matching composite stages before the pack reads them.
     */
    public static void beforeOculusFramebufferBind(Object framebuffer) {
        // Acts only after prepareCompositeSceneFog succeeded in this generation, and only for pack
        // names containing "nostalgia" or "kappa".
        if (!frameFogActive || unavailable || framebuffer == null
                || frameProjection == null
                || lastPackSpaceGeneration != fogCaptureGeneration
                || !ClientRendererCompatibility.usesConfirmedActiveShaderPack()) {
            return;
        }
        String name = currentShaderPackName();
        boolean nostalgia = name.contains("nostalgia");
        boolean temporalPack = nostalgia || name.contains("kappa");
        if (!temporalPack) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null
                || !ClientDreamState.appliesTo(minecraft.f_91073_)) {
            return;
        }
        // Reflection lookups can throw; any failure is logged once at debug level and leaves this
        // bind unfogged.
        try {
            Matrix4f projection = new Matrix4f(frameProjection);
            float determinant = projection.determinant();
            if (!Float.isFinite(determinant)
                    || Math.abs(determinant) < 1.0e-7f) {
                return;
            }
            Matrix4f inverseProjection = new Matrix4f(projection).invert();
            float[] fogColor = RenderSystem.getShaderFogColor();
            if (fogColor == null || fogColor.length < 3
                    || !ensureProgram()) {
                return;
            }
            float[] injectedFogColor = reducedFogInputColor(
                    name, fogColor);
            // The Nostalgia composite3 check is not stamped, so it runs on every bind in the
            // generation and fogs only when the bound framebuffer matches that stage's
            // five-attachment layout.
            if (nostalgia) {
                // Apply the hard wall to the colour input of Nostalgia's composite3 stage.
                NostalgiaCompositeInput input =
                        findNostalgiaComposite3Input(framebuffer);
                if (input != null && attachColorTarget(input.textureId)) {
                    // Hard-wall mode with alpha preserved, drawn into the side of colortex0 the
                    // stage is not writing.
                    draw(input.width, input.height, input.depthTexture, 0,
                            inverseProjection, injectedFogColor[0],
                            injectedFogColor[1], injectedFogColor[2], false, true, false,
                            false, false, false, 0.0f, 1.0f, 1.0f, 1.0f,
                            input.uvScale, input.uvScale, true);
                    if (!loggedNostalgiaComposite3Fog) {
                        loggedNostalgiaComposite3Fog = true;
                        Elsewhere.LOGGER.info("Elsewhere Nostalgia composite3 SSR source fog active (colortex0={}, depthtex0={}, outputSide={}, uvScale={})",
                                input.textureId, input.depthTexture,
                                input.outputSide, input.uvScale);
                    }
                }
            }
            // The gradual pass has its own stamp so it runs once per generation even though this
            // hook fires on every framebuffer bind.
            if (lastTemporalFogGeneration != fogCaptureGeneration) {
                TemporalPrepassInput input =
                        findTemporalPrepassInput(framebuffer, name);
                if (input != null) {
                    // Give the pre-TAA stage its original depth back before fogging its input.
                    restoreReflectionDepth();
                    // The generation is stamped only after a successful attach, so a failed attach
                    // lets a later bind try again.
                    if (attachColorTarget(input.textureId)) {
                        // The gradual fog pass: applied once per frame to the pre-TAA input.
                        draw(input.width, input.height, input.depthTexture, 0, inverseProjection,
                                injectedFogColor[0], injectedFogColor[1], injectedFogColor[2],
                                false, true, false, false, false, false, 0.0f, 1.0f,
                                1.0f, 1.0f, input.uvScale, input.uvScale, false);
                        // render sees this stamp and, for reduced-resolution packs, skips its own
                        // full fog and only calibrates.
                        lastTemporalFogGeneration = fogCaptureGeneration;
                        if (!loggedTemporalPrepassFog) {
                            loggedTemporalPrepassFog = true;
                            Elsewhere.LOGGER.info(
                                    "Elsewhere reduced-resolution pre-TAA fog active "
                                            + "(pack={}, colortex0={}, depthtex0={}, "
                                            + "outputSide={}, uvScale={})",
                                    name, input.textureId,
                                    input.depthTexture, input.outputSide,
                                    input.uvScale);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!warnedPackSpaceFog) {
                warnedPackSpaceFog = true;
                Elsewhere.LOGGER.debug("Elsewhere could not prepare reduced-resolution composite fog", exception);
            }
        }
    }

    /**
     * Identifies Nostalgia's composite3 binding by shape: colour attachments 0 to 4 must each be
     * the main or alt texture of colortex0, 3, 5, 7 and 8 in that order, and attachment 5 must be
     * empty. It returns the colortex0 side not attached for output, sized from colortex0, with the
     * pipeline depth and the resolution scale. Any mismatch gives null; reflection errors
     * propagate to the caller.
     */
    private static NostalgiaCompositeInput findNostalgiaComposite3Input(
            Object bindingFramebuffer)
            throws ReflectiveOperationException {
        Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
        Object pipelineManager = irisClass.getMethod("getPipelineManager").invoke(null);
        if (pipelineManager == null) {
            return null;
        }
        Object pipeline = pipelineManager.getClass().getMethod("getPipelineNullable").invoke(pipelineManager);
        if (pipeline == null) {
            return null;
        }
        Field renderTargetsField = findField(pipeline.getClass(), "renderTargets");
        if (renderTargetsField == null) {
            return null;
        }
        renderTargetsField.setAccessible(true);
        Object renderTargets = renderTargetsField.get(pipeline);
        if (renderTargets == null) {
            return null;
        }
        // Expected colour targets in attachment order: the loop pairs attachment slot i with
        // targetIndices[i].
        int[] targetIndices = new int[] {0, 3, 5, 7, 8};
        Object[] targets = new Object[targetIndices.length];
        int[] outputs = new int[targetIndices.length];
        Method attachmentMethod = bindingFramebuffer
                .getClass().getMethod("getColorAttachment", int.class);
        for (int slot = 0; slot < targetIndices.length; slot++) {
            // A missing render target or a non-numeric attachment means the binding does not
            // belong to this stage.
            Object target = renderTargets.getClass().getMethod("get", int.class)
                    .invoke(renderTargets, targetIndices[slot]);
            if (target == null) {
                return null;
            }
            targets[slot] = target;
            Object attached = attachmentMethod.invoke(bindingFramebuffer, slot);
            if (!(attached instanceof Number number)) {
                return null;
            }
            int output = number.intValue();
            int main = textureId(target.getClass().getMethod("getMainTexture").invoke(target));
            int alt = textureId(target.getClass().getMethod("getAltTexture").invoke(target));
            // An attachment that is zero or neither side of the expected target rules the binding
            // out.
            if (output <= 0 || (output != main && output != alt)) {
                return null;
            }
            outputs[slot] = output;
        }
        // The binding must have exactly these five attachments; a sixth one means another stage.
        Object sixthAttachment = attachmentMethod.invoke(bindingFramebuffer, 5);
        if (sixthAttachment instanceof Number number && number.intValue() != 0) {
            return null;
        }
        Object target = targets[0];
        int main = textureId(target.getClass().getMethod("getMainTexture").invoke(target));
        int alt = textureId(target.getClass().getMethod("getAltTexture").invoke(target));
        int active = outputs[0];
        // If colortex0's main texture is attached for output the input is alt, and the reverse;
        // outputSide records the attached side for the log.
        int input = active == main ? alt : main;
        int depth = textureId(renderTargets.getClass().getMethod("getDepthTexture").invoke(renderTargets));
        int width = (Integer) target.getClass().getMethod("getWidth").invoke(target);
        int height = (Integer) target.getClass().getMethod("getHeight").invoke(target);
        // Both textures must still exist in GL before they are drawn with.
        if (input <= 0 || depth <= 0 || width <= 0 || height <= 0
                || !GL11.glIsTexture(input)
                || !GL11.glIsTexture(depth)) {
            return null;
        }
        String packName = currentShaderPackName();
        float uvScale = resolvePackSpaceUvScale(irisClass, pipeline, packName);
        return new NostalgiaCompositeInput(input, depth, width, height,
                uvScale, active == main ? "MAIN" : "ALT");
    }

    /**
     * Same shape test for the stage the gradual fog targets: three colour attachments matching
     * colortex0, 5 and 8 for names containing "nostalgia", or 0, 3 and 9 for "kappa", with
     * attachment 3 empty. Returns the unattached side of colortex0 with the pipeline depth and
     * resolution scale, or null for any other layout.
     */
    private static TemporalPrepassInput findTemporalPrepassInput(
            Object bindingFramebuffer, String packName)
            throws ReflectiveOperationException {
        boolean nostalgia = packName.contains("nostalgia");
        boolean kappa = packName.contains("kappa");
        if (!nostalgia && !kappa) {
            return null;
        }
        Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
        Object pipelineManager = irisClass.getMethod("getPipelineManager").invoke(null);
        if (pipelineManager == null) {
            return null;
        }
        Object pipeline = pipelineManager.getClass().getMethod("getPipelineNullable").invoke(pipelineManager);
        if (pipeline == null) {
            return null;
        }
        Field renderTargetsField = findField(pipeline.getClass(), "renderTargets");
        if (renderTargetsField == null) {
            return null;
        }
        renderTargetsField.setAccessible(true);
        Object renderTargets = renderTargetsField.get(pipeline);
        if (renderTargets == null) {
            return null;
        }
        // Index lists are matched to attachments 0, 1 and 2 in order.
        int[] targetIndices = nostalgia
                ? new int[] {0, 5, 8} : new int[] {0, 3, 9};
        Object[] targets = new Object[targetIndices.length];
        int[] outputs = new int[targetIndices.length];
        Method attachmentMethod = bindingFramebuffer
                .getClass().getMethod("getColorAttachment", int.class);
        for (int slot = 0; slot < targetIndices.length; slot++) {
            Object target = renderTargets.getClass().getMethod("get", int.class)
                    .invoke(renderTargets, targetIndices[slot]);
            if (target == null) {
                return null;
            }
            targets[slot] = target;
            Object attached = attachmentMethod.invoke(bindingFramebuffer, slot);
            if (!(attached instanceof Number number)) {
                return null;
            }
            int output = number.intValue();
            int main = textureId(target.getClass().getMethod("getMainTexture").invoke(target));
            int alt = textureId(target.getClass().getMethod("getAltTexture").invoke(target));
            if (output <= 0 || (output != main && output != alt)) {
                return null;
            }
            outputs[slot] = output;
        }
        // A non-zero fourth attachment marks a stage with more outputs, so the binding is
        // rejected.
        Object fourthAttachment = attachmentMethod.invoke(bindingFramebuffer, 3);
        if (fourthAttachment instanceof Number number && number.intValue() != 0) {
            return null;
        }
        Object target = targets[0];
        int main = textureId(target.getClass().getMethod("getMainTexture").invoke(target));
        int alt = textureId(target.getClass().getMethod("getAltTexture").invoke(target));
        int active = outputs[0];
        int input = active == main ? alt : main;
        int depth = textureId(renderTargets.getClass().getMethod("getDepthTexture").invoke(renderTargets));
        int width = (Integer) target.getClass().getMethod("getWidth").invoke(target);
        int height = (Integer) target.getClass().getMethod("getHeight").invoke(target);
        if (input <= 0 || depth <= 0 || width <= 0 || height <= 0
                || !GL11.glIsTexture(input) || !GL11.glIsTexture(depth)) {
            return null;
        }
        float uvScale = resolvePackSpaceUvScale(irisClass, pipeline, packName);
        return new TemporalPrepassInput(input, depth, width, height, uvScale,
                active == main ? "MAIN" : "ALT");
    }

    /**
     * End-of-frame fog. It undoes any reflection and depth preparation, then clears the frame's
     * fog flag and projection whatever happens next, so the next frame needs fresh captures. For
     * reduced-resolution packs whose pre-TAA fog ran this generation it only updates the colour
     * calibration; otherwise it blends the full gradient over the main target using the projection
     * passed in.
     */
    public static void render(Matrix4f projection) {
        restoreReflectionSource();
        restoreCompositeSceneDepth();
        boolean fogWasActive = frameFogActive;
        // Read before the fog flag is cleared; 1 for names containing neither "kappa" nor
        // "nostalgia".
        float finalDepthScale =
                fogWasActive ? finalDepthUvScale() : 1.0f;
        // Example: Nostalgia at scale 0.75 with the pre-TAA pass stamped this generation takes the
        // calibration-only path; at scale 1, or when the pre-TAA pass did not run, the final fog
        // is drawn here instead.
        boolean reducedTemporalFinal = fogWasActive
                && finalDepthScale < 0.9999f
                && lastTemporalFogGeneration == fogCaptureGeneration;
        frameFogActive = false;
        frameProjection = null;
        Minecraft minecraft = Minecraft.m_91087_();
        if (!fogWasActive || unavailable || projection == null
                || minecraft.f_91073_ == null
                || !ClientDreamState.appliesTo(minecraft.f_91073_)
                || !ClientRendererCompatibility.usesConfirmedActiveShaderPack()) {
            return;
        }
        RenderTarget target = minecraft.m_91385_();
        // The calibration compares the requested fog colour against this finished image.
        if (reducedTemporalFinal) {
            float[] finalFogColor = RenderSystem.getShaderFogColor();
            if (finalFogColor != null && finalFogColor.length >= 3) {
                updateReducedFogCalibration(target, projection,
                        finalDepthScale, finalFogColor,
                        currentShaderPackName());
            }
            // The pre-TAA pass already fogged this frame; only calibrate the fog colour here.
            return;
        }
        if (!target.f_83919_ || target.f_83915_ <= 0 || target.f_83916_ <= 0
                || target.m_83975_() <= 0 || target.m_83980_() <= 0) {
            return;
        }
        float determinant = projection.determinant();
        if (!Float.isFinite(determinant) || Math.abs(determinant) < 1.0e-7f) {
            return;
        }
        Matrix4f inverseProjection = new Matrix4f(projection).invert();
        // ensureProgram must run first because it creates the colour framebuffer attachColorTarget
        // uses.
        if (!ensureProgram() || !attachColorTarget(target.m_83975_())) {
            return;
        }

        // The draw below uses full-resolution colour (uvScale 1) with depth read through
        // finalDepthScale: at 0.75 a pixel at UV 0.5 samples depth at 0.375. preserveAlpha is
        // false, so alpha is blended as well.
        float[] fogColor = RenderSystem.getShaderFogColor();
        if (fogColor == null || fogColor.length < 3) {
            return;
        }
        // Blend the full distance fog gradient over the final image.
        draw(target.f_83915_, target.f_83916_, target.m_83980_(), 0,
                inverseProjection,
                fogColor[0], fogColor[1], fogColor[2], false, false, false, false, false, false,
                0.0f, 1.0f, 1.0f, 1.0f, 1.0f, finalDepthScale, false);
        if (finalDepthScale < 0.9999f && !loggedReducedFinalFog) {
            loggedReducedFinalFog = true;
            Elsewhere.LOGGER.info(
                    "Elsewhere reduced-resolution final fog active "
                            + "(pack={}, depthUvScale={})",
                    currentShaderPackName(), finalDepthScale);
        }
        if (!loggedPass) {
            loggedPass = true;
            Elsewhere.LOGGER.info("Elsewhere shader fog pass active (near={}, far={}, depthUvScale={})",
                    frameFogStart, frameFogEnd, finalDepthScale);
        }
    }

    /**
     * Releases every GL object after restoring any prepared source, and resets all state to its
     * initial values, including failure flags, generation counters and calibrations, so the next
     * use rebuilds programs and logs activation again.
     */
    public static void destroy() {
        restoreReflectionSource();
        frameFogActive = false;
        frameProjection = null;
        if (program != 0) {
            GL20.glDeleteProgram(program);
        }
        if (depthWallProgram != 0) {
            GL20.glDeleteProgram(depthWallProgram);
        }
        if (nostalgiaCaptureMaskProgram != 0) {
            GL20.glDeleteProgram(nostalgiaCaptureMaskProgram);
        }
        if (vertexArray != 0) {
            GL30.glDeleteVertexArrays(vertexArray);
        }
        if (colorOnlyFramebuffer != 0) {
            GL30.glDeleteFramebuffers(colorOnlyFramebuffer);
        }
        if (depthOnlyFramebuffer != 0) {
            GL30.glDeleteFramebuffers(depthOnlyFramebuffer);
        }
        if (reflectionCopyReadFramebuffer != 0) {
            GL30.glDeleteFramebuffers(reflectionCopyReadFramebuffer);
        }
        if (reflectionCopyDrawFramebuffer != 0) {
            GL30.glDeleteFramebuffers(reflectionCopyDrawFramebuffer);
        }
        if (reflectionBackupTexture != 0) {
            GL11.glDeleteTextures(reflectionBackupTexture);
        }
        if (reflectionDepthBackupTexture != 0) {
            GL11.glDeleteTextures(reflectionDepthBackupTexture);
        }
        program = 0;
        depthWallProgram = 0;
        nostalgiaCaptureMaskProgram = 0;
        vertexArray = 0;
        colorOnlyFramebuffer = 0;
        depthOnlyFramebuffer = 0;
        attachedColorTexture = 0;
        reflectionCopyReadFramebuffer = 0;
        reflectionCopyDrawFramebuffer = 0;
        reflectionBackupTexture = 0;
        reflectionBackupWidth = 0;
        reflectionBackupHeight = 0;
        reflectionBackupInternalFormat = 0;
        reflectionDepthBackupTexture = 0;
        reflectionDepthBackupWidth = 0;
        reflectionDepthBackupHeight = 0;
        reflectionDepthBackupInternalFormat = 0;
        preparedReflectionDepthTexture = 0;
        preparedReflectionDepthWidth = 0;
        preparedReflectionDepthHeight = 0;
        preparedReflectionTarget = null;
        unavailable = false;
        depthWallUnavailable = false;
        nostalgiaCaptureMaskUnavailable = false;
        warnedFramebuffer = false;
        warnedReflectionLookup = false;
        loggedPass = false;
        loggedReflectionPass = false;
        loggedReflectionDepthWall = false;
        loggedPackSpaceFog = false;
        loggedReducedFinalFog = false;
        loggedNostalgiaCaptureMask = false;
        loggedNostalgiaComposite3Fog = false;
        loggedTemporalPrepassFog = false;
        warnedPackSpaceFog = false;
        cachedPackSpacePipeline = null;
        cachedPackSpaceUvScale = 0.75f;
        fogCaptureGeneration = 0L;
        lastReflectionGeneration = Long.MIN_VALUE;
        lastPackSpaceGeneration = Long.MIN_VALUE;
        lastTemporalFogGeneration = Long.MIN_VALUE;
        REDUCED_FOG_CALIBRATIONS.clear();
    }

    /**
     * Builds the main fog program once. A compile or link failure sets unavailable, which stops
     * every fog pass until destroy. The shader objects are deleted after linking since a linked
     * program stays usable without them; the empty vertex array and colour framebuffer are created
     * here, which is why attachColorTarget needs this first.
     */
    private static boolean ensureProgram() {
        if (program != 0) {
            return true;
        }
        if (unavailable) {
            return false;
        }
        int vertex = compile(GL20.GL_VERTEX_SHADER, VERTEX_SHADER, "vertex");
        int fragment = compile(GL20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER, "fragment");
        if (vertex == 0 || fragment == 0) {
            if (vertex != 0) {
                GL20.glDeleteShader(vertex);
            }
            if (fragment != 0) {
                GL20.glDeleteShader(fragment);
            }
            unavailable = true;
            return false;
        }
        int linked = GL20.glCreateProgram();
        GL20.glAttachShader(linked, vertex);
        GL20.glAttachShader(linked, fragment);
        GL20.glLinkProgram(linked);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(linked, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            Elsewhere.LOGGER.warn("Could not link Elsewhere shader fog program: {}",
                    GL20.glGetProgramInfoLog(linked, 8192));
            GL20.glDeleteProgram(linked);
            unavailable = true;
            return false;
        }
        program = linked;
        vertexArray = GL30.glGenVertexArrays();
        colorOnlyFramebuffer = GL30.glGenFramebuffers();
        sceneDepthUniform = GL20.glGetUniformLocation(program, "SceneDepth");
        sceneColorUniform = GL20.glGetUniformLocation(program, "SceneColor");
        inverseProjectionUniform = GL20.glGetUniformLocation(program, "InverseProjection");
        fogColorUniform = GL20.glGetUniformLocation(program, "FogColor");
        fogStartUniform = GL20.glGetUniformLocation(program, "FogStart");
        fogEndUniform = GL20.glGetUniformLocation(program, "FogEnd");
        distanceScaleUniform = GL20.glGetUniformLocation(program, "DistanceScale");
        alphaOnlyUniform = GL20.glGetUniformLocation(program, "AlphaOnly");
        attenuateOnlyUniform = GL20.glGetUniformLocation(program, "AttenuateOnly");
        rewriteSceneColorUniform = GL20.glGetUniformLocation(program, "RewriteSceneColor");
        attenuateSceneAlphaUniform = GL20.glGetUniformLocation(program, "AttenuateSceneAlpha");
        forceFogOpaqueAlphaUniform = GL20.glGetUniformLocation(program, "ForceFogOpaqueAlpha");
        uvScaleUniform = GL20.glGetUniformLocation(program, "UvScale");
        depthUvScaleUniform = GL20.glGetUniformLocation(program, "DepthUvScale");
        sceneEncodingOffsetUniform = GL20.glGetUniformLocation(program, "SceneEncodingOffset");
        sceneEncodingScaleUniform = GL20.glGetUniformLocation(program, "SceneEncodingScale");
        sceneEncodingGammaUniform = GL20.glGetUniformLocation(program, "SceneEncodingGamma");
        hardWallOnlyUniform = GL20.glGetUniformLocation(program, "HardWallOnly");
        return true;
    }

    /**
     * Same build pattern for the depth-wall program with its own failure flag, so a failure here
     * leaves colour fog working. It reuses the shared vertex array if present and creates the
     * depth-only framebuffer attachDepthTarget uses.
     */
    private static boolean ensureDepthWallProgram() {
        if (depthWallProgram != 0) {
            return true;
        }
        if (depthWallUnavailable) {
            return false;
        }
        int vertex = compile(GL20.GL_VERTEX_SHADER, VERTEX_SHADER, "depth-wall vertex");
        int fragment = compile(GL20.GL_FRAGMENT_SHADER, DEPTH_WALL_FRAGMENT_SHADER, "depth-wall fragment");
        if (vertex == 0 || fragment == 0) {
            if (vertex != 0) {
                GL20.glDeleteShader(vertex);
            }
            if (fragment != 0) {
                GL20.glDeleteShader(fragment);
            }
            depthWallUnavailable = true;
            return false;
        }

        int linked = GL20.glCreateProgram();
        GL20.glAttachShader(linked, vertex);
        GL20.glAttachShader(linked, fragment);
        GL20.glLinkProgram(linked);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(linked, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            Elsewhere.LOGGER.warn("Could not link Elsewhere reflection depth-wall program: {}",
                    GL20.glGetProgramInfoLog(linked, 8192));
            GL20.glDeleteProgram(linked);
            depthWallUnavailable = true;
            return false;
        }
        depthWallProgram = linked;
        if (vertexArray == 0) {
            vertexArray = GL30.glGenVertexArrays();
        }
        depthOnlyFramebuffer = GL30.glGenFramebuffers();
        depthWallSourceDepthUniform = GL20.glGetUniformLocation(depthWallProgram, "SourceDepth");
        depthWallInverseProjectionUniform = GL20.glGetUniformLocation(depthWallProgram, "InverseProjection");
        depthWallProjectionUniform = GL20.glGetUniformLocation(depthWallProgram, "Projection");
        depthWallDistanceUniform = GL20.glGetUniformLocation(depthWallProgram, "WallDistance");
        depthWallUvScaleUniform = GL20.glGetUniformLocation(depthWallProgram, "UvScale");
        return true;
    }

    /**
     * Same build pattern for the Nostalgia mask program; it creates the vertex array and colour
     * framebuffer only if the main program has not, so it also works on its own.
     */
    private static boolean ensureNostalgiaCaptureMaskProgram() {
        if (nostalgiaCaptureMaskProgram != 0) {
            return true;
        }
        if (nostalgiaCaptureMaskUnavailable) {
            return false;
        }
        int vertex = compile(GL20.GL_VERTEX_SHADER, VERTEX_SHADER,
                "nostalgia-capture vertex");
        int fragment = compile(GL20.GL_FRAGMENT_SHADER,
                NOSTALGIA_CAPTURE_MASK_FRAGMENT_SHADER,
                "nostalgia-capture fragment");
        if (vertex == 0 || fragment == 0) {
            if (vertex != 0) {
                GL20.glDeleteShader(vertex);
            }
            if (fragment != 0) {
                GL20.glDeleteShader(fragment);
            }
            nostalgiaCaptureMaskUnavailable = true;
            return false;
        }
        int linked = GL20.glCreateProgram();
        GL20.glAttachShader(linked, vertex);
        GL20.glAttachShader(linked, fragment);
        GL20.glLinkProgram(linked);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(linked, GL20.GL_LINK_STATUS)
                == GL11.GL_FALSE) {
            Elsewhere.LOGGER.warn("Could not link Elsewhere Nostalgia reflection-cache mask program: {}",
                    GL20.glGetProgramInfoLog(linked, 8192));
            GL20.glDeleteProgram(linked);
            nostalgiaCaptureMaskUnavailable = true;
            return false;
        }
        nostalgiaCaptureMaskProgram = linked;
        if (vertexArray == 0) {
            vertexArray = GL30.glGenVertexArrays();
        }
        if (colorOnlyFramebuffer == 0) {
            colorOnlyFramebuffer = GL30.glGenFramebuffers();
        }
        nostalgiaCaptureScenePositionUniform =
                GL20.glGetUniformLocation(nostalgiaCaptureMaskProgram,
                        "CaptureScenePosition");
        nostalgiaCaptureFogColorUniform =
                GL20.glGetUniformLocation(nostalgiaCaptureMaskProgram,
                        "FogColor");
        nostalgiaCaptureWallDistanceUniform =
                GL20.glGetUniformLocation(nostalgiaCaptureMaskProgram,
                        "WallDistance");
        return true;
    }

    /**
     * Returns the shader name, or 0 after logging up to 8192 characters of the info log and
     * deleting the failed shader.
     */
    private static int compile(int type, String source, String label) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) != GL11.GL_FALSE) {
            return shader;
        }
        Elsewhere.LOGGER.warn("Could not compile Elsewhere shader fog {} shader: {}",
                label, GL20.glGetShaderInfoLog(shader, 8192));
        GL20.glDeleteShader(shader);
        return 0;
    }

    /**
     * Attaches the texture as colour attachment 0 of the shared colour framebuffer and checks
     * completeness, restoring the previous draw binding in finally. The attachment and draw buffer
     * stay on the framebuffer object for the next draw or mask. An incomplete result is logged
     * once until a later attach succeeds.
     */
    private static boolean attachColorTarget(int colorTexture) {
        if (colorTexture <= 0 || !GL11.glIsTexture(colorTexture)) {
            return false;
        }
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, colorOnlyFramebuffer);
            GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, colorTexture, 0);
            // The draw buffer is stored on the framebuffer object, so it stays set when draw binds
            // this framebuffer without setting it again.
            GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
            int status = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
            if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
                attachedColorTexture = 0;
                if (!warnedFramebuffer) {
                    warnedFramebuffer = true;
                    Elsewhere.LOGGER.warn("Elsewhere shader fog color framebuffer is incomplete: 0x{}",
                            Integer.toHexString(status));
                }
                return false;
            }
            attachedColorTexture = colorTexture;
            warnedFramebuffer = false;
            return true;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
        }
    }

    /**
     * Draws one full-screen triangle with the main fog program into whatever texture
     * attachColorTarget last attached. Depth goes on unit 0 and the optional scene colour on unit
     * 1; the booleans become 0/1 float uniforms and also choose the blend setup, so each shader
     * mode gets matching fixed-function state. Program, vertex array, units 0 and 1, enables,
     * masks, blend functions and equations, viewport and both framebuffer bindings are saved first
     * and restored in finally.
     */
    private static void draw(int targetWidth, int targetHeight, int sceneDepthTexture, int sceneColorTexture,
            Matrix4f inverseProjection, float red, float green, float blue, boolean alphaOnly,
            boolean preserveAlpha, boolean attenuateOnly,
            boolean rewriteSceneColor, boolean attenuateSceneAlpha,
            boolean forceFogOpaqueAlpha,
            float sceneEncodingOffset, float sceneEncodingScale, float sceneEncodingGamma,
            float distanceScale, float uvScale, float depthUvScale,
            boolean hardWallOnly) {
        int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int previousVertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        int previousTexture0 = textureBinding(GL13.GL_TEXTURE0);
        int previousTexture1 = textureBinding(GL13.GL_TEXTURE1);
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean cullEnabled = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int blendSourceRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int blendDestinationRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int blendSourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int blendDestinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        int blendEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        int blendEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        ByteBuffer colorMask = BufferUtils.createByteBuffer(4);
        GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
        boolean redMask = colorMask.get(0) != 0;
        boolean greenMask = colorMask.get(1) != 0;
        boolean blueMask = colorMask.get(2) != 0;
        boolean alphaMask = colorMask.get(3) != 0;
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        try {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, colorOnlyFramebuffer);
            // Cover the whole target texture.
            GL11.glViewport(0, 0, targetWidth, targetHeight);
            // Depth test and writes are off so the target's depth is never touched; cull and
            // scissor are off so the triangle covers the whole viewport.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            // Rewrite mode outputs the finished colour, so blending is off and each pixel is
            // replaced.
            if (rewriteSceneColor) {
                GL11.glDisable(GL11.GL_BLEND);
            } else {
                GL11.glEnable(GL11.GL_BLEND);
            }
            GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);
            // Blend factors per mode, matching what the shader outputs for the same flags.
            if (rewriteSceneColor) {
                // The shader writes the fogged colour directly in the pack's encoded colour space.
                GL11.glColorMask(true, true, true, true);
            } else if (alphaOnly) {
                // Colour channels are masked off; destination alpha is multiplied by 1 - fog.
                GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ZERO,
                        GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
                // Alpha factors ZERO and SRC_ALPHA give dst.a = dst.a * (1 - fog); fog 0.25 turns
                // 0.8 into 0.6.
                GL11.glColorMask(false, false, false, true);
            } else if (attenuateOnly) {
                // Scale the colour by the encoded transmittance and add the encoded offset;
                // alpha stays untouched.
                GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA,
                        GL11.GL_ZERO, GL11.GL_ONE);
                // With source alpha = 1 - T^gamma and colour = offset times that, the result is
                // dst * T^gamma + offset * (1 - T^gamma); alpha factors ZERO and ONE keep the
                // destination alpha.
                GL11.glColorMask(true, true, true, false);
            } else {
                // Default mode: rgb = FogColor * fog + dst * (1 - fog), so fog 0.5 over black with
                // fog colour 0.8 gives 0.4. Alpha accumulates as fog + dst.a * (1 - fog) unless
                // preserveAlpha masks it.
                GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA,
                        GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
                if (preserveAlpha) {
                    // Blend only RGB and keep the target's alpha unchanged.
                    GL11.glColorMask(true, true, true, false);
                }
            }

            // A zero scene-colour texture simply unbinds unit 1, which the shader reads only in
            // rewrite mode.
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vertexArray);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneDepthTexture);
            GL20.glUniform1i(sceneDepthUniform, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE1);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneColorTexture);
            GL20.glUniform1i(sceneColorUniform, 1);
            // Uploaded without transpose because JOML writes matrices to buffers in column-major
            // order, the layout GL expects.
            MATRIX_BUFFER.clear();
            inverseProjection.get(MATRIX_BUFFER);
            GL20.glUniformMatrix4fv(inverseProjectionUniform, false, MATRIX_BUFFER);
            GL20.glUniform3f(fogColorUniform, red, green, blue);
            GL20.glUniform1f(fogStartUniform, frameFogStart);
            GL20.glUniform1f(fogEndUniform, frameFogEnd);
            GL20.glUniform1f(distanceScaleUniform, distanceScale);
            GL20.glUniform1f(alphaOnlyUniform, alphaOnly ? 1.0f : 0.0f);
            GL20.glUniform1f(attenuateOnlyUniform, attenuateOnly ? 1.0f : 0.0f);
            GL20.glUniform1f(rewriteSceneColorUniform, rewriteSceneColor ? 1.0f : 0.0f);
            GL20.glUniform1f(attenuateSceneAlphaUniform,
                    attenuateSceneAlpha ? 1.0f : 0.0f);
            GL20.glUniform1f(forceFogOpaqueAlphaUniform,
                    forceFogOpaqueAlpha ? 1.0f : 0.0f);
            // UV scales are floored at 0.0001 here and again in the shader, so a zero scale cannot
            // divide by zero.
            GL20.glUniform1f(uvScaleUniform, Math.max(0.0001f, uvScale));
            GL20.glUniform1f(depthUvScaleUniform, Math.max(0.0001f, depthUvScale));
            GL20.glUniform1f(sceneEncodingOffsetUniform, sceneEncodingOffset);
            GL20.glUniform1f(sceneEncodingScaleUniform, sceneEncodingScale);
            GL20.glUniform1f(sceneEncodingGammaUniform, sceneEncodingGamma);
            GL20.glUniform1f(hardWallOnlyUniform, hardWallOnly ? 1.0f : 0.0f);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        } finally {
            // Unit 1 is restored last and then the saved active unit is reselected, so the caller
            // gets back both bindings and its active unit.
            GL20.glUseProgram(previousProgram);
            GL30.glBindVertexArray(previousVertexArray);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture0);
            GL13.glActiveTexture(GL13.GL_TEXTURE1);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture1);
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
            GL11.glColorMask(redMask, greenMask, blueMask, alphaMask);
            GL20.glBlendEquationSeparate(blendEquationRgb, blendEquationAlpha);
            GL14.glBlendFuncSeparate(blendSourceRgb, blendDestinationRgb,
                    blendSourceAlpha, blendDestinationAlpha);
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
        }
    }

    /**
     * Copies the reflection colour into a backup of the same size and internal format, and marks
     * the target prepared only after the copy succeeded, so a failed snapshot leaves nothing for
     * restoreReflectionSource to write back.
     */
    private static boolean snapshotReflectionSource(ReflectionTarget reflection) {
        if (!GL11.glIsTexture(reflection.textureId)) {
            return false;
        }
        int internalFormat = textureInternalFormat(reflection.textureId);
        if (internalFormat <= 0
                || !ensureReflectionBackup(reflection.width, reflection.height,
                        internalFormat)) {
            return false;
        }
        if (!copyColorTexture(reflection.textureId, reflectionBackupTexture,
                reflection.width, reflection.height)) {
            return false;
        }
        preparedReflectionTarget = reflection;
        return true;
    }

    /**
     * Backs up a depth texture, records it for restoreReflectionDepth, then redraws it with the
     * wall shader reading the backup and writing the original. Rejects non-finite or non-positive
     * wall distances and textures whose size or format cannot be read.
     */
    private static boolean prepareReflectionDepthWall(int sourceDepthTexture,
            Matrix4f projection, Matrix4f inverseProjection, float wallDistance,
            float uvScale) {
        if (sourceDepthTexture <= 0 || !GL11.glIsTexture(sourceDepthTexture)
                || !Float.isFinite(wallDistance) || wallDistance <= 0.0f
                || !ensureDepthWallProgram()) {
            return false;
        }
        int width = textureDimension(sourceDepthTexture,
                GL11.GL_TEXTURE_WIDTH);
        int height = textureDimension(sourceDepthTexture,
                GL11.GL_TEXTURE_HEIGHT);
        int internalFormat = textureInternalFormat(sourceDepthTexture);
        if (width <= 0 || height <= 0 || internalFormat <= 0
                || !ensureReflectionDepthBackup(width, height, internalFormat)
                || !copyDepthTexture(sourceDepthTexture,
                        reflectionDepthBackupTexture, width, height)) {
            return false;
        }
        // Recorded before the draw so the failure branch below can restore through
        // restoreReflectionDepth.
        preparedReflectionDepthTexture = sourceDepthTexture;
        preparedReflectionDepthWidth = width;
        preparedReflectionDepthHeight = height;
        if (!drawReflectionDepthWall(sourceDepthTexture,
                reflectionDepthBackupTexture, width, height, projection,
                inverseProjection, wallDistance, uvScale)) {
            restoreReflectionDepth();
            return false;
        }
        return true;
    }

    /**
     * Clears the prepared record before copying, so it acts at most once per preparation; the copy
     * is skipped if either texture is gone or the target was resized since preparation.
     */
    private static void restoreReflectionDepth() {
        int target = preparedReflectionDepthTexture;
        int width = preparedReflectionDepthWidth;
        int height = preparedReflectionDepthHeight;
        preparedReflectionDepthTexture = 0;
        preparedReflectionDepthWidth = 0;
        preparedReflectionDepthHeight = 0;
        if (target <= 0 || reflectionDepthBackupTexture <= 0
                || width <= 0 || height <= 0
                || !GL11.glIsTexture(target)
                || !GL11.glIsTexture(reflectionDepthBackupTexture)
                || textureDimension(target, GL11.GL_TEXTURE_WIDTH) != width
                || textureDimension(target, GL11.GL_TEXTURE_HEIGHT) != height) {
            return;
        }
        copyDepthTexture(reflectionDepthBackupTexture, target, width, height);
    }

    /**
     * Writes only depth: the depth-only framebuffer holds destinationDepthTexture, colour writes
     * are masked, and the shader samples sourceDepthTexture, which has to be a different texture
     * because sampling the one being rendered to is undefined in GL.
     */
    private static boolean drawReflectionDepthWall(int destinationDepthTexture,
            int sourceDepthTexture, int width, int height,
            Matrix4f projection, Matrix4f inverseProjection,
            float wallDistance, float uvScale) {
        if (!attachDepthTarget(destinationDepthTexture)) {
            return false;
        }
        int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int previousVertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        int previousTexture0 = textureBinding(GL13.GL_TEXTURE0);
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean cullEnabled = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean stencilEnabled = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int depthFunction = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        ByteBuffer colorMask = BufferUtils.createByteBuffer(4);
        GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
        boolean redMask = colorMask.get(0) != 0;
        boolean greenMask = colorMask.get(1) != 0;
        boolean blueMask = colorMask.get(2) != 0;
        boolean alphaMask = colorMask.get(3) != 0;
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        try {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, depthOnlyFramebuffer);
            GL11.glViewport(0, 0, width, height);
            // GL writes depth only while the depth test is enabled, so the test is on with
            // GL_ALWAYS to store every fragment's gl_FragDepth regardless of the old value.
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_ALWAYS);
            GL11.glDepthMask(true);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            // Stencil is disabled as well, since with a packed depth-stencil attachment an enabled
            // stencil test could drop fragments.
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            GL11.glColorMask(false, false, false, false);

            GL20.glUseProgram(depthWallProgram);
            GL30.glBindVertexArray(vertexArray);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, sourceDepthTexture);
            GL20.glUniform1i(depthWallSourceDepthUniform, 0);
            // Cleared before each matrix fill so each upload reads the full 16 floats.
            MATRIX_BUFFER.clear();
            inverseProjection.get(MATRIX_BUFFER);
            GL20.glUniformMatrix4fv(depthWallInverseProjectionUniform, false, MATRIX_BUFFER);
            MATRIX_BUFFER.clear();
            projection.get(MATRIX_BUFFER);
            GL20.glUniformMatrix4fv(depthWallProjectionUniform, false, MATRIX_BUFFER);
            GL20.glUniform1f(depthWallDistanceUniform, wallDistance);
            GL20.glUniform1f(depthWallUvScaleUniform, Math.max(0.0001f, uvScale));
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
            return true;
        } finally {
            GL20.glUseProgram(previousProgram);
            GL30.glBindVertexArray(previousVertexArray);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture0);
            GL13.glActiveTexture(previousActiveTexture);
            if (depthEnabled) {
                GL11.glEnable(GL11.GL_DEPTH_TEST);
            } else {
                GL11.glDisable(GL11.GL_DEPTH_TEST);
            }
            if (blendEnabled) {
                GL11.glEnable(GL11.GL_BLEND);
            } else {
                GL11.glDisable(GL11.GL_BLEND);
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
            if (stencilEnabled) {
                GL11.glEnable(GL11.GL_STENCIL_TEST);
            } else {
                GL11.glDisable(GL11.GL_STENCIL_TEST);
            }
            GL11.glDepthFunc(depthFunction);
            GL11.glDepthMask(depthMask);
            GL11.glColorMask(redMask, greenMask, blueMask, alphaMask);
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
        }
    }

    /**
     * Attaches a depth texture to the depth-only framebuffer. Every colour, depth, stencil and
     * depth-stencil attachment is detached first so a previous texture of another format cannot
     * remain beside the new one; packed formats go to the combined attachment point, others to the
     * depth one.
     */
    private static boolean attachDepthTarget(int depthTexture) {
        if (depthTexture <= 0 || !GL11.glIsTexture(depthTexture)) {
            return false;
        }
        int internalFormat = textureInternalFormat(depthTexture);
        boolean packedDepthStencil = internalFormat == GL30.GL_DEPTH24_STENCIL8
                || internalFormat == GL30.GL_DEPTH32F_STENCIL8;
        int depthAttachment = packedDepthStencil
                ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT;
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, depthOnlyFramebuffer);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, 0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, 0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_STENCIL_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, 0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, 0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, depthAttachment,
                    GL11.GL_TEXTURE_2D, depthTexture, 0);
            // With no colour attachment, draw and read buffers are set to none, as a depth-only
            // framebuffer requires.
            GL11.glDrawBuffer(GL11.GL_NONE);
            GL11.glReadBuffer(GL11.GL_NONE);
            return GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER)
                    == GL30.GL_FRAMEBUFFER_COMPLETE;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
        }
    }

    /**
     * Reuses the depth backup while size and format match, otherwise deletes and reallocates it.
     * Allocation format and type follow the internal format: the packed 24/8 and 32F/8 formats
     * take DEPTH_STENCIL with their packed types, others DEPTH_COMPONENT with floats. The
     * temporary bind uses unit 1 and restores the caller's binding and active unit.
     */
    private static boolean ensureReflectionDepthBackup(int width, int height,
            int internalFormat) {
        if (reflectionDepthBackupTexture != 0
                && reflectionDepthBackupWidth == width
                && reflectionDepthBackupHeight == height
                && reflectionDepthBackupInternalFormat == internalFormat
                && GL11.glIsTexture(reflectionDepthBackupTexture)) {
            return true;
        }
        if (reflectionDepthBackupTexture != 0) {
            GL11.glDeleteTextures(reflectionDepthBackupTexture);
        }
        reflectionDepthBackupTexture = GL11.glGenTextures();
        reflectionDepthBackupWidth = width;
        reflectionDepthBackupHeight = height;
        reflectionDepthBackupInternalFormat = internalFormat;

        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, reflectionDepthBackupTexture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            if (internalFormat == GL30.GL_DEPTH24_STENCIL8) {
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height,
                        0, GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8, (ByteBuffer) null);
            } else if (internalFormat == GL30.GL_DEPTH32F_STENCIL8) {
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height,
                        0, GL30.GL_DEPTH_STENCIL, GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV,
                        (ByteBuffer) null);
            } else {
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height,
                        0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (ByteBuffer) null);
            }
        } finally {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            GL13.glActiveTexture(previousActiveTexture);
        }
        return GL11.glIsTexture(reflectionDepthBackupTexture);
    }

    /**
     * Copies depth with a blit between the two scratch framebuffers, creating them on first use
     * and attaching each side at the depth-stencil point for packed formats. The blit covers width
     * by height from the origin; an incomplete framebuffer returns false without copying.
     */
    private static boolean copyDepthTexture(int sourceTexture, int destinationTexture,
            int width, int height) {
        if (sourceTexture <= 0 || destinationTexture <= 0 || width <= 0 || height <= 0
                || !GL11.glIsTexture(sourceTexture) || !GL11.glIsTexture(destinationTexture)) {
            return false;
        }
        if (reflectionCopyReadFramebuffer == 0) {
            reflectionCopyReadFramebuffer = GL30.glGenFramebuffers();
        }
        if (reflectionCopyDrawFramebuffer == 0) {
            reflectionCopyDrawFramebuffer = GL30.glGenFramebuffers();
        }
        int sourceInternalFormat = textureInternalFormat(sourceTexture);
        int destinationInternalFormat = textureInternalFormat(destinationTexture);
        int sourceAttachment = isDepthStencilFormat(sourceInternalFormat)
                ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT;
        int destinationAttachment = isDepthStencilFormat(destinationInternalFormat)
                ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT;
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, reflectionCopyReadFramebuffer);
            clearCopyFramebufferAttachments(GL30.GL_READ_FRAMEBUFFER);
            GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER, sourceAttachment, GL11.GL_TEXTURE_2D,
                    sourceTexture, 0);
            GL11.glReadBuffer(GL11.GL_NONE);
            if (GL30.glCheckFramebufferStatus(GL30.GL_READ_FRAMEBUFFER)
                    != GL30.GL_FRAMEBUFFER_COMPLETE) {
                return false;
            }

            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, reflectionCopyDrawFramebuffer);
            clearCopyFramebufferAttachments(GL30.GL_DRAW_FRAMEBUFFER);
            GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, destinationAttachment, GL11.GL_TEXTURE_2D,
                    destinationTexture, 0);
            GL11.glDrawBuffer(GL11.GL_NONE);
            if (GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER)
                    != GL30.GL_FRAMEBUFFER_COMPLETE) {
                return false;
            }
            // Depth blits must use NEAREST filtering in GL.
            GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                    GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            return true;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
        }
    }

    /**
     * Detaches colour 0, depth, stencil and depth-stencil so a scratch framebuffer reused for a
     * new texture carries nothing from its last use.
     */
    private static void clearCopyFramebufferAttachments(int framebufferTarget) {
        GL30.glFramebufferTexture2D(framebufferTarget, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, 0, 0);
        GL30.glFramebufferTexture2D(framebufferTarget, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, 0, 0);
        GL30.glFramebufferTexture2D(framebufferTarget, GL30.GL_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, 0, 0);
        GL30.glFramebufferTexture2D(framebufferTarget, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, 0, 0);
    }

    /**
     * The two packed formats that attach at the depth-stencil point.
     */
    private static boolean isDepthStencilFormat(int internalFormat) {
        return internalFormat == GL30.GL_DEPTH24_STENCIL8
                || internalFormat == GL30.GL_DEPTH32F_STENCIL8;
    }

    /**
     * Colour counterpart of ensureReflectionDepthBackup: reallocates only when size or internal
     * format changes, with nearest filtering and edge clamping; contents are undefined until a
     * blit fills them.
     */
    private static boolean ensureReflectionBackup(int width, int height,
            int internalFormat) {
        if (reflectionBackupTexture != 0
                && reflectionBackupWidth == width
                && reflectionBackupHeight == height
                && reflectionBackupInternalFormat == internalFormat
                && GL11.glIsTexture(reflectionBackupTexture)) {
            return true;
        }
        if (reflectionBackupTexture != 0) {
            GL11.glDeleteTextures(reflectionBackupTexture);
        }
        reflectionBackupTexture = GL11.glGenTextures();
        reflectionBackupWidth = width;
        reflectionBackupHeight = height;
        reflectionBackupInternalFormat = internalFormat;
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, reflectionBackupTexture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height, 0,
                    GL11.GL_RGBA, GL11.GL_FLOAT, (ByteBuffer) null);
        } finally {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            GL13.glActiveTexture(previousActiveTexture);
        }
        return GL11.glIsTexture(reflectionBackupTexture);
    }

    /**
     * Reads level 0's internal format by binding the texture on unit 1, then restores unit 1's
     * binding and the active unit.
     */
    private static int textureInternalFormat(int texture) {
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            return GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0,
                    GL11.GL_TEXTURE_INTERNAL_FORMAT);
        } finally {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            GL13.glActiveTexture(previousActiveTexture);
        }
    }

    /**
     * Same temporary bind as textureInternalFormat, returning the queried level-0 dimension.
     */
    private static int textureDimension(int texture, int dimension) {
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            return GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, dimension);
        } finally {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            GL13.glActiveTexture(previousActiveTexture);
        }
    }

    /**
     * Colour version of copyDepthTexture: blits attachment 0 to attachment 0 at equal size with
     * nearest filtering, used both to back up and to restore the reflection source.
     */
    private static boolean copyColorTexture(int sourceTexture, int destinationTexture,
            int width, int height) {
        if (sourceTexture <= 0 || destinationTexture <= 0 || width <= 0 || height <= 0
                || !GL11.glIsTexture(sourceTexture) || !GL11.glIsTexture(destinationTexture)) {
            return false;
        }
        if (reflectionCopyReadFramebuffer == 0) {
            reflectionCopyReadFramebuffer = GL30.glGenFramebuffers();
        }
        if (reflectionCopyDrawFramebuffer == 0) {
            reflectionCopyDrawFramebuffer = GL30.glGenFramebuffers();
        }
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,
                    reflectionCopyReadFramebuffer);
            clearCopyFramebufferAttachments(GL30.GL_READ_FRAMEBUFFER);
            GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER,
                    GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                    sourceTexture, 0);
            GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            if (GL30.glCheckFramebufferStatus(GL30.GL_READ_FRAMEBUFFER)
                    != GL30.GL_FRAMEBUFFER_COMPLETE) {
                return false;
            }
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,
                    reflectionCopyDrawFramebuffer);
            clearCopyFramebufferAttachments(GL30.GL_DRAW_FRAMEBUFFER);
            GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER,
                    GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                    destinationTexture, 0);
            GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
            if (GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER)
                    != GL30.GL_FRAMEBUFFER_COMPLETE) {
                return false;
            }
            GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                    GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            return true;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,
                    previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,
                    previousDrawFramebuffer);
        }
    }

    /**
     * Returns the 2D texture bound on a unit and reselects the previously active unit.
     */
    private static int textureBinding(int textureUnit) {
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(textureUnit);
        int binding = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL13.glActiveTexture(previousActiveTexture);
        return binding;
    }

    /**
     * Locates colortex5 in the active pipeline for lower-cased pack names containing "photon",
     * "complementary", "rethinking" or "bsl", and decides how it may be fogged. The live texture
     * comes from liveColorTextureId; the two depth textures are optional and stay 0 if their
     * getters fail. Other reflection failures are logged once at debug level and give null.
     */
    private static ReflectionTarget findReflectionTarget() {
        try {
            Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
            Object pipelineManager = irisClass.getMethod("getPipelineManager").invoke(null);
            if (pipelineManager == null) {
                return null;
            }
            Object pipeline = pipelineManager.getClass().getMethod("getPipelineNullable").invoke(pipelineManager);
            if (pipeline == null) {
                return null;
            }
            Field renderTargetsField = findField(pipeline.getClass(), "renderTargets");
            if (renderTargetsField == null) {
                return null;
            }
            renderTargetsField.setAccessible(true);
            Object renderTargets = renderTargetsField.get(pipeline);
            if (renderTargets == null) {
                return null;
            }

            // Matching is by substring of the lower-cased name; photon is tested first below, so a
            // name matching several takes the first branch.
            String packName = String.valueOf(irisClass.getMethod("getCurrentPackName").invoke(null))
                    .toLowerCase(Locale.ROOT);
            boolean photonPack = packName.contains("photon");
            boolean complementaryPack = packName.contains("complementary");
            boolean rethinkingPack = packName.contains("rethinking");
            boolean bslPack = packName.contains("bsl");
            if (!photonPack && !complementaryPack && !rethinkingPack && !bslPack) {
                return null;
            }
            // All supported packs keep the reflection source in colortex5.
            int targetIndex = 5;

            Object target = renderTargets.getClass().getMethod("get", int.class).invoke(renderTargets, targetIndex);
            if (target == null) {
                return null;
            }
            int texture = liveColorTextureId(renderTargets, pipeline, target, targetIndex);
            if (texture <= 0) {
                return null;
            }

            int width = (Integer) target.getClass().getMethod("getWidth").invoke(target);
            int height = (Integer) target.getClass().getMethod("getHeight").invoke(target);
            // A failed lookup leaves zero, which renderReflectionBuffer treats as absent.
            int noTranslucentsDepthTexture = 0;
            try {
                noTranslucentsDepthTexture = textureId(renderTargets.getClass()
                        .getMethod("getDepthTextureNoTranslucents")
                        .invoke(renderTargets));
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
            int mainDepthTexture = 0;
            try {
                mainDepthTexture = textureId(renderTargets.getClass()
                        .getMethod("getDepthTexture")
                        .invoke(renderTargets));
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
            Object internalFormat = target.getClass().getMethod("getInternalFormat").invoke(target);
            // The format is compared by its string form; a null format becomes an empty string,
            // which fails every non-photon check below.
            String formatName = internalFormat == null ? "" : internalFormat.toString();

            // Photon's image is rewritten as plain colour, Complementary/Rethinking's RGBA8 image
            // through its encoding, and any other pack (RGB10_A2) only gets an alpha fade.
            boolean rewriteRgb = true;
            boolean alphaOnly = false;
            boolean attenuateAlpha = false;
            boolean forceFogOpaqueAlpha = false;
            float encodingOffset = 0.0f;
            float encodingScale = 1.0f;
            float encodingGamma = 1.0f;
            boolean sceneImage;
            // Complementary gets offset 0, scale 0.5, gamma 0.5, so the shader decodes stored 0.25
            // as (0.25 / 0.5)^2 = 0.25 and re-encodes 0.5 * sqrt(v). Rethinking gets offset -1,
            // scale 1, gamma 0.5, decoding (s + 1)^2 and encoding sqrt(v) - 1, and forces opaque
            // alpha on the wall. Photon keeps the identity encoding.
            if (photonPack) {
                sceneImage = true;
            } else if (complementaryPack || rethinkingPack) {
                sceneImage = "RGBA8".equals(formatName) || "RGBA8_SNORM".equals(formatName);
                encodingOffset = rethinkingPack ? -1.0f : 0.0f;
                encodingScale = rethinkingPack ? 1.0f : 0.5f;
                forceFogOpaqueAlpha = rethinkingPack;
                // The colour is stored square-root encoded.
                encodingGamma = 0.5f;
            } else {
                // Names reaching this branch, those matched only by "bsl", qualify only with a
                // format name containing RGB10_A2 and get only the alpha fade.
                sceneImage = formatName.contains("RGB10_A2");
                rewriteRgb = false;
                alphaOnly = true;
            }
            return new ReflectionTarget(texture, width, height,
                    noTranslucentsDepthTexture, mainDepthTexture, sceneImage,
                    rewriteRgb, alphaOnly, attenuateAlpha,
                    forceFogOpaqueAlpha, encodingOffset,
                    encodingScale, encodingGamma, packName, targetIndex);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!warnedReflectionLookup) {
                warnedReflectionLookup = true;
                Elsewhere.LOGGER.debug("Elsewhere could not locate the shader reflection source", exception);
            }
            return null;
        }
    }

    /**
     * True for names containing "kappa" or "nostalgia", the packs treated here as
     * reduced-resolution.
     */
    private static boolean usesPackSpaceFog() {
        String packName = currentShaderPackName();
        return packName.contains("kappa") || packName.contains("nostalgia");
    }

    /**
     * 1 for other packs; for kappa and nostalgia the configured resolution scale, falling back to
     * 0.75 when the pipeline or a lookup is unavailable.
     */
    private static float finalDepthUvScale() {
        if (!usesPackSpaceFog()) {
            return 1.0f;
        }
        try {
            Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
            Object pipelineManager = irisClass.getMethod("getPipelineManager").invoke(null);
            if (pipelineManager == null) {
                return 0.75f;
            }
            Object pipeline = pipelineManager.getClass().getMethod("getPipelineNullable").invoke(pipelineManager);
            if (pipeline == null) {
                return 0.75f;
            }
            return resolvePackSpaceUvScale(irisClass, pipeline, currentShaderPackName());
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return 0.75f;
        }
    }

    /**
     * Lower-cased current pack name, or an empty string when the Iris class is absent, the call
     * fails or it returns null; an empty name matches none of the substring checks.
     */
    private static String currentShaderPackName() {
        try {
            Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
            Object value = irisClass.getMethod("getCurrentPackName").invoke(null);
            return value == null ? "" : String.valueOf(value).toLowerCase(Locale.ROOT);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Multiplies each requested channel by its calibration scale and clamps to 0..8, non-finite
     * results becoming 0. A fresh calibration has scales of 1, so early frames inject the
     * requested colour unchanged; a red scale of 1.23 turns 0.6 into 0.738.
     */
    private static float[] reducedFogInputColor(String packName, float[] targetFogColor) {
        FogColorCalibration calibration =
                REDUCED_FOG_CALIBRATIONS.computeIfAbsent(
                        packName == null ? "" : packName,
                        ignored -> new FogColorCalibration());
        return new float[] {
                clampFinite(targetFogColor[0] * calibration.redScale, 0.0f, 8.0f),
                clampFinite(targetFogColor[1] * calibration.greenScale, 0.0f, 8.0f),
                clampFinite(targetFogColor[2] * calibration.blueScale, 0.0f, 8.0f)
        };
    }

    /**
     * Samples the final image where it should be fully fogged and adjusts the per-pack colour
     * scales, so that the fog injected before reconstruction ends up at the requested colour.
     */
    private static void updateReducedFogCalibration(RenderTarget target, Matrix4f projection,
            float depthScale, float[] targetFogColor, String packName) {
        // Runs only for a usable main target and a depth scale strictly between 0.05 and 0.9999.
        if (target == null || !target.f_83919_ || target.f_83915_ <= 0
                || target.f_83916_ <= 0 || target.m_83975_() <= 0
                || target.m_83980_() <= 0 || depthScale >= 0.9999f
                || depthScale <= 0.05f) {
            return;
        }
        FogColorCalibration calibration =
                REDUCED_FOG_CALIBRATIONS.computeIfAbsent(
                        packName == null ? "" : packName,
                        ignored -> new FogColorCalibration());
        // A requested colour that moved more than 0.05 in any channel resets the scales to 1 and
        // samples at once, since the old correction was measured for another colour.
        boolean targetChanged = !calibration.targetInitialized
                || Math.abs(calibration.targetRed - targetFogColor[0]) > 0.05f
                || Math.abs(calibration.targetGreen - targetFogColor[1]) > 0.05f
                || Math.abs(calibration.targetBlue - targetFogColor[2]) > 0.05f;
        if (targetChanged) {
            calibration.redScale = 1.0f;
            calibration.greenScale = 1.0f;
            calibration.blueScale = 1.0f;
            calibration.targetRed = targetFogColor[0];
            calibration.targetGreen = targetFogColor[1];
            calibration.targetBlue = targetFogColor[2];
            calibration.targetInitialized = true;
            calibration.framesUntilSample = 0;
            calibration.nextCandidateIndex = 0;
        }
        // Between samples the countdown only decrements, so readbacks happen every 30 or 180
        // frames rather than every frame.
        if (calibration.framesUntilSample > 0) {
            calibration.framesUntilSample--;
            return;
        }
        float determinant = projection.determinant();
        if (!Float.isFinite(determinant) || Math.abs(determinant) < 1.0e-7f) {
            return;
        }
        Matrix4f inverseProjection = new Matrix4f(projection).invert();
        // Candidates rotate through the sixteen border points, one per attempt; floorMod keeps the
        // index in range even if it were negative.
        int candidateIndex = Math.floorMod(calibration.nextCandidateIndex,
                CALIBRATION_UVS.length);
        calibration.nextCandidateIndex =
                (candidateIndex + 1) % CALIBRATION_UVS.length;
        float[] sampledColor = sampleFullyFoggedFinalColor(
                target, inverseProjection, depthScale,
                CALIBRATION_UVS[candidateIndex]);
        if (sampledColor == null) {
            // No usable fully fogged sample here; retry soon at the next candidate.
            calibration.framesUntilSample = 30;
            return;
        }
        // Each channel moves toward target / observed by a damped step computed in
        // updateCalibrationScale.
        calibration.redScale = updateCalibrationScale(
                calibration.redScale, targetFogColor[0], sampledColor[0]);
        calibration.greenScale = updateCalibrationScale(
                calibration.greenScale, targetFogColor[1], sampledColor[1]);
        calibration.blueScale = updateCalibrationScale(
                calibration.blueScale, targetFogColor[2], sampledColor[2]);
        float error = Math.max(relativeColorError(targetFogColor[0], sampledColor[0]),
                Math.max(relativeColorError(targetFogColor[1], sampledColor[1]),
                relativeColorError(targetFogColor[2], sampledColor[2])));
        // Target 0.6 and observed 0.3 give a relative error of 0.5, above 0.08, so the next sample
        // comes after 30 frames; once every channel is within 8% it waits 180.
        calibration.framesUntilSample = error > 0.08f ? 30 : 180;
        if (!calibration.logged) {
            calibration.logged = true;
            Elsewhere.LOGGER.info("Elsewhere reduced-resolution fog color calibration active (pack={}, observed={} {} {}, target={} {} {})",
                    packName, sampledColor[0], sampledColor[1], sampledColor[2],
                    targetFogColor[0], targetFogColor[1], targetFogColor[2]);
        }
    }

    /**
     * Error relative to the target, with the denominator floored at 0.05 so dark targets do not
     * inflate it: target 0.02, observed 0.05 gives 0.03 / 0.05 = 0.6. Non-finite inputs count as
     * error 1, far above the 0.08 threshold.
     */
    private static float relativeColorError(float target, float observed) {
        if (!Float.isFinite(target) || !Float.isFinite(observed)) {
            return 1.0f;
        }
        return Math.abs(target - observed) / Math.max(Math.abs(target), 0.05f);
    }

    /**
     * Leaves the scale alone for channels too dark to measure (target below 0.01 or observed below
     * 0.005). Otherwise ratio = target / observed clamped to 0.35..3, and the scale is multiplied
     * by ratio^0.3 and clamped to 0.25..6: target 0.6, observed 0.3 gives ratio 2, correction
     * about 1.23, so a scale of 1 becomes 1.23.
     */
    private static float updateCalibrationScale(float current, float target, float observed) {
        if (!Float.isFinite(target) || !Float.isFinite(observed)
                || target < 0.01f || observed < 0.005f) {
            return current;
        }
        float ratio = clampFinite(target / observed, 0.35f, 3.0f);
        // Damp each step so the per-channel scale converges gradually.
        float correction = (float) Math.pow(ratio, 0.30);
        return clampFinite(current * correction, 0.25f, 6.0f);
    }

    /**
     * Maps a candidate UV into the reduced depth region and the full colour target, requires a 5x5
     * depth patch to be entirely at fog end, then averages a 3x3 colour patch. UV 0.08 at scale
     * 0.75 on a 1920-wide depth texture gives depthX = round(0.08 * 0.75 * 1919) = 115.
     */
    private static float[] sampleFullyFoggedFinalColor(RenderTarget target,
            Matrix4f inverseProjection, float depthScale,
            float[] candidate) {
        int depthTexture = target.m_83980_();
        int colorTexture = target.m_83975_();
        int depthWidth = textureDimension(depthTexture, GL11.GL_TEXTURE_WIDTH);
        int depthHeight = textureDimension(depthTexture, GL11.GL_TEXTURE_HEIGHT);
        if (depthWidth <= 0 || depthHeight <= 0 || candidate == null
                || candidate.length < 2) {
            return null;
        }
        float uvX = candidate[0];
        float uvY = candidate[1];
        int depthX = Math.round(uvX * depthScale * (depthWidth - 1));
        int depthY = Math.round(uvY * depthScale * (depthHeight - 1));
        // Only sample where the whole depth patch lies at or beyond the fog end.
        if (!depthPatchIsFullyFogged(depthTexture, depthX, depthY, depthWidth, depthHeight,
                inverseProjection, depthScale)) {
            return null;
        }

        // Colour coordinates use the full target size because the colour is sampled at full
        // resolution, while depth was addressed within its scaled region.
        int colorX = Math.round(uvX * (target.f_83915_ - 1));
        int colorY = Math.round(uvY * (target.f_83916_ - 1));
        return readStableColorPatch(colorTexture, colorX, colorY,
                target.f_83915_, target.f_83916_);
    }

    /**
     * Reads a 5x5 depth patch and requires every texel to reconstruct to at least 99.5% of FogEnd,
     * sky depth counting as FogEnd. The patch must lie inside round(size * depthScale), 1440 of
     * 1920 columns at 0.75. Unprojection uses texel centres divided by that region size, matching
     * the logical UV the fog shader used.
     */
    private static boolean depthPatchIsFullyFogged(
            int depthTexture, int centerX, int centerY,
            int width, int height, Matrix4f inverseProjection,
            float depthScale) {
        int radius = 2;
        int x = centerX - radius;
        int y = centerY - radius;
        int size = radius * 2 + 1;
        // Keep the patch inside the scaled region of the depth texture that was actually rendered.
        int activeWidth = Math.max(1, Math.round(width * depthScale));
        int activeHeight = Math.max(1, Math.round(height * depthScale));
        if (x < 0 || y < 0 || x + size > activeWidth || y + size > activeHeight) {
            return false;
        }
        if (reflectionCopyReadFramebuffer == 0) {
            reflectionCopyReadFramebuffer = GL30.glGenFramebuffers();
        }
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, reflectionCopyReadFramebuffer);
            clearCopyFramebufferAttachments(GL30.GL_READ_FRAMEBUFFER);
            int internalFormat = textureInternalFormat(depthTexture);
            int depthAttachment = isDepthStencilFormat(internalFormat)
                    ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT;
            GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER,
                    depthAttachment, GL11.GL_TEXTURE_2D, depthTexture, 0);
            GL11.glReadBuffer(GL11.GL_NONE);
            if (GL30.glCheckFramebufferStatus(GL30.GL_READ_FRAMEBUFFER)
                    != GL30.GL_FRAMEBUFFER_COMPLETE) {
                return false;
            }
            CALIBRATION_DEPTH_BUFFER.clear();
            // glReadPixels returns rows bottom-up, and the loops consume them in that order, py
            // outer and px inner.
            GL11.glReadPixels(x, y, size, size, GL11.GL_DEPTH_COMPONENT,
                    GL11.GL_FLOAT, CALIBRATION_DEPTH_BUFFER);
            CALIBRATION_DEPTH_BUFFER.rewind();
            for (int py = 0; py < size; py++) {
                for (int px = 0; px < size; px++) {
                    float depth = CALIBRATION_DEPTH_BUFFER.get();
                    float uvX = (x + px + 0.5f)
                            / Math.max(width * depthScale, 1.0f);
                    float uvY = (y + py + 0.5f)
                            / Math.max(height * depthScale, 1.0f);
                    float distance = viewDistanceFromDepth(depth, uvX, uvY,
                            inverseProjection);
                    // Any texel nearer than 99.5% of fog end, below 63.68 for fog end 64,
                    // disqualifies the patch.
                    if (distance < frameFogEnd * 0.995f) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
        }
    }

    /**
     * Averages a 3x3 RGBA float patch, ignoring alpha, and rejects it if a value is non-finite or
     * any channel spreads by more than 0.035 across the nine pixels, so only a near-uniform patch
     * counts as a sample.
     */
    private static float[] readStableColorPatch(int colorTexture, int centerX,
            int centerY, int width, int height) {
        int radius = 1;
        int x = centerX - radius;
        int y = centerY - radius;
        int size = radius * 2 + 1;
        if (x < 0 || y < 0 || x + size > width || y + size > height) {
            return null;
        }
        if (reflectionCopyReadFramebuffer == 0) {
            reflectionCopyReadFramebuffer = GL30.glGenFramebuffers();
        }
        int previousReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, reflectionCopyReadFramebuffer);
            clearCopyFramebufferAttachments(GL30.GL_READ_FRAMEBUFFER);
            GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER,
                    GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                    colorTexture, 0);
            GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            if (GL30.glCheckFramebufferStatus(GL30.GL_READ_FRAMEBUFFER)
                    != GL30.GL_FRAMEBUFFER_COMPLETE) {
                return null;
            }
            CALIBRATION_COLOR_BUFFER.clear();
            GL11.glReadPixels(x, y, size, size, GL11.GL_RGBA,
                    GL11.GL_FLOAT, CALIBRATION_COLOR_BUFFER);
            CALIBRATION_COLOR_BUFFER.rewind();
            float red = 0.0f;
            float green = 0.0f;
            float blue = 0.0f;
            float minRed = Float.POSITIVE_INFINITY;
            float minGreen = Float.POSITIVE_INFINITY;
            float minBlue = Float.POSITIVE_INFINITY;
            float maxRed = Float.NEGATIVE_INFINITY;
            float maxGreen = Float.NEGATIVE_INFINITY;
            float maxBlue = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < size * size; i++) {
                float sampleRed = CALIBRATION_COLOR_BUFFER.get();
                float sampleGreen = CALIBRATION_COLOR_BUFFER.get();
                float sampleBlue = CALIBRATION_COLOR_BUFFER.get();
                CALIBRATION_COLOR_BUFFER.get();
                if (!Float.isFinite(sampleRed) || !Float.isFinite(sampleGreen)
                        || !Float.isFinite(sampleBlue)) {
                    return null;
                }
                red += sampleRed;
                green += sampleGreen;
                blue += sampleBlue;
                minRed = Math.min(minRed, sampleRed);
                minGreen = Math.min(minGreen, sampleGreen);
                minBlue = Math.min(minBlue, sampleBlue);
                maxRed = Math.max(maxRed, sampleRed);
                maxGreen = Math.max(maxGreen, sampleGreen);
                maxBlue = Math.max(maxBlue, sampleBlue);
            }
            // Reds ranging 0.40 to 0.45 spread 0.05, over the 0.035 limit, so that patch is
            // rejected.
            if (maxRed - minRed > 0.035f || maxGreen - minGreen > 0.035f
                    || maxBlue - minBlue > 0.035f) {
                return null;
            }
            float inv = 1.0f / (size * size);
            return new float[] {red * inv, green * inv, blue * inv};
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,
                    previousReadFramebuffer);
        }
    }

    /**
     * CPU copy of the shader's distance reconstruction: non-finite or sky depth returns
     * frameFogEnd; otherwise UV and depth become NDC, go through the inverse projection, and the
     * length of the perspective-divided point is returned, with |w| below 1e-6 replaced by a
     * signed 1e-6.
     */
    private static float viewDistanceFromDepth(float depth, float uvX,
            float uvY, Matrix4f inverseProjection) {
        if (!Float.isFinite(depth) || depth >= 0.999999f) {
            return frameFogEnd;
        }
        Vector4f clip = new Vector4f(uvX * 2.0f - 1.0f,
                uvY * 2.0f - 1.0f, depth * 2.0f - 1.0f, 1.0f);
        inverseProjection.transform(clip);
        float w = Math.abs(clip.w) < 1.0e-6f
                ? (clip.w < 0.0f ? -1.0e-6f : 1.0e-6f) : clip.w;
        float x = clip.x / w;
        float y = clip.y / w;
        float z = clip.z / w;
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Clamps to [min, max]; NaN and infinities become min.
     */
    private static float clampFinite(float value, float min, float max) {
        if (!Float.isFinite(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * For kappa and nostalgia packs, resolves colortex0's live texture, the pipeline's depth
     * texture, colortex0's size and the resolution scale. Lookup failures are logged once at debug
     * level under the shared pack-space flag and give null.
     */
    private static PackSpaceTarget findPackSpaceTarget() {
        String packName = currentShaderPackName();
        if (!packName.contains("kappa")
                && !packName.contains("nostalgia")) {
            return null;
        }
        try {
            Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
            Object pipelineManager = irisClass.getMethod("getPipelineManager").invoke(null);
            if (pipelineManager == null) {
                return null;
            }
            Object pipeline = pipelineManager.getClass()
                    .getMethod("getPipelineNullable").invoke(pipelineManager);
            if (pipeline == null) {
                return null;
            }
            Field renderTargetsField = findField(pipeline.getClass(), "renderTargets");
            if (renderTargetsField == null) {
                return null;
            }
            renderTargetsField.setAccessible(true);
            Object renderTargets = renderTargetsField.get(pipeline);
            if (renderTargets == null) {
                return null;
            }
            Object target = renderTargets.getClass()
                    .getMethod("get", int.class).invoke(renderTargets, 0);
            if (target == null) {
                return null;
            }
            int texture = liveColorTextureId(renderTargets, pipeline, target, 0);
            int depthTexture = textureId(renderTargets.getClass()
                    .getMethod("getDepthTexture").invoke(renderTargets));
            int width = (Integer) target.getClass().getMethod("getWidth").invoke(target);
            int height = (Integer) target.getClass().getMethod("getHeight").invoke(target);
            if (texture <= 0 || depthTexture <= 0 || width <= 0 || height <= 0) {
                return null;
            }
            float uvScale =
                    resolvePackSpaceUvScale(irisClass, pipeline, packName);
            return new PackSpaceTarget(texture, depthTexture, width, height,
                    uvScale, packName);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!warnedPackSpaceFog) {
                warnedPackSpaceFog = true;
                Elsewhere.LOGGER.debug("Elsewhere could not locate reduced-resolution shader scene", exception);
            }
            return null;
        }
    }

    /**
     * Reads ResolutionScale from a Java properties file named after the current pack (its name as
     * Iris returns it, plus .txt) in the shaderpacks directory. Values outside 0.1..1, unparsable
     * text, a missing file, or any reflection or I/O error leave 0.75. The result is cached per
     * pipeline object, so the file is reread only when the pipeline changes.
     */
    private static float resolvePackSpaceUvScale(Class<?> irisClass,
            Object pipeline, String packName) {
        if (pipeline == cachedPackSpacePipeline) {
            return cachedPackSpaceUvScale;
        }
        float scale = 0.75f;
        try {
            Object directoryValue = irisClass.getMethod("getShaderpacksDirectory")
                            .invoke(null);
            if (directoryValue instanceof Path directory) {
                Path settings = directory.resolve(
                        irisClass.getMethod("getCurrentPackName").invoke(null)
                                + ".txt");
                // A missing settings file keeps the 0.75 default.
                if (Files.isRegularFile(settings)) {
                    Properties properties = new Properties();
                    try (InputStream input = Files.newInputStream(settings)) {
                        properties.load(input);
                    }
                    String configured =
                            properties.getProperty("ResolutionScale");
                    if (configured != null) {
                        float parsed =
                                Float.parseFloat(configured.trim());
                        if (Float.isFinite(parsed) && parsed >= 0.1f
                                && parsed <= 1.0f) {
                            scale = parsed;
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException
                | IOException ignored) {
            // Keep the default scale.
        }
        // The default is cached too, so a pack without a settings file is not probed again for the
        // same pipeline.
        cachedPackSpacePipeline = pipeline;
        cachedPackSpaceUvScale = scale;
        return scale;
    }

    /**
     * Finds the texture currently holding a colour target's contents. It tries
     * renderTargets.getColorTextureId(index) first; if that throws,
     * renderTargets.isFlipped(index), where true selects alt and a non-Boolean answer gives 0; if
     * that throws too, membership of the index in the pipeline's getFlippedAfterTranslucent set
     * selects alt. Only the last lookup's errors propagate.
     */
    private static int liveColorTextureId(Object renderTargets, Object pipeline, Object target,
            int targetIndex) throws ReflectiveOperationException {
        try {
            return textureId(renderTargets.getClass()
                    .getMethod("getColorTextureId", int.class).invoke(renderTargets, targetIndex));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            try {
                Object flippedValue = renderTargets.getClass()
                        .getMethod("isFlipped", int.class)
                        .invoke(renderTargets, targetIndex);
                // A non-Boolean answer returns 0 directly instead of trying the pipeline set.
                if (!(flippedValue instanceof Boolean readsAlt)) {
                    return 0;
                }
                return textureId(target.getClass()
                        .getMethod(readsAlt ? "getAltTexture" : "getMainTexture").invoke(target));
            } catch (ReflectiveOperationException | RuntimeException ignoredAgain) {
            }
            Object flipped = pipeline.getClass()
                    .getMethod("getFlippedAfterTranslucent").invoke(pipeline);
            // A result that is not a Set gives 0.
            if (flipped instanceof Set<?> set) {
                return textureId(target.getClass().getMethod(
                        set.contains(targetIndex) ? "getAltTexture" : "getMainTexture")
                        .invoke(target));
            }
            return 0;
        }
    }

    /**
     * Paints the fog colour into Nostalgia's reflection capture wherever the captured scene
     * position lies beyond the wall.
     */
    private static void maskNostalgiaReflectionCapture(
            float fogRed, float fogGreen, float fogBlue,
            float wallDistance) {
        // Needs the capture and position textures, the mask program and a complete attachment; the
        // program is ensured before the attach because it may create the colour framebuffer.
        NostalgiaCaptureTarget capture = findNostalgiaCaptureTarget();
        if (capture == null || !ensureNostalgiaCaptureMaskProgram()
                || !attachColorTarget(capture.captureTexture)) {
            return;
        }

        int previousProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int previousVertexArray = GL11.glGetInteger(
                GL30.GL_VERTEX_ARRAY_BINDING);
        int previousActiveTexture = GL11.glGetInteger(
                GL13.GL_ACTIVE_TEXTURE);
        int previousTexture0 = textureBinding(GL13.GL_TEXTURE0);
        int previousReadFramebuffer = GL11.glGetInteger(
                GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL11.glGetInteger(
                GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean depthEnabled =
                GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blendEnabled =
                GL11.glIsEnabled(GL11.GL_BLEND);
        boolean cullEnabled =
                GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean scissorEnabled =
                GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depthMask =
                GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        ByteBuffer colorMask = BufferUtils.createByteBuffer(4);
        GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
        boolean redMask = colorMask.get(0) != 0;
        boolean greenMask = colorMask.get(1) != 0;
        boolean blueMask = colorMask.get(2) != 0;
        boolean alphaMask = colorMask.get(3) != 0;
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);

        try {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,
                    colorOnlyFramebuffer);
            GL11.glViewport(0, 0, capture.width, capture.height);
            // Write RGB only; depth and alpha stay untouched.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glColorMask(true, true, true, false);

            GL20.glUseProgram(nostalgiaCaptureMaskProgram);
            GL30.glBindVertexArray(vertexArray);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            // Unit 0 holds the scene-position texture the mask reads; the capture texture is only
            // written through the framebuffer.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D,
                    capture.scenePositionTexture);
            GL20.glUniform1i(nostalgiaCaptureScenePositionUniform, 0);
            GL20.glUniform3f(nostalgiaCaptureFogColorUniform,
                    fogRed, fogGreen, fogBlue);
            GL20.glUniform1f(nostalgiaCaptureWallDistanceUniform,
                    wallDistance);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
            if (!loggedNostalgiaCaptureMask) {
                loggedNostalgiaCaptureMask = true;
                Elsewhere.LOGGER.info("Elsewhere Nostalgia reflection-cache wall active (colortex10={}, colortex11={}, size={}x{}, fogEnd={})",
                        capture.captureTexture,
                        capture.scenePositionTexture,
                        capture.width,
                        capture.height, frameFogEnd);
            }
        } finally {
            GL20.glUseProgram(previousProgram);
            GL30.glBindVertexArray(previousVertexArray);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture0);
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
            GL11.glColorMask(redMask, greenMask, blueMask, alphaMask);
            GL11.glViewport(viewport[0], viewport[1],
                    viewport[2], viewport[3]);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER,
                    previousReadFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER,
                    previousDrawFramebuffer);
        }
    }

    /**
     * Resolves colortex10 as the capture and colortex11 as scene positions through
     * liveColorTextureId; both must exist in GL and have equal sizes, because the mask reads a
     * position at the same UV it writes.
     */
    private static NostalgiaCaptureTarget findNostalgiaCaptureTarget() {
        String packName = currentShaderPackName();
        if (!packName.contains("nostalgia")) {
            return null;
        }
        try {
            Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
            Object pipelineManager =
                    irisClass.getMethod("getPipelineManager").invoke(null);
            if (pipelineManager == null) {
                return null;
            }
            Object pipeline =
                    pipelineManager.getClass()
                            .getMethod("getPipelineNullable")
                            .invoke(pipelineManager);
            if (pipeline == null) {
                return null;
            }
            Field renderTargetsField =
                    findField(pipeline.getClass(), "renderTargets");
            if (renderTargetsField == null) {
                return null;
            }
            renderTargetsField.setAccessible(true);
            Object renderTargets = renderTargetsField.get(pipeline);
            if (renderTargets == null) {
                return null;
            }

            // Targets are fetched by fixed index; a null from either ends the lookup.
            Object captureTarget = renderTargets.getClass()
                    .getMethod("get", int.class)
                    .invoke(renderTargets, 10);
            Object positionTarget = renderTargets.getClass()
                    .getMethod("get", int.class)
                    .invoke(renderTargets, 11);
            if (captureTarget == null || positionTarget == null) {
                return null;
            }
            int captureTexture =
                    liveColorTextureId(renderTargets, pipeline,
                            captureTarget, 10);
            int scenePositionTexture =
                    liveColorTextureId(renderTargets, pipeline,
                            positionTarget, 11);
            int width =
                    (Integer) captureTarget.getClass()
                            .getMethod("getWidth").invoke(captureTarget);
            int height =
                    (Integer) captureTarget.getClass()
                            .getMethod("getHeight").invoke(captureTarget);
            int scenePositionWidth =
                    (Integer) positionTarget.getClass()
                            .getMethod("getWidth").invoke(positionTarget);
            int scenePositionHeight =
                    (Integer) positionTarget.getClass()
                            .getMethod("getHeight").invoke(positionTarget);
            if (captureTexture <= 0 || scenePositionTexture <= 0
                    || width <= 0 || height <= 0
                    || width != scenePositionWidth
                    || height != scenePositionHeight
                    || !GL11.glIsTexture(captureTexture)
                    || !GL11.glIsTexture(scenePositionTexture)) {
                return null;
            }
            return new NostalgiaCaptureTarget(captureTexture,
                    scenePositionTexture, width, height);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!warnedPackSpaceFog) {
                warnedPackSpaceFog = true;
                Elsewhere.LOGGER.debug(
                        "Elsewhere could not locate Nostalgia reflection capture",
                        exception);
            }
            return null;
        }
    }

    /**
     * Logs one warning for the whole pack-space path; the flag is shared with the lookups' debug
     * messages, so whichever fails first is the only message until destroy.
     */
    private static void warnPackSpaceFog(PackSpaceTarget target, String reason) {
        if (warnedPackSpaceFog) {
            return;
        }
        warnedPackSpaceFog = true;
        Elsewhere.LOGGER.warn("Elsewhere could not apply pack-space fog for {}: {}",
                target.packName, reason);
    }

    /**
     * Accepts a raw number or an object exposing getTextureId, getId or iris$getGlId, tried in
     * that order; the first numeric result wins and 0 means none was found.
     */
    private static int textureId(Object textureLike) {
        if (textureLike == null) {
            return 0;
        }
        if (textureLike instanceof Number number) {
            return number.intValue();
        }
        for (String name : new String[] {"getTextureId", "getId", "iris$getGlId"}) {
            try {
                Object value = textureLike.getClass().getMethod(name).invoke(textureLike);
                if (value instanceof Number number) {
                    return number.intValue();
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return 0;
    }

    /**
     * Walks the superclass chain with getDeclaredField, so private fields declared by a superclass
     * are found; null when no class declares the name.
     */
    private static Field findField(Class<?> owner, String name) {
        Class<?> current = owner;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Resolved colortex0 and depth of a kappa or nostalgia pipeline, with the resolution scale the
     * fog and depth-wall passes use.
     */
    private record PackSpaceTarget(int textureId, int depthTexture,
                                   int width, int height,
                                   float uvScale, String packName) {
    }

    /**
     * Nostalgia's capture texture and the equally sized scene-position texture that decides where
     * it is masked.
     */
    private record NostalgiaCaptureTarget(
            int captureTexture, int scenePositionTexture,
            int width, int height) {
    }

    /**
     * Read side of colortex0 for the composite3 stage; outputSide names the side attached for
     * output, MAIN or ALT, for logging.
     */
    private record NostalgiaCompositeInput(
            int textureId, int depthTexture,
            int width, int height, float uvScale, String outputSide) {
    }

    /**
     * Read side of colortex0 for the stage given the gradual fog, in the same form as the
     * composite3 input.
     */
    private record TemporalPrepassInput(
            int textureId, int depthTexture,
            int width, int height, float uvScale, String outputSide) {
    }

    /**
     * Mutable per-pack state: per-channel scales applied by reducedFogInputColor, the requested
     * colour they were tuned for, a frame countdown to the next readback, the next candidate index
     * and the flags for first initialisation and logging.
     */
    private static final class FogColorCalibration {
        float redScale = 1.0f;
        float greenScale = 1.0f;
        float blueScale = 1.0f;
        float targetRed;
        float targetGreen;
        float targetBlue;
        int framesUntilSample;
        int nextCandidateIndex;
        boolean targetInitialized;
        boolean logged;
    }

    /**
     * depthTexture holds the pipeline's no-translucents depth and sourceDepthTexture its main
     * depth, as built in findReflectionTarget; the boolean and encoding fields map directly onto
     * draw's modes.
     */
    private record ReflectionTarget(int textureId, int width, int height,
                                    int depthTexture,
                                    int sourceDepthTexture,
                                    boolean sceneImage,
                                    boolean rewriteRgb,
                                    boolean alphaOnly, boolean attenuateAlpha,
                                    boolean forceFogOpaqueAlpha,
                                    float sceneEncodingOffset,
                                    float sceneEncodingScale,
                                    float sceneEncodingGamma,
                                    String packName, int targetIndex) {
    }

    /**
     * Logs the first reflection pass with its chosen mode and encoding, once until destroy.
     */
    private static void logReflectionPass(ReflectionTarget target) {
        if (loggedReflectionPass) {
            return;
        }
        loggedReflectionPass = true;
        Elsewhere.LOGGER.info("Elsewhere shader reflection-source fog active (pack={}, colortex={}, rewriteRgb={}, alphaOnly={}, encoding={}x^{}+{}, alphaFade={}, fogWallOpaqueAlpha={})",
                target.packName, target.targetIndex,
                target.rewriteRgb, target.alphaOnly,
                target.sceneEncodingScale,
                target.sceneEncodingGamma, target.sceneEncodingOffset,
                target.attenuateAlpha, target.forceFogOpaqueAlpha);
    }

    /**
     * Logs the first successful reflection depth wall with the depth texture and fog end, once
     * until destroy.
     */
    private static void logReflectionDepthWall(ReflectionTarget target) {
        if (loggedReflectionDepthWall) {
            return;
        }
        loggedReflectionDepthWall = true;
        Elsewhere.LOGGER.info("Elsewhere shader reflection depth wall active (pack={}, depthtex1={}, fogEnd={})",
                target.packName, target.depthTexture, frameFogEnd);
    }
}
