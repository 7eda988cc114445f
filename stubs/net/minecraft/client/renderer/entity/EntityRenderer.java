// Stand-in for the host: the base entity renderer. Written from the mod's callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public abstract class EntityRenderer<T> {
  protected float shadowRadius;
  public ResourceLocation lastTexture;

  protected EntityRenderer(EntityRendererProvider.Context ctx) { }

  public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
    lastTexture = m_5478_(entity);
  }

  public abstract ResourceLocation m_5478_(T entity);
}
