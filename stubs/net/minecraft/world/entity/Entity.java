// Stand-in for the host: Minecraft's Entity (id, uuid, level, position, box, motion, collision, tick, NBT). Written from the mod's callers.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

/**
 * Keeps an entity's id, position, box, motion and synced flags, and saves and loads it as NBT.
 * Movement collides with blocks as unit cubes. Ticking, damage, pushing and removal do much less
 * than the game's Entity.
 */
public abstract class Entity {
  private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
  private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.BYTE);
  private static final EntityDataAccessor<Pose> DATA_POSE = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.POSE);

  private final EntityType<?> type;
  private Level level;
  private int id = ENTITY_COUNTER.incrementAndGet();
  protected UUID uuid = UUID.randomUUID();
  protected SynchedEntityData f_19804_;
  public float f_19789_;                    // fallDistance
  public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld
  public boolean f_19794_;                  // noPhysics
  public int f_19797_;                      // tickCount
  public boolean f_19812_;                  // hurtMarked (position/motion to send to the client)
  public double f_19854_, f_19855_, f_19856_; // xo, yo, zo
  public boolean f_19862_, f_19863_;        // horizontalCollision, verticalCollision
  public float f_19859_, f_19860_;          // yRotO, xRotO
  private double x, y, z;
  private float yRot, xRot;
  private Vec3 deltaMovement = new Vec3(0, 0, 0);
  private boolean onGround, noGravity, invulnerable, shiftKeyDown, customNameVisible;
  private AABB bb;
  private EntityDimensions dimensions;
  private Component customName;
  private final Set<String> tags = new LinkedHashSet<>();
  private RemovalReason removalReason;
  private int airSupply = 300, remainingFireTicks, ticksFrozen;
  private Entity vehicle;
  private CompoundTag capabilities = new CompoundTag();
  private CompoundTag persistentData;

  public Entity(EntityType<?> type, Level level) {
    this.type = type;
    this.level = level;
    this.dimensions = type == null ? EntityDimensions.m_20398_(0.6F, 1.8F) : type.m_20680_();
    this.f_19804_ = new SynchedEntityData(this);
    f_19804_.m_135372_(DATA_SHARED_FLAGS, (byte) 0);
    f_19804_.m_135372_(DATA_POSE, Pose.STANDING);
    m_8097_();
    m_6034_(0, 0, 0);
  }

  // ---- identity and level
  public EntityType<?> m_6095_() { return type; }
  public Level m_9236_() { return level; }
  /** Stand-in: set when the entity is added to (or moved into) a level. */
  public void setLevel(Level level) { this.level = level; }
  public int m_19879_() { return id; }
  public void m_20234_(int id) { this.id = id; }
  public UUID m_20148_() { return uuid; }
  public void m_20084_(UUID uuid) { this.uuid = uuid; }
  public String m_20149_() { return uuid.toString(); }
  public SynchedEntityData m_20088_() { return f_19804_; }
  protected void m_8097_() { }
  /** onSyncedDataUpdated: a pose change (also one received from the server) refreshes the size. */
  public void m_7350_(EntityDataAccessor<?> key) { if (DATA_POSE.equals(key)) m_6210_(); }

  // ---- position, rotation, motion, box
  public double m_20185_() { return x; }
  public double m_20186_() { return y; }
  public double m_20189_() { return z; }
  public Vec3 m_20182_() { return new Vec3(x, y, z); }
  public Vec3 m_20184_() { return deltaMovement; }
  public void m_20256_(Vec3 v) { deltaMovement = v; }
  public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
  public AABB m_20191_() { return bb; }
  public void m_20011_(AABB box) { bb = box; }
  public float m_20205_() { return dimensions.width; }
  public float m_20206_() { return dimensions.height; }
  public float m_146908_() { return yRot; }
  /**
   * A non-finite angle becomes 0 here; the game keeps the old angle and logs it.
   */
  public void m_146922_(float v) { yRot = Float.isFinite(v) ? v : 0; }
  public float m_146909_() { return xRot; }
  public void m_146926_(float v) { xRot = Float.isFinite(v) ? Math.max(-90F, Math.min(90F, v)) : 0; }
  public boolean m_20096_() { return onGround; }

  /** setPos: moves the entity and rebuilds its box from its dimensions. */
  public void m_6034_(double x, double y, double z) {
    this.x = x; this.y = y; this.z = z;
    bb = dimensions.m_20384_(x, y, z);
  }

  /** moveTo: position and rotation, with the previous-position fields reset (no interpolation). */
  public void m_7678_(double x, double y, double z, float yRot, float xRot) {
    m_6034_(x, y, z);
    m_146922_(yRot);
    m_146926_(xRot);
    f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
    f_19859_ = yRot; f_19860_ = xRot;
  }

  /** teleportTo within the level. */
  public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

  public double m_20280_(Entity other) {
    double dx = x - other.x, dy = y - other.y, dz = z - other.z;
    return dx * dx + dy * dy + dz * dz;
  }

  public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
  public float m_20236_(Pose p) { return m_6972_(p).height * 0.85F; }
  public float m_20192_() { return m_20236_(m_20089_()); }
  /** refreshDimensions */
  public void m_6210_() {
    dimensions = m_6972_(m_20089_());
    bb = dimensions.m_20384_(x, y, z);
  }
  public void m_20124_(Pose p) { f_19804_.m_135381_(DATA_POSE, p); }
  public Pose m_20089_() { return f_19804_.m_135370_(DATA_POSE); }

  public void m_6478_(MoverType type, Vec3 movement) { move(type, movement); }

  /**
   * move: collides the box against the collision shapes of the level's blocks (full cubes or empty) axis by
   * axis (Y, then X and Z), moves by what is left, sets onGround and the collision flags, stops blocked motion.
   */
  public void move(MoverType type, Vec3 movement) {
    if (f_19794_ || level == null) {
      m_6034_(x + movement.f_82479_, y + movement.f_82480_, z + movement.f_82481_);
      return;
    }
    // Any block with a non-empty shape blocks as a full cube, so slabs and stairs stop the box at
    // whole-block faces. There is no step-up and no collision with other entities, unlike the
    // game.
    double[] box = {bb.f_82288_, bb.f_82289_, bb.f_82290_, bb.f_82291_, bb.f_82292_, bb.f_82293_};
    double[] want = {movement.f_82479_, movement.f_82480_, movement.f_82481_};
    double[] got = new double[3];
    int[] order = Math.abs(want[0]) < Math.abs(want[2]) ? new int[] {1, 2, 0} : new int[] {1, 0, 2};
    for (int axis : order) {
      got[axis] = clip(axis, want[axis], box);
      box[axis] += got[axis];
      box[axis + 3] += got[axis];
    }
    bb = new AABB(box[0], box[1], box[2], box[3], box[4], box[5]);
    x += got[0]; y += got[1]; z += got[2];
    boolean hitX = got[0] != want[0], hitY = got[1] != want[1], hitZ = got[2] != want[2];
    f_19862_ = hitX || hitZ;
    f_19863_ = hitY;
    onGround = hitY && want[1] < 0;
    if (onGround) f_19789_ = 0;
    else if (got[1] < 0) f_19789_ -= (float) got[1];
    if (hitX || hitY || hitZ) {
      m_20334_(hitX ? 0 : deltaMovement.f_82479_, hitY ? 0 : deltaMovement.f_82480_, hitZ ? 0 : deltaMovement.f_82481_);
    }
  }

  /** How far the box can go along one axis (0 x, 1 y, 2 z) before it meets a solid block. */
  private double clip(int axis, double d, double[] box) {
    if (d == 0) return 0;
    final double eps = 1.0E-7;
    double[] swept = box.clone();
    if (d > 0) swept[axis + 3] += d; else swept[axis] += d;
    int x0 = Mth.m_14107_(swept[0] - eps), x1 = Mth.m_14107_(swept[3] + eps);
    int y0 = Mth.m_14107_(swept[1] - eps), y1 = Mth.m_14107_(swept[4] + eps);
    int z0 = Mth.m_14107_(swept[2] - eps), z1 = Mth.m_14107_(swept[5] + eps);
    // Past four million cells the sweep is skipped and the full distance is returned, where the
    // game would still collide.
    if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 4_000_000L) return d;
    for (int bx = x0; bx <= x1; bx++) {
      for (int by = y0; by <= y1; by++) {
        for (int bz = z0; bz <= z1; bz++) {
          double[] cell = {bx, by, bz, bx + 1, by + 1, bz + 1};
          boolean overlaps = true;
          for (int other = 0; other < 3 && overlaps; other++) {
            if (other != axis) overlaps = cell[other + 3] > box[other] + eps && cell[other] < box[other + 3] - eps;
          }
          if (!overlaps || !isSolid(new BlockPos(bx, by, bz))) continue;
          if (d > 0 && cell[axis] >= box[axis + 3] - eps) d = Math.min(d, cell[axis] - box[axis + 3]);
          else if (d < 0 && cell[axis + 3] <= box[axis] + eps) d = Math.max(d, cell[axis + 3] - box[axis]);
        }
      }
    }
    return Math.abs(d) < eps ? 0 : d;
  }

  private boolean isSolid(BlockPos pos) {
    BlockState state = level.m_8055_(pos);
    if (state == null) return false;
    VoxelShape shape = state.m_60812_(level, pos);
    return shape != null && !shape.m_83281_();
  }

  // ---- ticking
  public void m_8119_() { baseTick(); }

  /** baseTick: remembers the old position, counts ticks, burns fire, and handles falling out of the world. */
  protected void baseTick() {
    f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
    f_19859_ = yRot; f_19860_ = xRot;
    f_19797_++;
    // Burning only counts down here; the game also deals fire damage every 20 ticks.
    if (remainingFireTicks > 0) remainingFireTicks--;
    if (level != null && !level.f_46443_ && y < level.m_141937_() - 64) onBelowWorld();
  }

  /** Below the world: plain entities are removed; living ones take void damage. */
  protected void onBelowWorld() { m_146870_(); }

  // ---- flags and simple state
  public boolean m_20159_() { return vehicle != null; }
  /** getRootVehicle */
  public Entity m_20201_() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
  public void m_8127_() { vehicle = null; }
  public boolean m_213877_() { return removalReason != null; }
  public boolean m_5833_() { return false; }
  public boolean m_6084_() { return !m_213877_(); }
  public boolean m_20145_() { return (f_19804_.m_135370_(DATA_SHARED_FLAGS) & 32) != 0; }
  public void m_6842_(boolean b) {
    byte flags = f_19804_.m_135370_(DATA_SHARED_FLAGS);
    f_19804_.m_135381_(DATA_SHARED_FLAGS, (byte) (b ? flags | 32 : flags & ~32));
  }
  public int m_20146_() { return airSupply; }
  public void m_20301_(int v) { airSupply = v; }
  public int m_6062_() { return 300; }
  public int m_20094_() { return remainingFireTicks; }
  public void m_7311_(int v) { remainingFireTicks = v; }
  public int m_146888_() { return ticksFrozen; }
  public void m_146917_(int v) { ticksFrozen = v; }
  public void m_20242_(boolean b) { noGravity = b; }
  public boolean m_20068_() { return noGravity; }
  public boolean m_20310_(int level) { return false; }
  public boolean m_6144_() { return shiftKeyDown; }
  public void m_20260_(boolean b) { shiftKeyDown = b; }
  public void m_6593_(Component name) { customName = name; }
  public Component m_7770_() { return customName; }
  public boolean m_8077_() { return customName != null; }
  public void m_20340_(boolean b) { customNameVisible = b; }

  // ---- removal
  public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
  /** remove: marks the entity removed and takes it out of its level. */
  public void m_142687_(RemovalReason reason) {
    if (removalReason != null) return;
    removalReason = reason;
    // The vehicle link is kept; the game's removal dismounts destroyed entities.
    if (level != null) level.removeEntity(this);
  }

  // ---- combat and pushing
  public boolean m_6469_(DamageSource source, float amount) { return !m_6673_(source); }
  /**
   * The hurt method before this returns true whenever damage passes this check, while the game's
   * base Entity returns false. Creative-mode attackers also get no exception here.
   */
  public boolean m_6673_(DamageSource source) { return m_213877_() || (invulnerable && !source.bypassesInvulnerability()); }
  public boolean m_6094_() { return false; }
  public void m_7334_(Entity other) {
    if (other.vehicle == this || vehicle == other) return;
    double dx = other.x - x, dz = other.z - z, d = Math.max(Math.abs(dx), Math.abs(dz));
    if (d < 0.01) return;
    // The push is weaker in the game when entities are further apart. For dx = d = 4 the game
    // gives 0.05 · dx / d = 0.05, and this gives 0.05 · dx / √d = 0.1. Below d = 1 the two match.
    double push = 0.05 / Math.sqrt(d);
    if (m_6094_()) m_20334_(deltaMovement.f_82479_ - dx * push, deltaMovement.f_82480_, deltaMovement.f_82481_ - dz * push);
    if (other.m_6094_()) other.m_20334_(other.deltaMovement.f_82479_ + dx * push, other.deltaMovement.f_82480_, other.deltaMovement.f_82481_ + dz * push);
  }
  public PushReaction m_7752_() { return PushReaction.NORMAL; }

  // ---- NBT
  protected void m_7378_(CompoundTag tag) { }
  protected void m_7380_(CompoundTag tag) { }

  /** save: "id" plus saveWithoutId; false for removed entities. */
  public boolean m_20086_(CompoundTag tag) {
    // Passengers are saved here too; the game's save skips them.
    if (m_213877_() || type == null) return false;
    tag.m_128359_("id", type.name());
    m_20240_(tag);
    return true;
  }

  /** saveWithoutId */
  public CompoundTag m_20240_(CompoundTag tag) {
    // PosX-style keys and a newline-joined Tags string differ from the game's Pos, Motion and
    // Rotation lists and Tags list, so these tags do not match real save data.
    tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
    tag.m_128347_("MotionX", deltaMovement.f_82479_); tag.m_128347_("MotionY", deltaMovement.f_82480_); tag.m_128347_("MotionZ", deltaMovement.f_82481_);
    tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
    tag.m_128350_("FallDistance", f_19789_);
    tag.m_128405_("Fire", remainingFireTicks);
    tag.m_128405_("Air", airSupply);
    tag.m_128405_("TicksFrozen", ticksFrozen);
    tag.m_128379_("OnGround", onGround);
    tag.m_128379_("Invulnerable", invulnerable);
    tag.m_128362_("UUID", uuid);
    if (customName != null) tag.m_128359_("CustomName", customName.getString());
    if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
    if (m_20145_()) tag.m_128379_("Invisible", true);
    if (noGravity) tag.m_128379_("NoGravity", true);
    if (!tags.isEmpty()) tag.m_128359_("Tags", String.join("\n", tags));
    if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    tag.m_128365_("ForgeCaps", serializeCaps());
    m_7380_(tag);
    return tag;
  }

  /** load */
  public void m_20258_(CompoundTag tag) {
    m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
    m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
    f_19789_ = tag.m_128457_("FallDistance");
    remainingFireTicks = tag.m_128451_("Fire");
    if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
    ticksFrozen = tag.m_128451_("TicksFrozen");
    onGround = tag.m_128471_("OnGround");
    invulnerable = tag.m_128471_("Invulnerable");
    if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
    customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
    customNameVisible = tag.m_128471_("CustomNameVisible");
    m_6842_(tag.m_128471_("Invisible"));
    noGravity = tag.m_128471_("NoGravity");
    tags.clear();
    if (tag.m_128441_("Tags") && !tag.m_128461_("Tags").isEmpty()) tags.addAll(Arrays.asList(tag.m_128461_("Tags").split("\n")));
    if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
    if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
    m_7378_(tag);
  }

  /** Forge capabilities: none are attached here, so this is a kept tag; as in Forge, ids missing from a loaded tag keep their data. */
  protected final CompoundTag serializeCaps() { return capabilities.m_6426_(); }
  protected final void deserializeCaps(CompoundTag tag) {
    if (tag != null) for (String key : tag.m_128431_()) capabilities.m_128365_(key, tag.m_128423_(key).m_6426_());
  }

  /** Posts on MinecraftForge.EVENT_BUS; true when the event was canceled. */
  public static boolean postForgeEvent(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

  @Override public String toString() {
    return getClass().getSimpleName() + "[" + id + ", " + String.format(Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z) + "]";
  }

  public enum RemovalReason {
    KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
  }
}
