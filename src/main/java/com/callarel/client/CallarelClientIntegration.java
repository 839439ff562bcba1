/*
 * Registers a config screen factory that opens CallarelConfigScreen over the parent screen, and
 * forwards benchmark runtime and control server to the frame event hooks.
 */
package com.callarel.client;

import com.callarel.benchmark.BenchmarkControlServer;
import com.callarel.benchmark.BenchmarkRuntime;

import java.util.function.Supplier;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class CallarelClientIntegration {
    private CallarelClientIntegration() {}

    public static void register(ModContainer modContainer) {
        // The container argument is ignored; only the parent screen is passed on.
        Supplier<IConfigScreenFactory> factory = () -> (container, parent) ->
                new CallarelConfigScreen(parent);
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, factory);
    }

    public static void installControlServer(BenchmarkControlServer server) { CallarelClientFrameEvents.installControlServer(server); }
    public static void installBenchmark(BenchmarkRuntime runtime) { CallarelClientFrameEvents.installBenchmark(runtime); }
}
