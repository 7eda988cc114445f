// Stand-in for the host: translation table from every assets/*/lang/en_us.json on the class path. Written from the mod's callers.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;

public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static volatile Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = load(Language.class.getClassLoader());
                }
                language = instance;
            }
        }
        return language;
    }

    /** Reads the lang files again (e.g. after resources changed). */
    public static void reload() {
        instance = load(Language.class.getClassLoader());
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    /** The translation of key (or the key itself) with %s and %1$s filled from args; Components render as text. */
    public String format(String key, Object... args) {
        final String pattern = getOrDefault(key);
        final Matcher matcher = FORMAT.matcher(pattern);
        final StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        while (matcher.find()) {
            out.append(pattern, last, matcher.start());
            last = matcher.end();
            if (matcher.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            final int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                final Object arg = args[index];
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            }
        }
        return out.append(pattern.substring(last)).toString();
    }

    private static Language load(ClassLoader loader) {
        final Set<URL> files = new LinkedHashSet<>();
        try {
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                collect(entry.isEmpty() ? null : new File(entry), files);
            }
            final Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                final URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    collect(new File(root.toURI()).getParentFile(), files);
                } else if (root.getProtocol().equals("jar")) {
                    collect(new File(((JarURLConnection) root.openConnection()).getJarFileURL().toURI()), files);
                }
            }
        } catch (Exception e) {
            System.err.println("[standin] could not list lang files: " + e);
        }
        final Map<String, String> table = new HashMap<>();
        for (URL file : files) {
            try (InputStream in = file.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                final JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    table.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (Exception e) {
                System.err.println("[standin] bad lang file " + file + ": " + e);
            }
        }
        return new Language(table);
    }

    private static void collect(File entry, Set<URL> files) throws IOException {
        if (entry == null || !entry.exists()) {
            return;
        }
        if (entry.isDirectory()) {
            final Path assets = entry.toPath().resolve("assets");
            if (!Files.isDirectory(assets)) {
                return;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                    final Path lang = namespace.resolve("lang").resolve("en_us.json");
                    if (Files.isRegularFile(lang)) {
                        files.add(lang.toUri().toURL());
                    }
                }
            }
        } else if (entry.getName().endsWith(".jar")) {
            try (JarFile jar = new JarFile(entry)) {
                for (JarEntry jarEntry : (Iterable<JarEntry>) jar.stream()::iterator) {
                    if (LANG_FILE.matcher(jarEntry.getName()).matches()) {
                        files.add(new URL("jar:" + entry.toURI().toURL() + "!/" + jarEntry.getName()));
                    }
                }
            }
        }
    }
}
