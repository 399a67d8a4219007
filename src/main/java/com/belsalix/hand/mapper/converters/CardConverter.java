/*
 * Converts parser cards into schema cards by passing each card's toString() text to the schema
 * Card constructor. The single-card method does the work, and the List and array overloads call it
 * once per element, in order.
 */
package com.belsalix.hand.mapper.converters;

import java.util.ArrayList;
import java.util.List;

public class CardConverter {

    public static com.belsalix.hand.schema.entities.Card convertPcpCardToBelsaLixCard(com.pokercopilot.parser.model.Card pcpCard) {
        // A null card maps to null instead of throwing.
        if (pcpCard == null) return null;
        return new com.belsalix.hand.schema.entities.Card(pcpCard.toString());
    }

    public static List<com.belsalix.hand.schema.entities.Card> convertPcpCardsToBelsaLixCards(List<com.pokercopilot.parser.model.Card> pcpCards) {
        // The result list is always new; a null input gives an empty list rather than null.
        List<com.belsalix.hand.schema.entities.Card> schemaCards = new ArrayList<>();
        if (pcpCards == null) return schemaCards;
        // Null elements become null entries, so the output has the same size and order as the
        // input, e.g. [As, null] becomes [card, null].
        for (com.pokercopilot.parser.model.Card pcpCard : pcpCards) {
            schemaCards.add(convertPcpCardToBelsaLixCard(pcpCard));
        }
        return schemaCards;
    }

    /**
     * Same rules as the List overload, applied to an array.
     */
    public static List<com.belsalix.hand.schema.entities.Card> convertPcpCardsToBelsaLixCards(com.pokercopilot.parser.model.Card[] pcpCards) {
        List<com.belsalix.hand.schema.entities.Card> schemaCards = new ArrayList<>();
        if (pcpCards == null) return schemaCards;
        for (com.pokercopilot.parser.model.Card pcpCard : pcpCards) {
            schemaCards.add(convertPcpCardToBelsaLixCard(pcpCard));
        }
        return schemaCards;
    }
}
