package com.belsalix.hand.mapper;

import com.belsalix.hand.schema.entities.Card;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Service class for generating poker hand descriptions.
 * 
 * Provides functionality to:
 * - Describe hole cards (e.g., "Pocket Kings", "Ace King Suited")
 * - Describe community cards (e.g., "Pair of Tens with Ace kicker", "Two Pair (Aces and Kings)")
 * - Describe hero's hand at the end of hand (e.g., "Jack high", "Pair of eights with Ten kicker")
 * 
 * Uses PokerHandIdentifier for community card descriptions and hero hand descriptions.
 */
public class HandDescriptionService {

	/**
	 * Generate a description of hole cards.
	 * 
	 * @param holeCards list containing exactly two hole cards
	 * @return descriptive string like "Pocket Kings" or "King Ten Offsuit", or null if input is invalid
	 */
	public static String getHoleCardDescription(List<Card> holeCards) {
		// Anything but exactly two cards, null included, gives null and not a partial description.
		if (holeCards == null || holeCards.size() != 2) {
			return null;
		}

		Card card1 = holeCards.get(0);
		Card card2 = holeCards.get(1);

		// Build two-character card strings (rank followed by suit)
		String card1Str = card1.rank.code + card1.suit.code;
		String card2Str = card2.rank.code + card2.suit.code;

		return getHoleCardDescriptionFromStrings(card1Str, card2Str);
	}

	/**
	 * Generate a description of community cards.
	 * Uses PokerHandIdentifier to analyze the best 5-card hand from the community cards.
	 * For flop card hands (3 cards), appends additional texture information.
	 * 
	 * @param boardCards list of community cards (3-5 cards)
	 * @return descriptive string like "Pair of Tens with Ace kicker" or "Two Pair (Aces and Kings)
	 *         - Typically favours original raiser - dynamic (two-tone)", or null if input is invalid
	 */
	public static String getBoardDescription(List<Card> boardCards) {
		// An empty board gives null, but a board of any other size is still passed to the
		// identifier; only three cards get the texture note.
		if (boardCards == null || boardCards.isEmpty()) {
			return null;
		}

		// Convert to String arrays for PokerHandIdentifier
		String[] boardCardsStr = new String[boardCards.size()];
		for (int i = 0; i < boardCards.size(); i++) {
			Card card = boardCards.get(i);
			boardCardsStr[i] = card.rank.code + card.suit.code;
		}

		// Use PokerHandIdentifier to describe the community cards
		String description = PokerHandIdentifier.identifyHand(
			new String[0],  // No hole cards for community cards
			boardCardsStr,
			PokerVariant.COMMUNITY_ONLY
		);

		// Append flop texture note if flop cards
		if (boardCards.size() == 3 && description != null && !description.isEmpty()) {
			// The texture note is added only when the identifier gave a non-empty description for
			// a flop of exactly three cards.
			description = appendFlopTextureNote(boardCards, description);
		}

		return description;
	}

