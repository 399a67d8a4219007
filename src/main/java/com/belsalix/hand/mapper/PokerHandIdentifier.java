/*
 * Turns card strings into Card objects and names the best poker hand they make under several
 * variants, returning text such as "Pair of Kings" or "Jacks Full of Fours". identifyHand parses
 * the input and dispatches on the variant. The variant methods enumerate 5-card subsets or Omaha's
 * two-plus-three splits, describe each with evaluateHand, and choose among them by reading the
 * category back from that text with getHandRank. A separate numeric path, compareHands with
 * getHandStrength and the compare helpers, orders card lists directly; the exclusive Hold'em path
 * uses it to weigh the player's hand against the board and, through calculateNutsRanking, to count
 * how many opponent holdings beat it. The class keeps no fields, so each static call works only on
 * the lists it builds or receives.
 */
package com.belsalix.hand.mapper;

import com.belsalix.hand.schema.entities.Card;
import com.belsalix.hand.schema.entities.Rank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class PokerHandIdentifier {

    /**
     * Parses both string arrays into Card lists, then hands them to the method for the chosen
     * variant; every result is a description string, never a score. Hole cards are parsed even for
     * COMMUNITY_ONLY, which ignores them. The default branch turns any other PokerVariant constant
     * into an IllegalArgumentException, the exception main catches for each variant.
     */
    public static String identifyHand(String[] holeCardsStr, String[] communityCardsStr, PokerVariant variant) {
        // Convert input strings to Card objects
        List<Card> holeCards = parseCards(holeCardsStr);
        List<Card> communityCards = parseCards(communityCardsStr);
        
        return switch(variant) {
            case TEXAS_HOLDEM -> identifyHoldemHand(holeCards, communityCards);
            case OMAHA -> identifyOmahaHand(holeCards, communityCards);
            case COMMUNITY_ONLY -> identifyCommunityHand(communityCards);
            case HOLDEM_WITH_HOLE -> identifyHoldemHandWithHoleCard(holeCards, communityCards);
            case HOLDEM_EXCLUSIVE -> identifyExclusiveHoldemHand(holeCards, communityCards);
            default -> throw new IllegalArgumentException("Unsupported poker variant");
        };
    }


    /**
     * Requires exactly two hole cards. The board size is not checked here, so a board of fewer
     * than three cards leaves no 5-card combination and the method falls through to the hole-card
     * high card at the end.
     */
    private static String identifyExclusiveHoldemHand(List<Card> holeCards, List<Card> communityCards) {
        if (holeCards.size() != 2) {
            throw new IllegalArgumentException("Texas Hold'em requires exactly 2 hole cards");
        }
        
        // Step 1: Check community-only hand
        String communityBestHand = evaluateHand(communityCards, PokerVariant.COMMUNITY_ONLY, null);
        // The board's own category, read back from its text, is the bar the player's hand must
        // clear below. COMMUNITY_ONLY with a null board keeps a board pair in plain "Pair of Xs"
        // form.
        int communityHandRank = getHandRank(communityBestHand);
        // -1 marks that no combination has been accepted yet, so the first combination holding a
        // hole card is always taken, and bestHand stays null only when no such combination exists.
        String bestHand = null;
        int bestHandRank = -1;
        List<Card> bestHandCards = null;
        
        // Step 2: Check 5-card combinations that use at least one hole card
        List<Card> allCards = new ArrayList<>();
        allCards.addAll(holeCards);
        allCards.addAll(communityCards);
        
        // Every 5-card subset of hole plus board: with a 5-card board that is C(7,5) = 21 subsets,
        // of which 20 hold at least one hole card; with a 3-card board there is only one.
        List<List<Card>> combinations = generate5CardCombinations(allCards);
        
        for (List<Card> combo : combinations) {
            // Drops any subset made only of board cards, such as the lone all-board subset on a
            // river, so the named hand always involves the player.
            if (containsAnyCard(combo, holeCards)) {
                // Passing HOLDEM_EXCLUSIVE with the board lets describeOnePair add pair position
                // and kicker wording, e.g. "Top Pair with Good Kicker", when the pair rank shows
                // on the board.
                String currentHand = evaluateHand(combo, PokerVariant.HOLDEM_EXCLUSIVE, communityCards);
                int currentHandRank = getHandRank(currentHand);
                
                // A higher category wins. Within a category hasHigherCard looks only at the single
                // top card, so two flushes both headed by an Ace keep whichever subset came first
                // in generation order.
                if (bestHandRank == -1 || currentHandRank > bestHandRank || 
                    (currentHandRank == bestHandRank && hasHigherCard(combo, bestHandCards))) {
                    bestHand = currentHand;
                    bestHandRank = currentHandRank;
                    bestHandCards = new ArrayList<>(combo);
                }
            }
        }
        
        if(bestHand != null) {
            // The chosen five cards are measured against every distinct opponent holding from the
            // unseen deck; a result of 1 means nothing beats them.
            int nutsRank = calculateNutsRanking(
                bestHandCards,
                communityCards,
                holeCards
            );
            
            // Only ranks 1 to 3 get a suffix; a hand beaten by three or more holdings (rank 4 and
            // up) is reported without one.
            String nutsString = "";
            if (nutsRank == 1) nutsString = " (The Nuts)";
            else if (nutsRank == 2) nutsString = " (2nd Nuts)";
            else if (nutsRank == 3) nutsString = " (3rd Nuts)";
            
            // Compare bestHand with communityBestHand
            if(communityHandRank == 1) { // High card on community
                // Reached when the board alone is only high card. A made hand is returned as is;
                // if the player's best is also high card, the description names the first hole
                // card after a descending sort by Card's natural order rather than the top card of
                // the combination.
                if(bestHandRank == 1) {
                    List<Card> sortedHoleCards = new ArrayList<>(holeCards);
                    Collections.sort(sortedHoleCards, Collections.reverseOrder());
                    return describeHighCard(sortedHoleCards) + nutsString;
                }
                else return bestHand + nutsString;
            } else if(bestHandRank > communityHandRank) {
                // Any category above the board's, e.g. two pair against a board pair, is reported.
                return bestHand + nutsString;
            } else if(bestHandRank == communityHandRank) {
                // Same category: ignoreKickers makes only the defining ranks count. Board 9c 9d 4h
                // 2s Kc with hole Ah 7d: both sides are a pair of Nines, compareHands returns 0,
                // and control falls through to the checks below.
                if(compareHands(bestHandCards, communityCards, true) > 0) {
                    return bestHand + nutsString;
                }
            } 
            
            // Both sides one pair: the plain TEXAS_HOLDEM texts differ only when the pair ranks
            // differ, and then the hand is returned whichever rank is higher. In the Nines example
            // above both read "Pair of Nines", so the result is the high-card line.
            if(bestHandRank == 2 && communityHandRank == 2) { // Pairs on the board - need additional check
                if(!describeOnePair(bestHandCards, PokerVariant.TEXAS_HOLDEM, null).equalsIgnoreCase(
                    describeOnePair(communityCards, PokerVariant.TEXAS_HOLDEM, null))
                ) {
                    return bestHand + nutsString;
                }
            }
        }
        
        // Return high card with best hole card if no better hand is found
        Card bestHoleCard = Collections.max(holeCards);
        // Reached when the player adds nothing over the board or no subset held a hole card: the
        // highest hole card by Card's natural order, written as "High Card: " plus its name, a
        // form getHandRank also reads as 1.
        return "High Card: " + bestHoleCard.rank.fullName;
    }

    /**
     * Builds the card text that the Card constructor receives when calculateNutsRanking builds the
     * full deck: 11 to 14 become J, Q, K and A, any other value stays as its digits, so 12 with
     * 'h' gives "Qh" and 10 with 's' gives "10s".
     */
    private static String convertToCardString(int rankValue, char suit) {
        String rankChar;
        switch (rankValue) {
            case 11: rankChar = "J"; break;
            case 12: rankChar = "Q"; break;
            case 13: rankChar = "K"; break;
            case 14: rankChar = "A"; break;
            default: rankChar = String.valueOf(rankValue);
        }
        return rankChar + suit;
    }

    // Returns 1 + the number of opponent hands that beat myHand (1 = the nuts)
    private static int calculateNutsRanking(List<Card> myHand, List<Card> communityCards, List<Card> holeCards) {
        // Build remaining deck of unknown cards
        List<Card> remainingDeck = new ArrayList<>();
        
        // Build full deck using Card constructor
        char[] suits = {'h', 'd', 'c', 's'};
        
        // Ranks 2 to 14 crossed with four suits give 52 cards; a card is left out when its rank
        // and suit match a board or hole card, so a river with two hole cards leaves 45.
        for (int rank = 2; rank <= 14; rank++) {
            for (char suit : suits) {
                String cardStr = convertToCardString(rank, suit);
                Card card = new Card(cardStr);
                
                // Check if card is in community cards
                boolean isInCommunity = false;
                for (Card communityCard : communityCards) {
                    if (card.rank == communityCard.rank && card.suit == communityCard.suit) {
                        isInCommunity = true;
                        break;
                    }
                }
                
                // Check if card is in hole cards
                boolean isInHoleCards = false;
                for (Card holeCard : holeCards) {
                    if (card.rank == holeCard.rank && card.suit == holeCard.suit) {
                        isInHoleCards = true;
                        break;
                    }
                }
                
                // Add to remaining deck if not in either set
                if (!isInCommunity && !isInHoleCards) {
                    remainingDeck.add(card);
                }
            }
        }
        
        // Reduced set of possible hole combinations (one per rank combination). A suit the board
        // holds three or more of can still make a flush, so cards of it are kept apart by suit.
        Map<Character, List<Card>> boardSuits = groupBySuit(communityCards);
        Set<String> seenRankCombos = new HashSet<>();
        List<List<Card>> possibleHoleCards = new ArrayList<>();
        
        // All unordered pairs i < j of the remaining deck, 990 for 45 cards, before the key filter
        // trims them to one holding per key.
        for (int i = 0; i < remainingDeck.size() - 1; i++) {
            for (int j = i + 1; j < remainingDeck.size(); j++) {
                Card card1 = remainingDeck.get(i);
                Card card2 = remainingDeck.get(j);
                
                int rank1 = card1.rank.value;
                int rank2 = card2.rank.value;
                
                // The suit code is appended only for a suit with three or more board cards, so on
                // a board with three hearts Kh keys as "13h" while Kd keys as "13".
                String key1 = rank1 + (boardSuits.getOrDefault(card1.suit.code, List.of()).size() >= 3 ? "" + card1.suit.code : "");
                String key2 = rank2 + (boardSuits.getOrDefault(card2.suit.code, List.of()).size() >= 3 ? "" + card2.suit.code : "");
                // The key is order-independent, e.g. 13 and 9 both give "13_9", and 13 of hearts on
                // a three-heart board with 9 gives "13h_9".
                String rankCombo = key1.compareTo(key2) < 0 ? (key1 + "_" + key2) : (key2 + "_" + key1);
                
                // The first pair met for a key stands for all of them. The deck is ordered by rank
                // and then h, d, c, s, so on a board without three of a suit, a Nine with a King
                // is represented by the earliest remaining Nine and the earliest remaining King.
                if (!seenRankCombos.contains(rankCombo)) {
                    seenRankCombos.add(rankCombo);
                    possibleHoleCards.add(Arrays.asList(card1, card2));
                }
            }
        }
        
        int betterHandsCount = 0;
        
        for (List<Card> possibleHole : possibleHoleCards) {
            // Combine community + possible hole
            List<Card> allSevenCards = new ArrayList<>(communityCards);
            allSevenCards.addAll(possibleHole);

            // Generate all 5-card combos and find the best poker hand
            List<Card> bestOpponentHand = null;
            // Seven cards give 21 subsets; the first seeds bestOpponentHand and later ones replace
            // it only when compareHands, with kickers counted, rates them strictly higher.
            List<List<Card>> all5CardCombos = generate5CardCombinations(allSevenCards);
            for (List<Card> combo : all5CardCombos) {
                if (bestOpponentHand == null || compareHands(combo, bestOpponentHand, false) > 0) {
                    bestOpponentHand = combo;
                }
            }

            // Compare with myHand
            if (compareHands(bestOpponentHand, myHand, false) > 0) {
                betterHandsCount++;
            }
        }

        // It's 1 + number of hands better than us
        return betterHandsCount + 1;
    }



    // Helper method to get the numerical rank of a hand
    private static int getHandRank(String hand) {
        // Reads the category back from a description string. The checks run strongest first
        // because later ones use plain substring tests: "Ten-High Straight Flush" also contains
        // "Flush" and "Straight" and must be caught here as 9.
        if (hand.contains("Straight Flush")) return 9;
        // Quads and trips read "Four Kings" or "Three Fives"; a rank name elsewhere, as in "Pair of
        // Fours" or "Four High", is not the category.
        if (hand.matches("Four (?!High).*")) return 8;
        // Full houses are written "Xs Full of Ys", so "Full" alone marks them, and this test must
        // precede the Flush test.
        if (hand.contains("Full")) return 7;
        if (hand.contains("Flush")) return 6;
        if (hand.contains("Straight")) return 5;
        // Same lookahead as the quads test, so "Three High" stays a high card while "Three Jacks"
        // scores 4.
        if (hand.matches("Three (?!High).*")) return 4;
        // Besides "Two Pair: Kings and Fours" the regex accepts a bare form such as "Kings and
        // Fours": a word ending in s, "and", and another word ending in s.
        if (hand.contains("Two Pair") || hand.matches("^(\\w+|\\d)\\s*s\\s+and\\s+(\\w+|\\d)\\s*s$")) return 3;
        // Catches "Pair of Xs" and the positional forms such as "Middle Pair with Weak Kicker"
        // built by describeOnePair.
        if (hand.contains("Pair") || hand.contains("One Pair")) return 2;
        // Everything else scores 1, including "Ace High" from describeHighCard and "High Card:
        // Ace" from the fallbacks.
        return 1; // High card
    }


    /**
     * Picks the best 5-card subset holding at least one hole card, as the exclusive variant does,
     * but reports it without comparing it to the board or ranking it against other holdings.
     */
    private static String identifyHoldemHandWithHoleCard(List<Card> holeCards, List<Card> communityCards) {
        if (holeCards.size() != 2) {
            throw new IllegalArgumentException("Texas Hold'em requires exactly 2 hole cards");
        }
        
        String bestHand = null;
        int bestHandRank = -1;
        List<Card> bestHandCards = null;
        
        // Combine all cards
        List<Card> allCards = new ArrayList<>();
        allCards.addAll(holeCards);
        allCards.addAll(communityCards);
        
        // Generate all possible 5-card combinations
        List<List<Card>> combinations = generate5CardCombinations(allCards);
        
        for (List<Card> combo : combinations) {
            // Ensure each combination uses at least one hole card
            if (containsAnyCard(combo, holeCards)) {
                // HOLDEM_WITH_HOLE keeps describeOnePair on its plain "Pair of Xs" text.
                String currentHand = evaluateHand(combo, PokerVariant.HOLDEM_WITH_HOLE, communityCards);
                int currentHandRank = getHandRank(currentHand);
                
                // For equal ranks, compare the actual cards
                if (bestHandRank == -1 || currentHandRank > bestHandRank || 
                    (currentHandRank == bestHandRank && hasHigherCard(combo, bestHandCards))) {
                    bestHand = currentHand;
                    bestHandRank = currentHandRank;
                    bestHandCards = new ArrayList<>(combo);
                }
            }
        }
        
        // Without a made hand, return the highest card of all cards
        if (bestHand == null || bestHandRank == 1) {
            // The description covers all seven cards, not only the hole cards, so a board Ace
            // outranks a hole King here; allCards is a local list, so sorting it in place changes
            // nothing else.
            Collections.sort(allCards, Collections.reverseOrder());
            return "High Card: " + allCards.get(0).rank.fullName;
        }
        
        return bestHand;
    }

    /**
     * Tie-break used by both Hold'em pickers. A null second list means nothing is held yet, so the
     * candidate wins. Otherwise only the single highest card of each list is compared: Ace over
     * King is true, Ace against Ace is false, and the earlier subset is kept.
     */
    private static boolean hasHigherCard(List<Card> combo1, List<Card> combo2) {
        if (combo2 == null) return true;
        
        List<Card> sorted1 = new ArrayList<>(combo1);
        List<Card> sorted2 = new ArrayList<>(combo2);
        Collections.sort(sorted1, Collections.reverseOrder());
        Collections.sort(sorted2, Collections.reverseOrder());
        
        return sorted1.get(0).rank.value > sorted2.get(0).rank.value;
    }

    /**
     * True as soon as any combo card has the rank and suit of a hole card; with two hole cards and
     * five combo cards at most ten pairs are checked.
     */
    private static boolean containsAnyCard(List<Card> combo, List<Card> holeCards) {
        for (Card holeCard : holeCards) {
            for (Card comboCard : combo) {
                if (comboCard.rank == holeCard.rank && comboCard.suit == holeCard.suit) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Names the board's own hand and prefixes board textures; the size check limits the board to
     * three to five cards.
     */
    private static String identifyCommunityHand(List<Card> communityCards) {
        if (communityCards.size() < 3 || communityCards.size() > 5) {
            throw new IllegalArgumentException("Community cards must be between 3 and 5 cards");
        }
        
        String baseHand = evaluateHand(communityCards, PokerVariant.COMMUNITY_ONLY, null);
        List<String> specialDescriptors = new ArrayList<>();
        
        // A flop of three cards of one suit gets "Monochrome", e.g. "Monochrome Queen High"; the
        // subList spans the whole list because the size is exactly 3.
        if (communityCards.size() == 3) {
            List<Card> flop = communityCards.subList(0, 3);
            if (isMonochrome(flop)) {
                specialDescriptors.add("Monochrome");
            }
        }
        
        // On four or five cards, exactly four of one suit adds "4-Flush"; five of a suit fails
        // that count and gets no prefix.
        if (communityCards.size() >= 4) {
            if (hasFourFlush(communityCards)) {
                specialDescriptors.add("4-Flush");
            }
        }
        
        if (!specialDescriptors.isEmpty()) {
            return String.join(" ", specialDescriptors) + " " + baseHand;
        }
        return baseHand;
    }

    /**
     * Returns all C(n,5) subsets in index order: 7 cards give 21, 6 give 6, 5 give one, and fewer
     * than 5 give an empty list.
     */
    private static List<List<Card>> generate5CardCombinations(List<Card> cards) {
        List<List<Card>> combinations = new ArrayList<>();
        generateCombinationsHelper(cards, 5, 0, new ArrayList<>(), combinations);
        return combinations;
    }

    /**
     * Backtracking: each level picks an index at or after start, so every subset appears once with
     * its cards in input order.
     */
    private static void generateCombinationsHelper(List<Card> cards, int k, int start, List<Card> current, List<List<Card>> result) {
        if (current.size() == k) {
            // current keeps changing after this point, so a copy is stored.
            result.add(new ArrayList<>(current));
            return;
        }
        
        for (int i = start; i < cards.size(); i++) {
            current.add(cards.get(i));
            generateCombinationsHelper(cards, k, i + 1, current, result);
            // Removing the last card undoes the pick before the next index is tried.
            current.remove(current.size() - 1);
        }
    }

    /**
     * Evaluates hole and board cards together in one pass, with no subset search and no size
     * check, so the category comes from all cards at once; three pairs among seven cards, for
     * example, read as two pair of the top two.
     */
    private static String identifyHoldemHand(List<Card> holeCards, List<Card> communityCards) {
        List<Card> allCards = new ArrayList<>(holeCards);
        allCards.addAll(communityCards);
        Collections.sort(allCards, Collections.reverseOrder());
        
        return evaluateHand(allCards, PokerVariant.TEXAS_HOLDEM, communityCards);
    }

    /**
     * Omaha rule: exactly two of the four hole cards and exactly three board cards, so 6 hole
     * pairs times 1, 4 or 10 board triples give up to 60 five-card hands.
     */
    private static String identifyOmahaHand(List<Card> holeCards, List<Card> communityCards) {
        // Verify correct number of cards
        if (holeCards.size() != 4 || communityCards.size() < 3 || communityCards.size() > 5) {
            throw new IllegalArgumentException("Omaha requires 4 hole cards and 3-5 community cards");
        }
        
        // Starting at rank 0 lets the first evaluated hand always replace the placeholder text.
        String bestHand = "High Card";
        int bestHandRank = 0;
        
        // Generate all possible 2-card combinations from hole cards (must use exactly 2)
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 4; j++) {
                List<Card> selectedHoleCards = Arrays.asList(holeCards.get(i), holeCards.get(j));
                
                // Generate all possible combinations of community cards based on requirements
                List<List<Card>> communityCombinations = generateCommunityCombinations(communityCards);
                
                for (List<Card> selectedCommunityCards : communityCombinations) {
                    // Combine exactly 2 hole cards with selected community cards
                    List<Card> handToEvaluate = new ArrayList<>(selectedHoleCards);
                    handToEvaluate.addAll(selectedCommunityCards);
                    Collections.sort(handToEvaluate, Collections.reverseOrder());
                    
                    String currentHand = evaluateHand(handToEvaluate, PokerVariant.OMAHA, communityCards);
                    int currentHandRank = getHandRank(currentHand);
                    
                    // Only a strictly higher category replaces the best, so within one category
                    // the first hand found wins and no rank or kicker tie-break is applied.
                    if (currentHandRank > bestHandRank) {
                        bestHand = currentHand;
                        bestHandRank = currentHandRank;
                    }
                }
            }
        }
        
        return bestHand;
    }

    /**
     * Lists the board subsets an Omaha hand may use: all three cards of a flop, each 3 of 4 on the
     * turn, each 3 of 5 on the river; any other size yields an empty list.
     */
    private static List<List<Card>> generateCommunityCombinations(List<Card> communityCards) {
        List<List<Card>> combinations = new ArrayList<>();
        int n = communityCards.size();
        
        if (n == 3) {
            // Must use all 3 community cards
            combinations.add(new ArrayList<>(communityCards));
        } else if (n == 4) {
            // Must use 3 of 4 community cards
            for (int i = 0; i < 4; i++) {
                List<Card> combo = new ArrayList<>(communityCards);
                // remove(int) drops by index, leaving the other three cards in order.
                combo.remove(i);
                combinations.add(combo);
            }
        } else if (n == 5) {
            // Must use exactly 3 of 5 community cards
            for (int i = 0; i < 4; i++) {
                for (int j = i + 1; j < 5; j++) {
                    List<Card> combo = new ArrayList<>(communityCards);
                    // Dropping the higher index first keeps the lower index valid: i = 1, j = 3
                    // removes card 3, then card 1, leaving cards 0, 2 and 4.
                    combo.remove(j); // Remove higher index first
                    combo.remove(i);
                    combinations.add(combo);
                }
            }
        }
        
        return combinations;
    }


    // Core hand evaluation logic
    private static String evaluateHand(List<Card> cards, PokerVariant variant, List<Card> communityCards) {
        // The sorted copy serves only describeHighCard, which reads its first element; the
        // category checks get the list as given.
        List<Card> sortedCards = new ArrayList<>(cards);
        Collections.sort(sortedCards, Collections.reverseOrder());
        
        // Check poker hands in descending order of rank
        if (hasStraightFlush(cards)) return describeStraightFlush(cards);
        if (hasFourOfAKind(cards)) return describeFourOfAKind(cards);
        if (hasFullHouse(cards)) return describeFullHouse(cards);
        if (hasFlush(cards)) return describeFlush(cards);
        if (hasStraight(cards)) return describeStraight(cards);
        if (hasThreeOfAKind(cards)) return describeThreeOfAKind(cards);
        if (hasTwoPair(cards)) return describeTwoPair(cards);
        if (hasOnePair(cards)) return describeOnePair(cards, variant, communityCards);
        return describeHighCard(sortedCards);
    }

    // Hand description methods
    private static String describeStraightFlush(List<Card> cards) {
        // Only a suit with five or more cards can hold the run, and among up to nine cards at most
        // one suit qualifies. Sorting a group reorders groupBySuit's own list, not the caller's.
        Map<Character, List<Card>> suitGroups = groupBySuit(cards);
        
        for (List<Card> suitedCards : suitGroups.values()) {
            if (suitedCards.size() >= 5) {
                Collections.sort(suitedCards, Collections.reverseOrder());
                if (hasStraight(suitedCards)) {
                    int highCard = findHighestCardInStraight(suitedCards);
                    String highCardName = highCard == 1 ? 
                        Rank.ACE.fullName :
                        Rank.fromValue(highCard).fullName;
                    // E.g. 9h through Kh give "King-High Straight Flush".
                    return String.format("%s-High Straight Flush", highCardName);
                }
            }
        }
        return "Straight Flush";
    }

    private static String describeFourOfAKind(List<Card> cards) {
        Map<Integer, Integer> rankCounts = countRanks(cards);
        for (Map.Entry<Integer, Integer> entry : rankCounts.entrySet()) {
            if (entry.getValue() == 4) {
                // The quad rank's name plus "s", e.g. "Four Kings".
                return String.format("Four %ss", Rank.fromValue(entry.getKey()).fullName);
            }
        }
        return "Four of a Kind";
    }

    /**
     * With two sets among 7 cards, the lower set gives the pair, as in "Jacks Full of Fours". With
     * no such rank this falls back to "Full House".
     */
    private static String describeFullHouse(List<Card> cards) {
        Map<Integer, Integer> rankCounts = countRanks(cards);
        int threeRank = -1;
        int pairRank = -1;
        
        for (Map.Entry<Integer, Integer> entry : rankCounts.entrySet()) {
            if (entry.getValue() == 3) {
                // A second set pushes the lower set into the pair slot whatever order the map
                // yields: sets of 4 then 11 give pairRank max(-1, min(-1,4)) = -1, then max(-1,
                // min(4,11)) = 4 with threeRank 11; 11 then 4 gives -1, then min(11,4) = 4.
                pairRank = Math.max(pairRank, Math.min(threeRank, entry.getKey()));
                threeRank = Math.max(threeRank, entry.getKey());
            } else if (entry.getValue() == 2) {
                // Among several pairs the highest is kept; trips with pairs of 9 and 5 end in
                // "Full of Nines".
                pairRank = Math.max(pairRank, entry.getKey());
            }
        }
        
        if (threeRank != -1 && pairRank != -1) {
            return String.format("%ss Full of %ss", 
                Rank.fromValue(threeRank).fullName,
                Rank.fromValue(pairRank).fullName);
        }
        return "Full House";
    }

    /**
     * Names the highest card of the five-or-more suit, e.g. "Ace-High Flush"; the rest of the
     * flush is not described.
     */
    private static String describeFlush(List<Card> cards) {
        Map<Character, List<Card>> suitGroups = groupBySuit(cards);
        for (List<Card> suitedCards : suitGroups.values()) {
            if (suitedCards.size() >= 5) {
                Collections.sort(suitedCards, Collections.reverseOrder());
                return String.format("%s-High Flush", suitedCards.get(0).rank.fullName);
            }
        }
        return "Flush";
    }

    /**
     * Both ends come from the same top-run scan: 4 to 10 among seven cards gives "Ten to Six
     * Straight", and A-2-3-4-5 gives high 5 and low 1, read as "Five to Ace Straight".
     */
    private static String describeStraight(List<Card> cards) {
        int highCard = findHighestCardInStraight(cards);
        int lowCard = findLowestCardInStraight(cards);
        
        // A low Ace is stored as 1, display it as Ace
        String highCardName = highCard == 1 ? 
            Rank.ACE.fullName :
            Rank.fromValue(highCard).fullName;
        
        String lowCardName = lowCard == 1 ? 
            Rank.ACE.fullName :
            Rank.fromValue(lowCard).fullName;
        
        return String.format("%s to %s Straight", highCardName, lowCardName);
    }

    /**
     * evaluateHand reaches this only after full houses are ruled out, so a single set remains and
     * its rank name forms "Three Xs".
     */
    private static String describeThreeOfAKind(List<Card> cards) {
        Map<Integer, Integer> rankCounts = countRanks(cards);
        for (Map.Entry<Integer, Integer> entry : rankCounts.entrySet()) {
            if (entry.getValue() == 3) {
                return String.format("Three %ss", Rank.fromValue(entry.getKey()).fullName);
            }
        }
        return "Three of a Kind";
    }

    /**
     * With three pairs among seven cards the top two are named: pairs of 4, 9 and 12 give "Two
     * Pair: Queens and Nines".
     */
    private static String describeTwoPair(List<Card> cards) {
        Map<Integer, Integer> rankCounts = countRanks(cards);
        List<Integer> pairs = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : rankCounts.entrySet()) {
            if (entry.getValue() == 2) {
                pairs.add(entry.getKey());
            }
        }
        if (pairs.size() >= 2) {
            Collections.sort(pairs, Collections.reverseOrder());
            return String.format("Two Pair: %ss and %ss", 
                Rank.fromValue(pairs.get(0)).fullName,
                Rank.fromValue(pairs.get(1)).fullName);
        }
        return "Two Pair";
    }

    private static String describeOnePair(List<Card> cards, PokerVariant variant, List<Card> communityCards) {
        // Find the pair first
        Map<Integer, Integer> rankCounts = countRanks(cards);
        // Callers reach this only with a hand already rated one pair, so at most one rank has a
        // count of 2 and the first match is that pair.
        int pairRank = -1;
        for (Map.Entry<Integer, Integer> entry : rankCounts.entrySet()) {
            if (entry.getValue() == 2) {
                pairRank = entry.getKey();
                break;
            }
        }

        if (pairRank == -1) return "One Pair"; // Fallback

        // Only exclusive Hold'em with the pair rank on the board gets the detailed description
        final int finalPairRank = pairRank;
        // Everything except HOLDEM_EXCLUSIVE with a board showing the pair rank gets plain text; a
        // pocket pair of Queens on a 2-7-9 flop reads "Pair of Queens" even in that variant.
        if (variant != PokerVariant.HOLDEM_EXCLUSIVE || communityCards == null || variant == PokerVariant.HOLDEM_EXCLUSIVE && communityCards != null && communityCards.stream().noneMatch(c -> c.rank.value == finalPairRank)) {
            return String.format("Pair of %ss", Rank.fromValue(pairRank).fullName);
        }
        
        // Rest of Holdem-specific logic for kicker
        List<Card> nonPairCards = new ArrayList<>();
        // Cards of the hand that are not of the pair rank, highest first, so the kicker search
        // below meets the best one first.
        for (Card card : cards) {
            if (card.rank.value != pairRank) {
                nonPairCards.add(card);
            }
        }
        Collections.sort(nonPairCards, Collections.reverseOrder());
        
        // Get community-only non-pair cards
        List<Card> communityNonPairCards = new ArrayList<>();
        for (Card card : communityCards) {
            if (card.rank.value != pairRank) {
                communityNonPairCards.add(card);
            }
        }
        Collections.sort(communityNonPairCards, Collections.reverseOrder());

        // Determine pair position on board
        String pairPosition = "";
        
        // On a flop the distinct board ranks, highest first, give top, middle or bottom. The pair
        // rank is on the board, so the chain stops at a matching index before reading past the
        // two-entry list of a paired flop. Board K 8 3 with a pair of Eights gives "Middle Pair".
        if (communityCards.size() == 3) {
            // Flop (3 community cards)
            List<Integer> communityRanks = communityCards.stream()
                .map(c -> c.rank.value)
                .distinct()
                .sorted(Collections.reverseOrder())
                .collect(Collectors.toList());
                
            if (pairRank == communityRanks.get(0)) {
                pairPosition = "Top Pair";
            } else if (pairRank == communityRanks.get(1)) {
                pairPosition = "Middle Pair";
            } else if (pairRank == communityRanks.get(2)) {
                pairPosition = "Bottom Pair";
            }
        } else {
            // Turn or river (4-5 community cards)
            int maxCommunityRank = communityCards.stream()
                .mapToInt(c -> c.rank.value)
                .max()
                .orElse(0);
                
            if (pairRank == maxCommunityRank) {
                pairPosition = "Top Pair";
            } else if (pairRank == Collections.min(communityCards, Comparator.comparingInt(c -> c.rank.value)).rank.value) {
                pairPosition = "Bottom Pair";
            } else {
                pairPosition = String.format("Pair of %ss", Rank.fromValue(pairRank).fullName);
            }
        }

        // Find the kicker (highest non-pair card not on community)
        Card kicker = null;
        // The kicker is the highest non-pair card whose rank and suit match no board card, i.e. a
        // card the player holds.
        for (Card card : nonPairCards) {
            boolean isFromCommunity = false;
            for (Card communityCard : communityNonPairCards) {
                if (card.rank == communityCard.rank && card.suit == communityCard.suit) {
                    isFromCommunity = true;
                    break;
                }
            }
            if (!isFromCommunity) {
                kicker = card;
                break;
            }
        }

        // Happens when no hole card other than the pairing one is among the five cards, leaving
        // only board cards beside the pair.
        if (kicker == null) {
            // No kicker (all other cards are from community)
            return pairPosition;
        }

        // Determine kicker type by comparing to potential missing cards
        boolean isTopKicker = false;
        boolean isGoodKicker = false;
        boolean isWeakKicker = false;
        
        // Get all possible ranks (1-14)
        TreeSet<Integer> potentialKickers = new TreeSet<>(Collections.reverseOrder());
        for (int i = 14; i >= 1; i--) { // A=14, K=13,...,2=2
            potentialKickers.add(i);
        }
        
        // Remove pair rank
        potentialKickers.remove(pairRank);
        
        // Remove ranks showing on the board
        for (Card communityCard : communityCards) {
            potentialKickers.remove(communityCard.rank.value);
        }

        // Determine kicker type
        if (kicker.rank.value == potentialKickers.first()) {
            isTopKicker = true;
        } else if (kicker.rank.value > potentialKickers.first() - 3) {
            isGoodKicker = true;
        } else if (kicker.rank.value < pairRank) {
            isWeakKicker = true;
        }

        // Format kicker description
        if (isTopKicker) {
            return pairPosition + " with Top Kicker";
        } else if (isGoodKicker) {
            return pairPosition + " with Good Kicker";
        } else if (isWeakKicker) {
            return pairPosition + " with Weak Kicker";
        } else {
            return String.format("%s with a %s Kicker", 
                pairPosition,
                kicker.rank.fullName);
        }
    }


    /**
     * Takes the first card as the high card, so callers pass a list already sorted in descending
     * order; an empty list makes get(0) throw.
     */
    private static String describeHighCard(List<Card> cards) {
        Card highCard = cards.get(0);
        return String.format("%s High", highCard.rank.fullName);
    }

    // Helper methods
    private static int findHighestCardInStraight(List<Card> cards) {
        // Distinct ranks, with an Ace also added as 1, are scanned from the top for five that span
        // exactly 4, which in a sorted set of distinct values means consecutive. A K Q J 10 3 2
        // gives 14; A 2 3 4 5 gives ranks 1 2 3 4 5 14, where the top window 2..14 fails and 1..5
        // returns 5. With no run the highest distinct rank comes back.
        Set<Integer> ranks = new HashSet<>();
        for (Card card : cards) {
            ranks.add(card.rank.value);
        }
        
        // Let an Ace also count as low
        if (ranks.contains(14)) {
            ranks.add(1);
        }
        
        List<Integer> sortedRanks = new ArrayList<>(ranks);
        Collections.sort(sortedRanks);
        
        // Scan from the top for five consecutive ranks
        for (int i = sortedRanks.size() - 1; i >= 4; i--) {
            if (sortedRanks.get(i) - sortedRanks.get(i-4) == 4) {
                return sortedRanks.get(i);
            }
        }
        
        // If no 5-card straight found, return highest card
        return sortedRanks.get(sortedRanks.size() - 1);
    }

    /**
     * Mirror of the high-end scan, returning the bottom of the highest run, e.g. 6 for a 4-to-10
     * spread; with no run it returns the lowest value, which is 1 whenever an Ace is present.
     */
    private static int findLowestCardInStraight(List<Card> cards) {
        Set<Integer> ranks = new HashSet<>();
        for (Card card : cards) {
            ranks.add(card.rank.value);
        }
        
        // Let an Ace also count as low
        if (ranks.contains(14)) {
            ranks.add(1);
        }
        
        List<Integer> sortedRanks = new ArrayList<>(ranks);
        Collections.sort(sortedRanks);
        
        // For wheel straights (A-2-3-4-5), return 1 as low card (Ace)
        for (int i = sortedRanks.size() - 1; i >= 4; i--) {
            if (sortedRanks.get(i) - sortedRanks.get(i-4) == 4) {
                return sortedRanks.get(i-4);
            }
        }
        
        // If no 5-card straight found, return lowest card
        return sortedRanks.get(0);
    }

    /**
     * The run is tested within each suit group, so five hearts plus an off-suit straight is not
     * enough; the five suited cards must run themselves.
     */
    private static boolean hasStraightFlush(List<Card> cards) {
        if (cards.size() < 5) return false;
        Map<Character, List<Card>> suitGroups = groupBySuit(cards);
        for (List<Card> suitedCards : suitGroups.values()) {
            if (suitedCards.size() >= 5 && hasStraight(suitedCards)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups cards by suit code into fresh lists, keeping input order inside each; callers sort
     * these lists in place without reordering their own list.
     */
    private static Map<Character, List<Card>> groupBySuit(List<Card> cards) {
        Map<Character, List<Card>> suitGroups = new HashMap<>();
        for (Card card : cards) {
            suitGroups.computeIfAbsent(card.suit.code, k -> new ArrayList<>()).add(card);
        }
        return suitGroups;
    }

    private static boolean hasFourOfAKind(List<Card> cards) {
        Map<Integer, Integer> rankCounts = countRanks(cards);
        // True when some rank is held exactly four times.
        return rankCounts.containsValue(4);
    }

    private static boolean hasFullHouse(List<Card> cards) {
        if (cards.size() < 5) return false;
        Map<Integer, Integer> rankCounts = countRanks(cards);
        // With fewer than 5 cards a full house is impossible, so those are rejected early. Among 7
        // cards a second set gives the pair as well.
        return rankCounts.containsValue(3)
                && (rankCounts.containsValue(2) || Collections.frequency(rankCounts.values(), 3) > 1);
    }

    private static boolean hasFlush(List<Card> cards) {
        // Five or more of one suit; fewer than five cards are rejected at once.
        if (cards.size() < 5) return false;
        Map<Character, List<Card>> suitGroups = groupBySuit(cards);
        return suitGroups.values().stream()
                         .anyMatch(suitedCards -> suitedCards.size() >= 5);
    }

    /**
     * Same distinct-rank set with the Ace doubled as 1, scanned upward for a five-wide window
     * spanning 4: ranks 2 3 4 5 6 qualify, and A 2 3 4 5 does through the added 1.
     */
    private static boolean hasStraight(List<Card> cards) {
        if (cards.size() < 5) return false;
        Set<Integer> ranks = new HashSet<>();
        for (Card card : cards) {
            ranks.add(card.rank.value);
        }
        
        // Let an Ace also count as low
        if (ranks.contains(14)) {
            ranks.add(1);
        }
        
        List<Integer> sortedRanks = new ArrayList<>(ranks);
        Collections.sort(sortedRanks);
        
        for (int i = 0; i <= sortedRanks.size() - 5; i++) {
            if (sortedRanks.get(i+4) - sortedRanks.get(i) == 4) {
                return true;
            }
        }
        return false;
    }


    private static boolean hasThreeOfAKind(List<Card> cards) {
        Map<Integer, Integer> rankCounts = countRanks(cards);
        // Counts a rank seen exactly three times; both callers test quads first, so a four-card
        // rank never reaches this as trips.
        return rankCounts.containsValue(3);
    }

    private static boolean hasTwoPair(List<Card> cards) {
        // Needs at least two ranks with exactly two cards; a set does not count as one of them.
        Map<Integer, Integer> rankCounts = countRanks(cards);
        return rankCounts.values().stream()
                 .filter(count -> count == 2)
                 .count() >= 2;
    }

    private static boolean hasOnePair(List<Card> cards) {
        Map<Integer, Integer> rankCounts = countRanks(cards);
        return rankCounts.containsValue(2);
    }

    /**
     * Empty input is not monochrome; otherwise every card must share the first card's suit code.
     */
    private static boolean isMonochrome(List<Card> cards) {
        if (cards.isEmpty()) return false;
        char firstSuit = cards.get(0).suit.code;
        return cards.stream().allMatch(card -> card.suit.code == firstSuit);
    }

    private static boolean hasFourFlush(List<Card> cards) {
        Map<Character, Integer> suitCounts = new HashMap<>();
        for (Card card : cards) {
            // Tallies cards per suit code; the test is for exactly four, so five of one suit
            // returns false.
            suitCounts.merge(card.suit.code, 1, Integer::sum);
        }
        return suitCounts.values().stream()
                        .anyMatch(count -> count == 4);
    }

    private static Map<Integer, Integer> countRanks(List<Card> cards) {
        // Maps each rank value to how many cards carry it; the describe and get-rank helpers loop
        // over this map and take the first matching entry.
        Map<Integer, Integer> rankCounts = new HashMap<>();
        for (Card card : cards) {
            rankCounts.put(card.rank.value, rankCounts.getOrDefault(card.rank.value, 0) + 1);
        }
        return rankCounts;
    }

    private static List<Card> parseCards(String[] cardsStr) {
        // One Card per string, in order; duplicates such as the repeated "Kh" in main are not
        // rejected here.
        List<Card> cards = new ArrayList<>();
        for (String cardStr : cardsStr) {
            cards.add(new Card(cardStr));
        }
        return cards;
    }


    /**
     * Orders two hands: positive when hand1 is stronger, negative when weaker, 0 when equal. Both
     * must hold 2 to 5 cards, so callers with seven cards, as calculateNutsRanking, pass 5-card
     * subsets. The category from getHandStrength decides first; equal categories go to the
     * type-specific comparison, where ignoreKickers stops after the defining ranks.
     */
    public static int compareHands(List<Card> hand1, List<Card> hand2, boolean ignoreKickers) {
        // Validate inputs
        if (hand1.size() < 2 || hand1.size() > 5 || hand2.size() < 2 || hand2.size() > 5) {
            throw new IllegalArgumentException("Hands must contain between 2 and 5 cards");
        }
        
        // First, determine the poker hand rankings
        int hand1Rank = getHandStrength(hand1);
        int hand2Rank = getHandStrength(hand2);
        
        // If ranks are different, return comparison based on hand rank
        if (hand1Rank != hand2Rank) {
            // E.g. a flush (6) against a straight (5) returns positive without looking at the
            // cards.
            return Integer.compare(hand1Rank, hand2Rank);
        }
        
        // If ranks are equal, compare based on specific hand type
        return compareEqualRankHands(hand1, hand2, hand1Rank, ignoreKickers);
    }

    // Determine the strength of the hand (1-9, 9 being the strongest)
    private static int getHandStrength(List<Card> hand) {
        // Check for straight flush
        if (hasStraightFlush(hand)) return 9;
        
        // Check for four of a kind
        if (hasFourOfAKind(hand)) return 8;
        
        // Check for full house
        if (hasFullHouse(hand)) return 7;
        
        // Check for flush
        if (hasFlush(hand)) return 6;
        
        // Check for straight
        if (hasStraight(hand)) return 5;
        
        // Check for three of a kind
        if (hasThreeOfAKind(hand)) return 4;
        
        // Check for two pair
        if (hasTwoPair(hand)) return 3;
        
        // Check for pair
        if (hasOnePair(hand)) return 2;
        
        // High card
        return 1;
    }

    // Detailed comparison for hands with equal ranks
    private static int compareEqualRankHands(List<Card> hand1, List<Card> hand2, 
                                             int handRank, boolean ignoreKickers) {
        // Flushes, straights, straight flushes and full houses are compared in full whatever
        // ignoreKickers says; for high card, ignoreKickers makes any two hands equal.
        switch (handRank) {
            case 9: // Straight Flush
                return compareStraightFlushes(hand1, hand2);
            
            case 8: // Four of a Kind
                return compareFourOfAKind(hand1, hand2, ignoreKickers);
            
            case 7: // Full House
                return compareFullHouses(hand1, hand2);
            
            case 6: // Flush
                return compareFlushes(hand1, hand2);
            
            case 5: // Straight
                return compareStraights(hand1, hand2);
            
            case 4: // Three of a Kind
                return compareThreeOfAKind(hand1, hand2, ignoreKickers);
            
            case 3: // Two Pair
                return compareTwoPairs(hand1, hand2, ignoreKickers);
            
            case 2: // One Pair
                return compareOnePair(hand1, hand2, ignoreKickers);
            
            case 1: // High card (or lowest ranking hand)
            default:
                return ignoreKickers ? 0 : compareHighCards(hand1, hand2);
        }
    }

    private static int compareStraightFlushes(List<Card> hand1, List<Card> hand2) {
        // The top of the highest run decides, so a wheel (5) loses to a six-high straight flush
        // (6).
        int hand1High = findHighestCardInStraight(hand1);
        int hand2High = findHighestCardInStraight(hand2);
        
        return Integer.compare(hand1High, hand2High);
    }

    private static int compareFourOfAKind(List<Card> hand1, List<Card> hand2, boolean ignoreKickers) {
        // Quad rank first, then, unless ignoreKickers is set, the remaining cards highest first.
        int rank1 = getFourOfAKindRank(hand1);
        int rank2 = getFourOfAKindRank(hand2);
        
        // If four of a kind ranks are different, compare them
        if (rank1 != rank2) {
            return Integer.compare(rank1, rank2);
        }
        
        // If ignoring kickers, return 0
        if (ignoreKickers) {
            return 0;
        }
        
        // Compare kickers
        return compareKickers(
            getKickers(hand1, rank1), 
            getKickers(hand2, rank2)
        );
    }

    /**
     * Reached only from compareFourOfAKind once the category is known to be quads; the throw marks
     * a hand without one.
     */
    private static int getFourOfAKindRank(List<Card> hand) {
        Map<Integer, Integer> rankCounts = countRanks(hand);
        for (Map.Entry<Integer, Integer> entry : rankCounts.entrySet()) {
            if (entry.getValue() == 4) {
                return entry.getKey();
            }
        }
        throw new IllegalStateException("No four of a kind found");
    }

    /**
     * Trips rank first, then the pair; in the 5-card hands compareHands sees, a full house has
     * exactly one of each.
     */
    private static int compareFullHouses(List<Card> hand1, List<Card> hand2) {
        // Compare the three-of-a-kind part first
        int threeRank1 = getThreeOfAKindRank(hand1);
        int threeRank2 = getThreeOfAKindRank(hand2);
        
        if (threeRank1 != threeRank2) {
            return Integer.compare(threeRank1, threeRank2);
        }
        
        // If three-of-a-kinds are equal, compare the pair
        return Integer.compare(getPairRank(hand1), getPairRank(hand2));
    }

    /**
     * Card by card from the top: A J 9 6 3 beats A J 8 7 5 at the third card; an equal common
     * prefix falls back to the longer list.
     */
    private static int compareFlushes(List<Card> hand1, List<Card> hand2) {
        // Sort both hands in descending order
        List<Card> sortedHand1 = new ArrayList<>(hand1);
        List<Card> sortedHand2 = new ArrayList<>(hand2);
        
        Collections.sort(sortedHand1, Collections.reverseOrder());
        Collections.sort(sortedHand2, Collections.reverseOrder());
        
        // Compare card by card
        for (int i = 0; i < Math.min(sortedHand1.size(), sortedHand2.size()); i++) {
            int comparison = Integer.compare(
                sortedHand1.get(i).rank.value, 
                sortedHand2.get(i).rank.value
            );
            if (comparison != 0) {
                return comparison;
            }
        }
        
        return Integer.compare(sortedHand1.size(), sortedHand2.size());
    }


    private static int compareStraights(List<Card> hand1, List<Card> hand2) {
        // Same top-of-run rule as straight flushes: Ace-high gives 14 and a wheel 5.
        int hand1High = findHighestCardInStraight(hand1);
        int hand2High = findHighestCardInStraight(hand2);
        
        return Integer.compare(hand1High, hand2High);
    }

    private static int compareThreeOfAKind(List<Card> hand1, List<Card> hand2, boolean ignoreKickers) {
        // Set rank first, then the other cards highest first unless ignoreKickers is set.
        int rank1 = getThreeOfAKindRank(hand1);
        int rank2 = getThreeOfAKindRank(hand2);
        
        // If three of a kind ranks are different, compare them
        if (rank1 != rank2) {
            return Integer.compare(rank1, rank2);
        }
        
        // If ignoring kickers, return 0
        if (ignoreKickers) {
            return 0;
        }
        
        // Compare kickers
        return compareKickers(
            getKickers(hand1, rank1), 
            getKickers(hand2, rank2)
        );
    }

    /**
     * First rank with exactly three cards; throws when none exists.
     */
    private static int getThreeOfAKindRank(List<Card> hand) {
        Map<Integer, Integer> rankCounts = countRanks(hand);
        for (Map.Entry<Integer, Integer> entry : rankCounts.entrySet()) {
            if (entry.getValue() == 3) {
                return entry.getKey();
            }
        }
        throw new IllegalStateException("No three of a kind found");
    }

    private static int compareTwoPairs(List<Card> hand1, List<Card> hand2, boolean ignoreKickers) {
        // Get the two pair ranks
        List<Integer> pairs1 = getPairRanks(hand1);
        // Both lists come back ascending, so index 1 holds the higher pair and index 0 the lower.
        List<Integer> pairs2 = getPairRanks(hand2);
        
        // Compare higher pair first
        int highPairComparison = Integer.compare(pairs1.get(1), pairs2.get(1));
        // K K 4 4 9 against K K 7 7 2: the Kings tie, and the lower pairs 4 and 7 make the result
        // negative before any kicker is seen.
        if (highPairComparison != 0) {
            return highPairComparison;
        }
        
        // Compare lower pair
        int lowPairComparison = Integer.compare(pairs1.get(0), pairs2.get(0));
        if (lowPairComparison != 0) {
            return lowPairComparison;
        }
        
        // If ignoring kickers, return 0
        if (ignoreKickers) {
            return 0;
        }
        
        // Compare remaining kicker
        return compareKickers(
            getKickersForTwoPair(hand1, pairs1), 
            getKickersForTwoPair(hand2, pairs2)
        );
    }

    private static int compareOnePair(List<Card> hand1, List<Card> hand2, boolean ignoreKickers) {
        // Pair rank first, then the other cards highest first unless ignoreKickers is set.
        int rank1 = getPairRank(hand1);
        int rank2 = getPairRank(hand2);
        
        // If pair ranks are different, compare them
        if (rank1 != rank2) {
            return Integer.compare(rank1, rank2);
        }
        
        // If ignoring kickers, return 0
        if (ignoreKickers) {
            return 0;
        }
        
        // Compare kickers
        return compareKickers(
            getKickers(hand1, rank1), 
            getKickers(hand2, rank2)
        );
    }

    // Utility method to get the rank of a pair
    private static int getPairRank(List<Card> hand) {
        // First rank with exactly two cards; callers are compareOnePair and compareFullHouses,
        // where that rank is the only count of 2.
        Map<Integer, Integer> rankCounts = countRanks(hand);
        for (Map.Entry<Integer, Integer> entry : rankCounts.entrySet()) {
            if (entry.getValue() == 2) {
                return entry.getKey();
            }
        }
        throw new IllegalStateException("No pair found");
    }

    // Utility method to get the ranks of the two pairs
    private static List<Integer> getPairRanks(List<Card> hand) {
        // Collects every rank held exactly twice; in a 5-card two-pair hand that is two ranks.
        List<Integer> pairs = new ArrayList<>();
        Map<Integer, Integer> rankCounts = countRanks(hand);
        
        for (Map.Entry<Integer, Integer> entry : rankCounts.entrySet()) {
            if (entry.getValue() == 2) {
                pairs.add(entry.getKey());
            }
        }
        
        // Sort ascending so the higher pair comes last
        Collections.sort(pairs);
        return pairs;
    }


    // Compare high cards when no specific poker hand is found
    private static int compareHighCards(List<Card> hand1, List<Card> hand2) {
        // Card by card from the top like compareFlushes, but an equal common prefix returns 0
        // regardless of length.
        List<Card> sortedHand1 = new ArrayList<>(hand1);
        List<Card> sortedHand2 = new ArrayList<>(hand2);
        
        Collections.sort(sortedHand1, Collections.reverseOrder());
        Collections.sort(sortedHand2, Collections.reverseOrder());
        
        for (int i = 0; i < Math.min(sortedHand1.size(), sortedHand2.size()); i++) {
            int comparison = Integer.compare(
                sortedHand1.get(i).rank.value, 
                sortedHand2.get(i).rank.value
            );
            if (comparison != 0) {
                return comparison;
            }
        }
        
        return 0;
    }


    // Get kickers for a hand
    private static List<Card> getKickers(List<Card> hand, int excludeRank) {
        // Every card not of the excluded rank, highest first, ready for compareKickers.
        List<Card> kickers = new ArrayList<>();
        for (Card card : hand) {
            if (card.rank.value != excludeRank) {
                kickers.add(card);
            }
        }
        
        // Sort kickers in descending order
        Collections.sort(kickers, Collections.reverseOrder());
        return kickers;
    }

    // Get kickers for two pair hand
    private static List<Card> getKickersForTwoPair(List<Card> hand, List<Integer> pairRanks) {
        // Cards outside both pair ranks; in a 5-card two-pair hand this is the single fifth card.
        List<Card> kickers = new ArrayList<>();
        for (Card card : hand) {
            if (!pairRanks.contains(card.rank.value)) {
                kickers.add(card);
            }
        }
        
        // Sort kickers in descending order
        Collections.sort(kickers, Collections.reverseOrder());
        return kickers;
    }

    // Compare kickers for tie-breaking
    private static int compareKickers(List<Card> kickers1, List<Card> kickers2) {
        // Compares position by position; when one list runs out first the longer one wins, e.g.
        // [A, 7] over [A].
        for (int i = 0; i < Math.min(kickers1.size(), kickers2.size()); i++) {
            int comparison = Integer.compare(
                kickers1.get(i).rank.value, 
                kickers2.get(i).rank.value
            );
            if (comparison != 0) {
                return comparison;
            }
        }
        return Integer.compare(kickers1.size(), kickers2.size());
    }



    /**
     * Runs each sample through every PokerVariant and prints either the description or the
     * rejection message.
     */
    public static void main(String[] args) {
        // Test cases
        String[][] testCases = {
            {"Ah", "Kh", "7h", "8h", "9h", "Th", "Jh"},  // Straight flush
            {"2c", "3c", "Ah", "Kh", "Qh", "Jh", "Th"},  // Straight flush
            {"As", "Ks", "7h", "8h", "9h"},  // High card
            {"2c", "3c", "Kh", "Kh", "Kh"}   // Invalid case - three Kings
        };
        
        for (String[] testCase : testCases) {
            // Split into hole cards and community cards
            String[] holeCards = {testCase[0], testCase[1]};
            // The rest form the board: five cards for the 7-string samples, three for the 5-string
            // ones.
            String[] communityCards = Arrays.copyOfRange(testCase, 2, testCase.length);
            
            // Test each poker variant
            for (PokerVariant variant : PokerVariant.values()) {
                // Only IllegalArgumentException is caught; any other exception ends the run.
                try {
                    String handType = identifyHand(holeCards, communityCards, variant);
                    System.out.println(
                        "Variant: " + variant + 
                        " | Hole Cards: " + String.join(", ", holeCards) + 
                        " | Community Cards: " + String.join(", ", communityCards) + 
                        " -> " + handType
                    );
                } catch (IllegalArgumentException e) {
                    System.out.println(
                        "Invalid input for variant " + variant + ": " + e.getMessage()
                    );
                }
            }
            System.out.println();
        }
    }
}
