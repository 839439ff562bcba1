package com.callarel.mixin;

import foundry.veil.impl.client.render.dynamicbuffer.VanillaShaderCompiler;

import java.io.BufferedReader;
import java.io.IOException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(VanillaShaderCompiler.class)
public final class VeilShaderResourceCompatMixin {

    @Redirect(
            method = "compileShader",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/packs/resources/ResourceManager;"
                            + "openAsReader(Lnet/minecraft/resources/ResourceLocation;)Ljava/io/BufferedReader;"))
    private BufferedReader callarel$openNormalized(
            ResourceManager manager,
            ResourceLocation requested
    ) throws IOException {
        // Every resource the shader compiler opens goes through normalize first; unaffected
        // locations pass through with the same namespace and path.
        return manager.openAsReader(normalize(requested));
    }

    // Strips the "ccl__" namespace prefix, collapses repeated "shaders/core/" directories
    // and removes a doubled shader file extension.
    private static ResourceLocation normalize(ResourceLocation requested) {
        String namespace = requested.getNamespace();
        if (namespace.startsWith("ccl__")) {
            namespace = namespace.substring("ccl__".length());
        }
        String path = requested.getPath();
        // A loop rather than one check, so any number of repeated prefixes collapse to a single
        // "shaders/core/".
        while (path.startsWith("shaders/core/shaders/core/")) {
            path = "shaders/core/" + path.substring("shaders/core/shaders/core/".length());
        }
        // Only an exact doubled ".vsh" or ".fsh" is trimmed; both are four characters, so cutting
        // four leaves one, e.g. "a.fsh.fsh" becomes "a.fsh".
        if (path.endsWith(".vsh.vsh") || path.endsWith(".fsh.fsh")) {
            path = path.substring(0, path.length() - 4);
        }
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }
}
