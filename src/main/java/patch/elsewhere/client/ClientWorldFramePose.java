/*
 * Snapshot of one world frame: the projection, the PoseStack's current matrix (stored as
 * viewRotation), camera position, pitch and yaw, and a serial, taken through capture. The
 * constructor copies both matrices, so later changes to the caller's matrices do not reach a
 * captured pose. worldToClipAt and inverseWorldToClip build new matrices from those copies on
 * every call.
 */
package patch.elsewhere.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** One logical world frame's camera-relative projection and camera identity. */
public final class ClientWorldFramePose {
    private final Matrix4f projection;
    private final Matrix4f viewRotation;
    private final Vec3 cameraPosition;
    private final float cameraPitch;
    private final float cameraYaw;
    private final long serial;

    private ClientWorldFramePose(
            Matrix4f projection,
            Matrix4f viewRotation,
            Vec3 cameraPosition,
            float cameraPitch,
            float cameraYaw,
            long serial) {
        this.projection = new Matrix4f(projection);
        this.viewRotation = new Matrix4f(viewRotation);
        this.cameraPosition = cameraPosition;
        this.cameraPitch = cameraPitch;
        this.cameraYaw = cameraYaw;
        this.serial = serial;
    }

    public static ClientWorldFramePose capture(
            PoseStack poseStack,
            Matrix4f projection,
            Camera camera,
            long serial) {
        // Any null input gives a null pose, which callers must handle.
        if (poseStack == null || projection == null || camera == null) return null;
        return new ClientWorldFramePose(
                projection,
                poseStack.m_85850_().m_252922_(),
                camera.m_90583_(),
                camera.m_90589_(),
                camera.m_90590_(),
                serial);
    }

    public long serial() {
        return serial;
    }

    public Vec3 cameraPosition() {
        return cameraPosition;
    }

    public float cameraPitch() {
        return cameraPitch;
    }

    public float cameraYaw() {
        return cameraYaw;
    }

    /** Builds the projection-view matrix at a mapped camera position without replacing the pose. */
    public Matrix4f worldToClipAt(Vec3 mappedCameraPosition) {
        // Computes projection × viewRotation × translate(-camera): a world point is first made
        // relative to the given camera, then rotated, then projected. A camera at (100, 64, -20)
        // gives a translation of (-100, -64, 20). Double coordinates narrow to float here.
        return new Matrix4f(projection)
                .mul(viewRotation)
                .translate(
                        (float) -mappedCameraPosition.f_82479_,
                        (float) -mappedCameraPosition.f_82480_,
                        (float) -mappedCameraPosition.f_82481_);
    }

    public Matrix4f inverseWorldToClip() {
        // Inverts the matrix built at the captured camera position, mapping clip space back to
        // world space.
        return worldToClipAt(cameraPosition).invert();
    }
}
