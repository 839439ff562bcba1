/*
 * Calls the two mixin handlers by reflection with the arguments Mixin passes from the patched
 * methods. One test counts how often Create's kinetic render is cancelled over 40 ticks under
 * different world and adaptive states; the other feeds shader locations through the normalizing
 * redirect and reads back which location was opened.
 */
package com.callarel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.callarel.create.CreateRuntime;
import com.callarel.mixin.KineticBlockEntityRendererMixin;
import com.callarel.mixin.VeilShaderResourceCompatMixin;
import com.callarel.optimization.AdaptiveState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The two mixins' handlers, called as Mixin calls them from the patched methods. */
class MixinJobsTest {
    /** How many of 40 consecutive client ticks Create's render of the block entity is cancelled on. */
    private static int cancelledTicks(KineticBlockEntity blockEntity) throws Exception {
        // getDeclaredMethod needs the handler's exact parameter types, and setAccessible allows
        // the call even if the handler is not public.
        Method handler = KineticBlockEntityRendererMixin.class.getDeclaredMethod("callarel$cadence", KineticBlockEntity.class,
                Object.class, PoseStack.class, VertexConsumer.class, int.class, CallbackInfo.class);
        handler.setAccessible(true);
        int cancelled = 0;
        for (int tick = 0; tick < 40; tick++) {
            // A new engine tick begins before every call, as one client tick would bring.
            CreateRuntime.engine().beginTick();
            // The second argument makes the callback cancellable, so the handler is able to cancel
            // it.
            CallbackInfo callback = new CallbackInfo("renderRotatingBuffer", true);
            // A null receiver, as for a static method; render arguments other than the block
            // entity and the light value are null.
            handler.invoke(null, blockEntity, null, null, null, 0xF000F0, callback);
            if (callback.isCancelled()) cancelled++;
        }
        return cancelled;
    }

    @Test
    void createKineticRenderingIsThinnedOnlyWhileTheStateIsRaisedInALiveWorld() throws Exception {
        // A fresh Minecraft has no level or player, and then nothing is cancelled even in
        // MODERATE.
        Minecraft client = new Minecraft(Path.of("").toAbsolutePath().toFile());
        KineticBlockEntity far = new KineticBlockEntity(new BlockPos(1000, 64, 0));
        KineticBlockEntity near = new KineticBlockEntity(new BlockPos(10, 64, 0));
        CreateRuntime.engine().setState(AdaptiveState.MODERATE);
        assertEquals(0, cancelledTicks(far), "no world");

        client.level = new Object();
        client.player = new LocalPlayer();
        // With a level and player present, the block entity at x 1000 renders on 2 of 40 ticks and
        // the one at x 10 on 10 of 40.
        assertEquals(38, cancelledTicks(far));
        assertEquals(30, cancelledTicks(near));
        // Pausing, or dropping back to NORMAL, lets every tick render.
        client.pause = true;
        assertEquals(0, cancelledTicks(far), "paused");
        client.pause = false;
        CreateRuntime.engine().setState(AdaptiveState.NORMAL);
        assertEquals(0, cancelledTicks(far));
    }

    @Test
    void veilShaderPathsAreNormalizedBeforeTheResourceIsOpened() throws Exception {
        Method redirect = VeilShaderResourceCompatMixin.class.getDeclaredMethod("callarel$openNormalized",
                ResourceManager.class, ResourceLocation.class);
        redirect.setAccessible(true);
        // The fake manager returns a reader whose only line is the requested location, so reading
        // it shows what the redirect asked for.
        ResourceManager manager = location -> new BufferedReader(new StringReader(location.toString()));
        VeilShaderResourceCompatMixin compiler = new VeilShaderResourceCompatMixin();
        // Each row is namespace, path and expected location: ccl__create becomes create, the
        // repeated shaders/core prefix and repeated extension collapse to one, and an already
        // normal path passes unchanged.
        String[][] cases = {
                {"ccl__create", "shaders/core/shaders/core/shaders/core/kinetic.vsh.vsh", "create:shaders/core/kinetic.vsh"},
                {"veil", "shaders/core/blit.fsh.fsh", "veil:shaders/core/blit.fsh"},
                {"minecraft", "shaders/core/rendertype_solid.fsh", "minecraft:shaders/core/rendertype_solid.fsh"},
        };
        for (String[] shader : cases) {
            BufferedReader opened = (BufferedReader) redirect.invoke(compiler, manager,
                    ResourceLocation.fromNamespaceAndPath(shader[0], shader[1]));
            assertEquals(shader[2], opened.readLine());
        }
    }
}
