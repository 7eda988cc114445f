// Stand-in for the host: the single-player game (mod loading, server, headless client, typed lines). Written from the mod's callers.
package standin.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerGamePacketListenerImpl;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.StandInConnection;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import standin.GameHandle;

/** The host program: boots the mod on a server with one headless client player, runs ticks and typed lines. */
public class Game implements GameHandle {
  /** The player's name: Dev, or -Dstandin.player=<name> (its offline UUID decides the default skin, wide or slim). */
  static final String NAME = System.getProperty("standin.player", "Dev");
  private final Path world;
  private final Path gameDir;
  private final boolean stepped;
  private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
  private final Thread thread;
  private volatile boolean running = true;
  private List<String> collect;
  private MinecraftServer server;
  private Minecraft client;
  private ServerPlayer player;
  private String screen = "none";

  public Game(Path world, boolean stepped) throws Exception {
    this.world = world.toAbsolutePath().normalize();
    this.gameDir = this.world.getParent();
    this.stepped = stepped;
    // One thread here runs both the server tick and the client tick, one after the other. In
    // single-player Minecraft, the integrated server runs on its own thread, apart from the
    // client's render thread.
    thread = new Thread(this::loop, "Game thread");
    thread.setContextClassLoader(Game.class.getClassLoader());
    thread.setDaemon(true);
    final CompletableFuture<Void> booted = new CompletableFuture<>();
    tasks.add(() -> {
      try {
        boot();
        booted.complete(null);
      } catch (Throwable t) {
        running = false;
        booted.completeExceptionally(t);
      }
    });
    thread.start();
    try {
      booted.get();
    } catch (ExecutionException e) {
      throw e.getCause() instanceof Exception ex ? ex : new IllegalStateException(e.getCause());
    }
  }

  // ---- boot ----

  private void boot() throws Exception {
    FMLPaths.setGameDir(gameDir);
    final ModScan scan = ModScan.scan(Game.class.getClassLoader());
    for (Class<?> mod : scan.mods()) {
      FMLJavaModLoadingContext.constructMod(mod);
      System.out.println("[host] constructed mod " + mod.getAnnotation(net.minecraftforge.fml.common.Mod.class).value());
    }
    for (Class<?> subscriber : scan.subscribers()) FMLJavaModLoadingContext.registerSubscriber(subscriber);
    final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    RegisterEvent.postAll(modBus);
    modBus.post(new EntityAttributeCreationEvent());
    modBus.post(new FMLCommonSetupEvent());
    modBus.post(new FMLClientSetupEvent());
    modBus.post(new EntityRenderersEvent.RegisterRenderers());
    for (Path file : ModLoadingContext.loadConfigs(gameDir, world)) {
      System.out.println("[host] loaded config " + gameDir.relativize(file.toAbsolutePath()));
    }
    client = Minecraft.create(gameDir);
    client.screenListener = s -> {
      final String name = s == null ? "none" : s.getClass().getSimpleName();
      if (!name.equals(screen)) emit("[screen] " + name);
      screen = name;
    };
    client.chatListener = (text, overlay) -> emit((overlay ? "[actionbar] " : "[chat] ") + text);
    server = new MinecraftServer(world);
    MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
    server.createLevels();
    for (ServerLevel level : server.m_129785_()) System.out.println("[host] level " + level.m_46472_().m_135782_());
    MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
    MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    join();
  }

