package com.belsalix.hand.mapper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex-based extraction of tournament metadata that the PCP library does not expose on its
 * HandHistory model: per-seat bounty / PKO inclusion, the displayed blind level, and the table
 * size. Covers the most common hand-history formats (PokerStars, Handbook-style, and the
 * uniSuite layouts for PokerBaazi and 888poker).
 *
 * The patterns target specific phrasings; they are not meant to cover every site. Anything that
 * does not match yields null/empty, leaving the corresponding BelsaLix field unset.
 */
class HeaderExtrasParser {
    /** Seat line carrying an embedded bounty, e.g. "Seat 3: Hero (4,000 in chips, €4.91 bounty)". */
    private static final Pattern SEAT_BOUNTY = Pattern.compile(
            "^Seat \\d+: (.+) \\([^()\\r\\n]*?, [^\\d()\\r\\n]*([\\d.,]*\\d)[^\\d()\\r\\n]* bounty\\)",
            Pattern.MULTILINE);

    /** Displayed blind level, e.g. "blinds or a stud level (CHAMPIONS Level II) - ...". */
    private static final Pattern BLIND_LEVEL = Pattern.compile("\\b[Ll]evel\\s*:?\\s*([IVXLCDM]+|\\d+)(?![A-Za-z])");

    /** Currency in the parenthesised label, e.g. "(INR 1,700.00)", "(GBP 0.87)". */
    private static final Pattern CURRENCY_CODE = Pattern.compile("\\b(USD|EUR|GBP|CAD|AUD|INR|CNY|BRL|RUB|SEK|CHF)\\b");
    /** PokerStars currency tag, e.g. "<currency>GBP</currency>" in the tournament block. */
    private static final Pattern CURRENCY_TAG = Pattern.compile("<currency>\\s*([A-Z]{3})\\s*</currency>");

