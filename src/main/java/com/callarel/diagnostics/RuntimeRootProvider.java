package com.callarel.diagnostics;

import com.callarel.client.CallarelClientRuntimeRoot;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

/**
 * Provides lazy suppliers of runtime root paths.
 */
public final class RuntimeRootProvider {

    private RuntimeRootProvider() {}

    /**
     * @return supplier of the game directory from the Callarel client root provider
     */
    public static Supplier<Path> client() {
        // Deferred through a method reference, so the client root is read only when get is called,
        // not when the supplier is made.
        return CallarelClientRuntimeRoot::gameDirectory;
    }

    /**
     * @return supplier of the absolute current working directory, or null if it cannot be resolved
     */
    public static Supplier<Path> server() {
        // Resolved on each get; the working directory stands in as the server root.
        return () -> {
            try {
                return Paths.get("").toAbsolutePath();
            } catch (RuntimeException unavailable) {
                return null;
            }
        };
    }

    /**
     * @return supplier of the absolute system temp directory, or null if it cannot be resolved
     */
    public static Supplier<Path> fallback() {
        return () -> {
            try {
                // A missing tmpdir property makes Paths.get throw NullPointerException, which is
                // caught here and becomes null.
                return Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath();
            } catch (RuntimeException unavailable) {
                return null;
            }
        };
    }
}
