/*
 * Decides whether a block entity's visual update is skipped by asking the shared Create engine. It
 * never skips for other objects, without a level or player, while paused, or in NORMAL or SAFE
 * state.
 */
package com.callarel.create;

import com.callarel.optimization.AdaptiveState;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class CreateRenderHook {
    private CreateRenderHook() {}

    public static boolean shouldSkip(Object blockEntity) {
        if (!(blockEntity instanceof BlockEntity be)) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null || client.isPaused()) {
            return false;
        }
        AdaptiveState state = CreateRuntime.engine().state();
        if (state == AdaptiveState.NORMAL || state == AdaptiveState.SAFE) {
            return false;
        }
        Camera camera = client.gameRenderer.getMainCamera();
        Vec3 center = Vec3.atCenterOf(be.getBlockPos());
        double distanceSq = camera.getPosition().distanceToSqr(center);
        // Visibility is judged by distance alone, and with a screen share of 0.0 classify can only
        // yield LOW within 192 blocks or OFFSCREEN beyond.
        boolean onScreen = distanceSq <= 192.0 * 192.0;
        ScreenImportance importance = CreateRuntime.engine().classify(distanceSq, onScreen, 0.0);
        // This call also advances the engine's computation or deferral totals, keyed by the block
        // position's long form.
        return !CreateRuntime.engine().shouldPerformVisualUpdate(be.getBlockPos().asLong(), importance, false);
    }
}
