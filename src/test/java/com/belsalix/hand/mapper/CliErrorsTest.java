/*
 * Runs both converter entry points against small temporary files and checks exit codes, which
 * stream each message lands on, and what the JSON holds. The error test spawns a fresh JVM per
 * case, reusing this JVM's java binary and class path, and matches the start of stderr against an
 * expected message. The other two tests call main in-process: one swaps System.out for a buffer to
 * check that only JSON is printed, the other writes to a file through --output.
 */
package com.belsalix.hand.mapper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The exit paths of both command-line converters, run as separate processes since they call System.exit. */
class CliErrorsTest {
    /**
     * Both classes share a simple name in different packages, so the fully qualified names tell
     * them apart, and each outer loop turn tests one of them.
     */
    private static final List<String> CLIS = List.of(HandConverterCLI.class.getName(),
            com.belsalix.hand.mapper.cli.HandConverterCLI.class.getName());

    @TempDir
    Path tmp;

    private record Run(int exit, String out, String err) {
    }

    private static Run run(String cli, String... args) throws Exception {
        // Launching the same java executable with the test class path lets the child find the CLI
        // class and its libraries.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), cli));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).start();
        // Both streams are read to their end before waitFor, which then supplies the exit code.
        String out = new String(process.getInputStream().readAllBytes());
        String err = new String(process.getErrorStream().readAllBytes());
        return new Run(process.waitFor(), out, err);
    }

    @Test
    void errorsExitWithOneAndHelpWithZero() throws Exception {
        // Text with no hand-history header, expected to end in the unknown-format error.
        Path unknown = Files.writeString(tmp.resolve("notes.txt"), "Shopping list: eggs, milk\n");
        // A recognisable header line with no body, expected to be accepted as a format but fail to
        // parse into a hand.
        Path headerOnly = Files.writeString(tmp.resolve("header.txt"),
                "PokerStars Hand #1:  Hold'em No Limit ($1/$2 USD) - 2026/11/01 20:00:00 ET\n");
        String cash = Hands.CASH.toString();
        for (String cli : CLIS) {
            Run noArguments = run(cli);
            assertEquals(1, noArguments.exit);
            // With no arguments, usage goes to stdout even though the exit code is 1.
            assertTrue(noArguments.out.startsWith("Usage:"));
            // --help wins even when an input file is also given: exit 0 and a listing that names
            // the hero-decision option.
            Run help = run(cli, "--help", cash);
            assertEquals(0, help.exit);
            assertTrue(help.out.contains("--stop-after-hero-decision"));
            // Each row holds the expected stderr prefix first and the arguments after it; the
            // missing.txt path is never created, so reading it fails.
            String[][] failing = {
                {"Error: Unknown option: --bogus", "--bogus", cash},
                {"Error: Multiple input files specified", cash, cash},
                {"Error: --output requires a filename", cash, "--output"},
                {"Error: Input file not specified", "--pretty"},
                {"Error reading input file", tmp.resolve("missing.txt").toString()},
                {"Error: Unknown hand history format", unknown.toString()},
                {"Error: Could not parse hand from input file", headerOnly.toString()},
            };
            for (String[] failure : failing) {
                // copyOfRange drops the expected message, so only the arguments reach the child;
                // the --pretty row therefore runs with no input file.
                Run r = run(cli, java.util.Arrays.copyOfRange(failure, 1, failure.length));
                // The CLI name goes into the message, so a failure shows which entry point broke.
                assertEquals(1, r.exit, cli + " " + failure[0]);
                assertTrue(r.err.startsWith(failure[0]), cli + ": " + r.err);
            }
        }
    }

    @Test
    void standardOutputHoldsOnlyTheJson() throws Exception {
        // Hand descriptions run the draw analyser, which must print nothing of its own.
        Path drawHand = Files.writeString(tmp.resolve("draw.txt"), Hands.read(Hands.CASH)
                .replace("Dealt to Hero [Ah Kd]", "Dealt to Hero [8h 9h]")
                .replace("[Kh 7c 2d]", "[6h 7c 2h]"));
        // System.out is restored in finally, so a throwing main cannot leave later tests printing
        // into this buffer.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            HandConverterCLI.main(new String[]{"--hand-descriptions", drawHand.toString()});
        } finally {
            System.setOut(stdout);
        }
        // The whole capture is parsed as JSON, so any text printed ahead of it makes readTree
        // throw.
        JsonNode json = new ObjectMapper().readTree(printed.toString());
        // Hero's 8h 9h on 6h 7c 2h holds 6-7-8-9, open at both ends, plus four hearts topped by
        // the 9; round 1 is the flop.
        assertEquals("Open-ended Straight Draw with a 9 High Flush Draw",
                json.get("Rounds").get(1).get("HeroBestDraw").asText());
    }

    /**
     * Through --all of the cli package, the tournament hand ends at the hero's preflop decision,
     * so the Showdown key must be absent, not merely null.
     */
    @Test
    void allFlagsOfTheCliPackageStopAfterTheHerosDecision() throws Exception {
        Path out = tmp.resolve("all.json");
        com.belsalix.hand.mapper.cli.HandConverterCLI.main(new String[]{"--all", "--output", out.toString(),
                Hands.TOURNAMENT.toString()});
        JsonNode json = Hands.readJson(out);
        assertFalse(json.has("Showdown"));
        assertEquals(1, json.get("Rounds").size());
    }
}
