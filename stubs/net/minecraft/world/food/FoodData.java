// Stand-in for the host: a player's hunger (food level, saturation, exhaustion). Written from the mod's callers.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

public class FoodData {
  private int foodLevel = 20;
  private float saturation = 5.0F;
  private float exhaustion;

  public FoodData() { }
  public int m_38702_() { return foodLevel; }
  public void m_38705_(int food) { foodLevel = food; }
  public void m_38717_(float saturation) { this.saturation = saturation; }
  public void m_150378_(float exhaustion) { this.exhaustion = exhaustion; }

  /** tick: exhaustion burns saturation, then food. */
  public void tick() {
    // Only turns exhaustion into lost saturation or food here; Minecraft's tick takes the player,
    // heals, starves and spares food on peaceful.
    while (exhaustion > 4.0F) {
      exhaustion -= 4.0F;
      if (saturation > 0.0F) saturation = Math.max(saturation - 1.0F, 0.0F);
      else foodLevel = Math.max(foodLevel - 1, 0);
    }
  }

  public void m_38715_(CompoundTag tag) {
    if (tag.m_128441_("foodLevel")) {
      foodLevel = tag.m_128451_("foodLevel");
      saturation = tag.m_128457_("foodSaturationLevel");
      exhaustion = tag.m_128457_("foodExhaustionLevel");
    }
  }

  public void m_38719_(CompoundTag tag) {
    tag.m_128405_("foodLevel", foodLevel);
    tag.m_128350_("foodSaturationLevel", saturation);
    tag.m_128350_("foodExhaustionLevel", exhaustion);
  }
}
