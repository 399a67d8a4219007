/*
 * Reads a poker hand history text file named on the command line and converts the first parsed
 * hand into a BelsaLix HandHistory written as JSON. main drives the flow: parseCLIOptions fills a
 * CLIOptions holder, a FileDetector chosen from the file content parses the hand,
 * buildConversionOptions maps the feature flags onto a ConversionOptions, and
 * PcpToBelsaLixConverter produces the object that Jackson serializes. Output goes to a file when
 * --output is given, otherwise to stdout. Every error path ends with exit status 1; only --help
 * exits with 0.
 */
package com.belsalix.hand.mapper.cli;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.pokercopilot.parser.filedetector.FileDetector;
import com.pokercopilot.parser.model.Hand;
import com.belsalix.hand.mapper.PcpToBelsaLixConverter;
import com.belsalix.hand.mapper.config.ConversionOptions;
import com.belsalix.hand.schema.entities.HandHistory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Command-line interface for converting poker hand files to JSON format.
 *
 * <p>Supports configurable conversion options via command-line flags.
 *
 * <p>Examples:
 * <pre>
 * # Enable all conversion features
 * java HandConverterCLI --all hand.txt
 *
 * # Enable specific features
 * java HandConverterCLI --player-anonymization --position-renaming --hand-descriptions hand.txt
 *
 * # Output to file with pretty-printed JSON
 * java HandConverterCLI --all --pretty --output hand.json hand.txt
 *
 * # Basic conversion without optional features
 * java HandConverterCLI hand.txt
 * </pre>
 */
public class HandConverterCLI {

    /**
     * Printed to stdout for --help, for an empty argument list and when no input file was given;
     * each flag listed here has to match a case label in parseCLIOptions, or it is rejected as an
     * unknown option.
     */
    private static final String USAGE =
        "Usage: java -cp <classpath> com.belsalix.hand.mapper.cli.HandConverterCLI [options] <input-file>\n" +
        "\n" +
        "Options:\n" +
        "  --all                                      Enable all flags\n" +
        "  --player-anonymization                     Enable player name anonymization (FR-031)\n" +
        "  --position-renaming                        Enable player position renaming (FR-032)\n" +
        "  --player-reordering                        Enable player reordering (FR-033)\n" +
        "  --chip-normalization                       Enable chip normalization to BB (FR-034)\n" +
        "  --stack-descriptions                       Enable stack descriptions (FR-035)\n" +
        "  --hand-descriptions                        Enable hand descriptions (FR-036)\n" +
        "  --stop-after-hero-decision                 Stop after hero fold/all-in (FR-037)\n" +
        "  --postflop-positions                       Enable post-flop position descriptions (FR-038)\n" +
        "  --post-action-pot-size                     Add post-action pot size (FR-039)\n" +
        "  --pot-fraction-descriptions                Add pot fraction descriptions (FR-040)\n" +
        "  --remaining-stack-descriptions             Add remaining stack descriptions (FR-041)\n" +
        "  --pot-odds                                 Add pot odds element (FR-042)\n" +
        "  --action-descriptions                      Add action descriptions (FR-043)\n" +
        "  --output < file>                            Output file (default: stdout)\n" +
        "  --pretty                                   Pretty print JSON output\n" +
        "  --help                                     Show this help message\n" +
        "\n" +
        "Example:\n" +
        "  java -cp <classpath> com.belsalix.hand.mapper.cli.HandConverterCLI --all hand.txt\n" +
        "  java -cp <classpath> com.belsalix.hand.mapper.cli.HandConverterCLI --player-anonymization --hand-descriptions hand.txt";

