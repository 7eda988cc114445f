// Stand-in for the host: Forge's base of the setup events; queued work runs at once on the loading thread. Written from the mod's callers.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    public ParallelDispatchEvent() { }
}
