/*
 * Holds one process-wide render prep reuse engine, created when the class loads and shared by
 * every caller of engine().
 */
package com.callarel.render;

public final class RenderRuntime {
    private static final RenderPrepReuseEngine ENGINE = new RenderPrepReuseEngine();

    private RenderRuntime() {
    }

    public static RenderPrepReuseEngine engine() {
        return ENGINE;
    }
}
