// Stand-in for the host: Forge event listener priorities, first to last. Written from the mod's callers.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST;
}
