// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.network.chat;

import net.minecraft.client.Minecraft;

public class MutableComponent implements Component {
    public MutableComponent() { }
}
