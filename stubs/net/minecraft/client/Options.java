// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.client;


public class Options {
    public Options() { }
    public boolean f_92063_;
}
