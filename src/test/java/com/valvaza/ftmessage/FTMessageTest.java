/*
 * Drives the mod through StandInServer as its console would: each test types console lines or
 * advances ticks and compares all that was printed against expected text, with player messages
 * prefixed by [NAME]. One server and one temporary config directory serve every test, so the
 * config is shared state; reset removes each timer, clears both join messages and turns timed
 * messages on before each test. Players joined in one test stay joined in later ones, since the
 * server keeps them.
 */
package com.valvaza.ftmessage;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.minecraft.server.StandInServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The mod's jobs, driven as the server drives them: console commands, logins and ticks. */
class FTMessageTest {
    /**
     * Collects all server output, console and players alike; run and tick reset it first, so each
     * returns only what its own lines or ticks printed.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        // The config is pointed at a fresh temporary directory before the server loads the mod, so
        // the mod's saves go to a throwaway place.
        FTMessageConfig.init(Files.createTempDirectory("ww_message"));
        server = new StandInServer(FTMessage.class.getName(), new PrintStream(printed, true, UTF_8));
    }

    @BeforeEach
    void reset() {
        for (String id : FTMessageConfig.current().timers.keySet()) run("/wwm timed remove " + id);
        // With no timers, empty join messages and timed messages on, the tests below can count on
        // ids starting at #1 and on broadcasts firing.
        run("/wwm first clear", "/wwm returning clear", "/wwm timed on");
    }

    /** What the console and the players are shown while these lines run. */
    private static String run(String... lines) {
        printed.reset();
        for (String line : lines) server.runLine(line);
        return printed.toString(UTF_8);
    }

    private static String tick(int ticks) {
        printed.reset();
        for (int i = 0; i < ticks; i++) server.tick();
        return printed.toString(UTF_8);
    }

    @ParameterizedTest
    @CsvSource({"first, First-join", "returning, Returning"})
    void joinMessageSetAddlineClearShow(String which, String label) {
        // The same checks run for the first-join and the returning message; label is the word show
        // prints for each.
        assertEquals(label + " message is empty.\n", run("/wwm " + which + " show"));
        run("/wwm " + which + " set Hello there", "/wwm " + which + " addline Second line");
        assertEquals(label + " message:\nHello there\nSecond line\n", run("/wwm " + which + " show"));
        run("/wwm " + which + " clear");
        assertEquals(label + " message is empty.\n", run("/wwm " + which + " show"));
    }

    @ParameterizedTest
    @CsvSource({"first, First-join", "returning, Returning"})
    void joinMessageLinksAndHovers(String which, String label) {
        run("/wwm " + which + " set Visit our " + which + "site today",
            "/wwm " + which + " link " + which + "site https://example.com/" + which,
            "/wwm " + which + " hover " + which + "site Our home page");
        // show goes through the console's render, which puts the link's URL in angle brackets and
        // its hover text in parentheses right after the linked word; the rest of the line follows.
        assertEquals(label + " message:\nVisit our " + which + "site <https://example.com/" + which + "> (Our home page) today\n",
                run("/wwm " + which + " show"));
    }

    @Test
    void welcomeComesFortyTicksAfterLoginThenReturningOnTheNextLogin() {
        // Both placeholder styles, {player} and %player%, are filled with the player's name.
        run("/wwm first set Welcome {player}!", "/wwm returning set Welcome back, %player%");
        assertEquals("", run("join Alex"));
        assertEquals("", tick(39));
        // The welcome is delayed: nothing at login or during 39 ticks, then the message on the
        // 40th tick, two seconds at 20 ticks a second.
        assertEquals("[Alex] Welcome Alex!\n", tick(1));
        run("join Alex");
        // The second login of the same name gets the returning message, again 40 ticks later.
        assertEquals("[Alex] Welcome back, Alex\n", tick(40));
        // A player without operator level cannot reach wwm: the answer is the unknown-command
        // error, and the first-join message is left unchanged.
        assertEquals("[Alex] Unknown or incomplete command: wwm first set Hi\n", run("as Alex /wwm first set Hi"));
        assertEquals("First-join message:\nWelcome {player}!\n", run("/wwm first show"));
    }

