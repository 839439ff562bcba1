package com.callarel.mixin;

import com.callarel.create.CreateRenderHook;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels Create's rotating-buffer rendering per block entity whenever CreateRenderHook says to
 * skip it.
 */
@Mixin(KineticBlockEntityRenderer.class)
public abstract class KineticBlockEntityRendererMixin {

    @Inject(
            method = "renderRotatingBuffer",
            at = @At("HEAD"),
            cancellable = true)
    private static void callarel$cadence(
            KineticBlockEntity blockEntity,
            @Coerce Object buffer,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int light,
            CallbackInfo callback) {
        // Cancelling at HEAD skips the whole buffer render for this frame; when shouldSkip is
        // false the original method runs unchanged.
        if (CreateRenderHook.shouldSkip(blockEntity)) {
            callback.cancel();
        }
    }
}
