package com.belsalix.hand.mapper;

import com.belsalix.hand.schema.entities.Card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classifies the strongest draw held by a hand as a display string; checks run from strongest to
 * weakest and the first match wins.
 */
public class PokerDrawAnalyzer {

    private final List<Card> holeCards;
    private final List<Card> communityCards;
    private final List<Card> allCards;

    // Constructor takes two List<Card> as inputs
    public PokerDrawAnalyzer(List<Card> holeCards, List<Card> communityCards) {
        this.holeCards = holeCards;
        this.communityCards = communityCards;
        // allCards is a fresh list, hole cards first then community cards; later checks read index
        // 0 and 1 of it as the two hole cards.
        this.allCards = new ArrayList<>(this.holeCards);
        this.allCards.addAll(this.communityCards);
    }

    // Constructor for arrays of Cards
    public PokerDrawAnalyzer(Card[] holeCards, Card[] communityCards) {
        // Arrays.asList gives fixed-size views backed by the arrays, so later changes to the
        // arrays show through holeCards and communityCards.
        this(Arrays.asList(holeCards), Arrays.asList(communityCards));
    }


    // Function to get the top draw - checking strength first, then color, then modifiers
    public String analyzeDraws() {

        // Backdoor flush modifiers are only added with exactly three community cards; on turn or
        // river they never appear.
        boolean isFlopStage = (this.communityCards.size() == 3);

        // Royal flush draw check (highest strength)
        String result = checkRoyalFlushDraw();
        if (result != null) {
            return result;
        }

        // 1. Straight flush draw checks (highest strength)

        // Open-ended straight flush draw
        result = checkOpenEndedStraightFlushDraw();
        // The returned label is discarded and replaced by a fixed string of the same text.
        if (result != null) {
            return "Open-ended Straight Flush Draw";
        }

        // Double gutshot straight flush draw
        result = checkDoubleGutshotStraightFlushDraw();
        if (result != null) {
            return "Double Gutshot Straight Flush Draw";
        }

        // Gutshot straight flush draw
        result = checkGutshotStraightFlushDraw();
        if (result != null) {
            return result;
        }

        // Generic straight flush draw
        result = checkStraightFlushDraw();
        if (result != null) {
            return result;  // Return the straight flush draw type (High/Low end)
        }



        // 2. Straight draw checks (second highest strength)

        // Open-ended straight draw
        result = checkOpenEndedStraightDraw();
        if (result != null) {

            // Now check for a flush draw to modify the result
            String flushDraw = checkFlushDraw();
            // A four-card flush draw takes priority over a backdoor flush modifier, so the two are
            // never both appended.
            if (flushDraw != null) {
                // If a flush draw exists, return the straight draw with the color
                return "Open-ended Straight Draw with a " + flushDraw;
            }

            // Check for a backdoor flush draw if it's the flop stage (3 community cards)
            boolean backdoorFlush = false;  // Track backdoor flush draw

            if (isFlopStage) {
                backdoorFlush = hasBackdoorFlushDraw();
            }

            // If no color modifier and backdoor flush draw, handle it separately
            return result + (backdoorFlush ? " with a Backdoor Flush Draw" : "");
        }

        // Double gutshot straight draw
        result = checkDoubleGutshotStraightDraw();
        if (result != null) {

            // Now attach any possible flush draw (color)
            String flushDraw = checkFlushDraw();

            // Check for a backdoor flush draw if it's the flop stage (3 community cards)
            boolean backdoorFlush = false;  // Track backdoor flush draw

            if (isFlopStage) {
                backdoorFlush = hasBackdoorFlushDraw();
            }

            // The backdoor check runs before the flush check here but is only used when no flush
            // draw exists, so the result matches the other branches.
            if (flushDraw != null) {
                return "Double Gutshot Straight Draw with a " + flushDraw;
            }

            return "Double Gutshot Straight Draw" + (backdoorFlush ? " with a Backdoor Flush Draw" : "");
        }

        // Check for gutshot straight draws
        result = checkStraightDraw();
        if (result != null) {

            // Now check for a flush draw and attach it to any straight draw
            String flushDraw = checkFlushDraw();
            if (flushDraw != null) {
                // If a flush draw exists, return gutshot with the color
                return result + " with a " + flushDraw;
            }

            // Check for a backdoor flush draw if it's the flop stage (3 community cards)
            boolean backdoorFlush = false;  // Track backdoor flush draw

            if (isFlopStage) {
                backdoorFlush = hasBackdoorFlushDraw();
            }

            // If no color modifier and backdoor flush draw, handle it separately
            return result + (backdoorFlush ? " with a Backdoor Flush Draw" : "");
        }



        // 3. Flush draw checks (third highest strength)

        result = checkFlushDraw();

        if (result != null) {
            return result;  // Return the Nut or high-card Flush Draw based on player's hand
        }

        // 4. Two Overcards, One Overcard
        result = checkOvercards();

        if (result != null) {
            return result;
        }

        // Reached when no check matched, including when there are no overcards.
        return "No Draw";  // If no draws were found
    }


