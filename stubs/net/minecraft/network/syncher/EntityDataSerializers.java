// Stand-in for the host: the synched data serializers (those the mod names + those the stand-in entities use). Written from the mod's callers.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Pose;

public class EntityDataSerializers {
  public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };
  public static final EntityDataSerializer<BlockPos> f_135038_ = new EntityDataSerializer<>() { };
  public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() { };
  public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
  public static final EntityDataSerializer<Pose> POSE = new EntityDataSerializer<>() { };
  public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = new EntityDataSerializer<>() { };
}
