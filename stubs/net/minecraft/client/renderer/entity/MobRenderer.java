// Stand-in for the host: the mob renderer (model and shadow, no drawing). Written from the mod's callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public abstract class MobRenderer<T, M> extends EntityRenderer<T> {
  protected M f_115290_;
  public M lastModel;

  public MobRenderer(EntityRendererProvider.Context ctx, M model, float shadow) {
    super(ctx);
    this.f_115290_ = model;
    this.shadowRadius = shadow;
  }

  public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
    lastModel = f_115290_;
    super.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
  }

  public abstract ResourceLocation m_5478_(T entity);
}
