// Stand-in for the host: fluid in a block (the flat stand-in levels hold no fluids). Written from the mod's callers.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public FluidState() { }
    public boolean m_76178_() { return this == EMPTY; }
}