    /**
     * Each failure calls System.exit before the later steps run, so control only reaches
     * conversion with a readable file and a non-null hand.
     */
    public static void main(String[] args) {
        try {
            // An empty invocation counts as an error, so it exits with 1 even though it prints the
            // same text as --help.
            if (args.length == 0) {
                System.out.println(USAGE);
                System.exit(1);
            }

            // Parsing runs before the help check, so an invalid argument wins: "--help --bogus"
            // throws in parseCLIOptions and ends in the outer catch with status 1, not 0.
            CLIOptions options = parseCLIOptions(args);

            // Help is checked before the input file, so "--help" alone exits 0 without complaining
            // that the input file is missing.
            if (options.showHelp) {
                System.out.println(USAGE);
                System.exit(0);
            }

            // Stays null only when every argument was a flag or the value of --output.
            if (options.inputFile == null) {
                System.err.println("Error: Input file not specified");
                System.out.println(USAGE);
                System.exit(1);
            }

            // Read input file
            String handContent;
            try {
                // The bytes are decoded with the platform default charset.
                handContent = new String(Files.readAllBytes(Paths.get(options.inputFile)));
            } catch (IOException e) {
                System.err.println("Error reading input file: " + e.getMessage());
                System.exit(1);
                // System.exit never returns in practice, but the compiler cannot know that; the
                // return keeps handContent definitely assigned for the code below.
                return;
            }

            // Parse the hand
            FileDetector fileDetector = FileDetector.findFileDetectorFor(handContent);
            // Only the hand returned by parseFirst is converted; any exception from detection or
            // parsing falls through to the outer catch.
            Hand hand = fileDetector.parseFirst(handContent);

            // A null result is the only parse failure handled here, with its own message.
            if (hand == null) {
                System.err.println("Error: Could not parse hand from input file");
                System.exit(1);
                return;
            }

            // Build conversion options
            ConversionOptions conversionOptions = buildConversionOptions(options);

            // Convert hand to a BelsaLix hand history
            PcpToBelsaLixConverter converter = new PcpToBelsaLixConverter(conversionOptions);
            // The converter is built with the options from this run only, so the flags decide
            // which optional features appear in the HandHistory.
            HandHistory handHistory = converter.convert(hand);

            // Serialize to JSON
            ObjectMapper mapper = new ObjectMapper();
            // Properties whose value is null are left out of the JSON entirely instead of being
            // written as null.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            if (options.prettyPrint) {
                // Without this the JSON is written on a single line.
                mapper.enable(SerializationFeature.INDENT_OUTPUT);
            }

            String jsonOutput = mapper.writeValueAsString(handHistory);

            // Output to file or stdout
            if (options.outputFile != null) {
                try {
                    // Files.write creates the file or truncates an existing one, and getBytes uses
                    // the platform default charset.
                    Files.write(Paths.get(options.outputFile), jsonOutput.getBytes());
                    // The confirmation goes to stdout, so stdout carries either this line or the
                    // JSON, never both.
                    System.out.println("Output written to: " + options.outputFile);
                } catch (IOException e) {
                    System.err.println("Error writing output file: " + e.getMessage());
                    System.exit(1);
                }
            } else {
                System.out.println(jsonOutput);
            }

        } catch (Exception e) {
            // Catches the IllegalArgumentException thrown by parseCLIOptions as well as
            // serialization or conversion failures; the message and stack trace go to stderr
            // before exiting with 1.
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Parse command-line arguments into CLIOptions.
     */
    private static CLIOptions parseCLIOptions(String[] args) {
        // Arguments are read left to right in any order; repeating a boolean flag is harmless
        // because it only sets true again.
        CLIOptions options = new CLIOptions();

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];

            switch (arg) {
                case "--help":
                    options.showHelp = true;
                    break;
                case "--all":
                    options.enableAll = true;
                    break;
                case "--player-anonymization":
                    options.playerAnonymization = true;
                    break;
                case "--position-renaming":
                    options.positionRenaming = true;
                    break;
                case "--player-reordering":
                    options.playerReordering = true;
                    break;
                case "--chip-normalization":
                    options.chipNormalization = true;
                    break;
                case "--stack-descriptions":
                    options.stackDescriptions = true;
                    break;
                case "--hand-descriptions":
                    options.handDescriptions = true;
                    break;
                case "--stop-after-hero-decision":
                    options.stopAfterHeroDecision = true;
                    break;
                case "--postflop-positions":
                    options.postflopPositions = true;
                    break;
                case "--post-action-pot-size":
                    options.postActionPotSize = true;
                    break;
                case "--pot-fraction-descriptions":
                    options.potFractionDescriptions = true;
                    break;
                case "--remaining-stack-descriptions":
                    options.remainingStackDescriptions = true;
                    break;
                case "--pot-odds":
                    options.potOdds = true;
                    break;
                case "--action-descriptions":
                    options.actionDescriptions = true;
                    break;
                case "--output":
                    if (i + 1 < args.length) {
                        // The next argument is taken as the file name even if it starts with "--",
                        // so "--output --pretty x.txt" writes to a file called "--pretty" and does
                        // not enable pretty printing; a later --output replaces an earlier one.
                        options.outputFile = args[++i];
                    } else {
                        // Reached when --output is the last argument and has no value after it.
                        throw new IllegalArgumentException("--output requires a filename");
                    }
                    break;
                case "--pretty":
                    options.prettyPrint = true;
                    break;
                default:
                    // Only arguments starting with "--" count as options, so a single-dash
                    // argument such as "-h" is taken as the input file name.
                    if (arg.startsWith("--")) {
                        throw new IllegalArgumentException("Unknown option: " + arg);
                    } else if (options.inputFile == null) {
                        options.inputFile = arg;
                    } else {
                        // For example "a.txt --pretty b.txt" stores a.txt and then throws on
                        // b.txt.
                        throw new IllegalArgumentException("Multiple input files specified");
                    }
                    break;
            }
        }

