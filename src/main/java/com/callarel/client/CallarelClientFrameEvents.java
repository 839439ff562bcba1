/*
 * Times each rendered frame and drives the benchmark controller from client ticks, all through
 * static state. Each frame's gap feeds the stabilizer, the sampled frame-time engine (gated by the
 * load governor), the installed benchmark and, on probed frames, the adaptive controller, whose
 * changed state is pushed to the Create and render engines. Each tick reports world and player
 * presence, polls the control server and, during an active run, applies the controller's pose to
 * the local player.
 */
package com.callarel.client;

import com.callarel.benchmark.BenchmarkControlServer;
import com.callarel.benchmark.BenchmarkController;
import com.callarel.benchmark.BenchmarkLaunchConfig;
import com.callarel.benchmark.BenchmarkLifecycleState;
import com.callarel.benchmark.BenchmarkRuntime;
import com.callarel.config.CallarelSettingsRuntime;
import com.callarel.create.CreateRuntime;
import com.callarel.diagnostics.RuntimeRootProvider;
import com.callarel.frame.FrameStabilitySnapshot;
import com.callarel.frame.FrameStabilizer;
import com.callarel.hardware.HardwareAwareOptimizer;
import com.callarel.hardware.HardwareSnapshot;
import com.callarel.optimization.AdaptiveController;
import com.callarel.optimization.AdaptiveState;
import com.callarel.optimization.OptimizationContext;
import com.callarel.performance.AdaptiveProbePolicy;
import com.callarel.performance.BoundedSamplingPolicy;
import com.callarel.performance.FrameSnapshotProvider;
import com.callarel.performance.FrameTimeEngine;
import com.callarel.performance.FrameTimeSnapshot;
import com.callarel.render.RenderRuntime;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

@EventBusSubscriber(modid = "callarel", value = Dist.CLIENT)
public final class CallarelClientFrameEvents {
    private static final FrameTimeEngine FRAME_TIMES = new FrameTimeEngine(240);
    private static final FrameStabilizer FRAME_STABILIZER = new FrameStabilizer(240);
    private static final BoundedSamplingPolicy SAMPLING = new BoundedSamplingPolicy(4);
    /**
     * Three frames in a row of at least 50 ms enter protected mode and twelve in a row of at most
     * 33 ms leave it; while protected, frames are not recorded into FRAME_TIMES.
     */
    private static final FrameLoadGovernor LOAD_GOVERNOR = new FrameLoadGovernor(3, 12, 50D, 33D);
    /**
     * Probes every frame of 20 ms or more, plus one frame in each 64, so that fast frames let the
     * adaptive state relax.
     */
    private static final AdaptiveProbePolicy ADAPTIVE_PROBE = new AdaptiveProbePolicy(20_000_000L, 64);
    private static final AdaptiveController ADAPTIVE = new AdaptiveController(AdaptiveController.defaultActions());
    /**
     * Zero means no previous frame; onRenderFrame sets it on the first timed frame and clears it
     * when timing stops.
     */
    private static long previousFrameNanos;
    private static long frameSequence;
    /**
     * Compared by reference, so the engines are updated only when the controller returns a
     * different state object.
     */
    private static AdaptiveState appliedAdaptiveState;
    private static BenchmarkRuntime benchmark; private static BenchmarkControlServer controlServer;
    private static final BenchmarkLaunchConfig BENCHMARK_LAUNCH_CONFIG = BenchmarkLaunchConfig.load(RuntimeRootProvider.client().get());
    /**
     * When true the adaptive controller is never consulted, so engine states stay as they are.
     */
    private static final boolean BENCHMARK_BASELINE =
            Boolean.getBoolean("callarel.benchmark.baseline") || BENCHMARK_LAUNCH_CONFIG.baseline();

    static {
        FrameSnapshotProvider.install(CallarelClientFrameEvents::snapshot);
        new HardwareAwareOptimizer(HardwareSnapshot.capture());
    }

    private CallarelClientFrameEvents() {}


    public static void installBenchmark(BenchmarkRuntime runtime) {
        benchmark=runtime; BenchmarkController.INSTANCE.attach(runtime);
        // A run starts at once when either the auto property or the launch config enables it; the
        // scenario falls back to SERVER_IDLE.
        if (Boolean.getBoolean("callarel.benchmark.auto") || BENCHMARK_LAUNCH_CONFIG.enabled()) BenchmarkController.INSTANCE.start(System.getProperty("callarel.benchmark.scenario","SERVER_IDLE"));
    }

