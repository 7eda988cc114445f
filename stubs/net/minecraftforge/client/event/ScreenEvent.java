// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.client.event;

import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    public ScreenEvent() { }
    public Screen getScreen() { return null; }
    public static class Init extends ScreenEvent {
        public Init() { }
        public static class Post extends ScreenEvent.Init {
            public Post() { }
            public List<GuiEventListener> getListenersList() { return null; }
            public void addListener(GuiEventListener listener) { }
        }
    }
}
