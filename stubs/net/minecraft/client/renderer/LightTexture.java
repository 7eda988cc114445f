// Stand-in for the host: the light map texture. Written from the mod's callers.
package net.minecraft.client.renderer;

public class LightTexture {
}
