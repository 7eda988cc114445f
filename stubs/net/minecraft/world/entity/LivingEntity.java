// Stand-in for the host: Minecraft's LivingEntity (health via attributes, damage and death events, effects, sleeping, gravity). Written from the mod's callers.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
  private static final AttributeSupplier FALLBACK = m_21183_().m_22265_();
  private static final EntityDataAccessor<Optional<BlockPos>> DATA_SLEEPING_POS =
      SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
  private final AttributeSupplier supplier;
  private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
  private final Map<String, MobEffectInstance> effects = new LinkedHashMap<>();
  private float health;
  private float absorption;
  protected boolean dead;
  public int f_20919_; // deathTime

  public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
    super(type, level);
    AttributeSupplier registered = type == null ? null : DefaultAttributes.m_22297_(type);
    // Types without registered attributes fall back to a fixed set here; in Minecraft they fail
    // once max health is read.
    supplier = registered != null ? registered : defaultAttributes();
    health = m_21233_();
  }

  /** The attributes used when the type has none registered. */
  protected AttributeSupplier defaultAttributes() { return FALLBACK; }

  /** createLivingAttributes */
  public static AttributeSupplier.Builder m_21183_() {
    return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
        .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_);
  }

  public AttributeInstance m_21051_(Attribute a) {
    return attributes.computeIfAbsent(a, key -> supplier.createInstance(key));
  }

  public double m_21133_(Attribute a) {
    AttributeInstance i = m_21051_(a);
    // A missing attribute gives its default value here; Minecraft throws an
    // IllegalArgumentException instead.
    return i == null ? a.m_22082_() : i.m_22135_();
  }

  @Override protected void m_8097_() { f_19804_.m_135372_(DATA_SLEEPING_POS, Optional.empty()); }

  // ---- health
  public float m_21223_() { return health; }
  public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
  public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
  public float m_6103_() { return absorption; }
  public void m_7911_(float v) { absorption = Math.max(0.0F, v); }
  public boolean m_21224_() { return health <= 0.0F; }
  @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
  @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }

  /**
   * hurt: absorption first, then LivingDamageEvent with the final amount (canceled or 0 → no damage), then the
   * health drop; at 0 health, die (which posts LivingDeathEvent).
   */
  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    if (m_6673_(source) || m_9236_() == null || m_9236_().f_46443_ || dead || m_21224_()) return false;
    if (m_5803_()) m_5796_();
    float afterAbsorption = Math.max(amount - absorption, 0.0F);
    m_7911_(absorption - (amount - afterAbsorption));
    // Only LivingDamageEvent is posted; Forge's attack and hurt events, invulnerability ticks,
    // armour reduction and knockback are all absent here.
    LivingDamageEvent event = new LivingDamageEvent(this, source, afterAbsorption);
    float damage = postForgeEvent(event) ? 0.0F : event.getAmount();
    if (damage > 0.0F) {
      m_21153_(health - damage);
      f_19812_ = true;
      if (m_21224_()) m_6667_(source);
    }
    return true;
  }

  /** die: LivingDeathEvent (canceled → stays as it is); otherwise the entity is dead and non-players are removed. */
  public void m_6667_(DamageSource source) {
    if (m_213877_() || dead) return;
    if (postForgeEvent(new LivingDeathEvent(this, source))) return;
    dead = true;
    m_20124_(Pose.DYING);
    // Minecraft removes the entity only after deathTime reaches 20; here removal is immediate and
    // f_20919_ never counts.
    onDeath(source);
  }

  /** After a real death: plain living entities go away at once. */
  protected void onDeath(DamageSource source) { m_142687_(RemovalReason.KILLED); }

  @Override protected void onBelowWorld() { m_6469_(DamageSource.fellOutOfWorld(), 4.0F); }

  // ---- effects
  public boolean m_21219_() {
    boolean any = !effects.isEmpty();
    effects.clear();
    return any;
  }
  public Collection<MobEffectInstance> m_21220_() { return Collections.unmodifiableCollection(effects.values()); }
  /**
   * An existing effect of the same kind is replaced outright; Minecraft merges the new instance
   * into it and posts Forge's effect events.
   */
  public boolean m_7292_(MobEffectInstance e) { effects.put(e.effect(), e); return true; }

  // ---- sleeping
  public Optional<BlockPos> m_21257_() { return f_19804_.m_135370_(DATA_SLEEPING_POS); }
  public void m_21250_(BlockPos pos) { f_19804_.m_135381_(DATA_SLEEPING_POS, Optional.of(pos)); }
  public void m_21258_() { f_19804_.m_135381_(DATA_SLEEPING_POS, Optional.empty()); }
  public boolean m_5803_() { return m_21257_().isPresent(); }

  /** startSleeping: lies down on the bed block (pose, position, sleeping position, no motion). */
  public void m_5802_(BlockPos pos) {
    if (m_20159_()) m_8127_();
    m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
    m_20124_(Pose.SLEEPING);
    m_21250_(pos);
    m_20256_(new Vec3(0, 0, 0));
    f_19812_ = true;
  }

  /** stopSleeping: stands up next to the bed (or on it), pose back to standing. */
  public void m_5796_() {
    Optional<BlockPos> bed = m_21257_();
    m_21258_();
    m_20124_(Pose.STANDING);
    bed.ifPresent(pos -> {
      Vec3 stand = null;
      Direction facing = bedFacing(pos);
      if (facing != null) {
        Optional<Vec3> found = BedBlock.m_260958_(m_6095_(), m_9236_(), pos, facing, m_146908_());
        if (found != null) stand = found.orElse(null);
      }
      // Minecraft falls back to 1.1 above the bed and leaves the position alone once the block is
      // no longer a bed; here both cases land 0.5625 above the bed's base.
      if (stand == null) stand = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5625, pos.m_123343_() + 0.5);
      m_6034_(stand.f_82479_, stand.f_82480_, stand.f_82481_);
    });
  }

  /** getBedOrientation: the facing of the bed slept in. */
  public Direction m_21259_() { return m_21257_().map(this::bedFacing).orElse(null); }

  private Direction bedFacing(BlockPos pos) {
    BlockState state = m_9236_() == null ? null : m_9236_().m_8055_(pos);
    return state != null && state.m_60734_() instanceof BedBlock && state.m_61138_(BedBlock.f_54117_)
        ? state.m_61143_(BedBlock.f_54117_) : null;
  }

  @Override
  public EntityDimensions m_6972_(Pose pose) {
    return pose == Pose.SLEEPING ? EntityDimensions.m_20395_(0.2F, 0.2F) : super.m_6972_(pose);
  }

  // ---- line of sight
  /** hasLineOfSight: same level, within 128 blocks, no solid block between the eyes. */
  public boolean m_142582_(Entity e) {
    if (e.m_9236_() != m_9236_() || m_9236_() == null) return false;
    Vec3 from = new Vec3(m_20185_(), m_20186_() + m_20192_(), m_20189_());
    Vec3 to = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20192_(), e.m_20189_());
    double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
    if (len > 128.0) return false;
    // Samples points a quarter block apart instead of Minecraft's exact ray clip; 10 blocks gives
    // 40 steps and 39 tested points.
    int steps = (int) Math.ceil(len * 4);
    for (int i = 1; i < steps; i++) {
      double t = (double) i / steps;
      BlockPos pos = new BlockPos(Mth.m_14107_(from.f_82479_ + dx * t), Mth.m_14107_(from.f_82480_ + dy * t), Mth.m_14107_(from.f_82481_ + dz * t));
      BlockState state = m_9236_().m_8055_(pos);
      if (state != null && state.m_60812_(m_9236_(), pos) != null && !state.m_60812_(m_9236_(), pos).m_83281_()) return false;
    }
    return true;
  }

  // ---- ticking
  @Override
  public void m_8119_() {
    super.m_8119_();
    if (m_213877_()) return;
    effects.values().removeIf(e -> !e.tick());
    if (!dead && !m_21224_() && hasPhysics()) travel();
  }

  /** Whether this side moves the entity by its motion (the server does; the client follows). */
  protected boolean hasPhysics() { return m_9236_() != null && !m_9236_().f_46443_; }

  /** travel: gravity while not on the ground, motion through move, then drag. Sleepers lie still. */
  protected void travel() {
    if (m_5803_()) return;
    Vec3 d = m_20184_();
    double dy = d.f_82480_;
    // Gravity comes before the move here; Minecraft subtracts 0.08 after it and takes ground
    // friction from the block below, not a fixed 0.546.
    if (!m_20068_() && !m_20096_()) dy -= 0.08;
    if (Math.abs(d.f_82479_) < 0.003 && Math.abs(d.f_82481_) < 0.003 && Math.abs(dy) < 0.003 && (m_20096_() || m_20068_())) {
      m_20334_(0, 0, 0);
      return;
    }
    m_20334_(d.f_82479_, dy, d.f_82481_);
    m_6478_(MoverType.SELF, m_20184_());
    Vec3 after = m_20184_();
    double friction = m_20096_() ? 0.546 : 0.91;
    m_20334_(after.f_82479_ * friction, after.f_82480_ * 0.98, after.f_82481_ * friction);
  }

  // ---- NBT
  @Override
  public void m_7380_(CompoundTag tag) {
    tag.m_128350_("Health", health);
    tag.m_128350_("AbsorptionAmount", absorption);
    ListTag list = new ListTag();
    for (MobEffectInstance e : effects.values()) list.add(e.m_19555_(new CompoundTag()));
    tag.m_128365_("ActiveEffects", list);
    m_21257_().ifPresent(p -> {
      tag.m_128405_("SleepingX", p.m_123341_());
      tag.m_128405_("SleepingY", p.m_123342_());
      tag.m_128405_("SleepingZ", p.m_123343_());
    });
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    // Health is loaded without the clamp m_21153_ applies; Minecraft loads it through setHealth.
    if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    absorption = tag.m_128457_("AbsorptionAmount");
    effects.clear();
    if (tag.m_128441_("ActiveEffects")) {
      ListTag list = tag.m_128437_("ActiveEffects", 10);
      for (int i = 0; i < list.size(); i++) {
        MobEffectInstance e = MobEffectInstance.m_19560_(list.m_128728_(i));
        if (e != null) effects.put(e.effect(), e);
      }
    }
    if (tag.m_128441_("SleepingX")) {
      BlockPos p = new BlockPos(tag.m_128451_("SleepingX"), tag.m_128451_("SleepingY"), tag.m_128451_("SleepingZ"));
      m_21250_(p);
      m_20124_(Pose.SLEEPING);
    }
  }
}