    /**
     * The patterns are tried in order and the first one that gives a size from 2 to 10 wins; a
     * match out of range moves on to the next pattern.
     */
    private static final Pattern[] TABLE_SIZE = {
            Pattern.compile("^Table\\b[^\\r\\n]*?\\b(\\d{1,2})-max\\b", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
            Pattern.compile("^Table\\b[^\\r\\n]*?\\b(\\d{1,2}) Max\\b", Pattern.MULTILINE),
            Pattern.compile("^Total number of players\\s*:\\s*\\d+/(\\d{1,2})\\b", Pattern.MULTILINE),
            Pattern.compile("<tablesize>\\s*(\\d{1,2})\\s*</tablesize>")
    };

    /**
     * Whole-word matches only, so "ko" inside a longer word does not count, but a lone "KO" token
     * does.
     */
    private static final Pattern KNOCKOUT_NAME =
            Pattern.compile("\\b(bounty|bounties|knockout|knock-out|pko|ko)\\b", Pattern.CASE_INSENSITIVE);

    /** How many leading lines form the hand header. Currency codes and symbols are only looked for
     *  here, so an amount in a hand action is not taken for the tournament currency. */
    private static final int HEADER_LINES = 3;

    private final String text;

    HeaderExtrasParser(String handHistoryText) {
        // A null text becomes empty, so every lookup gives null or an empty map and never throws.
        this.text = handHistoryText == null ? "" : handHistoryText;
    }

    /** Seat name -> bounty amount, for every seat line that embeds a bounty. */
    Map<String, Double> seatBounties() {
        Map<String, Double> bounties = new HashMap<>();
        Matcher matcher = SEAT_BOUNTY.matcher(text);
        while (matcher.find()) {
            Double amount = parseAmount(matcher.group(2));
            if (amount != null) {
                // Names are trimmed and used as keys; if the same seat name comes up again, the
                // later bounty replaces the earlier one.
                bounties.put(matcher.group(1).trim(), amount);
            }
        }
        return bounties;
    }

    /** The "Level N" tournament label, or null if no level is displayed. */
    String blindLevel() {
        Matcher matcher = BLIND_LEVEL.matcher(headerLines());
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * ISO currency code for the tournament: first a bare ISO code in the header lines
     * ("(INR 1,700.00)" -> INR), then a PS-style <currency> tag anywhere in the text, then a
     * currency symbol in the header lines ("(€1,000)" -> EUR). Null for un-labelled (chip) play.
     */
    String currency() {
        Matcher matcher = CURRENCY_CODE.matcher(headerLines());
        if (matcher.find()) {
            return matcher.group(1);
        }
        // The <currency> tag is searched in the whole text, unlike the ISO code and the symbols,
        // which are looked for only in the header lines.
        matcher = CURRENCY_TAG.matcher(text);
        if (matcher.find()) {
            return matcher.group(1);
        }
        String header = headerLines();
        // The symbol fallback only knows the euro and pound signs; a dollar-sign header with no
        // ISO code gives null.
        if (header.indexOf('\u20ac') >= 0) {
            return "EUR";
        }
        if (header.indexOf('\u00a3') >= 0) {
            return "GBP";
        }
        return null;
    }

    /** Table size (2-10), or null. Tries the uniSuite/standard "N-max" phrasings, then the PS tag. */
    Integer tableSize() {
        for (Pattern pattern : TABLE_SIZE) {
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                try {
                    int size = Integer.parseInt(matcher.group(1));
                    if (size >= 2 && size <= 10) {
                        return size;
                    }
                } catch (NumberFormatException ignored) {
                    // try next pattern
                }
            }
        }
        return null;
    }

    /** Whether the tournament name reads as a knockout / PKO / bounty event. */
    static boolean namesAKnockout(String tournamentDescription) {
        return tournamentDescription != null && KNOCKOUT_NAME.matcher(tournamentDescription).find();
    }

    /**
     * The player's final finish from a summary line, e.g.
     * "Hero finished the tournament in 7th place and received INR 1885.892." -> {7, 1885.892}.
     * The amount is null when the line has no payout segment.
     * Returns null when the line is absent or malformed.
     */
    Object[] finish(String playerName) {
        if (playerName == null || playerName.isEmpty()) {
            return null;
        }
        // The name is quoted so regex characters in a player name match literally, and the line
        // must start with the name.
        Pattern pattern = Pattern.compile(
                "^" + Pattern.quote(playerName)
                        + " finished the tournament in (\\d+)(?:st|nd|rd|th) place"
                        + "(?: and received [^\\d\\r\\n]*([\\d.,]*\\d))?",
                Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        Integer place;
        try {
            place = Integer.valueOf(matcher.group(1));
        } catch (NumberFormatException e) {
            return null;
        }
        // The place is always an Integer; the amount is null when there is no payout segment or
        // when the amount fails to parse.
        return new Object[]{place, matcher.group(2) == null ? null : parseAmount(matcher.group(2))};
    }

    /** The first HEADER_LINES lines of the hand history, where the tournament/blind label lives. */
    private String headerLines() {
        int end = -1;
        for (int i = 0; i < HEADER_LINES; i++) {
            int next = text.indexOf('\n', end + 1);
            if (next < 0) {
                return text;  // fewer lines than the header depth; the whole text is the header
            }
            end = next;
        }
        // The text is cut before the third newline, so a "\r" from CRLF line endings stays at the
        // end of the header.
        return text.substring(0, end);
    }

    /** "1,885.892" -> 1885.892; drops thousands separators and a stray trailing period. */
    private static Double parseAmount(String raw) {
        if (raw == null) {
            return null;
        }
        String cleaned = raw.replace(",", "");
        // Only one trailing period is removed, e.g. "1,885.892." becomes 1885.892; a value that
        // still fails to parse gives null.
        if (cleaned.endsWith(".")) {
            cleaned = cleaned.substring(0, cleaned.length() - 1);
        }
        try {
            return Double.valueOf(cleaned);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