        return options;
    }

    /**
     * Build ConversionOptions from CLI options.
     */
    private static ConversionOptions buildConversionOptions(CLIOptions cliOptions) {
        // Each field of CLIOptions except showHelp, enableAll, prettyPrint, inputFile and
        // outputFile maps to exactly one builder setter.
        ConversionOptions.Builder builder = ConversionOptions.builder();

        // When --all is given, every individually named flag is ignored.
        if (cliOptions.enableAll) {
            builder.enablePlayerNameAnonymization(true)
                .enablePlayerPositionRenaming(true)
                .enablePlayerReordering(true)
                .enableChipNormalizationToBb(true)
                .enableStackDescriptions(true)
                .enableHandDescriptions(true)
                .stopAfterHeroFoldOrAllIn(true)
                .enablePostFlopPositionDescriptions(true)
                .addPostActionPotSize(true)
                .addPotFractionDescriptions(true)
                .addRemainingStackDescriptionToActions(true)
                .addPotOddsToAction(true)
                .addActionDescriptions(true);
        } else {
            // Every setter is called with the parsed value, so flags that were not given are
            // passed as false explicitly instead of being left to the builder's defaults.
            builder.enablePlayerNameAnonymization(cliOptions.playerAnonymization)
                .enablePlayerPositionRenaming(cliOptions.positionRenaming)
                .enablePlayerReordering(cliOptions.playerReordering)
                .enableChipNormalizationToBb(cliOptions.chipNormalization)
                .enableStackDescriptions(cliOptions.stackDescriptions)
                .enableHandDescriptions(cliOptions.handDescriptions)
                .stopAfterHeroFoldOrAllIn(cliOptions.stopAfterHeroDecision)
                .enablePostFlopPositionDescriptions(cliOptions.postflopPositions)
                .addPostActionPotSize(cliOptions.postActionPotSize)
                .addPotFractionDescriptions(cliOptions.potFractionDescriptions)
                .addRemainingStackDescriptionToActions(cliOptions.remainingStackDescriptions)
                .addPotOddsToAction(cliOptions.potOdds)
                .addActionDescriptions(cliOptions.actionDescriptions);
        }

        // The built options are handed to the converter in main; pretty printing and the output
        // file are handled by main and are not part of them.
        return builder.build();
    }

    /**
     * Internal class to hold CLI options during parsing.
     */
    private static class CLIOptions {
        /**
         * A mutable holder filled only by parseCLIOptions; booleans start false and the two paths
         * start null, where a null inputFile means none was given and a null outputFile means
         * stdout.
         */
        boolean showHelp = false;
        boolean enableAll = false;
        boolean playerAnonymization = false;
        boolean positionRenaming = false;
        boolean playerReordering = false;
        boolean chipNormalization = false;
        boolean stackDescriptions = false;
        boolean handDescriptions = false;
        boolean stopAfterHeroDecision = false;
        boolean postflopPositions = false;
        boolean postActionPotSize = false;
        boolean potFractionDescriptions = false;
        boolean remainingStackDescriptions = false;
        boolean potOdds = false;
        boolean actionDescriptions = false;
        boolean prettyPrint = false;
        String inputFile = null;
        String outputFile = null;
    }
}
