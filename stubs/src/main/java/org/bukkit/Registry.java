/*
 * Only the EFFECT registry exists here, built from a fixed list scanned on each lookup.
 */
package org.bukkit;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import org.bukkit.potion.PotionEffectType;

/** Stand-in for Bukkit's Registry: the keyed things of one kind. */
public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<PotionEffectType> EFFECT = of(List.of(PotionEffectType.values()));

    T get(NamespacedKey key);

    Stream<T> stream();

    private static <T extends Keyed> Registry<T> of(List<T> entries) {
        return new Registry<>() {
            @Override
            public T get(NamespacedKey key) {
                return entries.stream().filter(e -> e.getKey().equals(key)).findFirst().orElse(null);
            }

            @Override
            public Stream<T> stream() {
                return entries.stream();
            }

            @Override
            public Iterator<T> iterator() {
                return entries.iterator();
            }
        };
    }
}
