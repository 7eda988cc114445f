// Stand-in for the host: joins of the level stand-in to the other stand-in parts (event bus, NBT files, players'
// connections) looked up at run time, so each part can be written on its own. Written from the mod's callers.
package net.minecraft.world.level;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class HostHooks {
    /** Returned by call when the target has no such method. */
    public static final Object MISSING = new Object();

    private HostHooks() { }

    private static Class<?> type(String name) {
        try { return Class.forName(name, true, HostHooks.class.getClassLoader()); } catch (ClassNotFoundException e) { return null; }
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        return c == int.class ? Integer.class : c == long.class ? Long.class : c == boolean.class ? Boolean.class
                : c == float.class ? Float.class : c == double.class ? Double.class : c == void.class ? Void.class : Object.class;
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        if (params.length != args.length) return false;
        for (int i = 0; i < params.length; i++) {
            if (args[i] == null ? params[i].isPrimitive() : !box(params[i]).isInstance(args[i])) return false;
        }
        return true;
    }

    /** Calls the first public method named one of names that takes args; MISSING when there is none. */
    public static Object call(Object target, String[] names, Object... args) {
        Class<?> c = target instanceof Class<?> k ? k : target.getClass();
        for (String name : names) {
            for (Method m : c.getMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)
                        && (target instanceof Class<?>) == Modifier.isStatic(m.getModifiers())) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class<?> ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Stand-in call " + name + " failed", e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        return MISSING;
    }

    /** Posts an event on MinecraftForge.EVENT_BUS; true when it was canceled. */
    public static boolean post(Object event) {
        try {
            Class<?> forge = type("net.minecraftforge.common.MinecraftForge");
            if (forge == null || event == null) return false;
            Object bus = forge.getField("EVENT_BUS").get(null);
            Object result = call(bus, new String[] {"post"}, event);
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds an event through the public constructor that takes the most of the given values (others null/0). */
    public static Object newEvent(String className, Object... values) {
        Class<?> c = type(className);
        if (c == null) return null;
        Constructor<?> best = null;
        Object[] bestArgs = null;
        int bestScore = -1;
        for (Constructor<?> ctor : c.getConstructors()) {
            Class<?>[] params = ctor.getParameterTypes();
            Object[] args = new Object[params.length];
            boolean[] used = new boolean[values.length];
            int score = 0;
            for (int i = 0; i < params.length; i++) {
                for (int j = 0; j < values.length; j++) {
                    if (!used[j] && values[j] != null && box(params[i]).isInstance(values[j])) {
                        args[i] = values[j]; used[j] = true; score++;
                        break;
                    }
                }
                if (args[i] == null && params[i].isPrimitive()) args[i] = params[i] == boolean.class ? (Object) false
                        : params[i] == float.class ? (Object) 0F : params[i] == double.class ? (Object) 0D
                        : params[i] == long.class ? (Object) 0L : (Object) 0;
            }
            if (score > bestScore) { best = ctor; bestArgs = args; bestScore = score; }
        }
        try {
            return best == null ? null : best.newInstance(bestArgs);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not build " + className, e);
        }
    }

    /** Reads an NBT file through the NbtIo stand-in (null when the file is absent). */
    public static CompoundTag readNbt(File file) {
        if (!file.isFile()) return null;
        Class<?> io = type("net.minecraft.nbt.NbtIo");
        if (io == null) return null;
        for (String name : new String[] {"readCompressed", "read"}) {
            Object r = call(io, new String[] {name}, file);
            if (r == MISSING) r = call(io, new String[] {name}, file.toPath());
            if (r != MISSING) return (CompoundTag) r;
        }
        throw new IllegalStateException("NbtIo has no read(File) method");
    }

    /** Writes an NBT file through the NbtIo stand-in. */
    public static void writeNbt(CompoundTag tag, File file) {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        Class<?> io = type("net.minecraft.nbt.NbtIo");
        if (io == null) return;
        for (String name : new String[] {"writeCompressed", "write"}) {
            Object r = call(io, new String[] {name}, tag, file);
            if (r == MISSING) r = call(io, new String[] {name}, tag, file.toPath());
            if (r != MISSING) return;
        }
        throw new IllegalStateException("NbtIo has no write(CompoundTag, File) method");
    }

    /** The id of value in a Forge registry (ForgeRegistries.<field>.getKey), or null. */
    public static ResourceLocation forgeKey(String field, Object value) {
        Object registry = forgeRegistry(field);
        Object r = registry == null ? MISSING : call(registry, new String[] {"getKey"}, value);
        return r instanceof ResourceLocation id ? id : null;
    }

    /** The value of id in a Forge registry (ForgeRegistries.<field>.getValue), or null. */
    public static Object forgeValue(String field, ResourceLocation id) {
        Object registry = forgeRegistry(field);
        Object r = registry == null ? MISSING : call(registry, new String[] {"getValue", "get"}, id);
        return r == MISSING ? null : r;
    }

    private static Object forgeRegistry(String field) {
        Class<?> c = type("net.minecraftforge.registries.ForgeRegistries");
        try {
            return c == null ? null : c.getField(field).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

}
