/*
 * Feeds the config loader three unusable config.json contents in turn, and checks after each that
 * enableMod and TIMEOUT_SECONDS keep their defaults.
 */
package com.galnelio.plsnerfmodcheck.main;

import com.galnelio.plsnerfmodcheck.server.ServerInitializer;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Runs in target/test-game, the stand-in loader's game folder (see mod.xml)
class ConfigTest {
    @Test
    void anEmptyMalformedOrWronglyTypedConfigLeavesTheDefaults() throws Exception {
        Config.createConfigFolder();
        // The inputs are empty, cut off mid-value, and a string where a boolean belongs.
        for (String config : new String[]{"", "{\"enableMod\": fals", "{\"enableMod\": \"no\"}"}) {
            Files.writeString(Config.CONFIG_FILE.toPath(), config);
            Config.loadConfig(ServerInitializer.class);
            assertTrue(Config.enableMod, config);
            assertEquals(3, Config.TIMEOUT_SECONDS, config);
        }
    }
}
