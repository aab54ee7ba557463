package org.bukkit.persistence;

/** Stand-in for Bukkit's PersistentDataType: the types a PersistentDataContainer stores. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = of(String.class);
    PersistentDataType<Byte, Boolean> BOOLEAN = of(Boolean.class);
    PersistentDataType<Byte, Byte> BYTE = of(Byte.class);
    PersistentDataType<Short, Short> SHORT = of(Short.class);
    PersistentDataType<Integer, Integer> INTEGER = of(Integer.class);
    PersistentDataType<Long, Long> LONG = of(Long.class);
    PersistentDataType<Float, Float> FLOAT = of(Float.class);
    PersistentDataType<Double, Double> DOUBLE = of(Double.class);

    Class<C> getComplexType();

    /**
     * These types only give the complex class, while Bukkit's types also convert to primitives.
     */
    private static <P, C> PersistentDataType<P, C> of(Class<C> type) {
        return () -> type;
    }
}
