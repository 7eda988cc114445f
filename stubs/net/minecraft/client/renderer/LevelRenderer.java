// Stand-in for the host: the level renderer (section visibility bookkeeping, no GL). Written from the mod's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class LevelRenderer {
  private final Minecraft minecraft;
  private ClientLevel level;
  private final ObjectArrayList<RenderChunkInfo> f_194297_ = new ObjectArrayList<>();
  private ViewArea f_109469_;
  private final BlockingQueue<ChunkRenderDispatcher.RenderChunk> f_194306_ = new LinkedBlockingQueue<>();
  private Future<?> f_194298_;
  private double f_109419_ = Double.MIN_VALUE;
  private double f_109420_ = Double.MIN_VALUE;
  private double f_109421_ = Double.MIN_VALUE;
  private int f_109422_ = Integer.MIN_VALUE;
  private int f_109423_ = Integer.MIN_VALUE;
  private int f_109424_ = Integer.MIN_VALUE;
  private boolean f_194300_ = true;
  private final AtomicBoolean f_194299_ = new AtomicBoolean();
  private int renderedChunks;

  public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

  public void setLevel(ClientLevel level) {
    this.level = level;
    f_194297_.clear();
    f_194306_.clear();
    if (level == null) {
      f_109469_ = null;
    } else {
      m_109826_();
    }
  }

  /** allChanged: a fresh view area, every section to rebuild. */
  public void m_109826_() {
    if (level == null) return;
    int distance = minecraft == null ? 12 : minecraft.f_91066_.renderDistance;
    f_109469_ = new ViewArea(distance, -4, 24);
    f_109419_ = f_109420_ = f_109421_ = Double.MIN_VALUE;
    f_109422_ = f_109423_ = f_109424_ = Integer.MIN_VALUE;
    f_194300_ = true;
    f_194299_.set(true);
  }

  private void setupRender(Camera camera, Frustum frustum, boolean hasForcedFrustum, boolean spectator) {
    if (f_109469_ == null) return;
    Vec3 pos = camera.m_90583_();
    int sectionX = (int) Math.floor(pos.f_82479_) >> 4;
    int sectionY = (int) Math.floor(pos.f_82480_) >> 4;
    int sectionZ = (int) Math.floor(pos.f_82481_) >> 4;
    if (sectionX != f_109422_ || sectionY != f_109423_ || sectionZ != f_109424_) {
      f_109419_ = pos.f_82479_;
      f_109420_ = pos.f_82480_;
      f_109421_ = pos.f_82481_;
      f_109422_ = sectionX;
      f_109423_ = sectionY;
      f_109424_ = sectionZ;
      f_109469_.repositionCamera(pos.f_82479_, pos.f_82481_);
      f_194299_.set(true);
    }
    if (f_194300_ || f_194299_.compareAndSet(true, false)) {
      f_194300_ = false;
      f_194297_.clear();
      // Every section of the view area is listed, with no frustum or occlusion culling as
      // Minecraft's renderer has; the frustum argument is ignored.
      for (ChunkRenderDispatcher.RenderChunk chunk : f_109469_.f_110843_) f_194297_.add(new RenderChunkInfo(chunk));
      f_194298_ = CompletableFuture.completedFuture(null);
    }
    for (RenderChunkInfo info : f_194297_) {
      // Dirty sections are compiled at once on the calling thread, where Minecraft hands them to
      // its dispatcher to build in the background.
      if (info.chunk.m_112841_()) {
        info.chunk.compile();
        f_194306_.add(info.chunk);
      }
    }
  }

  public void renderLevel(PoseStack poseStack, float partialTick, long finishTimeNano, boolean renderBlockOutline,
      Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projectionMatrix) {
    setupRender(camera, new Frustum(poseStack.m_85850_().m_252922_(), projectionMatrix), false, false);
    Vec3 pos = camera.m_90583_();
    renderChunkLayer(RenderType.m_110451_(), poseStack, pos.f_82479_, pos.f_82480_, pos.f_82481_, projectionMatrix);
  }

  private void renderChunkLayer(RenderType renderType, PoseStack poseStack, double cameraX, double cameraY, double cameraZ,
      Matrix4f projectionMatrix) {
    // Draws nothing: it only counts listed sections whose result is not f_112748_, so the count
    // covers every such section rather than those on screen.
    int drawn = 0;
    for (RenderChunkInfo info : f_194297_) {
      if (info.chunk.m_112835_() != ChunkRenderDispatcher.CompiledChunk.f_112748_) drawn++;
    }
    renderedChunks = drawn;
    f_194306_.clear();
  }

  public String m_109820_() {
    int total = f_109469_ == null ? 0 : f_109469_.f_110843_.length;
    return String.format("C: %d/%d (s) D: %d, pC: %03d", renderedChunks, total,
        minecraft == null ? 0 : minecraft.f_91066_.renderDistance, f_194306_.size());
  }

  public int m_109821_() { return renderedChunks; }

  public boolean m_202430_(BlockPos pos) {
    if (f_109469_ == null) return false;
    ChunkRenderDispatcher.RenderChunk chunk = f_109469_.getRenderChunkAt(pos);
    return chunk != null && chunk.m_112835_() != ChunkRenderDispatcher.CompiledChunk.f_112748_;
  }

  static class RenderChunkInfo {
    final ChunkRenderDispatcher.RenderChunk chunk;

    RenderChunkInfo(ChunkRenderDispatcher.RenderChunk chunk) { this.chunk = chunk; }
  }
}
