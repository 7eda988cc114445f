// Stand-in for the host: Forge's marker for events that carry a result. Written from the mod's callers.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface HasResult {
}
