/*
 * Holds one dreaming owner's session: fixed identity, waking data, origin, bed and body, plus two
 * mutable fields, the current dream dimension and a pending wake reason. The public constructor
 * creates a random session id with no pending wake. The private constructor lets load restore
 * every field exactly. save writes optional fields only when they are present. load checks the
 * required keys and throws when one is absent, which DreamJournal.read catches before falling back
 * to the mirror copy.
 */
package patch.elsewhere.dream;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** One dreaming owner's session. Everything here round-trips through DreamJournal. */
public final class DreamSession {
    private final UUID owner;
    /**
     * Tells successive sessions of the same owner apart; each new session gets a random one.
     */
    private final UUID sessionId;
    private final WakingSnapshot waking;
    private final ResourceLocation originDimension;
    @Nullable private final BlockPos bedPos;
    @Nullable private final UUID bodyEntity;
    /**
     * One of two fields that change after construction; it is saved as "Dream" and must be
     * non-null because save calls toString on it.
     */
    private ResourceLocation currentDreamDimension;
    @Nullable private WakeReason pendingWakeReason;

    public DreamSession(UUID owner, WakingSnapshot waking, ResourceLocation originDimension,
                        @Nullable BlockPos bedPos, @Nullable UUID bodyEntity, ResourceLocation currentDreamDimension) {
        // A new session always gets a fresh random id and starts with no pending wake.
        this(owner, UUID.randomUUID(), waking, originDimension, bedPos, bodyEntity, currentDreamDimension, null);
    }

    private DreamSession(UUID owner, UUID sessionId, WakingSnapshot waking, ResourceLocation originDimension,
                         @Nullable BlockPos bedPos, @Nullable UUID bodyEntity,
                         ResourceLocation currentDreamDimension, @Nullable WakeReason pendingWakeReason) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.waking = waking;
        this.originDimension = originDimension;
        this.bedPos = bedPos == null ? null : bedPos.m_7949_();
        this.bodyEntity = bodyEntity;
        this.currentDreamDimension = currentDreamDimension;
        this.pendingWakeReason = pendingWakeReason;
    }

    public UUID owner() {
        return owner;
    }

    public UUID sessionId() {
        return sessionId;
    }

    public WakingSnapshot waking() {
        return waking;
    }

    public ResourceLocation originDimension() {
        return originDimension;
    }

    public Optional<BlockPos> bedPos() {
        return Optional.ofNullable(bedPos);
    }

    public Optional<UUID> bodyEntity() {
        return Optional.ofNullable(bodyEntity);
    }

    public ResourceLocation currentDreamDimension() {
        return currentDreamDimension;
    }

    public void setCurrentDreamDimension(ResourceLocation dimension) {
        this.currentDreamDimension = dimension;
    }

    /** A recorded reason is carried out by the next login (or by the wake already running). */
    public void requestWake(WakeReason reason) {
        this.pendingWakeReason = reason;
    }

    public Optional<WakeReason> pendingWakeReason() {
        return Optional.ofNullable(pendingWakeReason);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Owner", owner);
        tag.m_128362_("SessionId", sessionId);
        tag.m_128365_("Waking", waking.save());
        tag.m_128359_("Origin", originDimension.toString());
        if (bedPos != null) {
            // The position is packed into one long under "Bed", and load unpacks it with
            // BlockPos.m_122022_.
            tag.m_128356_("Bed", bedPos.m_121878_());
        }
        if (bodyEntity != null) {
            tag.m_128362_("Body", bodyEntity);
        }
        tag.m_128359_("Dream", currentDreamDimension.toString());
        if (pendingWakeReason != null) {
            // Stored by constant name, so a name that no longer matches a constant lands in the
            // RECOVERY branch of load.
            tag.m_128359_("PendingWake", pendingWakeReason.name());
        }
        return tag;
    }

    /** Throws on a tag that lacks the required fields, so a damaged copy is never half-read. */
    static DreamSession load(CompoundTag tag) {
        // Example: a tag with Owner, Waking and Origin but no Dream throws here, before any field
        // is read.
        if (!tag.m_128403_("Owner") || !tag.m_128441_("Waking") || !tag.m_128441_("Origin") || !tag.m_128441_("Dream")) {
            throw new IllegalArgumentException("Incomplete dream session journal");
        }
        WakeReason pending = null;
        if (tag.m_128441_("PendingWake")) {
            try {
                // valueOf matches the exact constant name and throws IllegalArgumentException for
                // any other string.
                pending = WakeReason.valueOf(tag.m_128461_("PendingWake"));
            } catch (IllegalArgumentException unknown) {
                // An unknown reason still means a wake was requested.
                pending = WakeReason.RECOVERY;
            }
        }
        // The arguments follow the private constructor's order; Bed and Body fall back to null
        // when their keys are absent.
        return new DreamSession(
                tag.m_128342_("Owner"),
                tag.m_128342_("SessionId"),
                WakingSnapshot.load(tag.m_128469_("Waking")),
                new ResourceLocation(tag.m_128461_("Origin")),
                tag.m_128441_("Bed") ? BlockPos.m_122022_(tag.m_128454_("Bed")) : null,
                tag.m_128403_("Body") ? tag.m_128342_("Body") : null,
                new ResourceLocation(tag.m_128461_("Dream")),
                pending);
    }
}
