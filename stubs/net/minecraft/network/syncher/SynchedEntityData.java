// Stand-in for the game server (see README): an entity's data values that clients are told of.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

public class SynchedEntityData {

    public record DataValue<T>(int id, T value) {
    }

    private final Map<Integer, Object> defaults = new TreeMap<>();
    private final Map<Integer, Object> values = new TreeMap<>();
    private final TreeSet<Integer> dirty = new TreeSet<>();

    public void define(int id, Object value) {
        defaults.put(id, value);
        values.put(id, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int id) {
        return (T) values.get(id);
    }

    // A value is dirty once it changes, until packDirty sends it.
    public void set(int id, Object value) {
        if (!Objects.equals(values.put(id, value), value)) dirty.add(id);
    }

    // Null when nothing changed since the last call.
    public List<DataValue<?>> packDirty() {
        if (dirty.isEmpty()) return null;
        List<DataValue<?>> packed = new ArrayList<>();
        for (int id : dirty) packed.add(new DataValue<>(id, values.get(id)));
        dirty.clear();
        return packed;
    }

    // Null when every value is still its default.
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> packed = new ArrayList<>();
        values.forEach((id, value) -> {
            if (!Objects.equals(defaults.get(id), value)) packed.add(new DataValue<>(id, value));
        });
        return packed.isEmpty() ? null : packed;
    }
}
