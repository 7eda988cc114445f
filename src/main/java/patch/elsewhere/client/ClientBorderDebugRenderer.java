/*
 * Draws the active border's outline as a flat polyline of screen-space quads, so each segment
 * keeps the configured pixel width at any distance. render checks the settings and dream state and
 * gets the outline through a cache keyed on the BorderDefinition object. It then saves GL blend,
 * depth and cull state, calls addSegmentQuad for each pair of consecutive points, and restores
 * that state in a finally block. addSegmentQuad projects a segment to clip space, clips it with
 * clipToCameraNearPlane, widens it in normalised device coordinates, and maps the four corners
 * back through the inverse matrix before writing them. clear drops the cached outline.
 */
package patch.elsewhere.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

import patch.elsewhere.ClientConfig;
import patch.elsewhere.border.BorderGeometry;
import patch.elsewhere.network.WorldVisualPacket;
import patch.elsewhere.world.BorderDefinition;

/**
 * Draws the border outline just above the player's feet as a line of constant
 * on-screen width while the F3 debug screen is open.
 */
public final class ClientBorderDebugRenderer {
    /**
     * Value passed to outlinePolyline as its segment length when the outline is built.
     */
    private static final double CURVE_SEGMENT_LENGTH = 1.5;
    /**
     * Smallest clip w a point may have and still be kept, which keeps the later divisions by w
     * away from zero and from negative values.
     */
    private static final double MIN_CLIP_W = 0.001;
    /**
     * Margin for z + w, the near-plane value; a point whose z + w falls below it is clipped off.
     */
    private static final double MIN_NEAR_PLANE_VALUE = 0.0001;
    /**
     * Segments whose squared on-screen length in pixels is at most this are skipped, because their
     * direction cannot be normalised; 1e-8 squared is a length of 1e-4 pixels.
     */
    private static final double MIN_PROJECTED_SEGMENT_LENGTH_SQUARED = 1.0e-8;
    /**
     * Colour components, each 0 to 255, used when RED_F3_BORDER_LINE is off; the RED_ set below is
     * used when it is on.
     */
    private static final int GREEN_RED = 72;
    private static final int GREEN_GREEN = 255;
    private static final int GREEN_BLUE = 96;
    private static final int RED_RED = 255;
    private static final int RED_GREEN = 72;
    private static final int RED_BLUE = 72;
    /**
     * Alpha out of 255 given to every vertex, so with the default blend function the line is
     * partly transparent.
     */
    private static final int ALPHA = 190;

    /**
     * Last BorderDefinition passed to outline; it is compared by identity, so a different object
     * with the same content still rebuilds the polyline.
     */
    private static BorderDefinition cachedDefinition;
    /**
     * Polyline built for cachedDefinition; empty before any build and after a build that threw.
     */
    private static List<BorderGeometry.Point> cachedOutline = List.of();

    private ClientBorderDebugRenderer() {
    }

