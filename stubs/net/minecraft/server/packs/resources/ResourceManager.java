// Stand-in for Minecraft's ResourceManager (the game is not served by any registry here).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    BufferedReader openAsReader(ResourceLocation location) throws IOException;
}
