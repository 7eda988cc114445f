package patch.elsewhere.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import patch.elsewhere.dream.DreamManager;
import patch.elsewhere.dream.WakeReason;

public final class DreamBodyEntity extends PathfinderMob {
    /**
     * Standing size is 0.6 by 1.8, and sleeping size is 0.6 by 0.6. When sleeping,
     * refreshDreamBodyHitbox replaces the square base with a 1.8 by 0.6 by 0.6 box laid along the
     * bed.
     */
    private static final EntityDimensions STANDING_PLAYER_DIMENSIONS = EntityDimensions.m_20398_(0.6F, 1.8F);
    private static final EntityDimensions SLEEPING_BASE_DIMENSIONS = EntityDimensions.m_20398_(0.6F, 0.6F);
    private static final double SLEEPING_BODY_LENGTH = 1.8;
    private static final double SLEEPING_BODY_WIDTH = 0.6;
    private static final double SLEEPING_BODY_HEIGHT = 0.6;
    /**
     * These three synced values are defined in m_8097_, set through bind and setAttractHostiles,
     * and saved or read in m_7380_ and m_7378_.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(DreamBodyEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<BlockPos> BED_POS =
            SynchedEntityData.m_135353_(DreamBodyEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<Boolean> ATTRACT_HOSTILES =
            SynchedEntityData.m_135353_(DreamBodyEntity.class, EntityDataSerializers.f_135035_);

    /**
     * The same four calls run again at the end of m_7378_, so a body loaded from a tag ends up in
     * the same sleeping setup as a newly created one.
     */
    public DreamBodyEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_20242_(true);
        m_21530_();
        m_20124_(Pose.SLEEPING);
    }

    /**
     * Defaults are no owner, BlockPos.f_121853_ as the bed position, and attraction off. m_7378_
     * keeps these values for any key that is missing from the tag.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(BED_POS, BlockPos.f_121853_);
        f_19804_.m_135372_(ATTRACT_HOSTILES, false);
    }

    /**
     * Overwrites both the owner and the bed position. A second call replaces the earlier binding.
     */
    public void bind(UUID owner, BlockPos bedPos) {
        f_19804_.m_135381_(OWNER, Optional.of(owner));
        f_19804_.m_135381_(BED_POS, bedPos.m_7949_());
    }

    public Optional<UUID> ownerUuid() {
        return f_19804_.m_135370_(OWNER);
    }

    public BlockPos bedPos() {
        return f_19804_.m_135370_(BED_POS);
    }

    public void setAttractHostiles(boolean attractHostiles) {
        f_19804_.m_135381_(ATTRACT_HOSTILES, attractHostiles);
    }

    public boolean attractsHostiles() {
        return f_19804_.m_135370_(ATTRACT_HOSTILES);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return pose == Pose.SLEEPING
                ? SLEEPING_BASE_DIMENSIONS
                : STANDING_PLAYER_DIMENSIONS;
    }

    /**
     * While sleeping, replaces the bounding box with a long, low box laid along the bed direction and shifted
     * toward where the sleeping body is rendered.
     */
    public void refreshDreamBodyHitbox() {
        // Only the sleeping pose gets the custom box. In any other pose the box from m_6972_ is
        // left unchanged.
        if (m_20089_() != Pose.SLEEPING) {
            return;
        }
        // If no horizontal bed direction is available, the direction is derived from the entity's
        // yaw through Direction.m_122364_.
        Direction direction = m_21259_();
        if (direction == null || direction.m_122434_() == Direction.Axis.Y) {
            direction = Direction.m_122364_(m_146908_());
        }
        // Shifts the box centre only when renderOffset is more than half the length, 0.9. For
        // example, if m_20236_ returns 1.62, renderOffset is 1.52 and centerOffset is 0.62. The
        // centre then moves 0.62 against the direction's x and z components.
        double renderOffset = Math.max(0.0, m_20236_(Pose.STANDING) - 0.1);
        double halfLength = SLEEPING_BODY_LENGTH / 2.0;
        double halfWidth = SLEEPING_BODY_WIDTH / 2.0;
        double centerOffset = Math.max(0.0, renderOffset - halfLength);
        double centerX = m_20185_() - direction.m_122429_() * centerOffset;
        double centerZ = m_20189_() - direction.m_122431_() * centerOffset;
        double minY = m_20186_();
        double maxY = minY + SLEEPING_BODY_HEIGHT;
        AABB box;
        // The long side lies along x when the direction's axis is X, and along z otherwise.
        if (direction.m_122434_() == Direction.Axis.X) {
            box = new AABB(
                    centerX - halfLength,
                    minY,
                    centerZ - halfWidth,
                    centerX + halfLength,
                    maxY,
                    centerZ + halfWidth);
        } else {
            box = new AABB(
                    centerX - halfWidth,
                    minY,
                    centerZ - halfLength,
                    centerX + halfWidth,
                    maxY,
                    centerZ + halfLength);
        }
        m_20011_(box);
    }

    /**
     * Reads the block at the bound bed position. If that block is a BedBlock that has the f_54117_
     * property, its value is used as the direction; otherwise the superclass result is returned.
     */
    @Override
    public Direction m_21259_() {
        BlockPos pos = bedPos();
        BlockState state = m_9236_().m_8055_(pos);
        return state.m_60734_() instanceof BedBlock && state.m_61138_(BedBlock.f_54117_)
                ? state.m_61143_(BedBlock.f_54117_)
                : super.m_21259_();
    }

    @Override
    public void m_8119_() {
        // The superclass tick runs first, so the motion reset, pose and hitbox below override
        // whatever it changed this tick.
        super.m_8119_();
        m_20242_(true);
        m_20334_(0, 0, 0);
        m_20124_(Pose.SLEEPING);
        refreshDreamBodyHitbox();
        // Attraction runs only on the server, only when enabled, and only on ticks where the tick
        // count is divisible by 5.
        if (!m_9236_().f_46443_ && attractsHostiles() && f_19797_ % 5 == 0) {
            attractNearbyHostiles();
        }
        // Every 40 server ticks, the body removes itself once its owner no longer has a dream
        // session. An unbound body, or one with no server, is removed in the same way.
        if (!m_9236_().f_46443_ && f_19797_ % 40 == 0) {
            MinecraftServer server = m_9236_().m_7654_();
            Optional<UUID> owner = ownerUuid();
            if (server == null
                    || owner.isEmpty()
                    || !DreamManager.get(server).hasSession(owner.get())) {
                if (m_5803_()) {
                    m_5796_();
                }
                m_146870_();
            }
        }
    }

    private void attractNearbyHostiles() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Searches 32 blocks horizontally and 16 blocks vertically around the current box. Only
        // mobs that implement Enemy, pass m_6084_ and fail m_21525_ are considered.
        AABB search = m_20191_().m_82377_(32.0, 16.0, 32.0);
        for (Mob mob : serverLevel.m_6443_(
                Mob.class,
                search,
                candidate -> candidate instanceof Enemy && candidate.m_6084_() && !candidate.m_21525_())) {
            AttributeInstance followRangeAttribute = mob.m_21051_(Attributes.f_22277_);
            // A missing attribute means a range of 16; otherwise the range is at least 4. The
            // range is compared squared, so 16 allows a bodyDistanceSqr up to 256.
            double followRange = followRangeAttribute == null
                    ? 16.0
                    : Math.max(4.0, followRangeAttribute.m_22135_());
            double bodyDistanceSqr = mob.m_20280_(this);
            // Skips any mob that is outside its own squared follow range or fails the m_142582_
            // check against this body.
            if (bodyDistanceSqr > followRange * followRange || !mob.m_142582_(this)) {
                continue;
            }
            // Retargets when the mob has no target, its target fails m_6084_, or its current
            // target is farther away than the body. For example, a body at squared distance 100
            // takes over from a target at 144 but not from one at 64.
            LivingEntity currentTarget = mob.m_5448_();
            if (currentTarget == null
                    || !currentTarget.m_6084_()
                    || mob.m_20280_(currentTarget) > bodyDistanceSqr) {
                mob.m_6710_(this);
            }
        }
    }

    /**
     * The hit is never accepted, but on the server any positive amount wakes the owner with
     * BODY_HURT. A zero amount, or a body with no owner, does nothing.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_9236_().f_46443_ && amount > 0.0F) {
            MinecraftServer server = m_9236_().m_7654_();
            ownerUuid().ifPresent(owner -> {
                if (server != null) {
                    DreamManager.get(server).wake(owner, WakeReason.BODY_HURT);
                }
            });
        }
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
    }

    @Override
    public PushReaction m_7752_() {
        return PushReaction.IGNORE;
    }

    /**
     * Piston movement is dropped, while every other mover type goes through the normal move.
     */
    @Override
    public void m_6478_(MoverType moverType, Vec3 movement) {
        if (moverType == MoverType.PISTON) {
            return;
        }
        super.m_6478_(moverType, movement);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * DreamOwner is written only when an owner is set. The bed position is stored as a packed
     * long.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ownerUuid().ifPresent(uuid -> tag.m_128362_("DreamOwner", uuid));
        tag.m_128356_("DreamBed", bedPos().m_121878_());
        tag.m_128379_("AttractHostiles", attractsHostiles());
    }

    /**
     * Each key is applied only if present, so missing keys keep the defaults from m_8097_. The
     * hitbox is rebuilt because the bed position, and with it the bed direction, may have just
     * changed.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("DreamOwner")) {
            f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("DreamOwner")));
        }
        if (tag.m_128441_("DreamBed")) {
            f_19804_.m_135381_(BED_POS, BlockPos.m_122022_(tag.m_128454_("DreamBed")));
        }
        if (tag.m_128441_("AttractHostiles")) {
            f_19804_.m_135381_(ATTRACT_HOSTILES, tag.m_128471_("AttractHostiles"));
        }
        m_21557_(true);
        m_20242_(true);
        m_21530_();
        m_20124_(Pose.SLEEPING);
        refreshDreamBodyHitbox();
    }
}
