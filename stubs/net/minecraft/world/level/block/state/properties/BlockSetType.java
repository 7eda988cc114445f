// Stand-in for the host: a wood/metal set a door belongs to (decides if hands can open it). Written from the mod's callers.
package net.minecraft.world.level.block.state.properties;

public class BlockSetType {
    public static final BlockSetType OAK = new BlockSetType("oak", true);
    public static final BlockSetType IRON = new BlockSetType("iron", false);
    public static final BlockSetType f_271198_ = OAK;
    private final String name;
    private final boolean canOpenByHand;

    public BlockSetType(String name, boolean canOpenByHand) { this.name = name; this.canOpenByHand = canOpenByHand; }
    public boolean canOpenByHand() { return canOpenByHand; }
}
