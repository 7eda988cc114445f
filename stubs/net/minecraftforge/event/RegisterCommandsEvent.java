// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.event;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.Minecraft;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
    public RegisterCommandsEvent() { }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return null; }
}