  private void join() {
    final UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + NAME).getBytes(StandardCharsets.UTF_8));
    player = server.m_6846_().placeNewPlayer(new GameProfile(id, NAME), p -> {
      new ServerGamePacketListenerImpl(server, p).setPacketSink(this::toClient);
      StandInConnection.connect(id, () -> server.m_6846_().m_11259_(id));
      client.connect(server, p);
    });
    emit("[host] player " + NAME + " joined " + player.m_9236_().m_46472_().m_135782_());
  }

  /** Packets to the client: chat is printed, the rest goes to the client's connection. */
  private void toClient(Packet<?> packet) {
    if (packet instanceof ClientboundSystemChatPacket chat) {
      emit((chat.overlay() ? "[actionbar] " : "[chat] ") + chat.content().getString());
    } else {
      ClientPacketListener.deliver(packet);
    }
  }

  private void leave() {
    client.clearLevel();
    server.m_6846_().remove(current());
    StandInConnection.disconnect();
    player = null;
    emit("[host] player " + NAME + " left");
  }

  /** The server player now (a respawn or dimension change may have replaced it). */
  private ServerPlayer current() {
    if (player != null) {
      final ServerPlayer now = server.m_6846_().m_11259_(player.m_20148_());
      if (now != null) player = now;
    }
    return player;
  }

  // ---- game thread ----

  private void loop() {
    long next = System.nanoTime();
    while (running) {
      try {
        final Runnable task;
        // In stepped mode this thread only waits for tasks and never ticks by itself. Time then
        // moves only through the typed lines that call tick, such as wait and walk. The real game
        // ticks on its own about every 50 ms.
        if (stepped || client == null) {
          task = tasks.take();
        } else {
          task = tasks.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
        }
        if (task != null) task.run();
        if (!stepped && running && server != null && System.nanoTime() >= next) {
          tick();
          next += 50_000_000L;
          if (System.nanoTime() - next > 1_000_000_000L) next = System.nanoTime();
        }
      } catch (InterruptedException e) {
        return;
      } catch (Throwable t) {
        System.err.println("[host] error on the game thread: " + t);
        t.printStackTrace();
      }
    }
  }

  private void tick() {
    server.tickServer();
    client.runTick(true);
    final ServerPlayer p = current();
    if (p != null && !p.m_6084_()) respawn(p);
  }

  /**
   * The host respawns the player itself, at the end of the tick or hurt line that left it dead. In
   * the game, a dead player stays dead until the client asks the server for a respawn.
   */
  private void respawn(ServerPlayer dead) {
    player = server.m_6846_().respawn(dead, true, p -> {
      new ServerGamePacketListenerImpl(server, p).setPacketSink(this::toClient);
      client.connect(server, p);
    });
    emit("[host] player " + NAME + " respawned in " + player.m_9236_().m_46472_().m_135782_());
  }

  private void emit(String line) {
    final List<String> out = collect;
    if (out != null) out.add(line);
    else System.out.println(line);
  }

  @Override public List<String> type(String line) {
    if (!running) return List.of("[host] the game has stopped");
    final CompletableFuture<List<String>> done = new CompletableFuture<>();
    tasks.add(() -> {
      collect = new ArrayList<>();
      try {
        run(line.strip());
      } catch (Throwable t) {
        collect.add("[host] error: " + t);
        t.printStackTrace();
      } finally {
        done.complete(collect);
        collect = null;
      }
    });
    try {
      return done.get();
    } catch (InterruptedException | ExecutionException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override public boolean running() { return running; }

  @Override public void close() {
    if (running) type("stop");
    thread.interrupt();
  }

  // ---- typed lines ----

  private void run(String line) {
    final String[] w = line.split("\\s+");
    if (line.startsWith("/")) {
      if (need()) server.m_129892_().performCommand(CommandSourceStack.forPlayer(current(), current().permissionLevel()), line);
      return;
    }
    switch (w[0]) {
      // The ticks of wait run back to back, with no 50 ms gap between them, unlike the real-time
      // ticks of the game.
      case "wait" -> { for (int i = Integer.parseInt(w[1]); i > 0; i--) tick(); }
      case "walk" -> { if (need()) walk(Double.parseDouble(w[1]), Double.parseDouble(w[2])); }
      case "use" -> { if (need()) use(pos(w, 1)); }
      case "place" -> { if (need()) place(w[1], pos(w, 2), w.length > 5 ? line.split("\\s+", 6)[5] : null); }
      case "break" -> { if (need()) breakBlock(pos(w, 1)); }
      case "sneak" -> { if (need()) current().m_20260_(Boolean.parseBoolean(w[1])); }
      case "click" -> {
        final String label = line.substring(line.indexOf(' ') + 1).strip();
        if (!client.pressButton(label)) emit("[host] no button '" + label + "' on the screen");
      }
      case "hurt" -> {
        if (w.length > 2) {
          for (ServerLevel level : server.m_129785_()) {
            for (var e : level.entityList()) if (w[2].equals(String.valueOf(e.m_6095_()))) e.m_6469_(DamageSource.generic(), Float.parseFloat(w[1]));
          }
        } else if (need()) {
          current().m_6469_(DamageSource.generic(), Float.parseFloat(w[1]));
          if (!current().m_6084_()) respawn(current());
        }
      }
      case "explode" -> {
        if (w.length > 5) server.m_129880_(net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
            new ResourceLocation(w[5]))).explode(null, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Float.parseFloat(w[4]));
        else if (need()) current().m_284548_().explode(null, Double.parseDouble(w[1]), Double.parseDouble(w[2]),
            Double.parseDouble(w[3]), Float.parseFloat(w[4]));
      }
      case "logout" -> { if (need()) leave(); }
      case "login" -> {
        if (player != null) emit("[host] already logged in");
        else join();
      }
      case "where" -> {
        if (w.length > 1 && w[1].equals("client")) {
          final LocalPlayer local = client.f_91074_;
          emit(local == null ? "[host] no client player" : String.format(java.util.Locale.ROOT, "[host] client %s %.2f %.2f %.2f",
              local.m_9236_().m_46472_().m_135782_(), local.m_20185_(), local.m_20186_(), local.m_20189_()));
        } else if (w.length > 1 && need()) {
          for (net.minecraft.world.entity.Entity e : current().m_284548_().m_8583_()) {
            if (String.valueOf(e.m_6095_()).equals(w[1]) || ("minecraft:" + e.m_6095_()).equals(w[1])) {
              emit(String.format(java.util.Locale.ROOT, "[host] %s %.2f %.2f %.2f", w[1], e.m_20185_(), e.m_20186_(), e.m_20189_()));
            }
          }
        } else if (need()) {
          final ServerPlayer p = current();
          emit(String.format(java.util.Locale.ROOT, "[host] %s %.2f %.2f %.2f %s", p.m_9236_().m_46472_().m_135782_(),
              p.m_20185_(), p.m_20186_(), p.m_20189_(), p.f_8941_.m_9290_().m_46405_()));
        }
      }
      case "state" -> { if (need()) state(); }
      case "give" -> {
        if (need()) {
          final Item item = Item.byId(new ResourceLocation(w[1].contains(":") ? w[1] : "minecraft:" + w[1]));
          if (item == null) emit("[host] unknown item " + w[1]);
          else current().m_150109_().m_36054_(new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1));
        }
      }
      case "bodies" -> {
        for (ServerLevel level : server.m_129785_()) {
          for (var e : level.entityList()) {
            if (e.m_8077_() && !(e instanceof ServerPlayer)) emit(String.format(java.util.Locale.ROOT, "[host] %s \"%s\" %s %.2f %.2f %.2f pose=%s",
                e.getClass().getSimpleName(), e.m_7770_().getString(), level.m_46472_().m_135782_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_20089_()));
          }
        }
      }
      case "time" -> {
        if (need()) {
          final ServerLevel s = current().m_284548_();
          emit("[host] time server " + s.m_46472_().m_135782_() + " " + s.m_46468_() + ", client "
              + (client.f_91073_ == null ? "none" : client.f_91073_.m_46472_().m_135782_() + " " + client.f_91073_.m_46468_()));
        }
      }
      case "entities" -> {
        if (need()) {
          final List<String> names = new ArrayList<>();
          for (var e : current().m_284548_().entityList()) if (!(e instanceof ServerPlayer)) names.add(String.valueOf(e.m_6095_()));
          emit("[host] entities:" + (names.isEmpty() ? " none" : " " + String.join(" ", names)));
        }
      }
      case "fog" -> fog();
      case "render" -> render();
      case "screen" -> emit("[host] screen " + (client.screen == null ? "none" : client.screen.children()));
      case "stop" -> stop();
      default -> emit("[host] unknown input: " + line);
    }
  }

  private boolean need() {
    if (current() != null) return true;
    emit("[host] not logged in");
    return false;
  }

  private static BlockPos pos(String[] w, int at) {
    return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
  }

  /**
   * The client moves the local player and reports its position, which moves the server's player through move (as
   * vanilla's handleMovePlayer does); without a local player in the same level the server moves its player. At most
   * 0.2 blocks a tick.
   */
  private void walk(double dx, double dz) {
    final int steps = (int) Math.ceil(Math.sqrt(dx * dx + dz * dz) / 0.2);
    // The client first takes in the packets it was sent (a teleport, a level change), as vanilla's would before moving.
    if (client.m_91403_() != null) client.m_91403_().tick();
    for (int i = 0; i < steps && current() != null; i++) {
      final Vec3 step = new Vec3(dx / steps, 0, dz / steps);
      final LocalPlayer local = client.f_91074_;
      if (clientInPlayerLevel()) {
        local.m_6478_(MoverType.SELF, step);
        local.sendPosition();
      } else {
        if (local != null) local.m_6478_(MoverType.SELF, step);
        current().m_6478_(MoverType.PLAYER, step);
      }
      tick();
    }
  }

  private boolean clientInPlayerLevel() {
    final LocalPlayer local = client.f_91074_;
    return local != null && local.m_9236_().m_46472_().m_135782_().equals(current().m_9236_().m_46472_().m_135782_());
  }

  private void use(BlockPos pos) {
    final ServerPlayer p = current();
    final ServerLevel level = p.m_284548_();
    final BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5), Direction.UP, pos);
    // The click goes straight to the server player's game mode, with no client packet in between.
    // In the game, the client sends the click to the server.
    final Object result = p.f_8941_.m_7179_(p, level, p.m_150109_().m_36056_(), InteractionHand.MAIN_HAND, hit);
    emit("[host] use " + level.m_8055_(pos).m_60734_() + ": " + result);
  }

  private void place(String itemId, BlockPos pos, String name) {
    final ResourceLocation id = new ResourceLocation(itemId.contains(":") ? itemId : "minecraft:" + itemId);
    final Item item = ForgeRegistries.ITEMS.getValue(id);
    final Block block = item instanceof BlockItem blockItem ? blockItem.getBlock() : Block.byId(id);
    if (block == null) {
      emit("[host] unknown block item " + id);
      return;
    }
    final ServerPlayer p = current();
    final ServerLevel level = p.m_284548_();
    final ItemStack stack = new ItemStack(item != null ? item : block.asItem());
    if (name != null) stack.m_41714_(Component.m_237113_(name));
    final BlockState state = block.getStateForPlacement(level, pos, p);
    if (state == null) {
      emit("[host] could not place " + id + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
      return;
    }
    // The block state is written into the level directly, with a stack made fresh here rather than
    // taken from the player's hand. A real placement goes through the item the player holds.
    level.m_7731_(pos, state, 3);
    block.m_6402_(level, pos, state, p, stack);
    emit("[host] placed " + id + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
  }

  private void breakBlock(BlockPos pos) {
    final ServerPlayer p = current();
    final BlockState state = p.m_284548_().m_8055_(pos);
    if (p.f_8941_.m_9280_(pos)) emit("[host] broke " + state.m_60734_() + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
    else emit("[host] could not break " + state.m_60734_());
  }

  /** The player's state as a person would read it off the screen: game mode, health, food, respawn point, items. */
  private void state() {
    final ServerPlayer p = current();
    final StringBuilder items = new StringBuilder();
    for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
      if (!p.m_150109_().m_8020_(i).m_41619_()) items.append(items.length() == 0 ? "" : ", ").append(p.m_150109_().m_8020_(i));
    }
    emit(String.format(java.util.Locale.ROOT, "[host] state %s mode=%s health=%.1f food=%d sleeping=%s respawn=%s items=[%s]",
        p.m_9236_().m_46472_().m_135782_(), p.f_8941_.m_9290_().name().toLowerCase(java.util.Locale.ROOT), p.m_21223_(),
        p.m_36324_().m_38702_(), p.m_5803_(), p.m_8961_() == null ? "none" : p.m_8963_().m_135782_() + " " + p.m_8961_().m_123341_()
        + " " + p.m_8961_().m_123342_() + " " + p.m_8961_().m_123343_(), items));
  }

  /** The client's fog planes of the last frame and the mod's client dream state (read by name, as a debugger would). */
  private void fog() {
    emit(String.format(java.util.Locale.ROOT, "[host] fog near=%.2f far=%.2f %s time=%s", client.fogNear, client.fogFar,
        client.fogCustom ? "custom" : "vanilla", client.f_91073_ == null ? "-" : client.f_91073_.m_46468_()));
    try {
      final Class<?> state = Class.forName("patch.elsewhere.client.ClientDreamState", true, Game.class.getClassLoader());
      final Object visual = state.getMethod("current").invoke(null);
      final StringBuilder out = new StringBuilder("[host] dream state");
      for (java.lang.reflect.RecordComponent c : visual.getClass().getRecordComponents()) {
        Object value = c.getAccessor().invoke(visual);
        if (c.getName().equals("border") && value != null) {
          final Class<?> b = value.getClass();
          value = "{enabled=" + b.getField("enabled").get(value) + " shape=" + b.getField("shape").get(value)
              + " closeInFog=" + b.getField("closeInFog").get(value) + "}";
        }
        out.append(' ').append(c.getName()).append('=').append(value);
      }
      emit(out + " localDayTime=" + state.getMethod("dayTime").invoke(null));
    } catch (ReflectiveOperationException e) {
      emit("[host] no dream state: " + e);
    }
  }

  /** A GL-free frame of every entity that has a client renderer, in every level: its renderer, model and texture. */
  private void render() {
    for (ServerLevel level : server.m_129785_()) {
      for (net.minecraft.world.entity.Entity e : level.entityList()) {
        final net.minecraft.client.renderer.entity.EntityRenderer<?> r = client.renderEntity(e);
        if (r == null) continue;
        emit(String.format(java.util.Locale.ROOT, "[host] render %s in %s at %.1f %.1f %.1f: %s model=%s texture=%s",
            ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()), level.m_46472_().m_135782_(), e.m_20185_(), e.m_20186_(), e.m_20189_(),
            r.getClass().getSimpleName(), r instanceof net.minecraft.client.renderer.entity.MobRenderer<?, ?> m ? m.lastModel : "-", r.lastTexture));
      }
    }
  }

  private void stop() {
    if (current() != null) client.clearLevel();
    server.stopServer();
    StandInConnection.disconnect();
    player = null;
    running = false;
    emit("[host] stopped");
  }
}