	/**
	 * Append texture note to flop card description.
	 * Analyzes board texture and indicates which player type typically benefits.
	 * Also includes dynamic/static assessment and monotone/two-tone suffix.
	 * 
	 * @param boardCards the three flop cards
	 * @param baseDescription the base flop hand description to append to
	 * @return formatted description with texture note
	 */
	private static String appendFlopTextureNote(List<Card> boardCards, String baseDescription) {
		// A repeat of the caller's checks, so the method also gives back the base text unchanged
		// if it is called directly with bad input.
		if (boardCards == null || boardCards.size() != 3 || baseDescription == null || baseDescription.isEmpty()) {
			return baseDescription;
		}

		// Extract ranks (to numeric value) and suits
		int[] ranks = {
			getRankValue(boardCards.get(0).rank.code.charAt(0)),
			getRankValue(boardCards.get(1).rank.code.charAt(0)),
			getRankValue(boardCards.get(2).rank.code.charAt(0))
		};
		// Sorting ascending makes ranks[2] the high card and lets the pair and gap checks compare
		// neighbours only.
		Arrays.sort(ranks);

		// Detect board characteristics
		boolean isPaired = (ranks[0] == ranks[1] || ranks[1] == ranks[2]);
		// For trips, isPaired is true as well, so later checks that mean "pair only" must also
		// test !isTrips.
		boolean isTrips = (ranks[0] == ranks[2]);
		
		// Flush texture: count distinct suits
		HashSet<Character> suits = new HashSet<>();
		suits.add(boardCards.get(0).suit.code);
		suits.add(boardCards.get(1).suit.code);
		suits.add(boardCards.get(2).suit.code);
		int distinctSuits = suits.size();
		boolean isMonotone = (distinctSuits == 1);
		boolean isTwoTone = (distinctSuits == 2);
		
		// Streetiness
		int gap1 = ranks[1] - ranks[0];
		int gap2 = ranks[2] - ranks[1];
		boolean veryConnected = (gap1 <= 1 && gap2 <= 1);
		// straighty also covers a one-gap spread, e.g. 5-6-7 or 5-7-7 where ranks[0]+2 equals
		// ranks[2]; a board such as 5-7-9 does not count.
		boolean straighty = veryConnected || ((ranks[0] + 2) == ranks[2]);

		// Cache high card for multiple comparisons
		int high = ranks[2];
		int mid = ranks[1];

		// Scoring system
		int score = 0;

		// Rank-based score
		if (high == 14) score += 3;
		else if (high == 13) score += 2;
		else if (high == 12) score += 1;

		// Bonus for two or more broadway cards
		int numBroadways = (ranks[0] >= 11 ? 1 : 0) + (ranks[1] >= 11 ? 1 : 0) + (ranks[2] >= 11 ? 1 : 0);
		// Broadway here means Jack or higher (value 11 and up); e.g. K-Q-4 scores 2 for the king
		// plus 1 bonus, 3 in all.
		if (numBroadways >= 2) score += 1;

		// Penalties for connected/straighty low boards and low two-tone boards
		if (high <= 10 && (veryConnected || straighty)) score -= 2;
		// Example: 9-8-7 two-tone scores 0, -2 for the low connected board and -1 for two-tone,
		// giving -3, so it favours callers.
		if (isTwoTone && high <= 11) score -= 1;

		// Bonus for paired high cards
		if (isPaired && !isTrips && high >= 12) score += 1;

		// Monotone: ace-high keeps at least a mild raiser edge, otherwise neutral
		if (isMonotone) {
			// A monotone board drops all earlier scoring: ace-high is at least 1, which stays
			// Balanced unless already 2 or more, and any other monotone board is 0.
			score = (high == 14) ? Math.max(score, 1) : 0;
		}

		// Determine favour
		String favour = score >= 2 ? "Typically favours original raiser" : 
		                score <= -2 ? "Typically favours callers" : "Balanced";

		// Calculate dynamism
		boolean dynamic = isMonotone || isTwoTone || veryConnected || straighty || (high <= 10 && mid <= 8);
		String dynamism = dynamic ? "dynamic" : "static";

		// Build suffix
		boolean suppressMonotoneSuffix = baseDescription.contains("Monochrome");
		String suffix = isMonotone && !suppressMonotoneSuffix ? " (monotone)" : (isTwoTone ? " (two-tone)" : "");

		return baseDescription + " - " + favour + " - " + dynamism + suffix;
	}

	/**
	 * Generate a description of the hero's final hand.
	 * Uses PokerHandIdentifier to analyze hero's best 5-card hand using both hole and community cards.
	 * 
	 * @param holeCards list containing exactly two hole cards (hero's cards)
	 * @param boardCards list of community cards
	 * @return descriptive string like "Jack high" or "Pair of eights with Ten kicker", or null if input is invalid
	 */
	public static String getHeroHandDescription(List<Card> holeCards, List<Card> boardCards) {
		// Hero descriptions need at least one board card; a preflop call with an empty board gives
		// null.
		if (holeCards == null || holeCards.size() != 2 || boardCards == null || boardCards.isEmpty()) {
			return null;
		}

		// Convert to String arrays for PokerHandIdentifier
		String[] holeCardsStr = new String[2];
		holeCardsStr[0] = holeCards.get(0).rank.code + holeCards.get(0).suit.code;
		holeCardsStr[1] = holeCards.get(1).rank.code + holeCards.get(1).suit.code;

		String[] boardCardsStr = new String[boardCards.size()];
		for (int i = 0; i < boardCards.size(); i++) {
			Card card = boardCards.get(i);
			boardCardsStr[i] = card.rank.code + card.suit.code;
		}

		// Use PokerHandIdentifier to describe hero's hand
		return PokerHandIdentifier.identifyHand(
			holeCardsStr,
			boardCardsStr,
			PokerVariant.HOLDEM_EXCLUSIVE
		);
	}

