// Stand-in for FML's ModContainer (FML is not served by any registry here).
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class ModContainer {
    private final Map<Class<?>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** What the game asks for: the extension the mod registered for the point, if any. */
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(extensionPoints.get(point)).map(supplier -> point.cast(supplier.get()));
    }
}
