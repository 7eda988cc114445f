// Stand-in for the host: Forge's base living-entity event. Written from the mod's callers.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;

public class LivingEvent extends EntityEvent {
    public LivingEvent(LivingEntity entity) { super(entity); }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
}