	/**
	 * Detects the best draw for a hero at the current betting round.
	 * Uses PokerDrawAnalyzer to analyze hole cards and board cards.
	 * 
	 * @param holeCards list containing exactly two hole cards (hero's cards)
	 * @param boardCards list of community cards (flop 3, turn 4, river 5)
	 * @param roundName the current betting round (e.g., "Preflop", "Turn")
	 * @return draw description, or null if cannot detect or round is preflop/river
	 */
	public static String getHeroBestDraw(List<Card> holeCards, List<Card> boardCards, String roundName) {
		// No draws at Preflop or River
		if (roundName == null || roundName.equals("Preflop") || roundName.equals("River")) {
			return null;
		}

		if (holeCards == null || holeCards.size() != 2 || boardCards == null || boardCards.isEmpty()) {
			return null;
		}

		try {
			// Use PokerDrawAnalyzer to analyze draws - it returns string representation
			PokerDrawAnalyzer analyzer = 
				new PokerDrawAnalyzer(holeCards, boardCards);
			
			String drawDescription = analyzer.analyzeDraws();
			
			// Exclude if no draws detected ("No Draw" is returned by analyzer)
			return (!"No Draw".equals(drawDescription)) ? drawDescription : null;
		} catch (Exception e) {
			// If anything goes wrong, gracefully return null
			return null;
		}
	}

	/**
	 * Get hole card description from string representations.
	 * Logic: Determine the higher rank first, then generate description by placing higher rank first.
	 * 
	 * @param card1 first hole card (e.g., "Ac" for Ace of clubs)
	 * @param card2 second hole card
	 * @return description string
	 */
	private static String getHoleCardDescriptionFromStrings(String card1, String card2) {
		char rank1 = card1.charAt(0);
		char rank2 = card2.charAt(0);
		char suit1 = card1.charAt(1);
		char suit2 = card2.charAt(1);

		String readableRank1 = convertRankToReadable(rank1);
		String readableRank2 = convertRankToReadable(rank2);

		// If pocket pair
		if (rank1 == rank2) {
			// Only the face cards have their own plural; any other pair takes the readable rank
			// plus "s", e.g. "Pocket Tens" or "Pocket 8s".
			return "Pocket " + (readableRank1.equals("Ace") ? "Aces" :
			                     readableRank1.equals("King") ? "Kings" :
			                     readableRank1.equals("Queen") ? "Queens" :
			                     readableRank1.equals("Jack") ? "Jacks" :
			                     readableRank1 + "s"); // For other ranks, add "s"
		} else {
			// Different ranks
			boolean isSuited = (suit1 == suit2);
			
			// Determine higher rank
			int rank1Value = getRankValue(rank1);
			int rank2Value = getRankValue(rank2);
			
			// On equal values the first card counts as higher, though equal ranks have already
			// been handled above.
			String higherRank = rank1Value >= rank2Value ? readableRank1 : readableRank2;
			String lowerRank = rank1Value >= rank2Value ? readableRank2 : readableRank1;
			
			return higherRank + " " + lowerRank + (isSuited ? " Suited" : " Offsuit");
		}
	}

	/**
	 * Convert rank character to readable string
	 */
	private static String convertRankToReadable(char rank) {
		switch (rank) {
			case 'A': return "Ace";
			case 'K': return "King";
			case 'Q': return "Queen";
			case 'J': return "Jack";
			case 'T': return "Ten";
			default: return String.valueOf(rank);
		}
	}

	/**
	 * Get numeric value for rank ordering (higher value = higher rank)
	 */
	private static int getRankValue(char rank) {
		switch (rank) {
			case 'A': return 14;
			case 'K': return 13;
			case 'Q': return 12;
			case 'J': return 11;
			case 'T': return 10;
			// Digit ranks map to their own value; a rank char that is neither a digit nor a letter
			// gives -1 from getNumericValue, and a letter outside AKQJT gives its base-36 value.
			default: return Character.getNumericValue(rank);
		}
	}
}
