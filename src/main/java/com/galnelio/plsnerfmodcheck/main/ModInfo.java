/*
 * Reads this mod's own metadata from the Fabric loader by MOD_ID. It returns the friendly version
 * string, or "unknown" when the container is absent. It also returns the "curseforge" contact
 * entry, falling back to the same fixed address when either the container or that entry is
 * missing.
 */
package com.galnelio.plsnerfmodcheck.main;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public class ModInfo {
    public static String getModVersion() {
        return FabricLoader.getInstance().getModContainer(PlsnerfModCheck.MOD_ID)
                .map(ModContainer::getMetadata)
                .map(ModMetadata::getVersion)
                .map(version -> version.getFriendlyString())
                .orElse("unknown");
    }

    public static String getModHomepage() {
        return FabricLoader.getInstance().getModContainer(PlsnerfModCheck.MOD_ID)
                .map(modContainer -> modContainer.getMetadata().getContact().get("curseforge").orElse("https://mods.example/modcheck"))
                .orElse("https://mods.example/modcheck");
    }
}
