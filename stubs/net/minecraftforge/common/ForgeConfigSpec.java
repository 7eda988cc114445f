// Stand-in for the host: Forge's config spec (defaults, ranges, allowed lists) over a night-config TOML file. Written from the mod's callers.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    /**
     * Reads the TOML file (a missing file is created), puts each missing, mistyped, out-of-range or
     * not-allowed value back to its default and rewrites the file when anything changed.
     * Returns the keys that were corrected.
     */
    public synchronized List<String> load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (config != null) config.close();
        config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        try {
            config.load();
        } catch (ParsingException e) {
            // An unreadable file is kept aside as <name>.bak and written again with defaults.
            System.err.println("[config] " + file + " could not be read (" + e.getMessage() + "); rewritten with defaults");
            try {
                Files.move(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException io) {
                throw new UncheckedIOException(io);
            }
            config.close();
            config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
            config.load();
        }
        final boolean existed = Files.exists(file) && !config.isEmpty();
        final List<String> corrected = new ArrayList<>();
        boolean changed = !existed;
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            if (!Objects.equals(config.getComment(section.getKey()), section.getValue())) {
                config.setComment(section.getKey(), section.getValue());
                changed = true;
            }
        }
        for (ConfigValue<?> value : values) {
            final Object raw = config.get(value.path);
            if (!value.accepts(raw)) {
                if (existed) corrected.add(String.join(".", value.path));
                config.set(value.path, value.defaultValue);
                changed = true;
            }
            if (value.comment != null && !Objects.equals(config.getComment(value.path), value.comment)) {
                config.setComment(value.path, value.comment);
                changed = true;
            }
            value.refresh();
        }
        for (String key : corrected) {
            System.err.println("[config] " + file.getFileName() + ": " + key + " was invalid and was reset to its default");
        }
        if (changed) config.save();
        return corrected;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        String comment;

        public Builder() { }

        public ForgeConfigSpec.Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public ForgeConfigSpec.Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public ForgeConfigSpec.Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public ForgeConfigSpec.BooleanValue define(String path, boolean defaultValue) {
            // Only a Boolean passes here, so a quoted "true" or "false" is reset to the default,
            // whereas Forge's boolean validator also accepts those two strings in any case.
            return add(new BooleanValue(), path, defaultValue, raw -> raw instanceof Boolean, null);
        }

        public ForgeConfigSpec.IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(), path, defaultValue,
                raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max,
                "Range: " + min + " ~ " + max);
        }

        public ForgeConfigSpec.DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(), path, defaultValue,
                raw -> raw instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max,
                "Range: " + min + " ~ " + max);
        }

        public <T> ForgeConfigSpec.ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptableValues) {
            final List<? extends T> allowed = List.copyOf(acceptableValues);
            return add(new ConfigValue<>(), path, defaultValue, allowed::contains, null);
        }

        private <T, V extends ConfigValue<T>> V add(V value, String path, T defaultValue, Predicate<Object> validator,
                                                   String extraComment) {
            final List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            value.path = List.copyOf(full);
            value.defaultValue = defaultValue;
            value.validator = validator;
            value.comment = comment == null ? extraComment : extraComment == null ? comment : comment + "\n" + extraComment;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }

    public static class ConfigValue<T> {
        ForgeConfigSpec spec;
        List<String> path = List.of();
        T defaultValue;
        Predicate<Object> validator = raw -> true;
        String comment;
        private T cached;

        public ConfigValue() { }

        /** The loaded value; the default before the file is loaded. */
        public T get() {
            final T value = cached;
            return value == null ? defaultValue : value;
        }

        boolean accepts(Object raw) { return raw != null && validator.test(raw); }

        @SuppressWarnings("unchecked")
        private void refresh() {
            final Object raw = spec.config.get(path);
            cached = accepts(raw) ? convert(raw) : defaultValue;
        }

        T convert(Object raw) {
            @SuppressWarnings("unchecked") final T value = (T) raw;
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        public BooleanValue() { }
    }

    public static class IntValue extends ConfigValue<Integer> {
        public IntValue() { }

        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        public DoubleValue() { }

        @Override
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
