/*
 * Checks that FTMessageConfig writes each setter's change to ww_message.toml in the given
 * directory before the call returns, that a later init on that directory reads those values back,
 * and which legacy file seeds a ww_message.toml that is absent.
 */
package com.valvaza.ftmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The config file ww_message.toml. */
class FTMessageConfigTest {
    /**
     * A one-key legacy config; each use fills %s with a text that shows which file the value was
     * read from.
     */
    private static final String LEGACY = "firstJoinMessage = \"%s\"\n";

    @Test
    @Timeout(20)
    void eachChangeIsOnDiskWhenItReturnsAndSurvivesAReload() throws Exception {
        Path dir = Files.createTempDirectory("ww_message");
        Path file = dir.resolve("ww_message.toml");
        FTMessageConfig.init(dir);
        FTMessageConfig.setFirstJoinMessage("Hi");
        assertTrue(Files.readString(file).contains("firstJoinMessage = \"Hi\""));
        FTMessageConfig.appendFirstJoinLine("there");
        // The added line follows a newline in the stored value, which the file holds escaped as
        // backslash-n inside the quoted string.
        assertTrue(Files.readString(file).contains("firstJoinMessage = \"Hi\\nthere\""));
        FTMessageConfig.setTimedEnabled(false);
        assertTrue(Files.readString(file).contains("timedEnabled = false"));
        // Calling init again on the same directory stands for a restart, and the values must come
        // back as set.
        FTMessageConfig.init(dir);
        assertEquals("Hi\nthere", FTMessageConfig.getFirstJoinMessage());
        assertEquals(false, FTMessageConfig.timedEnabled());
    }

    @Test
    void legacyFileIsCopiedWhenWwMessageTomlIsAbsent() throws Exception {
        Path dir = Files.createTempDirectory("ww_message");
        Files.writeString(dir.resolve("ft_message.toml"), LEGACY.formatted("from ft_message"));
        Files.writeString(dir.resolve("ftmessage.toml"), LEGACY.formatted("from ftmessage"));
        // With both legacy files present, ft_message.toml wins over ftmessage.toml.
        FTMessageConfig.init(dir);
        assertEquals("from ft_message", FTMessageConfig.getFirstJoinMessage());

        Path other = Files.createTempDirectory("ww_message");
        Files.writeString(other.resolve("ftmessage.toml"), LEGACY.formatted("from ftmessage"));
        FTMessageConfig.init(other);
        assertEquals("from ftmessage", FTMessageConfig.getFirstJoinMessage());
        assertTrue(Files.exists(other.resolve("ww_message.toml")));
    }
}
