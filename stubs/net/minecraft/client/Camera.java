// Stand-in for Minecraft's Camera (the game is not served by any registry here): it sits at the player.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 getPosition() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Player's feet, read live; Minecraft's camera is set each frame.
        return player == null ? new Vec3(0, 0, 0) : new Vec3(player.getX(), player.getY(), player.getZ());
    }
}
