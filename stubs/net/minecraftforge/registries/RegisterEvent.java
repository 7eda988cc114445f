// Stand-in for the host: Forge's mod-bus registry event, posted once per registry. Written from the mod's callers.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) { this.registry = registry; }

    public IForgeRegistry<?> getForgeRegistry() { return registry; }

    /** Host: the registry phase; posts one event per registry in {@link ForgeRegistries#ORDER}. */
    public static void postAll(IEventBus modBus) {
        for (IForgeRegistry<?> registry : ForgeRegistries.ORDER) modBus.post(new RegisterEvent(registry));
    }
}
