// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.eventbus.api;

import net.minecraft.client.Minecraft;

public class Event {
    public Event() { }
    public boolean isCanceled() { return false; }
    public void setCanceled(boolean cancel) { }
    public Event.Result getResult() { return null; }
    public void setResult(Event.Result value) { }
    public enum Result {
        DENY, DEFAULT, ALLOW;
    }
}
