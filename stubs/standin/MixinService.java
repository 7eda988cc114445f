// Stand-in for the host: the mod launcher's sponge-mixin service (class bytes, transformer, audit). Written from the mod's callers.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/** The sponge-mixin service: the game runs on the CLIENT side (single player host), so client mixins apply too. */
public class MixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
  private static IMixinTransformerFactory factory;
  private static IMixinTransformer transformer;
  /** The game loader, once created; mixin asks for classes "as the game sees them". */
  static volatile ClassLoader gameLoader;
  /** Target class name → mixin class names applied to it (filled through the audit trail). */
  static final Map<String, Set<String>> APPLIED = new ConcurrentHashMap<>();

  public MixinService() {
    try {
      final Field side = MixinServiceAbstract.class.getDeclaredField("sideName");
      side.setAccessible(true);
      // The side is fixed to CLIENT in this stub, whereas Forge's launcher service reports the
      // side the game was actually started on.
      side.set(this, "CLIENT");
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot set the mixin side", e);
    }
  }

  static synchronized IMixinTransformer transformer() {
    if (transformer == null) {
      if (factory == null) throw new IllegalStateException("mixin transformer not offered (MixinBootstrap.init not run?)");
      transformer = factory.createTransformer();
    }
    return transformer;
  }

  @Override public String getName() { return "standin"; }
  @Override public boolean isValid() { return true; }

  @Override public void offer(IMixinInternal internal) {
    if (internal instanceof IMixinTransformerFactory f) factory = f;
    super.offer(internal);
  }

  @Override public IClassProvider getClassProvider() { return this; }
  @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
  @Override public ITransformerProvider getTransformerProvider() { return null; }
  @Override public IClassTracker getClassTracker() { return null; }

  @Override public IMixinAuditTrail getAuditTrail() {
    return new IMixinAuditTrail() {
      @Override public void onApply(String className, String mixinName) {
        // mixinName reads "<config>:<mixin relative to the config package> from mod ..."
        String mixin = mixinName.substring(mixinName.indexOf(':') + 1);
        if (mixin.indexOf(' ') > 0) mixin = mixin.substring(0, mixin.indexOf(' '));
        APPLIED.computeIfAbsent(className.replace('/', '.'), k -> ConcurrentHashMap.newKeySet()).add(mixin);
      }
      @Override public void onPostProcess(String className) { }
      @Override public void onGenerate(String className, String generatorName) { }
    };
  }

  @Override protected ILogger createLogger(String name) {
    return new LoggerAdapterConsole(name) {
      @Override public void catching(Level level, Throwable t) {
        if (!(t instanceof ClassNotFoundException)) super.catching(level, t); // absent @Pseudo targets: one WARN line is enough
      }
    };
  }

  @Override public Collection<String> getPlatformAgents() { return List.of(); }
  @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

  private static ClassLoader parent() { return MixinService.class.getClassLoader(); }
  private static ClassLoader loader() { return gameLoader != null ? gameLoader : parent(); }

  @Override public InputStream getResourceAsStream(String name) { return parent().getResourceAsStream(name); }

  @Override public URL[] getClassPath() { return new URL[0]; }
  @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader()); }
  @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
    return Class.forName(name, initialize, loader());
  }
  @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
    return Class.forName(name, initialize, parent());
  }

  /** Raw (untransformed) class bytes from the class path, or null. */
  static byte[] classBytes(String name) throws IOException {
    final String path = name.replace('.', '/') + ".class";
    try (InputStream in = parent().getResourceAsStream(path)) {
      if (in != null) return in.readAllBytes();
    }
    try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
      return in == null ? null : in.readAllBytes();
    }
  }

  @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
    return getClassNode(name, true, 0);
  }
  @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
    return getClassNode(name, runTransformers, 0);
  }
  /**
   * runTransformers is ignored in this stub, and the node always comes from the raw class-path
   * bytes. Forge's launcher service can pass the bytes through its other transformers first when
   * the flag is true.
   */
  @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
      throws ClassNotFoundException, IOException {
    final byte[] bytes = classBytes(name.replace('/', '.'));
    if (bytes == null) throw new ClassNotFoundException(name);
    final ClassNode node = new ClassNode();
    new ClassReader(bytes).accept(node, readerFlags);
    return node;
  }
}
