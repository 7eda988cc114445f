// Stand-in for the host: the single-player launcher (mixin bootstrap, game class loader, stdin lines). Written from the mod's callers.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
  public static final String MIXIN_CONFIG = "elsewhere.mixins.json";
  private static boolean mixinsReady;
  /** Set when a class failed to transform; the start then ends non-zero. */
  static volatile boolean failed;

  private Launcher() { }

  public static void main(String[] args) throws Exception {
    final Path world = Path.of(args.length > 0 ? args[0] : "run/world");
    final GameHandle game;
    try {
      game = boot(world, Boolean.getBoolean("standin.stepped"));
    } catch (Throwable t) {
      System.out.flush();
      System.err.println("[host] start failed: " + t);
      t.printStackTrace();
      System.exit(1);
      return;
    }
    final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while (game.running() && (line = in.readLine()) != null) {
      if (line.isBlank() || line.startsWith("#")) continue;
      for (String out : game.type(line.strip())) System.out.println(out);
      System.out.flush();
    }
    if (game.running()) for (String out : game.type("stop")) System.out.println(out);
    game.close();
    System.out.flush();
    System.exit(failed ? 1 : 0);
  }

  /** Starts the game on a world folder (its parent is the game directory). Stepped: ticks only run in {@code wait}. */
  public static GameHandle boot(Path world, boolean stepped) {
    initMixins();
    final GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader());
    MixinService.gameLoader = loader;
    MixinService.APPLIED.clear();
    // Every mixin target is loaded here, up front, and any mixin that did not apply stops the
    // start. In a real launcher, a mixin is applied only when the game first loads its target
    // class.
    applyMixins(loader);
    try {
      final Class<?> game = Class.forName("standin.host.Game", true, loader);
      return (GameHandle) game.getConstructor(Path.class, boolean.class).newInstance(world.toAbsolutePath(), stepped);
    } catch (java.lang.reflect.InvocationTargetException e) {
      throw new IllegalStateException("game start failed: " + e.getCause(), e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("game start failed", e);
    }
  }

  private static synchronized void initMixins() {
    if (mixinsReady) return;
    MixinBootstrap.init();
    if (Launcher.class.getClassLoader().getResource(MIXIN_CONFIG) != null) Mixins.addConfiguration(MIXIN_CONFIG);
    try {
      final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
      gotoPhase.setAccessible(true);
      gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot move mixin to the DEFAULT phase", e);
    }
    mixinsReady = true;
  }

  /** Loads every mixin target once through the game loader and reports which mixins were really applied. */
  private static void applyMixins(ClassLoader loader) {
    final JsonObject config = readConfig();
    if (config == null) {
      System.out.println("[host] applied 0 mixins: (no " + MIXIN_CONFIG + ")");
      return;
    }
    final String pkg = config.get("package").getAsString();
    final List<String> mixins = new ArrayList<>();
    for (String list : new String[] {"mixins", "client"}) {
      if (config.has(list)) for (JsonElement e : config.getAsJsonArray(list)) mixins.add(e.getAsString());
    }
    final Set<String> applied = new TreeSet<>();
    final List<String> skipped = new ArrayList<>();
    final List<String> problems = new ArrayList<>();
    final java.util.Map<String, String> loadErrors = new java.util.HashMap<>();
    for (String mixin : mixins) {
      final ClassNode node = readNode(pkg + "." + mixin);
      if (node == null) {
        problems.add(mixin + ": mixin class not found");
        continue;
      }
      final boolean pseudo = annotation(node, "Lorg/spongepowered/asm/mixin/Pseudo;") != null;
      final List<String> targets = targets(annotation(node, "Lorg/spongepowered/asm/mixin/Mixin;"));
      boolean ok = !targets.isEmpty();
      for (String target : targets) {
        if (readNode(target) == null) {
          if (!pseudo) problems.add(mixin + ": target " + target + " does not exist");
          ok = false;
          continue;
        }
        final String error = loadErrors.computeIfAbsent(target, t -> {
          try {
            Class.forName(t, false, loader);
            return "";
          } catch (Throwable e) {
            return e.toString();
          }
        });
        if (!error.isEmpty()) {
          problems.add(mixin + ": applying to " + target + " failed: " + error);
          ok = false;
          continue;
        }
        final Set<String> on = MixinService.APPLIED.get(target);
        if (on == null || !on.contains(mixin)) {
          problems.add(mixin + ": was not applied to " + target);
          ok = false;
        }
      }
      if (ok) applied.add(mixin.substring(mixin.lastIndexOf('.') + 1));
      else if (pseudo) skipped.add(mixin.substring(mixin.lastIndexOf('.') + 1));
    }
    System.out.println("[host] applied " + applied.size() + " mixins: " + String.join(", ", applied));
    if (!skipped.isEmpty()) System.out.println("[host] skipped pseudo mixins (targets absent): " + String.join(", ", skipped));
    if (!problems.isEmpty()) {
      for (String p : problems) System.err.println("[host] MIXIN FAILURE " + p);
      throw new IllegalStateException("mixins failed to apply: " + problems);
    }
  }

  private static JsonObject readConfig() {
    try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(MIXIN_CONFIG)) {
      return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (java.io.IOException e) {
      throw new IllegalStateException("cannot read " + MIXIN_CONFIG, e);
    }
  }

  private static ClassNode readNode(String name) {
    try {
      final byte[] bytes = MixinService.classBytes(name);
      if (bytes == null) return null;
      final ClassNode node = new ClassNode();
      new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
      return node;
    } catch (java.io.IOException e) {
      return null;
    }
  }

  private static AnnotationNode annotation(ClassNode node, String desc) {
    for (List<AnnotationNode> list : List.of(
        node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations,
        node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations)) {
      for (AnnotationNode a : list) if (a.desc.equals(desc)) return a;
    }
    return null;
  }

  private static List<String> targets(AnnotationNode mixin) {
    final List<String> out = new ArrayList<>();
    if (mixin == null || mixin.values == null) return out;
    for (int i = 0; i + 1 < mixin.values.size(); i += 2) {
      final String key = (String) mixin.values.get(i);
      if (!key.equals("value") && !key.equals("targets")) continue;
      for (Object v : (List<?>) mixin.values.get(i + 1)) {
        if (key.equals("value")) out.add(((Type) v).getClassName());
        else if (key.equals("targets")) out.add(((String) v).replace('/', '.'));
      }
    }
    return out;
  }

  /** A transformer failure: loud, and the start ends non-zero. */
  static void fail(String message, Throwable t) {
    failed = true;
    System.out.flush();
    System.err.println("[host] FAILURE " + message + ": " + t);
    t.printStackTrace();
  }
}
