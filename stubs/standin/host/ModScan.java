// Stand-in for the host: the mod loader's class scan (@Mod and @Mod.EventBusSubscriber under patch/elsewhere). Written from the mod's callers.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/** Reads class files (without loading them) to find the mod class and the event subscriber classes. */
record ModScan(List<Class<?>> mods, List<Class<?>> subscribers) {
  static final String ROOT = "patch/elsewhere";
  static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
  static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

  static ModScan scan(ClassLoader loader) throws IOException {
    final TreeSet<String> classes = new TreeSet<>();
    // Only class files under this one package root are found, whereas Forge scans every class in
    // each mod file.
    final Enumeration<URL> roots = loader.getParent().getResources(ROOT);
    while (roots.hasMoreElements()) {
      final URL url = roots.nextElement();
      if (url.getProtocol().equals("file")) {
        try {
          final Path dir = Path.of(url.toURI());
          final Path base = dir.getParent().getParent();
          try (Stream<Path> files = Files.walk(dir)) {
            files.filter(f -> f.toString().endsWith(".class"))
                .forEach(f -> classes.add(base.relativize(f).toString().replace('\\', '/')));
          }
        } catch (URISyntaxException e) {
          throw new IOException(e);
        }
      } else if (url.getProtocol().equals("jar")) {
        try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
          for (JarEntry e : Collections.list(jar.entries())) {
            if (e.getName().startsWith(ROOT + "/") && e.getName().endsWith(".class")) classes.add(e.getName());
          }
        }
      }
    }
    final List<Class<?>> mods = new ArrayList<>();
    final List<Class<?>> subscribers = new ArrayList<>();
    for (String file : classes) {
      final ClassNode node = new ClassNode();
      try (InputStream in = loader.getParent().getResourceAsStream(file)) {
        new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
      }
      if (node.visibleAnnotations == null) continue;
      for (AnnotationNode a : node.visibleAnnotations) {
        try {
          if (a.desc.equals(MOD)) mods.add(Class.forName(node.name.replace('/', '.'), true, loader));
          // This stub ignores the annotation's values and keeps every subscriber class, whereas
          // Forge also filters subscribers by mod id and by the side named in the annotation.
          if (a.desc.equals(SUBSCRIBER)) subscribers.add(Class.forName(node.name.replace('/', '.'), true, loader));
        } catch (ClassNotFoundException e) {
          throw new IOException(e);
        }
      }
    }
    return new ModScan(mods, subscribers);
  }
}
