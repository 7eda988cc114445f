// Stand-in for the host: brigadier text message carried by command errors. Written from the mod's callers.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
