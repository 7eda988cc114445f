// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import com.mojang.blaze3d.vertex.PoseStack;

public abstract class MobRenderer<T, M> {
    public MobRenderer() { }
    public MobRenderer(EntityRendererProvider.Context ctx, M model, float shadow) { }
    protected M f_115290_;
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) { }
    public ResourceLocation m_5478_(T entity) { return null; }
}
