/*
 * Builds hands from text lines or sample files, converts them under set options and checks the
 * resulting JSON node by node, plus the seat logic of TablePositions directly. Rounds are
 * addressed by index, 0 being preflop and each later one following a street marker in the hand
 * text. Actions are indexed within their round in the order their lines appear, with blind posts
 * and returned bets counted: in a plain preflop the two posts are 0 and 1, so the first voluntary
 * action is 2.
 */
package com.belsalix.hand.mapper;

import com.fasterxml.jackson.databind.JsonNode;
import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.Position;
import com.belsalix.hand.mapper.config.ConversionOptions;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The header, pot, label, position, truncation and showdown rules of a conversion. */
class ConversionRulesTest {
    /**
     * Every description flag at once, so each action carries labels, amount text, pot odds,
     * remaining-stack text and the pot after it.
     */
    private static final ConversionOptions DESCRIBED = ConversionOptions.builder().addActionDescriptions(true)
            .addPotOddsToAction(true).addPotFractionDescriptions(true).addRemainingStackDescriptionToActions(true)
            .addPostActionPotSize(true).build();
    /**
     * Only chip normalisation, which rescales amounts by the big blind.
     */
    private static final ConversionOptions NORMALISED = ConversionOptions.builder().enableChipNormalizationToBb(true).build();

    /**
     * Shorthand for one action of one round; an index past the end makes get return null, and the
     * chained get then throws.
     */
    private static JsonNode action(JsonNode json, int round, int index) {
        return json.get("Rounds").get(round).get("Actions").get(index);
    }

    @Test
    void limitHoldemShowsTheBetsUnlessNormalised() {
        // The posts are $1 and $2, yet the Blinds object is expected to take the header's $2/$4.
        Hand limit = Hands.hand("Hold'em Limit ($2/$4 USD)", "Seat 1: A ($100 in chips)", "Seat 2: B ($100 in chips)",
                "Seat 3: C ($100 in chips)", "B: posts small blind $1", "C: posts big blind $2", "*** HOLE CARDS ***",
                "A: calls $2", "B: calls $1", "C: checks", "*** FLOP *** [Kh 7c 2d]", "B: bets $2", "C: raises $2 to $4");
        JsonNode raw = Hands.convert(limit, DESCRIBED);
        assertEquals("FIXED_LIMIT", raw.get("Limit").asText());
        assertEquals(2.0, raw.get("Blinds").get("Small").asDouble());
        assertEquals(4.0, raw.get("Blinds").get("Big").asDouble());
        // The raise repeats the bet's increment: a Min-Raise in no-limit, not modelled in fixed-limit.
        assertTrue(action(raw, 1, 1).get("ActionDescription").isNull());
        // Normalised by the 4.0 big blind: 2 / 4 = 0.5 and 4 / 4 = 1.0.
        JsonNode normalised = Hands.convert(limit, NORMALISED);
        assertEquals(0.5, normalised.get("Blinds").get("Small").asDouble());
        assertEquals(1.0, normalised.get("Blinds").get("Big").asDouble());
    }

    @Test
    void tournamentHeader() {
        String text = Hands.read(Hands.TOURNAMENT);
        JsonNode json = Hands.convert(Hands.parse(text));
        assertTrue(json.get("IsTournament").asBoolean());
        assertEquals("Tournament #3300000001, $10+$1 USD", json.get("Description").asText());
        assertEquals("V", json.get("BlindLevel").asText());
        assertEquals("USD", json.get("Currency").asText());
        assertEquals(9, json.get("TableSize").asInt());
        assertEquals(25.0, json.get("Ante").asDouble());
        // Finish place and prize come from the sample file's result lines; the stop test expects
        // them gone when conversion ends early.
        assertEquals(4, json.get("HeroFinishPosition").asInt());
        assertEquals(15.4, json.get("HeroPrize").asDouble());
        assertEquals(5.0, json.get("Hero").get("Bounty").asDouble());
        assertTrue(json.get("IsKnockout").asBoolean());
        // A bounty won is a knockout signal of its own; with neither it stays unset.
        String noSeatBounties = text.replaceAll(", \\$[\\d.]+ bounty\\)", ")");
        // The regex strips the bounty tail from every seat line, leaving only the bounty-won line
        // as knockout evidence.
        assertTrue(Hands.convert(Hands.parse(noSeatBounties)).get("IsKnockout").asBoolean());
        // Dropping every "for eliminating" line as well removes all evidence, so IsKnockout must
        // be null rather than false.
        String noBounty = noSeatBounties.replaceAll("(?m)^.* for eliminating .*\\R", "");
        assertTrue(Hands.convert(Hands.parse(noBounty)).get("IsKnockout").isNull());
    }

