// Stand-in for the host: blaze3d's vertex formats. Written from the mod's callers.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
  public static final VertexFormat f_85815_ = new VertexFormat("position_color");
}
