// Stand-in for the host: the in-bed screen with its Leave Bed button. Written from the mod's callers.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class InBedChatScreen extends Screen {
  public InBedChatScreen() { super(Component.m_237115_("multiplayer.stopSleeping")); }

  protected void init() {
    addRenderableWidget(Button.m_253074_(Component.m_237115_("multiplayer.stopSleeping"), b -> sendWakeUp())
        .m_252987_(f_96543_ / 2 - 100, f_96544_ - 40, 200, 20).m_253136_());
  }

  private void sendWakeUp() {
    if (minecraft != null && minecraft.m_91403_() != null) minecraft.m_91403_().sendStopSleeping();
  }
}
