package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.Card;
import com.pokercopilot.parser.model.Cards;
import com.pokercopilot.parser.model.Hand;
import com.pokercopilot.parser.model.PlayerAction;
import com.pokercopilot.parser.model.Result;
import com.belsalix.hand.mapper.config.ConversionOptions;
import com.belsalix.hand.mapper.converters.CardConverter;
import com.belsalix.hand.schema.entities.HandHistory;
import com.belsalix.hand.schema.entities.Showdown;
import com.belsalix.hand.schema.entities.Winner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapper for game results/showdown information.
 * 
 * Maps:
 * - Pot
 * - Cards per player
 * - Winners from the result declarations
 * 
 * For PcpToBelsaLixConverter
 * 
 * - Pot: total pot including rake when available, otherwise the supplied final pot
 *   or the per-street reconstruction
 * - Hands: cards for each player with known cards
 * - Winners: every player who collected money; Winner is the one who collected the most
 */
public class GameResultsMapper {

    private final ConversionOptions options;

    public GameResultsMapper(ConversionOptions options) {
        this.options = options;
    }

    /**
     * Map PCP result declarations to SS Showdown structure.
     * 
     * @param pcpHand Source PCP Hand object
     * @param belsaLixHandHistory Target SS HandHistory object
     * @param playerMetadata Player name mapping
     */
    public void mapResults(Hand pcpHand, HandHistory belsaLixHandHistory, PlayerMetadataService playerMetadata) {
        mapResults(pcpHand, belsaLixHandHistory, playerMetadata, null);
    }

    /**
     * @param finalPotParserUnits a final pot (parser units) to use as the showdown {@code Pot} when
     * PokerCopilot's {@code totalPotIncludingRake} is missing. {@code null} falls back to the
     * per-street reconstruction.
     */
    public void mapResults(Hand pcpHand, HandHistory belsaLixHandHistory, PlayerMetadataService playerMetadata,
            Long finalPotParserUnits) {
        // When output stops after the hero's fold or all-in, no Showdown is set at all.
        if (options.isStopAfterHeroFoldOrAllIn() && RoundDataMapper.heroFoldedOrAllIn(pcpHand)) {
            return;
        }

        Showdown showdown = new Showdown();

        long bigBlind = pcpHand.getTableDeclaration().getBigBlind();
        double bigBlindBase = ConversionUtils.convertMonetaryValue(bigBlind);

        double potBase;
        // Prefer PokerCopilot's total-pot-including-rake; otherwise the supplied final pot,
        // otherwise the per-street accrual.
        if (pcpHand.getTotalPotIncludingRake() > 0) {
            potBase = ConversionUtils.convertMonetaryValue(pcpHand.getTotalPotIncludingRake());
        } else if (finalPotParserUnits != null) {
            potBase = ConversionUtils.convertMonetaryValue(finalPotParserUnits);
        } else {
            potBase = ConversionUtils.calculatePotAfterRiver(pcpHand);
        }
        // Showdown.Pot is the base value, or big blinds when normalising.
        showdown.setPot(options.isEnableChipNormalizationToBb()
                ? ConversionUtils.normalizeToBigBlind(potBase, bigBlindBase)
                : potBase);

        Map<String, com.belsalix.hand.schema.entities.Hand> handMap = new HashMap<>();

        // Players are found through their actions, so one player appears many times. The map is
        // keyed by anonymized name, so each player keeps a single entry; a later action's
        // description can overwrite an earlier one, and a later action without one keeps it.
        for (PlayerAction playerAction : pcpHand.getAllActions()) {
            com.belsalix.hand.schema.entities.Hand hand = new com.belsalix.hand.schema.entities.Hand();
            if (pcpHand.getCardsMap().get(playerAction.getPlayer()) == null) {
                // No known cards for this action's player — skip.
            } else {
                Card[] cards = ((Cards) pcpHand.getCardsMap()
                        .get(playerAction.getPlayer()))
                        .getCards();
                hand.setCards(CardConverter.convertPcpCardsToBelsaLixCards(cards));
                if (playerAction.getDescription() != null) {
                    hand.setDescription(playerAction.getDescription());
                    handMap.put(playerMetadata.getAnonymizedName(playerAction), hand);
                } else {
                    handMap.putIfAbsent(playerMetadata.getAnonymizedName(playerAction), hand);
                }
            }
        }
        showdown.setHands(handMap);

        // Winners from the per-player result declarations, summed per player.
        Map<String, Long> collectedByPlayer = new LinkedHashMap<>();
        for (Result result : pcpHand.getResultDeclarations()) {
            // Zero or negative results are skipped, so only players who collected money become
            // winners.
            if (result.getPlayer() == null || result.getAmount() <= 0) {
                continue;
            }
            // Amounts are summed per player, for example a main pot plus a side pot, before
            // comparing winners.
            collectedByPlayer.merge(playerMetadata.getAnonymizedName(result.getPlayer()), result.getAmount(), Long::sum);
        }
        List<Winner> winners = new ArrayList<>();
        Winner winner = new Winner();
        long largestWin = 0;
        for (Map.Entry<String, Long> collected : collectedByPlayer.entrySet()) {
            Winner w = new Winner();
            w.setPlayer(collected.getKey());
            double amountBase = ConversionUtils.convertMonetaryValue(collected.getValue());
            w.setAmount(options.isEnableChipNormalizationToBb()
                    ? ConversionUtils.normalizeToBigBlind(amountBase, bigBlindBase)
                    : amountBase);
            winners.add(w);
            // The comparison is strict, so on a tie the first player in declaration order is kept
            // as the Winner.
            if (collected.getValue() > largestWin) {
                largestWin = collected.getValue();
                winner = w;
            }
        }
        if (!winners.isEmpty()) {
            showdown.setWinners(winners);
        }
        // If nobody collected money, Winner is still set to an empty Winner object, while Winners
        // is left unset.
        showdown.setWinner(winner);

        belsaLixHandHistory.setShowdown(showdown);
    }
}
