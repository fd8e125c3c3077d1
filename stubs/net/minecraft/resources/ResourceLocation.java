// Stand-in for the host (Minecraft/Forge): namespaced id "ns:path".
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace, path;

    public ResourceLocation(String namespace, String path) {
        // A bad id throws IllegalArgumentException here, whereas Minecraft throws its own
        // ResourceLocationException.
        if (!valid(namespace, false) || !valid(path, true)) throw new IllegalArgumentException("Bad id: " + namespace + ":" + path);
        this.namespace = namespace; this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String ns, String path) { return new ResourceLocation(ns, path); }

    /** Parses "ns:path" (namespace defaults to minecraft); null when malformed. */
    public static ResourceLocation m_135820_(String s) {
        int i = s.indexOf(':');
        String ns = i < 0 ? "minecraft" : s.substring(0, i), p = i < 0 ? s : s.substring(i + 1);
        return valid(ns, false) && valid(p, true) ? new ResourceLocation(ns, p) : null;
    }

    private static boolean valid(String s, boolean path) {
        if (s.isEmpty()) return false;
        for (char c : s.toCharArray())
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/')) return false;
        return true;
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return namespace.hashCode() * 31 + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
