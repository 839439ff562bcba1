package com.callarel.client;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** Returns the client game directory, or null when Minecraft is unavailable. */
public final class CallarelClientRuntimeRoot {
    private CallarelClientRuntimeRoot() {}

    public static Path gameDirectory() {
        try {
            Minecraft minecraft=Minecraft.getInstance();
            return minecraft==null?null:minecraft.gameDirectory.toPath();
        } catch (RuntimeException | LinkageError unavailable) { return null; }
    }
}