    @Test
    void timedOnOffStatus() {
        assertEquals("Timed messages: OFF\n", run("/wwm timed off"));
        assertEquals("Timed messages: OFF\n", run("/wwm timed status"));
        assertEquals("Timed messages: ON\n", run("/wwm timed on"));
        assertEquals("Timed messages: ON\n", run("/wwm timed status"));
    }

    @Test
    void timedAddListRemove() {
        assertEquals("No timers configured.\n", run("/wwm timed list"));
        // timed add takes minutes and then the text, and answers with the new id.
        assertEquals("Added timer #1 every 5m.\n", run("/wwm timed add 5 Hello"));
        run("/wwm timed 1 addline World", "/wwm timed add 10 Second\\nline");
        // A typed backslash-n splits lines, and list shows only the first line of each timer, so
        // #1's added World line does not appear.
        assertEquals("#1 — every 5m — Hello\n#2 — every 10m — Second\n", run("/wwm timed list"));
        assertEquals("Removed timer #1\n", run("/wwm timed remove 1"));
        // Removing an id a second time reports it missing instead of failing.
        assertEquals("No such timer #1\n", run("/wwm timed remove 1"));
        assertEquals("#2 — every 10m — Second\n", run("/wwm timed list"));
    }

    @Test
    void timedIdCommands() {
        run("/wwm timed add 5 Hello");
        // minutes changes the interval of an existing timer and leaves its text alone.
        assertEquals("Timer #1 set to every 7m.\n", run("/wwm timed 1 minutes 7"));
        run("/wwm timed 1 set Read the rules", "/wwm timed 1 addline Have fun",
            "/wwm timed 1 link rules https://example.com/rules", "/wwm timed 1 hover rules Server rules");
        assertEquals("Timer #1 message:\nRead the rules <https://example.com/rules> (Server rules)\nHave fun\n",
                run("/wwm timed 1 show"));
        assertEquals("#1 — every 7m — Read the rules\n", run("/wwm timed list"));
        assertEquals("Timer #1 cleared.\n", run("/wwm timed 1 clear"));
        assertEquals("Timer #1 message is empty.\n", run("/wwm timed 1 show"));
        // Every per-id subcommand, link and hover included, answers the same way for an id that
        // does not exist.
        for (String sub : new String[] {"minutes 3", "set x", "addline x", "clear", "show", "link a b", "hover a b"}) {
            assertEquals("No such timer #9\n", run("/wwm timed 9 " + sub));
        }
    }

    @Test
    void timedBroadcastReachesEveryPlayerAfterAFullIntervalAndNotWhileOff() {
        run("join Bea", "join Cid", "/wwm timed add 1 Hello\\nWorld");
        // A 1-minute timer is 1200 ticks: nothing is sent during those, and the next tick sends
        // each line to both joined players.
        assertEquals("", tick(1200));
        String sent = tick(1);
        for (String line : new String[] {"[Bea] Hello\n[Bea] World\n", "[Cid] Hello\n[Cid] World\n"}) {
            assertTrue(sent.contains(line), sent);
        }
        run("/wwm timed off");
        // 2500 ticks is more than two full intervals, so off must stop every broadcast rather than
        // delay one.
        assertFalse(tick(2500).contains("Hello"));
    }

    @Test
    void debugConfig() {
        run("/wwm first set Hi");
        assertEquals("Raw firstJoinMessage: Hi\nRaw returningMessage: \nTimers: <none>\n", run("/wwm debug config"));
        run("/wwm timed add 3 One", "/wwm timed 1 addline Two");
        // Here too only a timer's first line is shown.
        assertTrue(run("/wwm debug config").endsWith("\nTimer #1 — every 3m — One\n"));
    }

    @Test
    void timerIdsFillTheLowestGapAndNextIdRestartsAtOne() {
        run("/wwm timed add 1 a", "/wwm timed add 1 b", "/wwm timed add 1 c", "/wwm timed remove 2");
        // From timers 1, 2, 3 with 2 removed, the next add fills the gap at 2.
        assertEquals("Added timer #2 every 1m.\n", run("/wwm timed add 1 d"));
        // nextId is then 4, one past the highest id in use, and drops back to 1 once every timer
        // is gone.
        assertEquals(4, FTMessageConfig.current().nextId);
        run("/wwm timed remove 1", "/wwm timed remove 2", "/wwm timed remove 3");
        assertEquals(1, FTMessageConfig.current().nextId);
    }
}
