// Stand-in for FML's ModList (FML is not served by any registry here).
package net.neoforged.fml;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

/** The mods the game loaded. */
public final class ModList {
    private static volatile ModList instance;
    private final List<IModInfo> mods;

    private ModList(List<IModInfo> mods) {
        this.mods = List.copyOf(mods);
    }

    /** Set by the game once it knows which mods are loaded. */
    public static ModList of(List<IModInfo> mods) {
        instance = new ModList(mods);
        return instance;
    }

    /** The loaded mods, or null before the game has listed them. */
    public static ModList get() {
        return instance;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
