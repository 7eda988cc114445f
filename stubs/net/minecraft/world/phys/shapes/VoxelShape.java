// Stand-in for the host: a block shape, either empty or a box within the block. Written from the mod's callers.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private final AABB box;

    public VoxelShape(AABB box) { this.box = box; }
    public boolean m_83281_() { return box == null; }
    /** The shape's boxes relative to its block's corner. */
    public List<AABB> toAabbs() { return box == null ? List.of() : List.of(box); }
}
