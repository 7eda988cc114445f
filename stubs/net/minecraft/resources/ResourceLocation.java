// Stand-in for the host: namespaced id "namespace:path". Written from the mod's callers.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String s) { this(split(s)[0], split(s)[1]); }
    public ResourceLocation(String ns, String path) {
        if (ns == null || ns.isEmpty()) ns = "minecraft";
        if (!valid(ns, false) || path == null || !valid(path, true)) {
            // The game throws its own ResourceLocationException here rather than
            // IllegalArgumentException, so a catch written for this type does not match what the
            // game throws.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace or path of location: " + ns + ":" + path);
        }
        this.namespace = ns;
        this.path = path;
    }

    private static String[] split(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new String[] {"minecraft", s} : new String[] {s.substring(0, i), s.substring(i + 1)};
    }
    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || path && c == '/')) return false;
        }
        return true;
    }
    public static ResourceLocation m_135820_(String s) {
        try { return s == null ? null : new ResourceLocation(s); } catch (IllegalArgumentException e) { return null; }
    }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    @Override public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
