// Stand-in for the host: Minecraft's Player (profile, inventory, ender chest, food, abilities, experience, sleeping, tick events). Written from the mod's callers.
package net.minecraft.world.entity.player;

import java.util.Optional;
import java.util.UUID;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.SleepingTimeCheckEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class Player extends LivingEntity {
  private static final EntityDimensions STANDING = EntityDimensions.m_20398_(0.6F, 1.8F);
  private static final EntityDimensions CROUCHING = EntityDimensions.m_20398_(0.6F, 1.5F);
  private static final EntityDimensions LOW = EntityDimensions.m_20398_(0.6F, 0.6F);
  private static final EntityDimensions SLEEPING = EntityDimensions.m_20395_(0.2F, 0.2F);

  private final GameProfile gameProfile;
  private final Inventory inventory = new Inventory(this);
  private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
  protected FoodData foodData = new FoodData();
  private final Abilities abilities = new Abilities();
  public final InventoryMenu f_36095_ = new InventoryMenu(this);
  public int f_36078_;   // experienceLevel
  public int f_36079_;   // totalExperience
  public float f_36080_; // experienceProgress
  private int f_36110_;  // sleepCounter

  public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
    super(EntityType.f_20532_, level);
    this.gameProfile = profile;
    if (profile != null && profile.getId() != null) m_20084_(profile.getId());
    else if (profile != null && profile.getName() != null) m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + profile.getName()).getBytes()));
    if (pos != null) m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
  }

  public GameProfile m_36316_() { return gameProfile; }
  public FoodData m_36324_() { return foodData; }
  public PlayerEnderChestContainer m_36327_() { return enderChestInventory; }
  public Inventory m_150109_() { return inventory; }
  public Abilities m_150110_() { return abilities; }
  public boolean m_7500_() { return false; }

  /** displayClientMessage: shown by the client's own player; the server player sends it. */
  public void m_5661_(Component message, boolean actionBar) { }

  /** sendSystemMessage */
  public void m_213846_(Component message) { m_5661_(message, false); }

  /** onUpdateAbilities: the server player would tell its client; nothing to sync otherwise. */
  public void m_6885_() { }

  @Override
  public void m_8119_() { tick(); }

  /** tick (mixin target): tick events around the living tick; the sleep timer counts while in bed. */
  public void tick() {
    postForgeEvent(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
    f_19794_ = m_5833_();
    if (m_5803_() && !m_9236_().f_46443_ && !bedStillThere()) m_6145_(true, true);
    if (m_5803_()) {
      if (f_36110_ < 100) f_36110_++;
      if (!m_9236_().f_46443_ && !sleepTimeAllowed(m_21257_())) m_6145_(false, true);
    } else if (f_36110_ > 0) {
      if (++f_36110_ >= 110) f_36110_ = 0;
    }
    super.m_8119_();
    if (!m_9236_().f_46443_) foodData.tick();
    postForgeEvent(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
  }

  private boolean bedStillThere() {
    net.minecraft.world.level.block.state.BlockState state = m_9236_().m_8055_(m_21257_().get());
    return state != null && state.m_60734_() instanceof net.minecraft.world.level.block.BedBlock;
  }

  /** Forge's SleepingTimeCheckEvent: ALLOW or DENY decide; DEFAULT means "not by day". */
  protected boolean sleepTimeAllowed(Optional<BlockPos> pos) {
    SleepingTimeCheckEvent event = new SleepingTimeCheckEvent(this, pos);
    postForgeEvent(event);
    Event.Result result = event.getResult();
    return result == Event.Result.DEFAULT || result == null ? !m_9236_().m_46461_() : result == Event.Result.ALLOW;
  }

  /** isSleepingLongEnough (mixin target) */
  public boolean isSleepingLongEnough() { return m_5803_() && f_36110_ >= 100; }

  /** startSleepInBed: lies down and restarts the sleep timer; null on success, else why not. */
  public BedSleepingProblem startSleepInBed(BlockPos pos) {
    m_5802_(pos);
    f_36110_ = 0;
    return null;
  }

  /** stopSleepInBed(wakeImmediately, updateLevelForSleepingPlayers) */
  public void m_6145_(boolean wakeImmediately, boolean updateLevel) {
    // updateLevel is ignored here; Minecraft uses it to refresh the server level's list of
    // sleeping players.
    super.m_5796_();
    f_36110_ = wakeImmediately ? 0 : 100;
  }

  @Override
  public void m_5796_() { m_6145_(true, true); }

  @Override
  public boolean m_6673_(DamageSource source) {
    // Minecraft checks the invulnerable ability in Player.hurt and uses this method for the
    // drowning, fall, fire and freeze game rules, which are not consulted here.
    return super.m_6673_(source) || (abilities.f_35934_ && !source.bypassesInvulnerability());
  }

  /** Players are not removed on death: the host respawns them. */
  @Override
  protected void onDeath(DamageSource source) { }

  @Override
  public EntityDimensions m_6972_(Pose pose) {
    switch (pose) {
      case SLEEPING: case DYING: return SLEEPING;
      case CROUCHING: return CROUCHING;
      case SWIMMING: case FALL_FLYING: case SPIN_ATTACK: return LOW;
      default: return STANDING;
    }
  }

  @Override
  public float m_20236_(Pose pose) {
    switch (pose) {
      case SLEEPING: case DYING: return 0.2F;
      case CROUCHING: return 1.27F;
      case SWIMMING: case FALL_FLYING: case SPIN_ATTACK: return 0.4F;
      default: return 1.62F;
    }
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
    tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    // Stored as an int here; Minecraft stores SleepTimer as a short.
    tag.m_128405_("SleepTimer", f_36110_);
    tag.m_128350_("XpP", f_36080_);
    tag.m_128405_("XpLevel", f_36078_);
    tag.m_128405_("XpTotal", f_36079_);
    foodData.m_38719_(tag);
    abilities.m_35945_(tag);
    tag.m_128365_("EnderItems", enderChestInventory.m_7927_());
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    if (tag.m_128441_("Inventory")) inventory.m_36035_(tag.m_128437_("Inventory", 10));
    inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    f_36110_ = tag.m_128451_("SleepTimer");
    f_36080_ = tag.m_128457_("XpP");
    f_36078_ = tag.m_128451_("XpLevel");
    f_36079_ = tag.m_128451_("XpTotal");
    foodData.m_38715_(tag);
    abilities.m_35950_(tag);
    if (tag.m_128441_("EnderItems")) enderChestInventory.m_7797_(tag.m_128437_("EnderItems", 10));
  }

  public enum BedSleepingProblem {
    NOT_POSSIBLE_HERE(null), NOT_POSSIBLE_NOW("block.minecraft.bed.no_sleep"),
    TOO_FAR_AWAY("block.minecraft.bed.too_far_away"), OBSTRUCTED("block.minecraft.bed.obstructed"),
    OTHER_PROBLEM(null), NOT_SAFE("block.minecraft.bed.not_safe");

    private final String key;

    BedSleepingProblem(String key) { this.key = key; }
    public Component getMessage() { return key == null ? null : Component.m_237115_(key); }
  }
}
