// Stand-in for the host: per-entity synched key/value data (define/set/get, dirty tracking). Written from the mod's callers.
package net.minecraft.network.syncher;

import java.util.*;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
  private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();
  private final Entity entity;
  private final Map<Integer, DataValue<?>> values = new TreeMap<>();
  private boolean dirty;

  public SynchedEntityData(Entity entity) { this.entity = entity; }

  /** Ids continue from the nearest superclass that defined entries, so subclasses never clash. */
  public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> s) {
    synchronized (NEXT_IDS) {
      int id = 0;
      for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
        Integer n = NEXT_IDS.get(c);
        if (n != null) { id = n; break; }
      }
      id = Math.max(id, NEXT_IDS.getOrDefault(owner, 0));
      NEXT_IDS.put(owner, id + 1);
      // Ids are handed out with no upper bound, whereas the game throws an
      // IllegalArgumentException for any id above 254.
      return new EntityDataAccessor<>(id, s);
    }
  }

  public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
    if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_());
    values.put(key.m_135015_(), new DataValue<>(key.m_135015_(), key.m_135016_(), value));
  }

  @SuppressWarnings("unchecked")
  public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
    DataValue<T> item = (DataValue<T>) values.get(key.m_135015_());
    if (item == null) throw new IllegalArgumentException("Unknown data id " + key.m_135015_());
    if (!Objects.equals(item.value, value)) {
      item.value = value;
      item.dirty = true;
      dirty = true;
      if (entity != null) entity.m_7350_(key);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T m_135370_(EntityDataAccessor<T> key) {
    DataValue<T> item = (DataValue<T>) values.get(key.m_135015_());
    if (item == null) throw new IllegalArgumentException("Unknown data id " + key.m_135015_());
    return item.value;
  }

  /** All values (packed for a full sync). */
  public List<DataValue<?>> m_135378_() {
    List<DataValue<?>> out = new ArrayList<>();
    for (DataValue<?> v : values.values()) out.add(v.copy());
    return out;
  }

  /** The values changed since the last call (null if none); clears the dirty marks. */
  public List<DataValue<?>> m_135379_() {
    if (!dirty) return null;
    List<DataValue<?>> out = new ArrayList<>();
    for (DataValue<?> v : values.values()) if (v.dirty) { v.dirty = false; out.add(v.copy()); }
    dirty = false;
    return out;
  }

  /** Applies values received from the other side. */
  @SuppressWarnings("unchecked")
  public void m_135356_(List<DataValue<?>> incoming) {
    for (DataValue<?> in : incoming) {
      DataValue<Object> item = (DataValue<Object>) values.get(in.id);
      // Only the stored value changes; the game also tells the entity about each applied key and
      // then about the whole list, so the entity's sync callbacks do not run for incoming values
      // here.
      if (item != null) item.value = in.value;
    }
  }

  public static class DataValue<T> {
    public final int id;
    public final EntityDataSerializer<T> serializer;
    T value;
    boolean dirty;

    public DataValue(int id, EntityDataSerializer<T> serializer, T value) { this.id = id; this.serializer = serializer; this.value = value; }
    DataValue<T> copy() { return new DataValue<>(id, serializer, serializer == null ? value : serializer.copy(value)); }
  }
}
