// Stand-in for the host: the client options. Written from the mod's callers.
package net.minecraft.client;

public class Options {
  public boolean f_92063_;
  public int renderDistance = 12;

  public Options() { }
}