    @Test
    void preflopAndPostflopLabels() {
        // The posts take 0 and 1, so D's limp is action 2, E's raise 3, F's call 4, A's raise 5
        // and D's re-raise 8.
        JsonNode json = Hands.convert(Hands.cash("Seat 1: A ($1000 in chips)", "Seat 2: B ($1000 in chips)",
                "Seat 3: C ($1000 in chips)", "Seat 4: D ($1000 in chips)", "Seat 5: E ($1000 in chips)",
                "Seat 6: F ($1000 in chips)", "B: posts small blind $1", "C: posts big blind $2", "*** HOLE CARDS ***",
                "D: calls $2", "E: raises $8 to $10", "F: calls $10", "A: raises $30 to $40", "B: folds", "C: folds",
                "D: raises $80 to $120", "E: folds", "F: folds", "A: calls $80",
                "*** FLOP *** [Kh 7c 2d]", "D: bets $60", "A: raises $60 to $120", "D: calls $60",
                "*** TURN *** [Kh 7c 2d] [9s]", "D: checks", "A: bets $100", "D: raises $200 to $300", "A: calls $200",
                "*** RIVER *** [Kh 7c 2d 9s] [4h]", "D: checks", "A: checks"), DESCRIBED);
        assertEquals("Iso-Raise", action(json, 0, 3).get("ActionDescription").asText());
        // E raises to 10 with a big blind of 2 and D limped in: 10 / 2 = 5 BB over 1 limper.
        assertEquals("5 BB raise over 1 limper", action(json, 0, 3).get("AmountDescription").asText());
        assertEquals("Cold-Call", action(json, 0, 4).get("ActionDescription").asText());
        // A had put nothing in and faces E's raise plus F's call, which is expected to earn all
        // three labels at once.
        assertEquals("3-Bet, Cold 3-Bet, Squeeze", action(json, 0, 5).get("ActionDescription").asText());
        // D limped first and now re-raises A's 3-bet, hence both labels.
        assertEquals("Back-Raise, 4-Bet", action(json, 0, 8).get("ActionDescription").asText());
        // D made the last preflop raise, and 60 is small beside the 263 pot (1 + 2 + 120 + 10 + 10
        // + 120).
        assertEquals("C-Bet, Underbet", action(json, 1, 0).get("ActionDescription").asText());
        // A's raise adds 60 to D's 60 bet, the smallest increment allowed.
        assertEquals("Min-Raise, Underbet", action(json, 1, 1).get("ActionDescription").asText());
        // On the turn D checks, A bets and D raises, so D's raise at index 2 gets the label.
        assertEquals("Check-Raise", action(json, 2, 2).get("ActionDescription").asText());
        // A checks behind on the river after D's check.
        assertEquals("Check-Back", action(json, 3, 1).get("ActionDescription").asText());
        // Nobody collected: the showdown keeps the tracked pot and an empty winner.
        assertEquals(1103.0, json.get("Showdown").get("Pot").asDouble());
        assertTrue(json.get("Showdown").get("Winners").isNull());
        assertTrue(json.get("Showdown").get("Winner").get("Player").isNull());
    }

