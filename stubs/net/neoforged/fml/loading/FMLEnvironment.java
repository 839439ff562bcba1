// Stand-in for FML's FMLEnvironment (FML is not served by any registry here).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The side the game runs as; set by the game before any mod is constructed. */
    public static volatile Dist dist;

    private FMLEnvironment() {}
}
