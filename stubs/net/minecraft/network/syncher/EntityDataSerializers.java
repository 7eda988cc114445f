// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.network.syncher;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.client.Minecraft;

public class EntityDataSerializers {
    public EntityDataSerializers() { }
    public static final EntityDataSerializer<Boolean> f_135035_ = null;
    public static final EntityDataSerializer<BlockPos> f_135038_ = null;
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = null;
}
