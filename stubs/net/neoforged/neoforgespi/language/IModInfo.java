// Stand-in for NeoForge's IModInfo (NeoForge is not served by any registry here).
package net.neoforged.neoforgespi.language;

import java.util.List;

/** What the game knows of one loaded mod. */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getVersion();

    List<String> getDependencies();
}
