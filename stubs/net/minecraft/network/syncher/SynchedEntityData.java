// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.network.syncher;

import java.util.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.client.Minecraft;

public class SynchedEntityData {
    public SynchedEntityData() { }
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> s) { return null; }
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { }
    public <T> T m_135370_(EntityDataAccessor<T> key) { return null; }
    public List<SynchedEntityData.DataValue<?>> m_135378_() { return null; }
    public static class DataValue<T> {
        public DataValue() { }
    }
}
