/*
 * Draws DreamBodyEntity with a player model, taking the slim or wide model and the skin texture
 * from the owner's entry in the client connection's player list. The constructor builds both
 * models. m_7392_ points the renderer's shared model field at the matching one before calling
 * super. m_7392_ and m_5478_ both find the owner through playerInfo, which yields null when there
 * is no connection or no entry.
 */
package patch.elsewhere.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

import patch.elsewhere.entity.DreamBodyEntity;

public final class DreamBodyRenderer extends MobRenderer<DreamBodyEntity, PlayerModel<DreamBodyEntity>> {
    private final PlayerModel<DreamBodyEntity> wideModel;
    private final PlayerModel<DreamBodyEntity> slimModel;

    public DreamBodyRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.35F);
        // f_115290_ holds the wide model passed to super, and it is kept here so it can be
        // restored after a slim render.
        this.wideModel = this.f_115290_;
        this.slimModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
    }

    @Override
    public void m_7392_(DreamBodyEntity body, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        PlayerInfo info = playerInfo(body);
        // The field is shared by every body, so the model is chosen again on each render. A
        // missing entry or any value other than "slim" selects the wide model.
        this.f_115290_ = info != null && "slim".equals(info.m_105336_()) ? slimModel : wideModel;
        super.m_7392_(body, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public @NotNull ResourceLocation m_5478_(DreamBodyEntity body) {
        PlayerInfo info = playerInfo(body);
        if (info != null) return info.m_105337_();
        // With no player entry, the default skin is chosen from the owner UUID, or from the
        // entity's own m_20148_ value when it has no owner.
        return DefaultPlayerSkin.m_118627_(body.ownerUuid().orElse(body.m_20148_()));
    }

    private static PlayerInfo playerInfo(DreamBodyEntity body) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection == null) return null;
        return body.ownerUuid().map(connection::m_104949_).orElse(null);
    }
}
