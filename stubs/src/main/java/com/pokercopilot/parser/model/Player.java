// Stand-in for the PokerCopilot hand-history parser library, which no registry serves.
package com.pokercopilot.parser.model;

/** A player of one hand, equal to another by name. */
public class Player {
    private final String name;

    Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Player && ((Player) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