    public static void installControlServer(BenchmarkControlServer server) { controlServer=server; }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event){ if(benchmark!=null) benchmark.onClientJoin(); }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event){
        var client=Minecraft.getInstance(); boolean world=client.level!=null; boolean player=client.player!=null;
        if(benchmark!=null) benchmark.onClientState(world,player);
        if(controlServer!=null) controlServer.pollCommandFile();
        CreateRuntime.engine().beginTick();
        // No pose is applied outside an active run, but the controller is still ticked with a null
        // pose whenever world and player both exist.
        var local=client.player; if(local==null||BenchmarkController.INSTANCE.state()==BenchmarkLifecycleState.IDLE||BenchmarkController.INSTANCE.state()==BenchmarkLifecycleState.COMPLETE||BenchmarkController.INSTANCE.state()==BenchmarkLifecycleState.FAILED){ if(world&&player) BenchmarkController.INSTANCE.tick(true,true,null,System.nanoTime()); return; }
        var current=new BenchmarkController.Pose(local.getX(),local.getY(),local.getZ(),local.getYRot(),local.getXRot());
        BenchmarkController.Pose next=BenchmarkController.INSTANCE.tick(world,true,current,System.nanoTime());
        // Both current and previous-tick rotations are set so the view does not interpolate from
        // the old angle; position moves only when an axis differs by more than 1e-4.
        if(next!=null){ local.setYRot(next.yaw()); local.setXRot(next.pitch()); local.yRotO=next.yaw(); local.xRotO=next.pitch(); if(Math.abs(next.x()-current.x())>1e-4||Math.abs(next.z()-current.z())>1e-4||Math.abs(next.y()-current.y())>1e-4) local.setPos(next.x(),next.y(),next.z()); }
    }

    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Post event) {
        boolean collectCallarelMetrics = CallarelSettingsRuntime.enabled() && CallarelSettingsRuntime.frameMetricsEnabled();
        // Timing runs when metrics are on or a benchmark is installed; otherwise the previous
        // timestamp is cleared, so the first frame after timing resumes only sets it again.
        if (!collectCallarelMetrics && benchmark==null) { previousFrameNanos = 0L; return; }
        long now = System.nanoTime();
        // The first timed frame only records a timestamp, since no frame time exists yet.
        if (previousFrameNanos == 0L) {
            previousFrameNanos = now;
            return;
        }
        long frameTimeNanos = now - previousFrameNanos;
        boolean sampledForMetrics = SAMPLING.shouldSampleFrame();
        double frameTimeMillis = frameTimeNanos / 1_000_000D;
        FRAME_STABILIZER.recordFrame(frameTimeMillis);
        // The governor sees only sampled frames with metrics on. Three such 55 ms frames switch it
        // to protected mode; the third is still recorded, later ones are not until twelve of at
        // most 33 ms follow.
        if (collectCallarelMetrics && sampledForMetrics && LOAD_GOVERNOR.allowOptionalWork(frameTimeNanos)) {
            FRAME_TIMES.recordFrameTimeMillis(frameTimeMillis);
        }
        // The benchmark gets every timed frame, regardless of sampling or the governor.
        if(benchmark!=null) benchmark.recordFrameNanos(frameTimeNanos);
        // Probed frames may move the adaptive state; a changed state is pushed to the engines.
        if(!BENCHMARK_BASELINE && ADAPTIVE_PROBE.shouldProbe(frameTimeNanos,frameSequence)) {
            // Only the frame time is measured here; the NaN values and fixed flags fill the other
            // context inputs.
            AdaptiveState next=ADAPTIVE.observe(new OptimizationContext(ADAPTIVE.state(),frameTimeMillis,Double.NaN,Double.NaN,Double.NaN,true,true,true,false,false));
            if(next!=appliedAdaptiveState){ CreateRuntime.engine().setState(next); RenderRuntime.engine().setState(next); appliedAdaptiveState=next; }
        }
        previousFrameNanos = now;
        frameSequence++;
    }

    public static FrameTimeSnapshot snapshot() {
        return FRAME_TIMES.snapshot();
    }

    /**
     * Stability covers every timed frame, not only the sampled ones.
     */
    public static FrameStabilitySnapshot stabilitySnapshot() {
        return FRAME_STABILIZER.snapshot();
    }
}