    @Test
    void donkBetWithPotFractionAndPotOdds() {
        JsonNode json = Hands.convert(Hands.cash("Seat 1: A ($200 in chips)", "Seat 2: B ($200 in chips)",
                "Seat 3: C ($200 in chips)", "B: posts small blind $1", "C: posts big blind $2", "*** HOLE CARDS ***",
                "A: raises $4 to $6", "B: folds", "C: calls $4", "*** FLOP *** [Kh 7c 2d]", "C: checks", "A: bets $6",
                "C: calls $6", "*** TURN *** [Kh 7c 2d] [9s]", "C: bets $25", "A: calls $25"), DESCRIBED);
        // A raises to 6 with a big blind of 2: 6 / 2 = 3 BB.
        assertEquals("3 BB open", action(json, 0, 2).get("AmountDescription").asText());
        // The flop pot is 1 + 6 + 6 = 13, so A's 6 is just under half of it.
        assertEquals("C-Bet, Half-Pot", action(json, 1, 1).get("ActionDescription").asText());
        JsonNode donk = action(json, 2, 0);
        // C leads the turn into A, who bet the flop; after the flop call the pot is 25, the same
        // as C's bet.
        assertEquals("Donk Bet, Pot-Sized Bet", donk.get("ActionDescription").asText());
        assertEquals("Pot Size", donk.get("AmountDescription").asText());
        // 25 in the pot before plus C's 25 gives 50.
        assertEquals(50.0, donk.get("PostActionPotSize").asDouble());
        JsonNode call = action(json, 2, 1).get("PotOdds");
        // A calls 25 and the pot would reach 75, so 25 / 75 ≈ 0.333, written as 0.33.
        assertEquals(0.33, call.get("Value").asDouble());
        assertEquals("Calling 25.00 into pot of 50.00 (total pot after: 75.00) = 0.33", call.get("Explanation").asText());
    }

    @Test
    void betThatNoOneCanFullyCallAndItsReturn() {
        Hand headsUp = Hands.cash("Seat 1: A ($500 in chips)", "Seat 2: C ($42 in chips)", "A: posts small blind $1",
                "C: posts big blind $2", "*** HOLE CARDS ***", "A: calls $1", "C: checks", "*** FLOP *** [Kh 7c 2d]",
                "C: checks", "A: bets $200", "C: calls $40 and is all-in", "Uncalled bet ($160) returned to A",
                "*** TURN *** [Kh 7c 2d] [9s]", "*** RIVER *** [Kh 7c 2d 9s] [4h]", "*** SHOW DOWN ***",
                "C: shows [Kd Qd] (a pair of Kings)", "A: mucks hand", "C collected $84 from pot");
        JsonNode json = Hands.convert(headsUp, DESCRIBED);
        JsonNode bet = action(json, 1, 1);
        // C's stack of 42, with 2 already in as big blind, can match only 40 of the full 200,
        // leaving 160 uncalled.
        assertEquals(200.0, bet.get("Amount").asDouble());
        assertEquals(40.0, bet.get("EffectiveAmount").asDouble());
        assertEquals(160.0, bet.get("UncalledAmount").asDouble());
        assertTrue(bet.get("PotOdds").get("Explanation").asText()
                .endsWith("| Only 40.00 can be called by any opponent; the other 160.00 is not in the pot"));
        JsonNode call = action(json, 1, 2);
        assertTrue(call.get("IsAllIn").asBoolean());
        assertEquals("All-In", call.get("RemainingStackDescription").asText());
        assertTrue(call.get("PotOdds").get("Explanation").asText().contains("160.00 of it cannot be called"));
        // The return is its own action after the call, index 3 in the flop round.
        JsonNode returned = action(json, 1, 3);
        assertEquals("UNCALLED_BET_RETURNED", returned.get("Action").asText());
        assertEquals(160.0, returned.get("Amount").asDouble());
        // Round 2 is the turn, which starts from 2 + 2 preflop plus 40 + 40 on the flop = 84.
        assertEquals(84.0, json.get("Rounds").get(2).get("Pot").asDouble());
        assertEquals(84.0, json.get("Showdown").get("Winner").get("Amount").asDouble());

        // Heads-up, A, who posted the small blind, is expected to be the button.
        TablePositions positions = TablePositions.of(headsUp);
        assertEquals(Position.BUTTON, positions.positionOf("A"));
        assertEquals(Position.BIG_BLIND, positions.positionOf("C"));
        assertEquals(2, positions.tableSizeForNaming());
    }

