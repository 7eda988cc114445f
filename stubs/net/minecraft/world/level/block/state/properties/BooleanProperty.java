// Stand-in for the host: a true/false block state property. Written from the mod's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) { super(name, List.of(true, false)); }
    public static BooleanProperty create(String name) { return new BooleanProperty(name); }
}
