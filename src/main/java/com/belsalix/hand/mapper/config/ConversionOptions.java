/*
 * Holds thirteen boolean flags that switch conversion features on or off, and can only be created
 * through its nested Builder. The Builder starts with every flag false, lets callers set any
 * subset in any order by chaining, and build() copies the values it holds at that moment into a
 * new instance with final fields. Once built, an instance cannot change, so code reading the flags
 * sees the same values for its whole life. The flags here are only stored and returned; what each
 * one turns on is decided by the code that reads them.
 */
package com.belsalix.hand.mapper.config;

public class ConversionOptions {
    /**
     * All flags are final and have no setters, so their values are fixed when the constructor
     * runs.
     */
    private final boolean enablePlayerNameAnonymization;
    private final boolean enablePlayerPositionRenaming;
    private final boolean enablePlayerReordering;
    private final boolean enableChipNormalizationToBb;
    private final boolean enableStackDescriptions;
    private final boolean enableHandDescriptions;
    private final boolean stopAfterHeroFoldOrAllIn;
    private final boolean enablePostFlopPositionDescriptions;
    private final boolean addPostActionPotSize;
    private final boolean addPotFractionDescriptions;
    private final boolean addRemainingStackDescriptionToActions;
    private final boolean addPotOddsToAction;
    private final boolean addActionDescriptions;

    /**
     * Private, so Builder.build() is the only way in; it copies each flag at call time, so later
     * setter calls on the same builder do not reach an instance already built.
     */
    private ConversionOptions(Builder builder) {
        this.enablePlayerNameAnonymization = builder.enablePlayerNameAnonymization;
        this.enablePlayerPositionRenaming = builder.enablePlayerPositionRenaming;
        this.enablePlayerReordering = builder.enablePlayerReordering;
        this.enableChipNormalizationToBb = builder.enableChipNormalizationToBb;
        this.enableStackDescriptions = builder.enableStackDescriptions;
        this.enableHandDescriptions = builder.enableHandDescriptions;
        this.stopAfterHeroFoldOrAllIn = builder.stopAfterHeroFoldOrAllIn;
        this.enablePostFlopPositionDescriptions = builder.enablePostFlopPositionDescriptions;
        this.addPostActionPotSize = builder.addPostActionPotSize;
        this.addPotFractionDescriptions = builder.addPotFractionDescriptions;
        this.addRemainingStackDescriptionToActions = builder.addRemainingStackDescriptionToActions;
        this.addPotOddsToAction = builder.addPotOddsToAction;
        this.addActionDescriptions = builder.addActionDescriptions;
    }

    /**
     * Returns a new builder each time with all flags false, so builder().build() gives options
     * with every feature off.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each getter returns its stored flag and nothing else; none of them depends on another flag.
     */
    public boolean isEnablePlayerNameAnonymization() {
        return enablePlayerNameAnonymization;
    }

    public boolean isEnablePlayerPositionRenaming() {
        return enablePlayerPositionRenaming;
    }

    public boolean isEnablePlayerReordering() {
        return enablePlayerReordering;
    }

    public boolean isEnableChipNormalizationToBb() {
        return enableChipNormalizationToBb;
    }

    public boolean isEnableStackDescriptions() {
        return enableStackDescriptions;
    }

    public boolean isEnableHandDescriptions() {
        return enableHandDescriptions;
    }

    public boolean isStopAfterHeroFoldOrAllIn() {
        return stopAfterHeroFoldOrAllIn;
    }

    public boolean isEnablePostFlopPositionDescriptions() {
        return enablePostFlopPositionDescriptions;
    }

    public boolean isAddPostActionPotSize() {
        return addPostActionPotSize;
    }

    public boolean isAddPotFractionDescriptions() {
        return addPotFractionDescriptions;
    }

    public boolean isAddRemainingStackDescriptionToActions() {
        return addRemainingStackDescriptionToActions;
    }

    public boolean isAddPotOddsToAction() {
        return addPotOddsToAction;
    }

    public boolean isAddActionDescriptions() {
        return addActionDescriptions;
    }

    /**
     * Mutable counterpart of the options; each setter overwrites one field and returns the same
     * builder so calls can be chained.
     */
    public static class Builder {
        /**
         * Defaults are all false, so any flag the caller never sets stays off in the built
         * options.
         */
        private boolean enablePlayerNameAnonymization = false;
        private boolean enablePlayerPositionRenaming = false;
        private boolean enablePlayerReordering = false;
        private boolean enableChipNormalizationToBb = false;
        private boolean enableStackDescriptions = false;
        private boolean enableHandDescriptions = false;
        private boolean stopAfterHeroFoldOrAllIn = false;
        private boolean enablePostFlopPositionDescriptions = false;
        private boolean addPostActionPotSize = false;
        private boolean addPotFractionDescriptions = false;
        private boolean addRemainingStackDescriptionToActions = false;
        private boolean addPotOddsToAction = false;
        private boolean addActionDescriptions = false;

        /**
         * Setting the same flag twice keeps the last value, e.g.
         * enablePlayerNameAnonymization(true).enablePlayerNameAnonymization(false) builds with
         * false.
         */
        public Builder enablePlayerNameAnonymization(boolean value) {
            this.enablePlayerNameAnonymization = value;
            return this;
        }

        public Builder enablePlayerPositionRenaming(boolean value) {
            this.enablePlayerPositionRenaming = value;
            return this;
        }

        public Builder enablePlayerReordering(boolean value) {
            this.enablePlayerReordering = value;
            return this;
        }

        public Builder enableChipNormalizationToBb(boolean value) {
            this.enableChipNormalizationToBb = value;
            return this;
        }

        public Builder enableStackDescriptions(boolean value) {
            this.enableStackDescriptions = value;
            return this;
        }

        public Builder enableHandDescriptions(boolean value) {
            this.enableHandDescriptions = value;
            return this;
        }

        public Builder stopAfterHeroFoldOrAllIn(boolean value) {
            this.stopAfterHeroFoldOrAllIn = value;
            return this;
        }

        public Builder enablePostFlopPositionDescriptions(boolean value) {
            this.enablePostFlopPositionDescriptions = value;
            return this;
        }

        public Builder addPostActionPotSize(boolean value) {
            this.addPostActionPotSize = value;
            return this;
        }

        public Builder addPotFractionDescriptions(boolean value) {
            this.addPotFractionDescriptions = value;
            return this;
        }

        public Builder addRemainingStackDescriptionToActions(boolean value) {
            this.addRemainingStackDescriptionToActions = value;
            return this;
        }

        public Builder addPotOddsToAction(boolean value) {
            this.addPotOddsToAction = value;
            return this;
        }

        public Builder addActionDescriptions(boolean value) {
            this.addActionDescriptions = value;
            return this;
        }

        /**
         * Can be called more than once; each call returns a separate instance, e.g. build(), then
         * addPotOddsToAction(true), then build() gives a first instance with false and a second
         * with true.
         */
        public ConversionOptions build() {
            return new ConversionOptions(this);
        }
    }
}
