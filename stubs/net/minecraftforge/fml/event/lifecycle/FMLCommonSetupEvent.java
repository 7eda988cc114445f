// Stand-in for the host: Forge's mod-bus common setup event. Written from the mod's callers.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() { }
}