    // Checks for Open-Ended Straight Flush Draw
    private String checkOpenEndedStraightFlushDraw() {
        // The map is rebuilt on every call, so sorting its lists in place does not affect other
        // checks.
        Map<Character, List<Integer>> suitToRanks = groupRanksBySuit();

        for (Map.Entry<Character, List<Integer>> entry : suitToRanks.entrySet()) {
            List<Integer> ranks = entry.getValue();
            if (ranks.size() >= 4) {
                Collections.sort(ranks);
                // The loop bound keeps i + 3 inside the list, so at least four ranks of one suit
                // are needed.
                for (int i = 0; i < ranks.size() - 3; i++) {
                    // Check for four consecutive ranks (Open-Ended Straight Flush Draw) that a hole
                    // card is part of
                    if (ranks.get(i + 3) - ranks.get(i) == 3 && holeCardOfSuitIn(entry.getKey(), ranks.subList(i, i + 4))) {
                        return "Open-ended Straight Flush Draw";  // Open-ended draw (e.g., 5, 6, 7, 8)
                    }
                    // A, 2, 3, 4 is completed by a 5 only, so it is no open-ended draw; the gutshot
                    // check reports it
                    if (ranks.get(i) == 2 && ranks.get(i + 1) == 3 && ranks.get(i + 2) == 4 && ranks.contains(14)) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private String checkDoubleGutshotStraightFlushDraw() {
        Map<Character, List<Integer>> suitToRanks = groupRanksBySuit();

        for (Map.Entry<Character, List<Integer>> entry : suitToRanks.entrySet()) {
            List<Integer> ranks = entry.getValue();
            if (ranks.size() >= 4) {
                Collections.sort(ranks);
                // Needs five same-suit ranks for any pattern to fit, since the shortest pattern of
                // isDoubleGutshot holds five ranks.
                if (isDoubleGutshot(ranks)) {
                    return "Double Gutshot Straight Flush Draw";
                }
            }
        }
        return null;
    }



    // Checks for Straight Flush Draw (returns whether it's high-end or low-end)
    private String checkStraightFlushDraw() {
        Map<Character, List<Integer>> suitToRanks = groupRanksBySuit();

        for (Map.Entry<Character, List<Integer>> entry : suitToRanks.entrySet()) {
            List<Integer> ranks = entry.getValue();
            if (ranks.size() >= 4) { // Need at least 4 cards to check for a straight flush draw
                Collections.sort(ranks);

                // Iterate through possible sequences of four cards within the straight
                for (int i = 0; i < ranks.size() - 3; i++) {
                    int highCard = ranks.get(i + 3);
                    int lowCard = ranks.get(i);

                    // Returns after the first four-card window spanning four or five ranks; a span
                    // of 3 ends the check with null rather than trying later windows or suits.
                    if (highCard - lowCard <= 4) {
                        // Check if there's exactly one card missing to complete the straight flush
                        if (highCard - lowCard == 4 && holeCardOfSuitIn(entry.getKey(), ranks.subList(i, i + 4))) {
                            // We have a straight flush draw missing one card
                            if (ranks.get(i + 3) == 14) {  // If the highest card is an Ace
                                return "Straight Flush Draw (High End)";
                            } else if (ranks.get(i) == 2) {  // If the first card is 2
                                return "Straight Flush Draw (Low End)";
                            } else {
                                return "Straight Flush Draw";
                            }
                        }
                        return null;
                    }
                }
            }
        }
        return null;
    }

    // Checks for Open-Ended Straight Draw
    private String checkOpenEndedStraightDraw() {
        // Get all unique ranks from all cards (hole + community)
        Set<Integer> ranks = getUniqueRanks();
        Set<Integer> holeRanks = new HashSet<>();

        // Extract player's hole card ranks
        holeRanks.add(allCards.get(0).rank.value);
        holeRanks.add(allCards.get(1).rank.value);

        // Treat Aces as both high and low
        if (ranks.contains(1)) ranks.add(14);
        // Hole aces are stored as 14 and only get a 1 added if a rank of 1 is already present.
        if (holeRanks.contains(1)) holeRanks.add(14);

        // Sort ranks from low to high
        List<Integer> rankList = new ArrayList<>(ranks);
        Collections.sort(rankList);

        // Iterate through ranks to find sequences of four cards
        for (int i = 0; i < rankList.size() - 3; i++) {
            int r0 = rankList.get(i);
            int r1 = rankList.get(i + 1);
            int r2 = rankList.get(i + 2);
            int r3 = rankList.get(i + 3);

            // Check for four consecutive ranks
            if (r1 == r0 + 1 && r2 == r0 + 2 && r3 == r0 + 3) {
                List<Integer> sequenceRanks = Arrays.asList(r0, r1, r2, r3);

                // Identify if any of the 4-card sequence comes from the player's hole cards
                List<Integer> holeCardsInSequence = new ArrayList<>();
                for (int rank : sequenceRanks) {
                    if (holeRanks.contains(rank)) {
                        holeCardsInSequence.add(rank);
                    }
                }

                if (!holeCardsInSequence.isEmpty()) {
                    // Determine if this is an open-ended straight draw

                    // Check if there are ranks available to complete the straight on either end
                    boolean canCompleteLow = (r0 == 2) || (r0 - 1 >= 2);
                    boolean canCompleteHigh = (r3 + 1 <= 14) && (r3 != 14);

                    // A run ending at 5 counts as completable above, for example 2-3-4-5 can
                    // become a six-high straight.
                    if (r3 == 5) {
                        canCompleteHigh = true;
                    }

                    if (r0 == 2) {
                        canCompleteLow = true;  // Low-end completion is possible
                    }

                    // Overrides the earlier check so a run ending in ace, such as J-Q-K-A, is
                    // one-ended and returns null below.
                    if (r3 == 14){
                        canCompleteHigh = false;  // An ace-high run can't be completed at the top
                    }

                    if (canCompleteLow && canCompleteHigh) {
                        // Check for the idiot end draw scenario
                        if (holeCardsInSequence.size() == 1 && holeCardsInSequence.contains(r0)) {
                            return "Idiot end of an Open-ended Straight Draw";
                        } else {
                            return "Open-ended Straight Draw";
                        }
                    } else {
                        // A one-ended run returns null here without trying later runs, leaving it
                        // to the later gutshot check.
                        return null;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Checks for a Gutshot Straight Flush Draw.
     * A Gutshot Straight Flush Draw exists when a player has cards of the same suit
     * that make up 4 out of 5 consecutive ranks needed for a straight flush.
     * @return The details of the Gutshot Straight Flush Draw or null if none is found.
     */
    private String checkGutshotStraightFlushDraw() {
        Map<Character, List<Integer>> suitToRanks = groupRanksBySuit();

        for (Map.Entry<Character, List<Integer>> entry : suitToRanks.entrySet()) {
            List<Integer> ranks = entry.getValue();
            // Three same-suit ranks let the loop run, but a match still needs four ranks inside
            // one five-rank window.
            if (ranks.size() >= 3) {
                Collections.sort(ranks);
                Set<Integer> rankSet = new HashSet<>(ranks);

                // Check if 4 cards form a draw missing exactly one card to make a straight flush

                // **Regular Cases (not the wheel)**
                for (int start = 2; start <= 10; start++) { // Check 2-6 up to 10-14
                    Set<Integer> neededRanks = new HashSet<>();
                    for (int r = start; r < start + 5; r++) {
                        neededRanks.add(r);
                    }
                    // Check if the cards we have match this set and one card is missing
                    Set<Integer> intersection = new HashSet<>(neededRanks);
                    intersection.retainAll(rankSet);

                    // Example: 5-6-8-9 of one suit against window 5-9 gives four matches with 7
                    // missing.
                    if (intersection.size() == 4 && holeCardOfSuitIn(entry.getKey(), intersection)) {  // 4 out of 5 cards are present
                        // Return the gutshot straight flush draw
                        return "Gutshot Straight Flush Draw";
                    }
                }

                // **Wheel Case (A, 2, 3, 4, 5)**
                Set<Integer> wheelRanks = new HashSet<>(Arrays.asList(14, 2, 3, 4, 5)); // Wheel: A, 2, 3, 4, 5
                Set<Integer> intersectionWheel = new HashSet<>(wheelRanks);
                intersectionWheel.retainAll(rankSet);

                if (intersectionWheel.size() == 4 && holeCardOfSuitIn(entry.getKey(), intersectionWheel)) {
                    return "Gutshot Straight Flush Draw";
                }
            }
        }
        return null; // No gutshot straight flush draw found
    }


    // Checks for Royal Flush Draw
    private String checkRoyalFlushDraw() {
        Map<Character, Set<Integer>> suitToRanks = new HashMap<>();

        // Group cards by suit
        for (Card card : allCards) {
            // Sets, so duplicate ranks within a suit count once.
            suitToRanks.putIfAbsent(card.suit.code, new HashSet<>());
            suitToRanks.get(card.suit.code).add(card.rank.value);
        }

        // Check for a Royal Flush Draw in any suit
        for (Map.Entry<Character, Set<Integer>> entry : suitToRanks.entrySet()) {
            char suit = entry.getKey();
            Set<Integer> ranks = entry.getValue();
            Set<Integer> royalFlushRanks = new HashSet<>(Arrays.asList(10, 11, 12, 13, 14)); // 10, J, Q, K, A

            // Determine which Royal Flush cards are still missing in this suit
            Set<Integer> missingRanks = new HashSet<>(royalFlushRanks);
            missingRanks.removeAll(ranks); // Remove ranks that we already have

            // If exactly 1 card is missing, return a Royal Flush Draw
            if (missingRanks.size() == 1) {
                // Check if player's hole cards contribute any Royal Flush card
                boolean hasHoleCardInRoyalFlush = false;

                for (Card card : holeCards) {
                    // The draw counts only if a hole card supplies one of the royal ranks, so a
                    // four-card royal on the board alone is ignored.
                    if (card.suit.code == suit && royalFlushRanks.contains(card.rank.value)) {
                        hasHoleCardInRoyalFlush = true;
                        break; // No need to check further if we found one hole card
                    }
                }

                // Only return "Royal Flush Draw" if the player's hole cards contain a Royal Flush rank
                if (hasHoleCardInRoyalFlush) {
                    return "Royal Flush Draw";
                }
            }
        }

        return null; // No Royal Flush Draw found
    }

    // Checks for Overcards (Two overcards or one overcard)
    private String checkOvercards() {
        // With no community cards the highest stays 0, so any two hole cards count as two
        // overcards.
        int highestCommunityCard = 0;

        // Find the highest card in the community
        for (Card card : communityCards) {
            if (card.rank.value > highestCommunityCard) {
                highestCommunityCard = card.rank.value;
            }
        }

        int holeCard1Value = holeCards.get(0).rank.value;
        int holeCard2Value = holeCards.get(1).rank.value;

        // Check for two overcards
        if (holeCard1Value > highestCommunityCard && holeCard2Value > highestCommunityCard) {
            return "Two Overcards";
        }

        // Check for one overcard
        if (holeCard1Value > highestCommunityCard || holeCard2Value > highestCommunityCard) {
            return "One Overcard";
        }

        return null; // No overcards
    }


    // Checks for a Double Gutshot Straight Draw
    private String checkDoubleGutshotStraightDraw() {
        Set<Integer> ranks = getUniqueRanks();
        // The set already holds 1 for every ace, so wheel runs such as A-2-4-5 can match.
        List<Integer> rankList = new ArrayList<>(ranks);
        Collections.sort(rankList);

        if (isDoubleGutshot(rankList)) {
            return "Double Gutshot Straight Draw";
        }
        return null;
    }

    // Helper function to identify a Double Gutshot Straight Draw
    private boolean isDoubleGutshot(List<Integer> ranks) {
        // Rank offsets from the lowest rank of each pattern: two inside gaps, each filled by a
        // different rank, e.g. 5-7-8-9-J needs a 6 or a 10
        int[][] patterns = {
                {0, 2, 3, 4, 6},
                {0, 1, 3, 4, 6, 7},
                {0, 1, 2, 4, 6, 7, 8}
        };

        // Iterate through each pattern, from every rank held as its lowest rank
        for (int[] pattern : patterns) {
            for (int low : ranks) {
                boolean allHeld = true;
                for (int offset : pattern) {
                    allHeld &= ranks.contains(low + offset);
                }
                if (allHeld) {
                    return true;
                }
            }
        }
        return false;
    }


    // Checks for a Gutshot Straight Draw
    private String checkStraightDraw() {
        Set<Integer> ranks = getUniqueRanks();

        Set<Integer> holeRanks = new HashSet<>();
        holeRanks.add(allCards.get(0).rank.value);  // First hole card
        holeRanks.add(allCards.get(1).rank.value);  // Second hole card

        // Treat Aces as both high (14) and low (1)
        if (ranks.contains(14)) ranks.add(1);
        if (holeRanks.contains(14)) holeRanks.add(1);

        List<Integer> rankList = new ArrayList<>(ranks);
        Collections.sort(rankList);

        for (int i = 0; i < rankList.size() - 3; i++) {
            int lowRank = rankList.get(i);
            int highRank = rankList.get(i + 3);
            // A run of four ending at the ace, J-Q-K-A or A-2-3-4, is filled at one end only, like
            // a gutshot; the open-ended check leaves it here.
            boolean aceEndedRun = highRank - lowRank == 3 && (highRank == 14 || lowRank == 1);

            // Four distinct ranks spanning five values must miss exactly one. A hole card must lie
            // in the window, so a draw from the board alone does not count.
            if ((highRank - lowRank == 4 || aceEndedRun)
                    && holeRanks.stream().anyMatch(rank -> rank >= lowRank && rank <= highRank)) {
                // We have a gutshot if there is exactly one missing rank
                int missingCount = 0;
                for (int rank = lowRank; rank <= highRank; rank++) {
                    if (!ranks.contains(rank)) {
                        missingCount++;
                    }
                }

                if (missingCount == 1 || aceEndedRun) {
                    // We have a gutshot straight draw. Now determine whether it's "Low End" or "Inside"
                    if (holeRanks.contains(lowRank)) {
                        return "Low-end Gutshot Straight Draw";
                    } else {
                        return "Gutshot Straight Draw";
                    }
                }
            }
        }

        return null;
    }

    // Helper function for backdoor flush draws.
    private boolean hasBackdoorFlushDraw() {
        // Check if there's a potential for a backdoor flush draw
        Map<Character, Integer> suitCounts = new HashMap<>();

        // Count the suits from hole cards
        for (Card card : holeCards) {
            // Counts both hole and community cards, so all three suited cards may include board
            // cards.
            suitCounts.put(card.suit.code, suitCounts.getOrDefault(card.suit.code, 0) + 1);
        }

        // Count the suits from community cards
        for (Card card : communityCards) {
            suitCounts.put(card.suit.code, suitCounts.getOrDefault(card.suit.code, 0) + 1);
        }

        // Check if there are 3 cards of the same suit (required for a backdoor draw)
        for (Map.Entry<Character, Integer> entry : suitCounts.entrySet()) {
            // Exactly three: with four or more of a suit this returns false for that suit.
            if (entry.getValue() == 3) {
                // At least one hole card must be of that suit
                if (holeCards.stream().anyMatch(card -> card.suit.code == entry.getKey())) {
                    return true;  // Backdoor flush draw is possible
                }
            }
        }
        return false;
    }


    // Checks for a Flush Draw (Nut or based on highest hole card rank)
    private String checkFlushDraw() {
        // Create a map to track cards of the same suit, including both hole and community cards
        Map<Character, List<Card>> suitToCards = new HashMap<>();

        // Group all cards (hole cards and community cards) by suit
        for (Card card : holeCards) {
            suitToCards.computeIfAbsent(card.suit.code, k -> new ArrayList<>()).add(card);
        }
        for (Card card : communityCards) {
            suitToCards.computeIfAbsent(card.suit.code, k -> new ArrayList<>()).add(card);
        }

        // Check for a flush draw (exactly four cards of the same suit)
        for (Map.Entry<Character, List<Card>> entry : suitToCards.entrySet()) {
            List<Card> cardsOfSuit = entry.getValue();

            // Ensure exactly 4 cards of the same suit (flush draw)
            if (cardsOfSuit.size() == 4) {
                char suit = entry.getKey(); // Get the suit of the flush draw

                // Identify remaining cards for this suit from all possible ranks
                List<Integer> remainingRanks = new ArrayList<>(Arrays.asList(14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2)); // High to low ranks
                // Only board cards are removed, so remainingRanks.get(0) is the highest rank not
                // on the board, which may be held by the player.
                for (Card card : communityCards) {
                    if (card.suit.code == suit) {
                        remainingRanks.remove((Integer) card.rank.value); // Remove ranks of visible community cards of this suit
                    }
                }

                boolean hasNutCard = false;
                int highestHoleCardRank = 0;

                // Check player's hole cards for the suit and if they hold the nut card
                for (Card card : holeCards) {
                    if (card.suit.code == suit) {
                        highestHoleCardRank = Math.max(highestHoleCardRank, card.rank.value);

                        // If the player holds the highest remaining card in this suit, it's a nut flush draw
                        if (!remainingRanks.isEmpty() && card.rank.value == remainingRanks.get(0)) {
                            hasNutCard = true;
                            break; // No need to keep checking hole cards for this suit
                        }
                    }
                }

                // If player has a hole card of this suit, return the appropriate flush draw message
                if (highestHoleCardRank > 0) {
                    if (hasNutCard) {
                        return "Nut Flush Draw"; // Player holds the best possible flush card
                    } else {
                        // Break only happens on the nut card, so the highest suited hole rank is
                        // reached for the non-nut label.
                        return cardRankToName(highestHoleCardRank) + " High Flush Draw"; // Player holds a lower card
                    }
                }
            }
        }
        return null; // No flush draw found
    }

    // Helper function to convert rank value to name for the flush draw (e.g., 14 -> "Ace")
    private static String cardRankToName(int rank) {
        switch (rank) {
            // 1 maps to Ace too, since rank 1 appears as the low ace in rank sets.
            case 1: case 14: return "Ace";
            case 10: return "10";
            case 11: return "Jack";
            case 12: return "Queen";
            case 13: return "King";
            default: return String.valueOf(rank);  // numeric ranks handled straightforwardly
        }
    }

    // Helper function to get unique ranks from all cards
    private Set<Integer> getUniqueRanks() {
        Set<Integer> ranks = new HashSet<>();
        for (Card card : allCards) {
            ranks.add(card.rank.value);

            if (card.rank.value == 14) {
                // Adds 1 alongside 14, so the set size overcounts aces by one when windows count
                // cards.
                ranks.add(1); // Treat Ace as low (1) for wheel straights
            }
        }
        return ranks;
    }

    // Whether a hole card of the suit holds one of the ranks, so that the draw is not the board's alone
    private boolean holeCardOfSuitIn(char suit, Collection<Integer> ranks) {
        return holeCards.stream().anyMatch(card -> card.suit.code == suit && ranks.contains(card.rank.value));
    }

    private Map<Character, List<Integer>> groupRanksBySuit() {
        Map<Character, List<Integer>> suitToRanks = new HashMap<>();
        for (Card card : allCards) {
            suitToRanks.putIfAbsent(card.suit.code, new ArrayList<>());
            // Lists keep duplicates, so two cards of equal rank and suit would both count toward
            // size checks.
            suitToRanks.get(card.suit.code).add(card.rank.value);
        }
        return suitToRanks;
    }

}
