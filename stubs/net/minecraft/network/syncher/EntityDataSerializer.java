// Stand-in for the host: the type tag of a synched entity data entry. Written from the mod's callers.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
  default T copy(T value) { return value; }
}
