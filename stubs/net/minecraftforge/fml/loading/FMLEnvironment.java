// Stand-in for the host: Forge's physical side; the single-player host runs as CLIENT. Written from the mod's callers.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() { }
}
