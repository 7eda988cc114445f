// Stand-in for the host: the synched data serializers the mod names. Written from the mod's callers.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public class EntityDataSerializers {
  public EntityDataSerializers() { }
  public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };
  public static final EntityDataSerializer<BlockPos> f_135038_ = new EntityDataSerializer<>() { };
  public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() { };
}
