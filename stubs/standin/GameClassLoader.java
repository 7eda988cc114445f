// Stand-in for the host: the mod launcher's transforming class loader (game classes pass through sponge-mixin). Written from the mod's callers.
package standin;

import java.io.IOException;

/** Child-first for the game's packages; their bytes pass through the mixin transformer. Everything else: parent. */
public class GameClassLoader extends ClassLoader {
  static final String[] GAME = {"net.minecraft.", "net.minecraftforge.", "com.mojang.", "patch.elsewhere.", "standin.host."};

  static { registerAsParallelCapable(); }

  public GameClassLoader(ClassLoader parent) { super("game", parent); }

  static boolean isGame(String name) {
    for (String prefix : GAME) if (name.startsWith(prefix)) return true;
    return false;
  }

  @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    if (!isGame(name)) return super.loadClass(name, resolve);
    synchronized (getClassLoadingLock(name)) {
      Class<?> c = findLoadedClass(name);
      if (c == null) c = findClass(name);
      if (resolve) resolveClass(c);
      return c;
    }
  }

  @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
    final byte[] raw;
    try {
      raw = MixinService.classBytes(name);
    } catch (IOException e) {
      throw new ClassNotFoundException(name, e);
    }
    if (raw == null) throw new ClassNotFoundException(name);
    final byte[] bytes;
    try {
      bytes = MixinService.transformer().transformClassBytes(name, name, raw);
    } catch (Throwable t) {
      Launcher.fail("mixin transformation of " + name + " failed", t);
      throw new LinkageError("mixin transformation of " + name + " failed", t);
    }
    return defineClass(name, bytes, 0, bytes.length);
  }
}
