// Stand-in for the host: Minecraft's ServerPlayer (connection, game mode, respawn point, level changes, bed rules). Written from the mod's callers.
package net.minecraft.server.level;

import java.util.List;
import java.util.Optional;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
  public MinecraftServer f_8924_;
  public ServerGamePacketListenerImpl f_8906_;
  public final ServerPlayerGameMode f_8941_;
  private ResourceKey<Level> respawnDimension = Level.f_46428_;
  private BlockPos respawnPosition;
  private float respawnAngle;
  private boolean respawnForced;
  private int permissionLevel;

  public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
    super(level, level == null ? null : level.m_220360_(), 0.0F, profile);
    this.f_8924_ = server;
    this.f_8941_ = new ServerPlayerGameMode(this);
    new ServerGamePacketListenerImpl(server, this);
  }

  public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

  /** Stand-in: the operator level the server grants this player's profile (set by the host). */
  public void setPermissionLevel(int level) { permissionLevel = level; }
  public int permissionLevel() { return permissionLevel; }
  /**
   * Permission comes from a field the host sets, where vanilla asks the server for the profile's
   * operator level.
   */
  @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

  // ---- game mode
  /** setGameMode */
  public boolean m_143403_(GameType mode) {
    // No game event packet goes to the client and no Forge game mode change event is posted here,
    // unlike vanilla with Forge, which does both.
    if (!f_8941_.m_143473_(mode)) return false;
    if (mode == GameType.SPECTATOR) m_8127_();
    m_6885_();
    return true;
  }
  @Override public boolean m_5833_() { return f_8941_ != null && f_8941_.m_9290_() == GameType.SPECTATOR; }
  @Override public boolean m_7500_() { return f_8941_ != null && f_8941_.m_9290_() == GameType.CREATIVE; }

  // ---- messages
  @Override public void m_5661_(Component message, boolean actionBar) { f_8906_.m_9829_(new ClientboundSystemChatPacket(message, actionBar)); }

  // ---- ticking: the server player's own changed data goes to its client
  @Override
  public void tick() {
    double x = m_20185_(), y = m_20186_(), z = m_20189_();
    super.tick();
    // Any move made during the tick is pushed to the client as a teleport, where vanilla leaves
    // the client to report its own moves.
    if (!m_213877_() && (x != m_20185_() || y != m_20186_() || z != m_20189_()) && !m_5803_()) f_8906_.m_9774_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
    List<SynchedEntityData.DataValue<?>> changed = f_19804_.m_135379_();
    if (changed != null) f_8906_.m_9829_(new ClientboundSetEntityDataPacket(m_19879_(), changed));
  }

  @Override public void m_6021_(double x, double y, double z) { f_8906_.m_9774_(x, y, z, m_146908_(), m_146909_()); }

  // ---- levels
  /**
   * teleportTo(level, ...): within the level just moves; into another level posts EntityTravelToDimensionEvent
   * (canceled → nothing), moves the player between the levels' entity lists, tells the client, then posts
   * PlayerChangedDimensionEvent.
   */
  public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
    m_8127_();
    if (level == m_9236_()) {
      f_8906_.m_9774_(x, y, z, yRot, xRot);
      return;
    }
    if (postForgeEvent(new EntityTravelToDimensionEvent(this, level.m_46472_()))) return;
    ServerLevel from = m_284548_();
    if (m_5803_()) m_6145_(true, true);
    if (from != null) from.removeEntity(this);
    m_7678_(x, y, z, yRot, xRot);
    setLevel(level);
    f_8906_.m_9829_(new ClientboundRespawnPacket(level.m_46472_(), x, y, z, yRot, xRot));
    level.m_7967_(this);
    setLevel(level);
    f_8906_.m_9774_(x, y, z, yRot, xRot);
    postForgeEvent(new PlayerEvent.PlayerChangedDimensionEvent(this, from == null ? null : from.m_46472_(), level.m_46472_()));
  }

  // ---- respawn point
  /** setRespawnPosition (mixin target): a null position clears it back to the overworld spawn. */
  public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
    // No Forge spawn-set event is posted first, unlike Forge, where canceling that event leaves
    // the respawn point unchanged.
    if (pos != null) {
      boolean same = pos.equals(respawnPosition) && dimension.equals(respawnDimension);
      if (sendMessage && !same) m_213846_(Component.m_237115_("block.minecraft.set_spawn"));
      respawnPosition = pos;
      respawnDimension = dimension;
      respawnAngle = angle;
      respawnForced = forced;
    } else {
      respawnPosition = null;
      respawnDimension = Level.f_46428_;
      respawnAngle = 0.0F;
      respawnForced = false;
    }
  }
  public void m_9158_(ResourceKey<Level> dim, BlockPos pos, float angle, boolean forced, boolean sendMessage) { setRespawnPosition(dim, pos, angle, forced, sendMessage); }
  public BlockPos m_8961_() { return respawnPosition; }
  public float m_8962_() { return respawnAngle; }
  public ResourceKey<Level> m_8963_() { return respawnDimension; }
  public boolean m_8964_() { return respawnForced; }

  // ---- beds
  /**
   * startSleepInBed: sets the respawn point at the bed, then asks SleepingTimeCheckEvent (by day only if a
   * handler allows), refuses with monsters close by (not in creative), then lies down.
   */
  @Override
  public BedSleepingProblem startSleepInBed(BlockPos pos) {
    // The bed's distance, obstruction and dimension are not checked here, unlike vanilla, so
    // TOO_FAR_AWAY, OBSTRUCTED and NOT_POSSIBLE_HERE never come back.
    if (m_5803_() || !m_6084_()) return BedSleepingProblem.OTHER_PROBLEM;
    setRespawnPosition(m_9236_().m_46472_(), pos, m_146908_(), false, true);
    if (!sleepTimeAllowed(Optional.of(pos))) return BedSleepingProblem.NOT_POSSIBLE_NOW;
    if (!m_7500_()) {
      double cx = pos.m_123341_() + 0.5, cy = pos.m_123342_(), cz = pos.m_123343_() + 0.5;
      List<LivingEntity> near = m_9236_().m_6443_(LivingEntity.class, new AABB(cx - 8, cy - 5, cz - 8, cx + 8, cy + 5, cz + 8),
          e -> e instanceof Enemy && e.m_6084_());
      if (near != null && !near.isEmpty()) return BedSleepingProblem.NOT_SAFE;
    }
    return super.startSleepInBed(pos);
  }

  /** stopSleepInBed: also puts the client's player where the server stood it up. */
  @Override
  public void m_6145_(boolean wakeImmediately, boolean updateLevel) {
    boolean wasSleeping = m_5803_();
    super.m_6145_(wakeImmediately, updateLevel);
    if (wasSleeping && f_8906_ != null) f_8906_.m_9774_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
  }

  /** restoreFrom: a respawned player takes over what survives death (everything when keepEverything). */
  public void m_9015_(ServerPlayer old, boolean keepEverything) {
    f_8941_.m_9273_(old.f_8941_.m_9290_(), old.f_8941_.m_9293_());
    if (keepEverything) {
      m_150109_().m_36035_(old.m_150109_().m_36026_(new net.minecraft.nbt.ListTag()));
      m_150109_().f_35977_ = old.m_150109_().f_35977_;
      m_21153_(old.m_21223_());
      foodData = old.m_36324_();
      f_36078_ = old.f_36078_; f_36079_ = old.f_36079_; f_36080_ = old.f_36080_;
    }
    m_36327_().m_7797_(old.m_36327_().m_7927_());
    deserializeCaps(old.serializeCaps());
    respawnDimension = old.respawnDimension;
    respawnPosition = old.respawnPosition;
    respawnAngle = old.respawnAngle;
    respawnForced = old.respawnForced;
    permissionLevel = old.permissionLevel;
  }

  // ---- NBT
  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128405_("playerGameType", f_8941_.m_9290_().ordinal());
    if (f_8941_.m_9293_() != null) tag.m_128405_("previousPlayerGameType", f_8941_.m_9293_().ordinal());
    if (respawnPosition != null) {
      tag.m_128405_("SpawnX", respawnPosition.m_123341_());
      tag.m_128405_("SpawnY", respawnPosition.m_123342_());
      tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
      tag.m_128379_("SpawnForced", respawnForced);
      tag.m_128350_("SpawnAngle", respawnAngle);
      tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
    }
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    if (tag.m_128441_("playerGameType")) {
      GameType previous = tag.m_128441_("previousPlayerGameType") ? GameType.values()[tag.m_128451_("previousPlayerGameType")] : null;
      f_8941_.m_9273_(GameType.values()[tag.m_128451_("playerGameType")], previous);
    }
    if (tag.m_128441_("SpawnX")) {
      respawnPosition = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
      respawnForced = tag.m_128471_("SpawnForced");
      respawnAngle = tag.m_128457_("SpawnAngle");
      if (tag.m_128441_("SpawnDimension")) {
        respawnDimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("SpawnDimension")));
      }
    }
  }
}
