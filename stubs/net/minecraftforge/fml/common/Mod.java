// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.fml.common;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface Mod {
    String value();
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface EventBusSubscriber {
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };
        String modid() default "";
        Mod.EventBusSubscriber.Bus bus() default Mod.EventBusSubscriber.Bus.FORGE;
        public enum Bus {
            FORGE, MOD;
        }
    }
}
