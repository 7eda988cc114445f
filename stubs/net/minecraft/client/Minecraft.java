// Stand-in for the host: the headless game client (level, player, screens, ticks and a GL-free frame). Written from the mod's callers.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.StandInConnection;

public class Minecraft {
  public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
  private static Minecraft instance;
  public LevelRenderer f_91060_;
  public GameRenderer f_91063_;
  public Options f_91066_;
  public File f_91069_;
  public ClientLevel f_91073_;
  public LocalPlayer f_91074_;
  public Screen screen;
  /** Called with each newly shown screen (null when closed); the host prints it. */
  public Consumer<Screen> screenListener = s -> { };
  /** Called with each message shown in the client's chat (true: action bar); the host prints it. */
  public BiConsumer<String, Boolean> chatListener = (text, overlay) -> { };
  /** Fog planes of the last frame, after the RenderFog event (custom = the event was canceled). */
  public float fogNear = Float.NaN;
  public float fogFar = Float.NaN;
  public boolean fogCustom;
  private final Window window = new Window();
  private final RenderTarget mainRenderTarget;
  private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
  private ClientPacketListener connection;
  private final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
  private long ticks;

  public Minecraft(Path gameDir) {
    instance = this;
    f_91069_ = gameDir.toFile();
    f_91066_ = new Options();
    f_91063_ = new GameRenderer();
    f_91060_ = new LevelRenderer(this);
    mainRenderTarget = new TextureTarget(window.m_85441_(), window.m_85442_(), true, f_91002_);
  }

  public static Minecraft create(Path gameDir) { return new Minecraft(gameDir); }

  public static Minecraft m_91087_() { return instance; }

  public Window m_91268_() { return window; }

  public RenderTarget m_91385_() { return mainRenderTarget; }

  public ClientPacketListener m_91403_() { return connection; }

  /** The renderer registered for an entity type (EntityRenderersEvent.RegisterRenderers), built on first use. */
  public EntityRenderer<?> entityRenderer(EntityType<?> type) {
    return entityRenderers.computeIfAbsent(type, t -> {
      EntityRendererProvider<?> provider = EntityRenderersEvent.RegisterRenderers.renderers().get(t);
      return provider == null ? null : provider.create(new EntityRendererProvider.Context());
    });
  }

  /** Renders one entity GL-free with its registered renderer (model and texture picked, nothing drawn); null without one. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public EntityRenderer<?> renderEntity(Entity entity) {
    EntityRenderer renderer = entityRenderer(entity.m_6095_());
    if (renderer != null) renderer.m_7392_(entity, entity.m_146908_(), 1.0F, new PoseStack(), null, 0xF000F0);
    return renderer;
  }

  /** Joins the single-player server's player: the client gets its connection, level and player. */
  public void connect(MinecraftServer server, ServerPlayer serverPlayer) {
    connection = new ClientPacketListener(this, server, serverPlayer.m_36316_(), serverPlayer.m_20148_());
    connection.handleRespawn(new net.minecraft.network.protocol.game.ClientboundRespawnPacket(serverPlayer.m_9236_().m_46472_(),
        serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), serverPlayer.m_146908_(), serverPlayer.m_146909_()));
  }

  /** Switches to a new level with its player (join and level change). */
  public void setLevel(ClientLevel level, LocalPlayer player) {
    f_91073_ = level;
    f_91074_ = player;
    f_91060_.setLevel(level);
    if (player != null) {
      level.m_7726_().m_104459_((int) Math.floor(player.m_20185_()) >> 4, (int) Math.floor(player.m_20189_()) >> 4);
      f_91063_.m_109153_().setup(player, 1.62F);
    }
  }

  /** Logout: tells the mods, then drops the screen, level, player and connection. */
  public void clearLevel() {
    if (connection == null && f_91073_ == null) return;
    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
    setScreen(null);
    f_91060_.setLevel(null);
    f_91073_ = null;
    f_91074_ = null;
    connection = null;
    fogNear = fogFar = Float.NaN;
    fogCustom = false;
  }

  public void setScreen(Screen newScreen) {
    if (screen != null && screen != newScreen) screen.removed();
    screen = newScreen;
    if (newScreen != null) {
      newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
      MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(newScreen, newScreen.children(),
          newScreen::addRenderableWidget, newScreen::removeWidget));
    }
    screenListener.accept(newScreen);
  }

  /** Presses the button with this label on the current screen; false when there is none. */
  public boolean pressButton(String label) {
    if (screen == null) return false;
    for (GuiEventListener child : screen.children()) {
      if (child instanceof Button button && button.label().equals(label)) {
        button.onPress();
        return true;
      }
    }
    return false;
  }

  /** One client tick plus one headless frame. */
  public void runTick(boolean renderLevel) {
    tick();
    if (renderLevel) renderFrame();
    window.updateDisplay();
  }

  public void tick() {
    ticks++;
    Runnable task;
    while ((task = tasks.poll()) != null) task.run();
    StandInConnection.drainToClient();
    if (connection != null) connection.tick();
    LocalPlayer player = f_91074_;
    if (f_91073_ != null) {
      f_91073_.tickTime();
      if (player != null) {
        int sectionX = (int) Math.floor(player.m_20185_()) >> 4;
        int sectionZ = (int) Math.floor(player.m_20189_()) >> 4;
        if (sectionX != f_91073_.m_7726_().centerX() || sectionZ != f_91073_.m_7726_().centerZ()) {
          f_91073_.m_7726_().m_104459_(sectionX, sectionZ);
        }
        player.m_8119_();
      }
    }
    if (player != null && player == f_91074_) {
      if (player.m_5803_() && !(screen instanceof InBedChatScreen)) setScreen(new InBedChatScreen());
      else if (!player.m_5803_() && screen instanceof InBedChatScreen) setScreen(null);
    }
    if (screen != null) screen.tick();
  }

  /** The GL-free part of a frame: camera and fog planes (RenderLevelStageEvent needs GL and is not fired). */
  private void renderFrame() {
    if (f_91073_ == null || f_91074_ == null) return;
    Camera camera = f_91063_.m_109153_();
    camera.setup(f_91074_, 1.62F);
    float far = f_91066_.renderDistance * 16.0F;
    float near = far - Math.max(4.0F, Math.min(64.0F, far / 10.0F));
    ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(near, far);
    fogCustom = MinecraftForge.EVENT_BUS.post(event);
    fogNear = fogCustom ? event.getNearPlaneDistance() : near;
    fogFar = fogCustom ? event.getFarPlaneDistance() : far;
  }
}
