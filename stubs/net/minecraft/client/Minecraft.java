// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client;

import java.io.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

public class Minecraft {
    public Minecraft() { }
    public static final boolean f_91002_ = false;
    public static Minecraft m_91087_() { return null; }
    public LevelRenderer f_91060_;
    public GameRenderer f_91063_;
    public Options f_91066_;
    public File f_91069_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Window m_91268_() { return null; }
    public RenderTarget m_91385_() { return null; }
    public ClientPacketListener m_91403_() { return null; }
}
