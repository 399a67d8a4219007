/*
 * Checks the rules of the parts that the jobs rely on through direct calls with hand-picked
 * inputs, mostly edge and boundary cases, so a failure points to a single part. Only two tests
 * parse an example hand, and no test shares state with another.
 */
package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Card;
import com.pokercopilot.parser.model.GameType;
import com.pokercopilot.parser.model.PlayerActionType;
import com.pokercopilot.parser.model.Position;
import com.belsalix.hand.mapper.config.ConversionOptions;
import com.belsalix.hand.mapper.converters.ActionTypeConverter;
import com.belsalix.hand.mapper.converters.CardConverter;
import com.belsalix.hand.mapper.converters.GameConverter;
import com.belsalix.hand.mapper.converters.LimitConverter;
import com.belsalix.hand.schema.entities.ActionType;
import com.belsalix.hand.schema.entities.Game;
import com.belsalix.hand.schema.entities.Limit;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Map;

import static com.belsalix.hand.mapper.JobsTest.cards;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules of the parts that the jobs rest on. */
class PartsTest {

    @Test
    void gameAndLimitConverters() {
        // Both the enum and its name as a string are accepted, and hi/lo games keep the hi/lo in
        // the result.
        assertEquals(Game.HI_LO_OMAHA, GameConverter.fromPcpToBelsaLix(GameType.HI_LO_POT_LIMIT_OMAHA));
        assertEquals(Game.HI_LO_OMAHA_COURCHEVEL, GameConverter.fromPcpToBelsaLix("HI_LO_POT_LIMIT_OMAHA_COURCHEVEL"));
        // Strings are matched regardless of case and may carry a cap_ prefix; a trailing _5 or _6
        // picks the 5- or 6-card game.
        assertEquals(Game.OMAHA_6, GameConverter.fromPcpToBelsaLix("cap_no_limit_omaha_6"));
        assertEquals(Game.HI_LO_OMAHA_5, GameConverter.fromPcpToBelsaLix("HI_LO_LIMIT_OMAHA_5"));
        assertEquals(Game.HI_LO_OMAHA_6, GameConverter.fromPcpToBelsaLix("HI_LO_NO_LIMIT_OMAHA_6"));
        assertEquals(Game.OMAHA, GameConverter.fromPcpToBelsaLix(GameType.POT_LIMIT_OMAHA));
        assertEquals(Game.TEXAS_HOLDEM, GameConverter.fromPcpToBelsaLix(GameType.LIMIT_TEXAS_HOLDEM));
        // Games other than hold'em and Omaha, and null, give null rather than throwing.
        assertNull(GameConverter.fromPcpToBelsaLix("SEVEN_CARD_STUD"));
        assertNull(GameConverter.fromPcpToBelsaLix(null));
        assertEquals(Limit.POT_LIMIT, LimitConverter.fromPcpToBelsaLix(GameType.HI_LO_POT_LIMIT_OMAHA));
        assertEquals(Limit.NO_LIMIT, LimitConverter.fromPcpToBelsaLix("cap_no_limit_omaha"));
        // The plain LIMIT name maps to FIXED_LIMIT.
        assertEquals(Limit.FIXED_LIMIT, LimitConverter.fromPcpToBelsaLix(GameType.HI_LO_LIMIT_OMAHA));
        assertNull(LimitConverter.fromPcpToBelsaLix("RAZZ"));
    }

    @Test
    void actionTypesAndCards() {
        for (PlayerActionType type : PlayerActionType.values()) {
            // Every PlayerActionType needs an ActionType of the same name, or valueOf throws here;
            // a new constant on one side needs its twin on the other.
            assertEquals(ActionType.valueOf(type.name()), ActionTypeConverter.toBelsaLixType(type));
        }
        Card[] flop = Hands.parse(Hands.CASH).getFlop();
        assertEquals("[Kh, 7c, 2d]", CardConverter.convertPcpCardsToBelsaLixCards(flop).toString());
        // A null card inside a list stays in place as null, while a null array gives an empty
        // list.
        assertEquals("[Kh, null]", CardConverter.convertPcpCardsToBelsaLixCards(Arrays.asList(flop[0], null)).toString());
        assertTrue(CardConverter.convertPcpCardsToBelsaLixCards((Card[]) null).isEmpty());
        assertNull(CardConverter.convertPcpCardToBelsaLixCard(null));
        // Card codes are validated, and this code's rank and suit are not valid ones.
        assertThrows(IllegalArgumentException.class, () -> new com.belsalix.hand.schema.entities.Card("1x"));
    }

