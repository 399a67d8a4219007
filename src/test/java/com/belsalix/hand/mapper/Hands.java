/*
 * Gives the tests one way to get hands and JSON: it reads the example hand files, parses text
 * through FileDetector into a Hand, builds small PokerStars hands from given lines, and converts a
 * Hand with PcpToBelsaLixConverter into a Jackson tree so tests can check fields by name.
 */
package com.belsalix.hand.mapper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pokercopilot.parser.filedetector.FileDetector;
import com.pokercopilot.parser.model.Hand;
import com.belsalix.hand.mapper.config.ConversionOptions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Test helper: reads hands as the CLIs do and converts them to a JSON tree. */
final class Hands {
    /**
     * Relative paths, resolved against the working directory the tests run in.
     */
    static final Path CASH = Path.of("examples/cash-6max-nlhe.txt");
    static final Path TOURNAMENT = Path.of("examples/tournament-ko.txt");

    private Hands() {
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            // Wraps the checked exception so callers, lambdas included, need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    static Hand parse(String text) {
        return FileDetector.findFileDetectorFor(text).parseFirst(text);
    }

    static Hand parse(Path file) {
        return parse(read(file));
    }

    /** A $1/$2 no-limit cash hand: the seat, post and action lines given, the button on seat 1. */
    static Hand cash(String... lines) {
        return hand("Hold'em No Limit ($1/$2 USD)", lines);
    }

    static Hand hand(String game, String... lines) {
        // Only the seat and action lines vary: the header fixes the hand number, date and a 6-max
        // table with the button on seat 1, and the summary marker is appended after the given
        // lines.
        return parse("PokerStars Hand #1:  " + game + " - 2026/11/01 20:00:00 ET\n"
                + "Table 'Test' 6-max Seat #1 is the button\n" + String.join("\n", lines) + "\n*** SUMMARY ***\n");
    }

    static JsonNode convert(Hand hand, ConversionOptions options) {
        return new ObjectMapper().valueToTree(new PcpToBelsaLixConverter(options).convert(hand));
    }

    static JsonNode convert(Hand hand) {
        return convert(hand, ConversionOptions.builder().build());
    }

    static JsonNode readJson(Path file) {
        try {
            return new ObjectMapper().readTree(file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