    /**
     * Exits early unless every check below passes; otherwise it adds one quad per outline segment
     * to a single QUADS buffer and uploads that buffer once.
     */
    public static void render(PoseStack poseStack, Camera camera, Matrix4f projectionMatrix) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!minecraft.f_91066_.f_92063_
                || !ClientConfig.ENABLE_F3_BORDER_LINE.get()
                || minecraft.f_91073_ == null
                || minecraft.f_91074_ == null
                || !ClientDreamState.appliesTo(minecraft.f_91073_)) {
            return;
        }

        WorldVisualPacket visual = ClientDreamState.current();
        BorderDefinition definition = ClientDreamState.boundary();
        // The packet's flag and the definition's own enabled flag must both allow drawing.
        if (!visual.borderEnabled() || definition == null || !definition.enabled) {
            return;
        }

        List<BorderGeometry.Point> outline = outline(definition);
        // Fewer than two points gives no segment, and this also covers the empty list cached after
        // a failed build.
        if (outline.size() < 2) {
            return;
        }

        boolean redLine = ClientConfig.RED_F3_BORDER_LINE.get();
        double requestedPixelWidth = ClientConfig.F3_BORDER_LINE_WIDTH.get();
        int red = redLine ? RED_RED : GREEN_RED;
        int green = redLine ? RED_GREEN : GREEN_GREEN;
        int blue = redLine ? RED_BLUE : GREEN_BLUE;

        Vec3 cameraPosition = camera.m_90583_();
        // One height for all points keeps the outline flat, 0.08 above the value from m_20186_.
        double y = minecraft.f_91074_.m_20186_()
                + 0.08D;
        // The GL state read here is restored in the finally block, so the changes below do not
        // carry into later rendering, even when drawing throws.
        boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean cullEnabled = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int blendSourceRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int blendDestinationRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int blendSourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int blendDestinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        int blendEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        int blendEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);

        // This push is matched by the pop at the end of the finally block.
        poseStack.m_85836_();
        try {
            poseStack.m_85837_(-cameraPosition.f_82479_, -cameraPosition.f_82480_, -cameraPosition.f_82481_);
            Matrix4f modelViewMatrix = poseStack.m_85850_().m_252922_();
            // Clip equals projection times model-view; the inverse brings widened corners back to
            // the coordinates the outline points are given in, and vertex then passes them through
            // modelViewMatrix again.
            Matrix4f worldToClip = new Matrix4f(projectionMatrix).mul(modelViewMatrix);
            Matrix4f clipToWorld = new Matrix4f(worldToClip).invert();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // With the depth test off the line shows through blocks, and with depth writes off it
            // hides nothing drawn after it.
            RenderSystem.disableDepthTest();
            // Culling is off, so each quad shows whatever its on-screen winding.
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::m_172811_);

            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            // Joins consecutive points only: n points give n - 1 segments, and the last point is
            // not joined back to the first.
            for (int index = 0; index + 1 < outline.size(); index++) {
                BorderGeometry.Point first = outline.get(index);
                BorderGeometry.Point second = outline.get(index + 1);
                addSegmentQuad(builder,
                        modelViewMatrix,
                        worldToClip,
                        clipToWorld,
                        new Vec3(first.x(), y, first.z()),
                        new Vec3(second.x(), y, second.z()),
                        minecraft.m_91268_().m_85441_(),
                        minecraft.m_91268_().m_85442_(),
                        requestedPixelWidth,
                        red,
                        green,
                        blue);
            }
            // One draw for all quads added above; segments that addSegmentQuad skipped add no
            // vertices.
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            RenderSystem.depthMask(depthMask);
            if (depthEnabled) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            if (cullEnabled) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
            if (blendEnabled) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            // The blend equation and the four blend factors go back to the values read before
            // drawing.
            GL20.glBlendEquationSeparate(blendEquationRgb, blendEquationAlpha);
            RenderSystem.blendFuncSeparate(
                    blendSourceRgb,
                    blendDestinationRgb,
                    blendSourceAlpha,
                    blendDestinationAlpha
            );
            poseStack.m_85849_();
        }
    }

    /**
     * Drops the cache, so the next render rebuilds the outline even when it is given the same
     * BorderDefinition object.
     */
    public static void clear() {
        cachedDefinition = null;
        cachedOutline = List.of();
    }

    /**
     * Turns one segment into a quad requestedPixelWidth pixels wide on screen, extended by half
     * that width at each end so neighbouring quads overlap at joints. The segment is skipped when
     * it lies fully behind the camera, is too short on screen, or a corner fails to map back.
     */
    private static void addSegmentQuad(BufferBuilder builder,
                                       Matrix4f modelViewMatrix,
                                       Matrix4f worldToClip,
                                       Matrix4f clipToWorld,
                                       Vec3 first,
                                       Vec3 second,
                                       int viewportWidth,
                                       int viewportHeight,
                                       double requestedPixelWidth,
                                       int red,
                                       int green,
                                       int blue) {
        // A zero viewport or a non-positive width would give no quad or a division by zero below.
        if (viewportWidth <= 0 || viewportHeight <= 0 || requestedPixelWidth <= 0.0D) {
            return;
        }

        ClipPoint firstClip = toClip(worldToClip, first);
        ClipPoint secondClip = toClip(worldToClip, second);
        // Clipping before the divide by w stops points behind the camera from flipping across the
        // screen.
        ClippedSegment clipped = clipToCameraNearPlane(firstClip, secondClip);
        if (clipped == null) {
            return;
        }
        firstClip = clipped.first();
        secondClip = clipped.second();

        double firstNdcX = firstClip.x() / firstClip.w();
        double firstNdcY = firstClip.y() / firstClip.w();
        double secondNdcX = secondClip.x() / secondClip.w();
        double secondNdcY = secondClip.y() / secondClip.w();
        // NDC spans 2 units across the viewport, so multiplying by half the viewport size converts
        // the difference to pixels.
        double screenDx = (secondNdcX - firstNdcX) * viewportWidth * 0.5D;
        double screenDy = (secondNdcY - firstNdcY) * viewportHeight * 0.5D;
        double screenLengthSquared = screenDx * screenDx + screenDy * screenDy;
        if (!Double.isFinite(screenLengthSquared)
                || screenLengthSquared <= MIN_PROJECTED_SEGMENT_LENGTH_SQUARED) {
            return;
        }

        double inverseScreenLength = 1.0D / Math.sqrt(screenLengthSquared);
        double directionX = screenDx * inverseScreenLength;
        double directionY = screenDy * inverseScreenLength;
        // Rotating the pixel direction by 90 degrees gives the side toward which the quad is
        // widened.
        double perpendicularX = -directionY;
        double perpendicularY = directionX;
        // One pixel is 2 / viewport NDC units, so width / viewport is half the width on each side:
        // for width 2 and viewport 1920, offsetNdcX is perpendicularX * 2 / 1920, which is one
        // pixel per side and two in all.
        double offsetNdcX = perpendicularX * requestedPixelWidth / viewportWidth;
        double offsetNdcY = perpendicularY * requestedPixelWidth / viewportHeight;
        double extensionNdcX = directionX * requestedPixelWidth / viewportWidth;
        double extensionNdcY = directionY * requestedPixelWidth / viewportHeight;

        // Each end also moves outward along the segment by half the width, so the corners of
        // adjacent segments overlap instead of leaving a notch.
        double firstExtendedX = firstNdcX - extensionNdcX;
        double firstExtendedY = firstNdcY - extensionNdcY;
        double secondExtendedX = secondNdcX + extensionNdcX;
        double secondExtendedY = secondNdcY + extensionNdcY;

        // withNdc keeps each end's own z and w, so its corners stay at that end's depth when
        // mapped back.
        Vec3 firstPositive = toWorld(clipToWorld, firstClip.withNdc(
                firstExtendedX + offsetNdcX,
                firstExtendedY + offsetNdcY
        ));
        Vec3 firstNegative = toWorld(clipToWorld, firstClip.withNdc(
                firstExtendedX - offsetNdcX,
                firstExtendedY - offsetNdcY
        ));
        Vec3 secondNegative = toWorld(clipToWorld, secondClip.withNdc(
                secondExtendedX - offsetNdcX,
                secondExtendedY - offsetNdcY
        ));
        Vec3 secondPositive = toWorld(clipToWorld, secondClip.withNdc(
                secondExtendedX + offsetNdcX,
                secondExtendedY + offsetNdcY
        ));
        // If any corner cannot be mapped back, the whole quad is dropped rather than written in
        // part.
        if (firstPositive == null || firstNegative == null || secondNegative == null || secondPositive == null) {
            return;
        }

        // The order walks round the quad: first end positive side, first end negative, second end
        // negative, second end positive.
        vertex(builder, modelViewMatrix, firstPositive, red, green, blue);
        vertex(builder, modelViewMatrix, firstNegative, red, green, blue);
        vertex(builder, modelViewMatrix, secondNegative, red, green, blue);
        vertex(builder, modelViewMatrix, secondPositive, red, green, blue);
    }

    /** Clips the segment in clip space against a minimum w and the near plane (z + w). */
    private static ClippedSegment clipToCameraNearPlane(ClipPoint first, ClipPoint second) {
        // Keeps the range of t from 0 to 1 where both plane values are non-negative, and narrows
        // that range once for each plane.
        double minimumT = 0.0D;
        double maximumT = 1.0D;
        double[] firstPlaneValues = {
                first.w() - MIN_CLIP_W,
                first.z() + first.w() - MIN_NEAR_PLANE_VALUE
        };
        double[] secondPlaneValues = {
                second.w() - MIN_CLIP_W,
                second.z() + second.w() - MIN_NEAR_PLANE_VALUE
        };

        for (int index = 0; index < firstPlaneValues.length; index++) {
            double firstValue = firstPlaneValues[index];
            double secondValue = secondPlaneValues[index];
            // Both ends are outside the same plane, so nothing visible remains.
            if (firstValue < 0.0D && secondValue < 0.0D) {
                return null;
            } else if (firstValue >= 0.0D && secondValue >= 0.0D) {
                continue;
            }

            // Each value is linear in t, so it crosses zero at t = f / (f - s): for f = -1 and s =
            // 3 that is 0.25, and because the first end is outside, minimumT rises to 0.25.
            double denominator = firstValue - secondValue;
            // Guards the division; when the signs differ, this is near zero only if both values
            // are.
            if (Math.abs(denominator) <= 1.0e-12D) {
                return null;
            }
            double crossingT = firstValue / denominator;
            if (firstValue < 0.0D) {
                minimumT = Math.max(minimumT, crossingT);
            } else {
                maximumT = Math.min(maximumT, crossingT);
            }
            // When the ranges allowed by the two planes do not overlap, no point passes both.
            if (minimumT > maximumT) {
                return null;
            }
        }

        // If neither limit moved from 0 and 1, the original ends come back.
        return new ClippedSegment(
                interpolate(first, second, minimumT),
                interpolate(first, second, maximumT)
        );
    }

    private static ClipPoint interpolate(ClipPoint first, ClipPoint second, double t) {
        return new ClipPoint(
                Mth.m_14139_(t, first.x(), second.x()),
                Mth.m_14139_(t, first.y(), second.y()),
                Mth.m_14139_(t, first.z(), second.z()),
                Mth.m_14139_(t, first.w(), second.w())
        );
    }

    /**
     * Multiplies the point, taken with w = 1, by the matrix; JOML's mCR accessors give column then
     * row, so each sum is one output component.
     */
    private static ClipPoint toClip(Matrix4f matrix, Vec3 point) {
        return new ClipPoint(
                matrix.m00() * point.f_82479_ + matrix.m10() * point.f_82480_
                        + matrix.m20() * point.f_82481_ + matrix.m30(),
                matrix.m01() * point.f_82479_ + matrix.m11() * point.f_82480_
                        + matrix.m21() * point.f_82481_ + matrix.m31(),
                matrix.m02() * point.f_82479_ + matrix.m12() * point.f_82480_
                        + matrix.m22() * point.f_82481_ + matrix.m32(),
                matrix.m03() * point.f_82479_ + matrix.m13() * point.f_82480_
                        + matrix.m23() * point.f_82481_ + matrix.m33()
        );
    }

    /**
     * Same product for a full four-component point, followed by division by the resulting w; a w
     * near zero or any non-finite result gives null.
     */
    private static Vec3 toWorld(Matrix4f matrix, ClipPoint point) {
        double worldX = matrix.m00() * point.x() + matrix.m10() * point.y()
                + matrix.m20() * point.z() + matrix.m30() * point.w();
        double worldY = matrix.m01() * point.x() + matrix.m11() * point.y()
                + matrix.m21() * point.z() + matrix.m31() * point.w();
        double worldZ = matrix.m02() * point.x() + matrix.m12() * point.y()
                + matrix.m22() * point.z() + matrix.m32() * point.w();
        double worldW = matrix.m03() * point.x() + matrix.m13() * point.y()
                + matrix.m23() * point.z() + matrix.m33() * point.w();
        if (!Double.isFinite(worldW) || Math.abs(worldW) <= 1.0e-12D) {
            return null;
        }
        double inverseW = 1.0D / worldW;
        Vec3 result = new Vec3(worldX * inverseW, worldY * inverseW, worldZ * inverseW);
        return Double.isFinite(result.f_82479_)
                && Double.isFinite(result.f_82480_)
                && Double.isFinite(result.f_82481_) ? result : null;
    }

    private record ClipPoint(double x, double y, double z, double w) {
        /**
         * Sets x and y so that dividing them by the unchanged w gives the requested NDC values.
         */
        private ClipPoint withNdc(double ndcX, double ndcY) {
            return new ClipPoint(ndcX * w, ndcY * w, z, w);
        }
    }

    private record ClippedSegment(ClipPoint first, ClipPoint second) {
    }

    private static void vertex(BufferBuilder builder,
                               Matrix4f matrix,
                               Vec3 point,
                               int red,
                               int green,
                               int blue) {
        // Coordinates are narrowed to float only here, after all the maths has been done in
        // double.
        builder.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_6122_(red, green, blue, ALPHA)
                .m_5752_();
    }

    /**
     * Rebuilds only when handed a different object. An exception from the geometry leaves an empty
     * list cached until the definition changes or clear runs, so a failing build is not retried
     * every frame.
     */
    private static List<BorderGeometry.Point> outline(BorderDefinition definition) {
        if (definition != cachedDefinition) {
            cachedDefinition = definition;
            try {
                cachedOutline = definition.geometry().outlinePolyline(CURVE_SEGMENT_LENGTH);
            } catch (RuntimeException exception) {
                cachedOutline = List.of();
            }
        }
        return cachedOutline;
    }
}
