// Stand-in for Minecraft's VertexConsumer, a type in the Create mixin's signature (the game is not served by any registry here).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
