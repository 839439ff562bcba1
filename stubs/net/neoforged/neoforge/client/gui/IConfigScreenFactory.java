// Stand-in for NeoForge's IConfigScreenFactory (NeoForge is not served by any registry here).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** The extension a mod registers so that the mod list can open its settings screen. */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
