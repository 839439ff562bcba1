package com.callarel.diagnostics;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Resolves the directory used for diagnostic reports, falling back when the runtime root is not a directory.
 */
public final class ReportPathResolver {

    private ReportPathResolver() {}

    /**
     * The runtime root is used only when it exists and is a directory; otherwise the fallback is
     * returned unchecked, so it may not exist.
     */
    public static ResolvedReportPath resolve(Path runtimeRoot, Path fallbackRoot) {
        if (runtimeRoot != null && Files.isDirectory(runtimeRoot)) {
            return new ResolvedReportPath(runtimeRoot, "RUNTIME_ROOT");
        }
        // A null fallback throws only when the runtime root was rejected.
        return new ResolvedReportPath(
                Objects.requireNonNull(fallbackRoot, "fallbackRoot"),
                "FALLBACK"
        );
    }

    /**
     * Status is "RUNTIME_ROOT" or "FALLBACK" from resolve and tells reports which directory was
     * used.
     */
    public record ResolvedReportPath(Path directory, String status) {
        public ResolvedReportPath {
            Objects.requireNonNull(directory, "directory");
            Objects.requireNonNull(status, "status");
        }
    }
}
