/*
 * Exercises the program's jobs end to end on the two example hands. The command-line converters
 * write JSON files into a JUnit temporary folder, which is read back and checked field by field,
 * while the other tests call the converter, round mapper, pot helpers and card describers
 * directly. Most expected values follow from the example files, so editing those files changes
 * most assertions. The cards helper here is also imported by PartsTest.
 */
package com.belsalix.hand.mapper;

import com.fasterxml.jackson.databind.JsonNode;
import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.Player;
import com.pokercopilot.parser.model.SeatPlayer;
import com.belsalix.hand.mapper.config.ConversionOptions;
import com.belsalix.hand.schema.entities.Card;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test for each job of the program, through the classes as the program joins them. */
class JobsTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so output files never
     * collide between tests.
     */
    @TempDir
    Path tmp;

    @Test
    void commandLineConvertsAFileWithAllFlagsAndWithout() {
        Path all = tmp.resolve("all.json");
        // Compared with the plain run below and converterFromCode, --all shows Villain labels for
        // names and spelled-out positions instead of raw position constants.
        HandConverterCLI.main(new String[]{"--all", "--pretty", "--output", all.toString(), Hands.CASH.toString()});
        JsonNode json = Hands.readJson(all);
        assertEquals("TEXAS_HOLDEM", json.get("Game").asText());
        assertEquals("NO_LIMIT", json.get("Limit").asText());
        assertFalse(json.get("IsTournament").asBoolean());
        // Blinds are in stake units, not hundredths: a 0.5 small blind, with 1.5 posted in all as
        // streetHelpers expects, so the big blind is 1.
        assertEquals(0.5, json.get("Blinds").get("Small").asDouble());
        assertEquals(6, json.get("TableSize").asInt());
        assertEquals("USD", json.get("Currency").asText());
        assertEquals("Ace King Offsuit", json.get("Hero").get("HoleCardDescription").asText());
        JsonNode players = json.get("Players");
        assertEquals("Villain1", players.get(0).get("Name").asText());
        // This is Viktor K, whose raw position is CUT_OFF_MINUS_1 in converterFromCode; with one
        // seat sitting out five are dealt in, and positionNamesByTableSize expects that position
        // at five players to be Under the Gun.
        assertEquals("Under the Gun", players.get(0).get("Position").asText());
        assertEquals("Cutoff", players.get(1).get("Position").asText());
        // A sitting-out seat stays in the player list, flagged rather than dropped.
        assertTrue(players.get(2).get("IsSittingOut").asBoolean());
        assertEquals("Big Blind", players.get(5).get("Position").asText());
        JsonNode rounds = json.get("Rounds");
        assertEquals(4, rounds.size());
        // Six seats less the one sitting out.
        assertEquals(5, rounds.get(0).get("PlayersRemaining").asInt());
        assertEquals("3-Bet, Cold 3-Bet", rounds.get(0).get("Actions").get(3).get("ActionDescription").asText());
        // The flop round's pot is the pot after preflop, 19.5 as in streetHelpers.
        assertEquals(19.5, rounds.get(1).get("Pot").asDouble());
        assertEquals("[\"Kh\",\"7c\",\"2d\"]", rounds.get(1).get("Board").toString());
        // The hero neither folds nor goes all-in, so --all keeps the hand whole: shows and showdown.
        JsonNode river = rounds.get(3).get("Actions");
        assertEquals("SHOWS", river.get(river.size() - 1).get("Action").asText());
        assertEquals("Hero", json.get("Showdown").get("Winner").get("Player").asText());
        // The hero's all-in ends the tournament hand's output under --all.
        Path allIn = tmp.resolve("all-in.json");
        HandConverterCLI.main(new String[]{"--all", "--output", allIn.toString(), Hands.TOURNAMENT.toString()});
        // Only the preflop round remains, the street of the hero's all-in.
        assertEquals(1, Hands.readJson(allIn).get("Rounds").size());

        Path plain = tmp.resolve("plain.json");
        HandConverterCLI.main(new String[]{"--output", plain.toString(), Hands.CASH.toString()});
        JsonNode showdown = Hands.readJson(plain).get("Showdown");
        // Without --all the showdown is still produced, and it keeps real names such as Viktor K
        // as keys of Hands.
        assertEquals(201.5, showdown.get("Pot").asDouble());
        assertEquals("Hero", showdown.get("Winner").get("Player").asText());
        // The winner's 198.5 is 3 below the 201.5 pot, so the test expects the collected amount
        // rather than the whole pot.
        assertEquals(198.5, showdown.get("Winner").get("Amount").asDouble());
        assertEquals("a pair of Kings", showdown.get("Hands").get("Viktor K").get("Description").asText());
        assertEquals("[\"Kc\",\"Qc\"]", showdown.get("Hands").get("Viktor K").get("Cards").toString());
    }

    @Test
    void cliPackageConverterLeavesNullFieldsOut() {
        Path out = tmp.resolve("cli.json");
        // The fully qualified name picks the CLI in the cli package, not the one in this package
        // used above.
        com.belsalix.hand.mapper.cli.HandConverterCLI.main(new String[]{"--output", out.toString(), Hands.CASH.toString()});
        JsonNode json = Hands.readJson(out);
        // The test expects Description to be null here: Hands.convert's default ObjectMapper keeps
        // null properties as keys, which the last assertion checks, while this CLI leaves them
        // out.
        assertFalse(json.has("Description"));
        assertFalse(json.has("Ante"));
        assertEquals("Hero", json.get("Showdown").get("Winner").get("Player").asText());
        assertTrue(Hands.convert(Hands.parse(Hands.CASH)).has("Description"));
    }

    @Test
    void converterFromCode() {
        Hand cash = Hands.parse(Hands.CASH);
        PcpToBelsaLixConverter plain = PcpToBelsaLixConverter.withDefaultOptions();
        plain.convert(cash);
        // Read after convert, which the test calls first; 20150 is the 201.5 showdown pot of the
        // plain CLI run times 100.
        assertEquals(20150L, plain.getFinalContestedPot());
        JsonNode json = Hands.convert(cash);
        assertEquals("Viktor K", json.get("Players").get(0).get("Name").asText());
        // Default options keep real names and the raw position constant.
        assertEquals("CUT_OFF_MINUS_1", json.get("Players").get(0).get("Position").asText());
        // Without normalization the stack stays in stake units.
        assertEquals(100.0, json.get("Players").get(0).get("Stack").asDouble());

        ConversionOptions options = ConversionOptions.builder().enablePlayerNameAnonymization(true)
                .enablePlayerPositionRenaming(true).enableChipNormalizationToBb(true).build();
        PcpToBelsaLixConverter converter = new PcpToBelsaLixConverter(options);
        // The converter keeps the very options object it was given, not a copy.
        assertSame(options, converter.getOptions());
        Hand tournament = Hands.parse(Hands.TOURNAMENT);
        JsonNode tjson = new com.fasterxml.jackson.databind.ObjectMapper().valueToTree(converter.convert(tournament));
        // Villain numbers hold per hand; here Villain1 is ChipLeader Carl and Villain3 is
        // BigStackBo, as the de-anonymising assertions below show.
        assertEquals("Villain3", tjson.get("Players").get(3).get("Name").asText());
        assertEquals("Under the Gun", tjson.get("Players").get(3).get("Position").asText());
        // With chips normalized, amounts are in big blinds, and the expected numbers agree: 305000
        // raw over the 15.25 pot gives 20000 raw per big blind, so 44.5 is 890000 raw and the
        // 0.125 ante 2500 raw.
        assertEquals(44.5, tjson.get("Players").get(3).get("Stack").asDouble());
        assertEquals("Big Blind", tjson.get("Hero").get("Position").asText());
        assertEquals(7.25, tjson.get("Hero").get("Stack").asDouble());
        assertEquals(0.125, tjson.get("Ante").asDouble());
        assertEquals(15.25, tjson.get("Showdown").get("Pot").asDouble());
        assertEquals("Villain3", tjson.get("Showdown").get("Winner").get("Player").asText());
        assertEquals("ChipLeader Carl", converter.getPlayerByAnonymizedName("Villain1").getName());
        // Each Villain label in free text is swapped back for the real name.
        assertEquals("BigStackBo called Dealer Dora", converter.deanonymizeTextAnalysis("Villain3 called Villain2"));
        // Unlike the JSON, the contested pot stays raw even with normalization on.
        assertEquals(305000L, converter.getFinalContestedPot());

        // A later action without a description keeps the shown hand's description.
        JsonNode shown = Hands.convert(Hands.cash("Seat 1: A ($100 in chips)", "Seat 2: B ($100 in chips)",
                "A: posts small blind $1", "B: posts big blind $2", "*** HOLE CARDS ***",
                "A: raises $98 to $100 and is all-in", "B: calls $98 and is all-in", "B: shows [Kd Qd] (high card King)",
                "*** FLOP *** [Kh 7c 2d]", "*** TURN *** [Kh 7c 2d] [9s]", "*** RIVER *** [Kh 7c 2d 9s] [4h]",
                "B: shows [Kd Qd]", "B collected $200 from pot"));
        assertEquals("high card King", shown.get("Showdown").get("Hands").get("B").get("Description").asText());
    }

    @Test
    void stacksAfterEachStreet() {
        Hand cash = Hands.parse(Hands.CASH);
        // stacksAfter gives amounts in hundredths keyed by Player; byName turns the keys into
        // names for comparison.
        RoundDataMapper mapper = new RoundDataMapper(ConversionOptions.builder().build());
        // Map.of equality means no other player may appear in the result.
        assertEquals(Map.of("Viktor K", 9100L, "Hero", 14100L), byName(mapper.stacksAfter(cash, RoundDataMapper.Street.PREFLOP)));
        // Each expected drop agrees with the pots: the pot grows 24.00 on the flop (19.5 to 43.5)
        // and 50.00 on the turn (to 93.5), twice the 1200 and 2500 that each of these two stacks
        // loses.
        assertEquals(Map.of("Viktor K", 7900L, "Hero", 12900L), byName(mapper.stacksAfter(cash, RoundDataMapper.Street.FLOP)));
        assertEquals(Map.of("Viktor K", 5400L, "Hero", 10400L), byName(mapper.stacksAfter(cash, RoundDataMapper.Street.TURN)));
    }

    private static Map<String, Long> byName(Map<Player, Long> stacks) {
        Map<String, Long> out = new HashMap<>();
        stacks.forEach((player, stack) -> out.put(player.getName(), stack));
        return out;
    }

    @Test
    void streetHelpers() {
        Hand cash = Hands.parse(Hands.CASH);
        Hand tournament = Hands.parse(Hands.TOURNAMENT);
        // Pot helpers give stake units: 1.5 in blinds for the cash hand, 100.0 chips of antes for
        // the tournament.
        assertEquals(1.5, ConversionUtils.calculatePotAfterBlindsAndAntes(cash));
        assertEquals(100.0, ConversionUtils.calculatePotAfterAntes(tournament));
        assertEquals(19.5, ConversionUtils.calculatePotAfterPreflop(cash));
        assertEquals(43.5, ConversionUtils.calculatePotAfterFlop(cash));
        assertEquals(93.5, ConversionUtils.calculatePotAfterTurn(cash));
        // Each street's pot builds on the last: 19.5, 43.5, 93.5, then 201.5, the showdown pot of
        // the CLI runs.
        assertEquals(201.5, ConversionUtils.calculatePotAfterRiver(cash));
        // Folds are subtracted from every seat, the sitting-out one included.
        assertEquals(3, RoundDataMapper.calculateFlopPlayers(cash));
        assertEquals(3, RoundDataMapper.calculateTurnPlayers(cash));
        assertEquals(3, RoundDataMapper.calculateRiverPlayers(cash));
        assertEquals(Set.of("Viktor K", "Hero", "fishbowl77"), names(RoundDataMapper.getNonFoldedFlopPlayers(cash)));
        assertEquals(Set.of("Viktor K", "Hero", "fishbowl77"), names(RoundDataMapper.getNonFoldedRiverPlayers(cash)));
        assertEquals(Set.of("Hero", "BigStackBo"), names(RoundDataMapper.getNonFoldedTurnPlayers(tournament)));
        assertEquals(1, RoundDataMapper.calculateAllInPlayersAfterPreFlop(tournament));
        assertEquals(1, RoundDataMapper.calculateAllInPlayersAfterFlop(tournament));
        assertEquals(0, RoundDataMapper.calculateAllInPlayersAfterTurn(cash));
        assertFalse(RoundDataMapper.somethingToShow(cash.getBlindsAndAntes()));
        assertTrue(RoundDataMapper.somethingToShow(cash.getPreflopActions()));
        List<String> rotated = new ArrayList<>();
        for (SeatPlayer seat : PlayerDetailsMapper.rotateBigBlindToEnd(tournament)) {
            rotated.add(seat.getPlayer().getName());
        }
        // The hero is the tournament's big blind, as converterFromCode expects, so the hero comes
        // last.
        assertEquals(List.of("BigStackBo", "ChipLeader Carl", "Dealer Dora", "Hero"), rotated);
    }

    private static Set<String> names(List<Player> players) {
        Set<String> out = new java.util.HashSet<>();
        players.forEach(p -> out.add(p.getName()));
        return out;
    }

    @Test
    void describeCards() {
        // Pairs use the plural rank word, and the suited hand names the higher rank first even
        // though Th is passed first.
        assertEquals("Pocket Kings", HandDescriptionService.getHoleCardDescription(cards("Kh", "Kd")));
        assertEquals("Jack Ten Suited", HandDescriptionService.getHoleCardDescription(cards("Th", "Jh")));
        assertEquals("King High - Typically favours original raiser - static",
                HandDescriptionService.getBoardDescription(cards("Kh", "7c", "2d")));
        // A pair of kings with the ace as top kicker; the fourth board card changes nothing.
        assertEquals("Top Pair with Top Kicker",
                HandDescriptionService.getHeroHandDescription(cards("Ah", "Kd"), cards("Kh", "7c", "2d", "3s")));
        assertEquals("Open-ended Straight Draw with a 9 High Flush Draw",
                HandDescriptionService.getHeroBestDraw(cards("8h", "9h"), cards("6h", "7c", "2h"), "Flop"));
        // No draw is reported on the river, with all five board cards out.
        assertNull(HandDescriptionService.getHeroBestDraw(cards("8h", "9h"), cards("6h", "7c", "2h", "Kd", "Qs"), "River"));
        // The analyzer gives the same text as getHeroBestDraw does on the flop.
        assertEquals("Open-ended Straight Draw with a 9 High Flush Draw",
                new PokerDrawAnalyzer(cards("8h", "9h"), cards("6h", "7c", "2h")).analyzeDraws());

        assertEquals("Ace-High Straight Flush", PokerHandIdentifier.identifyHand(
                new String[]{"Ah", "Kh"}, new String[]{"Qh", "Jh", "Th", "2c", "3d"}, PokerVariant.TEXAS_HOLDEM));
        // Omaha takes two hole and three board cards, here Ah Kh with Qh Jh Th.
        assertEquals("Ace-High Straight Flush", PokerHandIdentifier.identifyHand(
                new String[]{"Ah", "Kh", "2c", "3d"}, new String[]{"Qh", "Jh", "Th"}, PokerVariant.OMAHA));
        // Community-only reads the board with no hole cards at all.
        assertEquals("Pair of Kings", PokerHandIdentifier.identifyHand(
                new String[0], new String[]{"Kh", "Kd", "7c"}, PokerVariant.COMMUNITY_ONLY));
        assertEquals("Ace-High Flush", PokerHandIdentifier.identifyHand(
                new String[]{"Ah", "4d"}, new String[]{"4c", "Kh", "Qh", "Jh", "2h"}, PokerVariant.HOLDEM_WITH_HOLE));
        // The exclusive variant describes the hero's part: 2h pairs the lowest board card, and Ac
        // is the best possible kicker.
        assertEquals("Bottom Pair with Top Kicker", PokerHandIdentifier.identifyHand(
                new String[]{"2h", "Ac"}, new String[]{"2d", "7s", "9c", "Kd"}, PokerVariant.HOLDEM_EXCLUSIVE));
        // Three jacks and three fours make the best full house, jacks over fours.
        assertEquals("Jacks Full of Fours", PokerHandIdentifier.identifyHand(
                new String[]{"Jh", "Jd"}, new String[]{"Jc", "4s", "4d", "4h", "9c"}, PokerVariant.TEXAS_HOLDEM));
        // Ace-high spade flushes beat it, so it is no nut flush.
        assertEquals("King-High Flush", PokerHandIdentifier.identifyHand(
                new String[]{"Ks", "3s"}, new String[]{"Qs", "Js", "2s", "7d", "9c"}, PokerVariant.HOLDEM_EXCLUSIVE));
        assertTrue(PokerHandIdentifier.compareHands(cards("Ah", "Ad", "Kc"), cards("Kh", "Kd", "Ac"), false) > 0);
        // With the flag true, AAK and AAQ tie; with false the king outranks the queen and the
        // first hand wins.
        assertEquals(0, PokerHandIdentifier.compareHands(cards("Ah", "Ad", "Kc"), cards("As", "Ac", "Qc"), true));
        assertTrue(PokerHandIdentifier.compareHands(cards("Ah", "Ad", "Kc"), cards("As", "Ac", "Qc"), false) > 0);
    }

    /**
     * Builds schema cards from text codes.
     */
    static List<Card> cards(String... codes) {
        List<Card> out = new ArrayList<>();
        for (String code : codes) {
            out.add(new Card(code));
        }
        return out;
    }

    @Test
    void identifierDemoPrintsEachVariantForEachCase() {
        // Kept so the finally block can restore it even if main throws; otherwise later tests
        // would print into the buffer.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            PokerHandIdentifier.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // \R splits on any line break, so the count does not depend on the platform's separator.
        String[] lines = printed.toString().split("\\R");
        long results = java.util.Arrays.stream(lines)
                .filter(l -> l.startsWith("Variant: ") || l.startsWith("Invalid input for variant ")).count();
        // Expects four demo cases, each printing exactly one result or error line for every
        // variant.
        assertEquals(4 * PokerVariant.values().length, results);
        assertTrue(printed.toString().contains(
                "Variant: TEXAS_HOLDEM | Hole Cards: Ah, Kh | Community Cards: 7h, 8h, 9h, Th, Jh -> Jack-High Straight Flush"));
    }
}
