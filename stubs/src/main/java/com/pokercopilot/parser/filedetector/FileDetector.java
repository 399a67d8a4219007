// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.filedetector;

import com.pokercopilot.parser.model.Hand;

import java.util.regex.Pattern;

/**
 * Finds the reader for a hand-history text. This stand-in reads one format: PokerStars text hand
 * histories, cash games and tournaments.
 */
public class FileDetector {
    private static final Pattern POKERSTARS = Pattern.compile("^\\uFEFF?\\s*PokerStars (?:Zoom )?Hand #");

    public static FileDetector findFileDetectorFor(String text) {
        if (text == null || !POKERSTARS.matcher(text).find()) {
            throw new IllegalArgumentException("Unknown hand history format: the text holds no PokerStars hand");
        }
        return new FileDetector();
    }

    /**
     * The first hand of the text (hands are separated by blank lines), or null when no complete
     * hand, with its seats and its summary, can be read.
     */
    public Hand parseFirst(String text) {
        for (String block : text.replace("\uFEFF", "").split("\\R\\s*\\R")) {
            if (!block.isBlank()) {
                Hand hand = new Hand(block.strip());
                return hand.getSeatPlayer().length == 0 || !block.contains("*** SUMMARY ***") ? null : hand;
            }
        }
        return null;
    }
}
