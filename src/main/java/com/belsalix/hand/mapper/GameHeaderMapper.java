package com.belsalix.hand.mapper;

import com.pokercopilot.parser.model.GameType;
import com.pokercopilot.parser.model.Hand;
import com.belsalix.hand.mapper.config.ConversionOptions;
import com.belsalix.hand.mapper.converters.GameConverter;
import com.belsalix.hand.mapper.converters.LimitConverter;
import com.belsalix.hand.schema.entities.Blinds;
import com.belsalix.hand.schema.entities.HandHistory;

/**
 * Mapper for game header information.
 * 
 * Maps from the PCP hand onto the SS HandHistory:
 * - Game, Limit, Network, Description
 * - Ante, Blinds
 * - TableSize
 * - Currency
 * - IsTournament
 * - BlindLevel, IsKnockout
 * - HeroFinishPosition, HeroPrize
 * 
 * For PcpToBelsaLixConverter
 */
public class GameHeaderMapper {

    private final ConversionOptions options;

    public GameHeaderMapper(ConversionOptions options) {
        this.options = options;
    }

    /**
     * Map PCP Hand tableDeclaration to SS HandHistory game header fields.
     * 
     * Sets:
     * - Game
     * - Limit
     * - IsTournament
     * - Blinds
     * - Network
     * - Description (for tournaments)
     * 
     * @param pcpHand Source PCP Hand object
     * @param belsaLixHandHistory Target SS HandHistory object
     */
    public void mapHeader(Hand pcpHand, HandHistory belsaLixHandHistory) {
        belsaLixHandHistory.setGame(GameConverter.fromPcpToBelsaLix(pcpHand.getTableDeclaration().getGameType()));
        belsaLixHandHistory.setLimit(LimitConverter.fromPcpToBelsaLix(pcpHand.getTableDeclaration().getGameType()));
        belsaLixHandHistory.setTournament(pcpHand.isTournament());

        if (pcpHand.isTournament()) {
            belsaLixHandHistory.setDescription(pcpHand.getTournament()
                    .getDescription());
        }

        Blinds blinds = new Blinds();
        long smallBlind = pcpHand.getTableDeclaration().getSmallBlind();
        long bigBlind = pcpHand.getTableDeclaration().getBigBlind();
        double smallBlindBase = ConversionUtils.convertMonetaryValue(smallBlind);
        double bigBlindBase = ConversionUtils.convertMonetaryValue(bigBlind);

        // Blinds.Small/Big are the base value, the big-blind-normalised value when requested,
        // or the small/big bet for limit hold'em.
        if (options.isEnableChipNormalizationToBb()) {
            blinds.setSmall(ConversionUtils.normalizeToBigBlind(smallBlindBase, bigBlindBase));
            blinds.setBig(1.0);
        } else {
            // Limit hold'em reports the small and big bet instead of the blinds, but only when not
            // normalising.
            if (pcpHand.getTableDeclaration().getGameType() == GameType.LIMIT_TEXAS_HOLDEM) {
                blinds.setSmall(ConversionUtils.convertMonetaryValue(pcpHand.getTableDeclaration().getSmallBet()));
                blinds.setBig(ConversionUtils.convertMonetaryValue(pcpHand.getTableDeclaration().getBigBet()));
            } else {
                blinds.setSmall(smallBlindBase);
                blinds.setBig(bigBlindBase);
            }
        }
        belsaLixHandHistory.setBlinds(blinds);

        belsaLixHandHistory.setNetwork(pcpHand.getPokerNetwork().getText());

        mapHeaderExtras(pcpHand, belsaLixHandHistory, bigBlindBase);
    }

    /**
     * Header extras parsed from the raw handHistoryText header block.
     */
    private void mapHeaderExtras(Hand pcpHand, HandHistory belsaLixHandHistory, double bigBlindBase) {
        HeaderExtrasParser extras = new HeaderExtrasParser(pcpHand.getHandHistoryText());

        // Table ante, if any.
        long anteCents = pcpHand.getTableDeclaration().getAnte();
        if (anteCents > 0) {
            double anteBase = ConversionUtils.convertMonetaryValue(anteCents);
            // The ante is normalised only when the big blind is positive. This avoids the
            // exception normalizeToBigBlind throws on a zero big blind.
            belsaLixHandHistory.setAnte(options.isEnableChipNormalizationToBb() && bigBlindBase > 0
                    ? ConversionUtils.normalizeToBigBlind(anteBase, bigBlindBase)
                    : anteBase);
        }

        belsaLixHandHistory.setTableSize(extras.tableSize());
        belsaLixHandHistory.setCurrency(extras.currency());

        if (pcpHand.isTournament()) {
            belsaLixHandHistory.setBlindLevel(extras.blindLevel());

            // IsKnockout — only set true; left unset when there is no knockout signal.
            boolean koWin = pcpHand.getBounties() != null && !pcpHand.getBounties()
                    .isEmpty();
            String desc = pcpHand.getTournament() == null ? null : pcpHand.getTournament()
                    .getDescription();
            if (koWin || !extras.seatBounties()
                    .isEmpty() || HeaderExtrasParser.namesAKnockout(desc)) {
                belsaLixHandHistory.setKnockout(true);
            }

            // HeroFinishPosition / HeroPrize — only when output is not stopped after the hero's fold or all-in.
            if (!(options.isStopAfterHeroFoldOrAllIn() && RoundDataMapper.heroFoldedOrAllIn(pcpHand)) && pcpHand.getHero() != null) {
                // finish is an array whose first element is the Integer position and second is the
                // Double prize. The casts fail if either type differs.
                Object[] finish = extras.finish(pcpHand.getHero()
                        .getName());
                if (finish != null) {
                    belsaLixHandHistory.setHeroFinishPosition((Integer) finish[0]);
                    belsaLixHandHistory.setHeroPrize((Double) finish[1]);
                }
            }
        }
    }
}
