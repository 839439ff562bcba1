// Stand-in for NeoForge's Dist (NeoForge is not served by any registry here).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
