/*
 * End-to-end tests that feed scripted console lines through System.in to org.bukkit.Server's main.
 * They capture System.out and check the printed text and the files left in a temporary plugin
 * folder. Each test starts with a verses.yml that holds one verse, so each verse shown prints the
 * VERSE line. A test may call run more than once to check what is kept across a restart.
 */
package com.ixbelia.bibleverse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server's console, as a user would. */
class BibleVersePluginTest {

    /**
     * The single verse as the default verse-format prints it in plain text, with the colour codes
     * dropped.
     */
    private static final String VERSE = "In the beginning. - Gen 1\n";

    @TempDir
    Path dir;
    Path data;

    @BeforeEach
    void oneVerse() throws IOException {
        // This must be the plugins/<name> folder that Server builds from plugin.yml, or the
        // plug-in will not see these files.
        data = Files.createDirectories(dir.resolve("plugins/BibleVerse"));
        Files.writeString(data.resolve("verses.yml"), "verses:\n- {reference: Gen 1, text: In the beginning.}\n");
    }

    /** Runs the server on these lines; a {file, text} among them is written once the lines before it are done. */
    private String run(Object... lines) throws Exception {
        // Each line becomes its own stream, chained by SequenceInputStream. An edit entry's read()
        // runs only when the reader needs bytes past the earlier lines. It returns -1 at once,
        // which moves the sequence on to the next line, so an edit adds no input of its own.
        System.setIn(new SequenceInputStream(Collections.enumeration(List.of(lines).stream().map(line -> {
            if (!(line instanceof String[] edit)) return new ByteArrayInputStream((line + "\n").getBytes());
            return new InputStream() {
                public int read() throws IOException {
                    Files.writeString(data.resolve(edit[0]), edit[1]);
                    return -1;
                }
            };
        }).toList())));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        // The finally block restores System.out even when main throws, so later output is not
        // swallowed by this buffer.
        try {
            // Returns when the input runs out, which ends the line loop the way stop does and runs
            // onDisable before the test reads any files.
            Server.main(new String[] {dir.toString()});
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    private String read(String file) throws IOException {
        return Files.readString(data.resolve(file));
    }

    @Test
    void enableWritesMissingFilesAndKeepsEditedVerses() throws Exception {
        // An empty run only enables and disables the plug-in. It writes config.yml and leaves the
        // prepared verses.yml as it was. After verses.yml is deleted, the next run writes a
        // default verses.yml, which is expected to contain John 3:16.
        run();
        assertTrue(read("config.yml").contains("frequency-tiers:"));
        assertTrue(read("verses.yml").contains("Gen 1"));
        Files.delete(data.resolve("verses.yml"));
        run();
        assertTrue(read("verses.yml").contains("John 3:16"));
    }

    @Test
    void joinShowsVerseOnlyWhenEnabledAndCooldownExpired() throws Exception {
        // Trace: the first join has no last-received, so a verse shows. The second join falls
        // within the default tier, so none shows. every_login clears last-received, so the third
        // join shows a verse. The player is then disabled, so the fourth join shows none. Two
        // verses give a split length of 3, and the four presence messages give 5.
        String out = run("join Alice", "quit Alice", "join Alice", "cmd console bibleverse frequency Alice every_login",
                "quit Alice", "join Alice", "cmd console bibleverse disable Alice", "quit Alice", "join Alice");
        assertEquals(3, out.split(VERSE, -1).length);
        assertEquals(5, out.split("plugin message bibleverse:paper_presence", -1).length);
        assertTrue(read("playerdata.yml").contains("last-received"));
    }

    @Test
    void helpAndTabCompletionShowAdminPartsToAdminsOnly() throws Exception {
        // Alice is an op and Bob is not. The output ends with the four tab lines: st completes to
        // status, B to Bob and w to weekly. Bob's trailing space is an empty argument that gets no
        // completions, which prints as a bare "tab: ".
        String out = run("join Alice", "op Alice", "join Bob", "cmd Alice bibleverse", "cmd Bob bibleverse nosuch",
                "tab Alice bibleverse st", "tab Alice bibleverse status B", "tab Alice bibleverse frequency Bob w",
                "tab Bob bibleverse ");
        assertTrue(out.contains("[Alice] /bibleverse reload"));
        assertTrue(out.contains("[Bob] /bibleverse frequency <tier>"));
        assertFalse(out.contains("[Bob] /bibleverse reload"));
        assertTrue(out.endsWith("[Alice] tab: status\n[Alice] tab: Bob\n[Alice] tab: weekly\n"
                + "[Bob] tab: \n"));
    }

    @Test
    void toggleEnableAndDisable() throws Exception {
        // Bob turns himself off, is refused when he tries to toggle Alice without op, and is
        // turned back on by the console. The console's disable with no player gets the usage line.
        String out = run("join Alice", "join Bob", "cmd Bob bibleverse toggle", "cmd Bob bibleverse toggle Alice",
                "cmd console bibleverse enable Bob", "cmd console bibleverse disable");
        assertTrue(out.endsWith("[Bob] Bible verses are now disabled for you.\n"
                + "[Bob] You don't have permission to do that.\n[Bob] Bible verses are now enabled for you.\n"
                + "[console] Bible verses enabled for Bob.\n[console] Console usage: /bibleverse disable <player>\n"));
    }

    @Test
    void frequencyStatusAndPlayerDataAcrossRestart() throws Exception {
        // Bob may set his own tier. Alice, as op, sets Bob's tier, and monthly is refused because
        // it is not in frequency-tiers. Bob got a verse when he joined, so under weekly the first
        // status shows 0h and Ready No.
        String out = run("join Alice", "op Alice", "join Bob", "cmd Bob bibleverse frequency 6h",
                "cmd Alice bibleverse frequency Bob monthly", "cmd Alice bibleverse frequency Bob weekly",
                "cmd Alice bibleverse status Bob", "cmd Alice bibleverse frequency Bob every_login",
                "cmd Alice bibleverse frequency Bob weekly", "cmd Alice bibleverse status Bob", "cmd Bob bibleverse toggle");
        assertTrue(out.contains("[Bob] Verse frequency set to: 6h\n[Alice] Unknown tier: monthly."));
        assertTrue(out.contains("[Alice] Frequency: weekly\n[Alice] Elapsed:   0h since last verse\n[Alice] Ready:     No\n"));
        // every_login clears last-received, so Bob is ready again under weekly.
        assertTrue(out.contains("[Alice] Ready:     Yes\n"));
        // Alice's last-received, Bob's flag and tier are kept over a restart.
        out = run("join Alice", "join Bob", "cmd console bibleverse status Bob");
        // Neither join shows a verse. Alice's last-received is still within the default tier, and
        // Bob is disabled.
        assertFalse(out.contains(VERSE));
        assertTrue(out.contains("[console] Enabled:   No\n[console] Frequency: weekly\n"));
    }

    @Test
    void guiOpensTiersAndClickSetsTier() throws Exception {
        // Alice clicks slot 1, the second tier key, which is 6h. The console's gui without a
        // player gets the usage line, while gui Alice opens the menu for her. Slot 0 is
        // every_login, which clears last-received, so Elapsed counts the hours since the epoch and
        // starts with a digit from 1 to 9.
        String out = run("join Alice", "cmd Alice bibleverse gui", "click Alice 1", "cmd console bibleverse status Alice",
                "cmd console bibleverse gui", "cmd console bibleverse gui Alice", "click Alice 0",
                "cmd console bibleverse status Alice");
        assertTrue(out.contains("[Alice] inventory Verse Frequency: 0 every_login, 1 6h, 2 12h, 3 24h, 4 weekly\n"
                + "[Alice] Verse frequency set to: 6h\n[console] --- BibleVerse: Alice ---\n[console] Enabled:   Yes\n"
                + "[console] Frequency: 6h\n[console] Elapsed:   0h"));
        assertTrue(out.contains("[console] Console usage: /bibleverse gui <player>\n[Alice] inventory"));
        // every_login also clears the last-received time of the verse shown on join.
        assertTrue(out.matches("(?s).*Frequency: every_login\n\\[console] Elapsed:   [1-9].*"));
    }

    @Test
    void previewShowsVerseOrSaysNoneAvailable() throws Exception {
        // Alice, as op, previews a verse to Bob, and Bob without op is refused. In the second run
        // the verse list is empty and the old playerdata.yml is gone. Alice's join then shows
        // nothing and marks nothing, so the saved file holds no last-received.
        String out = run("join Alice", "op Alice", "join Bob", "cmd Alice bibleverse preview Bob", "cmd Bob bibleverse preview");
        assertTrue(out.endsWith("[Bob] " + VERSE + "[Bob] You don't have permission to do that.\n"));
        Files.writeString(data.resolve("verses.yml"), "verses: []\n");
        Files.delete(data.resolve("playerdata.yml"));
        out = run("join Alice", "op Alice", "cmd Alice bibleverse preview");
        assertTrue(out.endsWith("[Alice] [BibleVerse] No verse available.\n"));
        assertFalse(read("playerdata.yml").contains("last-received"));
    }

    @Test
    void reloadReadsEditedConfigAndVerses() throws Exception {
        run();
        // Adds a monthly tier after weekly in the config.yml that the first run wrote.
        String config = read("config.yml").replace("  weekly: 168", "  weekly: 168\n  monthly: 720");
        // Both edits are written after the op line and before reload, so only reload can pick them
        // up. The preview then shows the new single verse.
        String out = run("join Alice", "op Alice", new String[] {"config.yml", config},
                new String[] {"verses.yml", "verses:\n- {reference: Ps 1, text: New.}\n"},
                "cmd Alice bibleverse reload", "cmd Alice bibleverse frequency monthly", "cmd Alice bibleverse preview");
        assertTrue(out.endsWith("[Alice] Verse frequency set to: monthly\n"
                + "[Alice] [BibleVerse] Fetching verse for Alice...\n[Alice] New. - Ps 1\n"));
    }
}
