/*
 * Labels a stack measured in big blinds, using separate thresholds for tournaments and cash games.
 */
package com.belsalix.hand.mapper;

public class StackDescriptionService {

    public static String getStackDescription(double stackInBb, boolean isTournament) {
        // The bounds 20 and 60 both fall under Average Stack: 60.0 is average, while 60.5 is big.
        if (isTournament) {
            if (stackInBb < 10) {
                return "Very Short Stack";
            } else if (stackInBb < 20) {
                return "Short Stack";
            } else if (stackInBb > 60) {
                return "Big Stack";
            } else {
                return "Average Stack";
            }
        } else { // cash game
            // Cash games stretch the short band to under 40 and call only stacks above 150 deep,
            // so 150.0 is still average.
            if (stackInBb < 10) {
                return "Very Short Stack";
            } else if (stackInBb < 40) {
                return "Short Stack";
            } else if (stackInBb > 150) {
                return "Deep Stack";
            } else {
                return "Average Stack";
            }
        }
    }
}