    @Test
    void deadSmallBlindAndSittingOutSeat() {
        // D posts a second small blind after the big blind, which the test expects to mark as a
        // dead post; B, the first poster, stays the small blind.
        TablePositions dead = TablePositions.of(Hands.cash("Seat 1: A ($100 in chips)", "Seat 2: B ($100 in chips)",
                "Seat 3: C ($100 in chips)", "Seat 4: D ($100 in chips)", "B: posts small blind $1",
                "C: posts big blind $2", "D: posts small blind $1", "*** HOLE CARDS ***", "D: folds", "A: folds",
                "B: folds", "Uncalled bet ($1) returned to C", "C collected $4 from pot"));
        assertEquals(Set.of("D"), dead.deadSmallBlindPosters());
        assertEquals("B", dead.smallBlind());
        assertEquals("C", dead.bigBlind());
        // With B and C in the blinds, A is the button, and D, posting out of turn, sits in the
        // cut-off.
        assertEquals(Position.BUTTON, dead.positionOf("A"));
        assertEquals(Position.CUT_OFF, dead.positionOf("D"));
        assertEquals(4, dead.tableSizeForNaming());

        // In the sample cash file one seated player is not dealt in, and so has no position.
        TablePositions cash = TablePositions.of(Hands.parse(Hands.CASH));
        assertFalse(cash.isDealtIn("fishbowl77"));
        assertNull(cash.positionOf("fishbowl77"));
        assertEquals(Position.CUT_OFF_MINUS_1, cash.positionOf("Viktor K"));
    }

    @Test
    void stopAfterTheHerosFoldOrAllIn() {
        ConversionOptions stop = ConversionOptions.builder().stopAfterHeroFoldOrAllIn(true).build();
        // The "Dealt to B" line makes B the hero; B's fold follows the two posts and A's raise.
        JsonNode folded = Hands.convert(Hands.cash("Seat 1: A ($100 in chips)", "Seat 2: B ($100 in chips)",
                "A: posts small blind $1", "B: posts big blind $2", "*** HOLE CARDS ***", "Dealt to B [7h 2d]",
                "A: raises $4 to $6", "B: folds", "Uncalled bet ($4) returned to A", "A collected $4 from pot"), stop);
        assertEquals(1, folded.get("Rounds").size());
        assertEquals("FOLDS", action(folded, 0, 3).get("Action").asText());
        // Exactly 4 actions: the returned bet and the collection after B's fold are cut.
        assertEquals(4, folded.get("Rounds").get(0).get("Actions").size());
        assertTrue(folded.get("Showdown").isNull());

        // In the tournament sample the cut falls right after Hero's preflop raise, and tournament
        // results such as the finish position are dropped too.
        JsonNode json = Hands.convert(Hands.parse(Hands.TOURNAMENT), stop);
        JsonNode rounds = json.get("Rounds");
        assertEquals(1, rounds.size());
        JsonNode last = rounds.get(0).get("Actions").get(rounds.get(0).get("Actions").size() - 1);
        assertEquals("Hero", last.get("Player").asText());
        assertEquals("RAISES_TO", last.get("Action").asText());
        assertTrue(json.get("Showdown").isNull());
        assertTrue(json.get("HeroFinishPosition").isNull());
    }

    @Test
    void splitPotsAreSummedPerPlayerAndTheFirstTopWinnerWins() {
        // B's 20 stack caps the main pot at 3 × 20 = 60; A's and C's remaining 30 each form a side
        // pot of 60.
        JsonNode json = Hands.convert(Hands.cash("Seat 1: A ($50 in chips)", "Seat 2: B ($20 in chips)",
                "Seat 3: C ($50 in chips)", "B: posts small blind $1", "C: posts big blind $2", "*** HOLE CARDS ***",
                "A: raises $48 to $50 and is all-in", "B: calls $19 and is all-in", "C: calls $48 and is all-in",
                "*** FLOP *** [Kh 7c 2d]", "*** TURN *** [Kh 7c 2d] [9s]", "*** RIVER *** [Kh 7c 2d 9s] [4h]",
                "A collected $30 from side pot", "C collected $30 from side pot",
                "A collected $30 from main pot", "C collected $30 from main pot"), DESCRIBED);
        // Action 3 is B's all-in call, and only the second " | "-separated part of its explanation
        // is checked.
        assertEquals("Main pot only: the caller is all-in for less than the bet and cannot win the side pot",
                action(json, 0, 3).get("PotOdds").get("Explanation").asText().split(" \\| ")[1]);
        JsonNode showdown = json.get("Showdown");
        // A's and C's two 30 shares each sum to 60, giving one entry per player.
        assertEquals(2, showdown.get("Winners").size());
        assertEquals(60.0, showdown.get("Winners").get(1).get("Amount").asDouble());
        // With A and C tied at 60, the single winner is expected to be A, the first listed.
        assertEquals("A", showdown.get("Winner").get("Player").asText());
        assertEquals(60.0, showdown.get("Winner").get("Amount").asDouble());
    }
}
