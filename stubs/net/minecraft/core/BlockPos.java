// Stand-in for Minecraft's BlockPos (the game is not served by any registry here).
package net.minecraft.core;

/**
 * Compares by identity, unlike Minecraft's BlockPos.
 */
public final class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    /** Packs the position into one long: 26 bits of x, 26 of z, 12 of y. */
    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
}
