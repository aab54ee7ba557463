package org.bukkit.persistence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;
import org.bukkit.NamespacedKey;

/** Stand-in for Bukkit's PersistentDataContainer: values kept by key on an item, entity or block. */
public class PersistentDataContainer implements Serializable {
    private final HashMap<String, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key.toString(), value);
    }

    /** The value under the key, or null when there is none or it is of another type. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key.toString());
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value == null ? defaultValue : value;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return get(key, type) != null;
    }

    public boolean has(NamespacedKey key) { return values.containsKey(key.toString()); }
    public void remove(NamespacedKey key) { values.remove(key.toString()); }
    public boolean isEmpty() { return values.isEmpty(); }

    public Set<NamespacedKey> getKeys() {
        return values.keySet().stream().map(k -> new NamespacedKey(k.substring(0, k.indexOf(':')), k.substring(k.indexOf(':') + 1)))
            .collect(java.util.stream.Collectors.toSet());
    }

    /** Stand-in host: an independent copy, for cloned item meta. */
    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }
}
