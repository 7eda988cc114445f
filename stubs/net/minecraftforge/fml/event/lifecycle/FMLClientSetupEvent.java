// Stand-in for the host: Forge's mod-bus client setup event. Written from the mod's callers.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() { }
}
