/*
 * Checks the mod-list hash and which hashes a ModListComparator accepts. The hash ignores mod
 * order but not versions. In multi-client mode the comparator accepts the hashes listed in the
 * multi-client file plus the server's own; in single mode it accepts only its own. The files in
 * Config's folder are written before each comparator under test is built.
 */
package com.galnelio.plsnerfmodcheck.main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Runs in target/test-game, the stand-in loader's game folder (see mod.xml)
class ModListComparatorTest {
    /**
     * Two mods that differ in every field, so swapping or editing them changes the list's content.
     */
    private static final String MOD_A = "{\"id\": \"a\", \"name\": \"A\", \"version\": \"1.0.0\"}";
    private static final String MOD_B = "{\"id\": \"b\", \"name\": \"B\", \"version\": \"2.0.0\"}";

    @Test
    void hashIgnoresTheOrderOfTheModsButNotTheirVersions(@TempDir Path dir) throws Exception {
        String hash = ModListComparator.generateModListHash(write(dir.resolve("1.json"), "[" + MOD_A + ", " + MOD_B + "]"));
        assertEquals(hash, ModListComparator.generateModListHash(write(dir.resolve("2.json"), "[" + MOD_B + ", " + MOD_A + "]")));
        // Only the patch version of B changes, yet the hash must change.
        assertNotEquals(hash, ModListComparator.generateModListHash(write(dir.resolve("3.json"), "[" + MOD_A + ", " + MOD_B.replace("2.0.0", "2.0.1") + "]")));
    }

    @Test
    void multiClientModeAcceptsTheListedHashesAndTheServersOwn() throws Exception {
        Config.createConfigFolder();
        // The multi-client file is a JSON array of hash strings.
        write(Config.MULTI_CLIENT_HASH_FILE.toPath(), "[\"listed\"]");
        // A start whose mod list is missing or unreadable adds no hash to the list
        Files.deleteIfExists(Config.MODLIST_FILE.toPath());
        assertTrue(new ModListComparator(true).compareHash("listed"));
        // An array that is never closed, so the mod list cannot be read.
        write(Config.MODLIST_FILE.toPath(), "[" + MOD_A);
        assertTrue(new ModListComparator(true).compareHash("listed"));
        // Whitespace is stripped so that only the stored hashes count, not how the file is
        // formatted.
        assertEquals("[\"listed\"]", Files.readString(Config.MULTI_CLIENT_HASH_FILE.toPath()).replaceAll("\\s", ""));

        write(Config.MODLIST_FILE.toPath(), "[" + MOD_A + "]");
        String own = ModListComparator.generateModListHash(Config.MODLIST_FILE);

        // A first start: the server's own hash is not in the file yet
        ModListComparator multi = new ModListComparator(true);
        assertTrue(multi.compareHash("listed"));
        assertTrue(multi.compareHash(own));
        // Any hash that is neither listed nor the server's own is refused.
        assertFalse(multi.compareHash("other"));

        ModListComparator single = new ModListComparator(false);
        assertTrue(single.compareHash(own));
        // Single mode ignores the multi-client file, so a hash listed only there is refused.
        assertFalse(single.compareHash("listed"));
    }

    private static File write(Path path, String json) throws Exception {
        return Files.writeString(path, json).toFile();
    }
}
