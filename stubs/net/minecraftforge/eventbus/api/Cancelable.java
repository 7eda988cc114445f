// Stand-in for the host: Forge's marker for events that can be canceled. Written from the mod's callers.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Cancelable {
}