    @Test
    void positionNamesByTableSize() {
        // At N players Under the Gun sits N-4 places before the cut-off: CUT_OFF_MINUS_3 at 7,
        // CUT_OFF_MINUS_6 at 10, and CUT_OFF itself at 4.
        assertEquals("Under the Gun", PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF_MINUS_3, 7));
        assertEquals("Under the Gun", PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF_MINUS_6, 10));
        // Seats between UTG and the cut-off count up from UTG: at 10 players, minus 3 is three
        // places after minus 6.
        assertEquals("Under the Gun Plus 3", PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF_MINUS_3, 10));
        assertEquals("Under the Gun Plus 1", PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF_MINUS_3, 8));
        assertEquals("Hijack", PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF_MINUS_1, 9));
        // At six and nine players the seat before the cut-off is Middle Position and Hijack
        // instead of a plus label.
        assertEquals("Middle Position", PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF_MINUS_1, 6));
        assertEquals("Under the Gun", PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF_MINUS_1, 5));
        assertEquals("Under the Gun", PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF, 4));
        // Positions before UTG give null: minus 4 at six players, where UTG is minus 2; the
        // cut-off at three, where N-4 is negative; minus 7 at ten.
        assertNull(PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF_MINUS_4, 6));
        assertNull(PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF, 3));
        assertNull(PositionLabeller.getStandardNameFromPcpPosition(Position.CUT_OFF_MINUS_7, 10));
        // Blinds keep their names even heads-up.
        assertEquals("Small Blind", PositionLabeller.getStandardNameFromPcpPosition(Position.SMALL_BLIND, 2));
    }

    @Test
    void stackDescriptionBounds() {
        // Each band includes its lower bound: 10 is already Short, 60 is still Average and 60.5 is
        // Big; with the flag false a second set of bounds applies, where Deep begins above 150.
        assertEquals("Very Short Stack", StackDescriptionService.getStackDescription(9.99, true));
        assertEquals("Short Stack", StackDescriptionService.getStackDescription(10, true));
        assertEquals("Average Stack", StackDescriptionService.getStackDescription(20, true));
        assertEquals("Average Stack", StackDescriptionService.getStackDescription(60, true));
        assertEquals("Big Stack", StackDescriptionService.getStackDescription(60.5, true));
        assertEquals("Short Stack", StackDescriptionService.getStackDescription(39.9, false));
        assertEquals("Average Stack", StackDescriptionService.getStackDescription(150, false));
        assertEquals("Deep Stack", StackDescriptionService.getStackDescription(150.5, false));
    }

    @Test
    void headerExtras() {
        // A header line, an 11-max table line, seat lines with and without a bounty, a table-size
        // tag and two finish lines, one with a prize.
        HeaderExtrasParser extras = new HeaderExtrasParser("Game #1: Tournament (INR 1,700.00) Level: 12\n"
                + "Table 'X' 11-max\nSeat 3: Hero (4,000 in chips, \u20ac4.91 bounty)\nSeat 4: Vil (3,000 in chips)\n"
                + "<tablesize>8</tablesize>\nHero finished the tournament in 7th place and received INR 1,885.892.\n"
                + "Vil finished the tournament in 9th place\n");
        // Only seats with a bounty appear, the euro sign stripped from the amount.
        assertEquals(Map.of("Hero", 4.91), extras.seatBounties());
        assertEquals("12", extras.blindLevel());
        assertEquals("INR", extras.currency());
        // The tag's 8 is expected, not the table line's 11-max.
        assertEquals(8, extras.tableSize());
        // A finish is place then prize; without a prize the second element is null, and an unknown
        // name gives null for the whole.
        assertArrayEquals(new Object[]{7, 1885.892}, extras.finish("Hero"));
        assertArrayEquals(new Object[]{9, null}, extras.finish("Vil"));
        assertNull(extras.finish("Nobody"));
        // A currency tag is found even after blank lines; the euro sign alone also names the
        // currency.
        assertEquals("GBP", new HeaderExtrasParser("Hand\n\n\n<currency>GBP</currency>").currency());
        assertEquals("EUR", new HeaderExtrasParser("Tournament (\u20ac1,000)").currency());
        // Neither the dollar signs of the stakes nor the plain USD on the fourth line is expected
        // to give a currency.
        assertNull(new HeaderExtrasParser("Hand ($1/$2)\nTable\nSeat\nLevel 3 USD").currency());
        // Null text is accepted and yields null.
        assertNull(new HeaderExtrasParser(null).blindLevel());
        // Without a tag, the number after the slash in the players count is taken as the table
        // size.
        assertEquals(6, new HeaderExtrasParser("Total number of players : 3/6").tableSize());
        assertTrue(HeaderExtrasParser.namesAKnockout("Sunday Bounty Builder"));
        assertTrue(HeaderExtrasParser.namesAKnockout("$5 KO Turbo"));
        // Knockout words must stand alone: Kolkata starts with Ko but does not match.
        assertFalse(HeaderExtrasParser.namesAKnockout("Kolkata Open"));
    }

    @Test
    void optionsAreCopiedFromTheBuilderAtBuildTime() {
        ConversionOptions.Builder builder = ConversionOptions.builder();
        ConversionOptions none = builder.build();
        ConversionOptions odds = builder.addPotOddsToAction(true).build();
        assertFalse(none.isAddPotOddsToAction() || none.isEnablePlayerNameAnonymization() || none.isStopAfterHeroFoldOrAllIn());
        assertTrue(odds.isAddPotOddsToAction());
    }

    @Test
    void playerNamesAreAnonymisedPerHand() {
        PlayerMetadataService names = new PlayerMetadataService(
                ConversionOptions.builder().enablePlayerNameAnonymization(true).build());
        names.initialize(Hands.parse(Hands.CASH));
        // Villains are numbered from 1, and the hero keeps the name Hero.
        assertEquals("Villain1", names.getAnonymizedName("Viktor K"));
        assertEquals("Villain2", names.getAnonymizedName("fishbowl77"));
        assertEquals("Hero", names.getAnonymizedName("Hero"));
        // Real names inside free text are replaced too.
        assertEquals("Villain1 raises, Hero calls", names.anonymiseString("Viktor K raises, Hero calls"));
        assertNull(names.getPlayer("Villain9"));
        names.initialize(Hands.parse(Hands.TOURNAMENT));
        // initialize resets the mapping: the previous hand's names are gone and numbering starts
        // again at Villain1.
        assertNull(names.getAnonymizedName("Viktor K"));
        assertEquals("Villain1", names.getAnonymizedName("ChipLeader Carl"));

        PlayerMetadataService real = new PlayerMetadataService(ConversionOptions.builder().build());
        real.initialize(Hands.parse(Hands.CASH));
        // With anonymisation off, the real name comes back unchanged.
        assertEquals("Viktor K", real.getAnonymizedName("Viktor K"));
    }

    @Test
    void handIdentifierRules() {
        // Only five cards in all, and 6-5-4-3-2 is the best hand they can make, so it is marked
        // The Nuts.
        assertEquals("Six to Two Straight (The Nuts)", PokerHandIdentifier.identifyHand(
                new String[]{"5h", "6d"}, new String[]{"4c", "3d", "2s"}, PokerVariant.HOLDEM_EXCLUSIVE));
        // The board alone makes the hand, so the exclusive variant falls back to the hole cards.
        assertEquals("High Card: Ace", PokerHandIdentifier.identifyHand(
                new String[]{"Ah", "Kh"}, new String[]{"7h", "8h", "9h", "Th", "Jh"}, PokerVariant.HOLDEM_EXCLUSIVE));
        // The Kh with the board's two kings gives trips, and the 4d pairs the 4s for the full
        // house.
        assertEquals("Kings Full of Fours", PokerHandIdentifier.identifyHand(
                new String[]{"Kh", "4d"}, new String[]{"Kc", "Kd", "4s", "9h", "2c"}, PokerVariant.HOLDEM_WITH_HOLE));
        assertEquals("Monochrome King High - Balanced - dynamic",
                HandDescriptionService.getBoardDescription(cards("Kh", "7h", "2h")));
        // Ranks below ten are written as digits with s, face cards as words.
        assertEquals("Pocket 8s", HandDescriptionService.getHoleCardDescription(cards("8h", "8d")));
        // Omaha with only two hole cards is rejected.
        assertThrows(IllegalArgumentException.class, () -> PokerHandIdentifier.identifyHand(
                new String[]{"Ah", "Kh"}, new String[]{"7h", "8h", "9h"}, PokerVariant.OMAHA));
        // Hands of unequal length cannot be compared.
        assertThrows(IllegalArgumentException.class,
                () -> PokerHandIdentifier.compareHands(cards("Ah"), cards("Kh", "Kd"), false));
        // An ace-high flush draw is named the nut flush draw.
        assertEquals("Nut Flush Draw", new PokerDrawAnalyzer(cards("Ah", "5h"), cards("Kh", "7h", "2c")).analyzeDraws());
        assertEquals("Royal Flush Draw", new PokerDrawAnalyzer(cards("Ah", "Kh"), cards("Qh", "Jh", "2c")).analyzeDraws());
        assertEquals("Two Overcards", new PokerDrawAnalyzer(cards("Ah", "Kd"), cards("7c", "5d", "2s")).analyzeDraws());
        assertEquals("No Draw", new PokerDrawAnalyzer(cards("3h", "2d"), cards("Kc", "9d", "7s")).analyzeDraws());
        // A 6 fills 5 to 9 and a 10 fills 7 to J, two inside straights.
        assertEquals("Double Gutshot Straight Draw", new PokerDrawAnalyzer(cards("5h", "7d"), cards("8c", "9s", "Jh")).analyzeDraws());
        // J-Q-K-A is filled by a 10 only, like a gutshot.
        assertEquals("Low-end Gutshot Straight Draw", new PokerDrawAnalyzer(cards("Jh", "2d"), cards("Qc", "Ks", "Ah")).analyzeDraws());
        // The gutshot 5-6-8-9 lies on the board alone.
        assertEquals("One Overcard", new PokerDrawAnalyzer(cards("Kh", "2d"), cards("5c", "6s", "8h", "9d")).analyzeDraws());
    }
}
