// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.client.Minecraft;
import com.mojang.authlib.GameProfile;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.inventory.InventoryMenu;

public abstract class Player extends LivingEntity {
    public Player() { }
    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) { }
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    public InventoryMenu f_36095_;
    public GameProfile m_36316_() { return null; }
    public FoodData m_36324_() { return null; }
    public PlayerEnderChestContainer m_36327_() { return null; }
    public Inventory m_150109_() { return null; }
    public Abilities m_150110_() { return null; }
    public void m_5661_(Component message, boolean actionBar) { }
    public void m_6145_(boolean a, boolean b) { }
    public void m_6885_() { }
}
