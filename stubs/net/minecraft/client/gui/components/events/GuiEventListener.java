// Stand-in for the host: a GUI input listener. Written from the mod's callers.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
