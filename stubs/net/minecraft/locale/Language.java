// Stand-in for the host: translation table from every assets/*/lang/en_us.json on the class path. Written from the mod's callers.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;

public class Language {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load(Language.class.getClassLoader()));
        }
        return instance;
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
                out.append(args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]));
            }
        }
        return out.append(pattern.substring(last)).toString();
    }

    private static Map<String, String> load(ClassLoader loader) {
        final Map<String, String> table = new HashMap<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                final URI uri = root.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // already open
                    }
                }
                final List<Path> namespaces;
                try (Stream<Path> list = Files.list(Path.of(uri))) {
                    namespaces = list.toList();
                }
                for (Path namespace : namespaces) {
                    final Path lang = namespace.resolve("lang/en_us.json");
                    if (Files.isRegularFile(lang)) {
                        try (Reader reader = Files.newBufferedReader(lang)) {
                            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                // Values are stored as written; the host's loader also rewrites %d
                                // and %f style placeholders to %s, which this stub does not, so
                                // format leaves them as literal text.
                                table.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[standin] could not read lang files: " + e);
        }
        return table;
    }
}
