// Stand-in for the host (Minecraft/Forge): compile-only skeleton, replaced by working bodies.
package net.minecraftforge.common;

import java.util.*;
import net.minecraft.client.Minecraft;

public class ForgeConfigSpec {
    public ForgeConfigSpec() { }
    public static class Builder {
        public Builder() { }
        public ForgeConfigSpec.Builder comment(String... lines) { return null; }
        public ForgeConfigSpec.Builder push(String path) { return null; }
        public ForgeConfigSpec.Builder pop() { return null; }
        public ForgeConfigSpec.BooleanValue define(String path, boolean defaultValue) { return null; }
        public ForgeConfigSpec.IntValue defineInRange(String path, int defaultValue, int min, int max) { return null; }
        public ForgeConfigSpec.DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return null; }
        public <T> ForgeConfigSpec.ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptableValues) { return null; }
        public ForgeConfigSpec build() { return null; }
    }
    public static class ConfigValue<T> {
        public ConfigValue() { }
        public T get() { return null; }
    }
    public static class BooleanValue extends ConfigValue<Boolean> {
        public BooleanValue() { }
    }
    public static class IntValue extends ConfigValue<Integer> {
        public IntValue() { }
    }
    public static class DoubleValue extends ConfigValue<Double> {
        public DoubleValue() { }
    }
}
