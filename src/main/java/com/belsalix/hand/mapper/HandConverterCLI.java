package com.belsalix.hand.mapper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.pokercopilot.parser.filedetector.FileDetector;
import com.pokercopilot.parser.model.Hand;
import com.belsalix.hand.mapper.config.ConversionOptions;
import com.belsalix.hand.schema.entities.HandHistory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Command-line interface for converting poker hand histories from PCP parser format
 * to BelsaLix JSON using PcpToBelsaLixConverter.
 * 
 * Supports all 13 selective transformation flags (FR-031 to FR-043) plus
 * the ability to enable all flags at once using --all.
 * 
 * Usage:
 *   java HandConverterCLI [options] <input-file>
 *   
 * Options:
 *   --all                    Enable all transformation flags
 *   --player-anonymization   Enable player name anonymization (FR-031)
 *   --position-renaming      Enable player position renaming (FR-032)
 *   --player-reordering      Enable player reordering (FR-033)
 *   --chip-normalization     Enable chip normalization to BB (FR-034)
 *   --stack-descriptions     Enable stack descriptions (FR-035)
 *   --hand-descriptions      Enable hand descriptions (FR-036)
 *   --stop-after-hero-decision   Stop after hero fold/all-in (FR-037)
 *   --postflop-positions     Enable post-flop position descriptions (FR-038)
 *   --post-action-pot-size   Add post-action pot size (FR-039)
 *   --pot-fraction-descriptions  Add pot fraction descriptions (FR-040)
 *   --remaining-stack-descriptions  Add remaining stack descriptions (FR-041)
 *   --pot-odds               Add pot odds element (FR-042)
 *   --action-descriptions    Add action descriptions (FR-043)
 *   --output <file>          Output file (default: stdout)
 *   --pretty                 Pretty print JSON output
 *   --help                   Show this help message
 * 
 * Examples:
 * {@code 
 *   java HandConverterCLI --all hand.txt
 *   java HandConverterCLI --player-anonymization --hand-descriptions hand.txt
 *   java HandConverterCLI --chip-normalization --stack-descriptions --output out.json hand.txt
 * }
 * 
 * @see PcpToBelsaLixConverter
 * @see ConversionOptions
 */
public class HandConverterCLI {

	/**
	 * The help text printed for no arguments, --help and a missing input file; it is kept apart
	 * from the class Javadoc, so a new flag has to be added to both, as well as to the parser
	 * switch and the builder.
	 */
	private static final String USAGE = 
		"Usage: java -cp <classpath> com.belsalix.hand.mapper.HandConverterCLI [options] <input-file>\n\n" +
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
		"  --help                                     Show this help message\n\n" +
		"Example:\n" +
		"  java -cp <classpath> com.belsalix.hand.mapper.HandConverterCLI --all hand.txt\n" +
		"  java -cp <classpath> com.belsalix.hand.mapper.HandConverterCLI --player-anonymization --hand-descriptions hand.txt";

	/**
	 * Main entry point.
	 * 
	 * @param args command-line arguments
	 */
	public static void main(String[] args) {
		try {
			// With no arguments at all, usage goes to stdout and the exit code is 1, unlike
			// --help, which exits with 0.
			if (args.length == 0) {
				System.out.println(USAGE);
				System.exit(1);
			}

			// Parse command-line arguments
			CLIOptions options = parseCLIOptions(args);

			// Help is checked only after the whole argument list has been parsed, so an unknown
			// option or a second input file still throws before help can be shown.
			if (options.showHelp) {
				System.out.println(USAGE);
				System.exit(0);
			}

			// Every flag may be given with no file name, so a missing input file is caught here,
			// after parsing, and not by the parser itself.
			if (options.inputFile == null) {
				System.err.println("Error: Input file not specified");
				System.out.println(USAGE);
				System.exit(1);
			}

			// Read input file
			String handContent;
			// The bytes are decoded with the platform default charset, so a hand file in another
			// encoding may decode wrongly before detection runs.
			try {
				handContent = new String(
					Files.readAllBytes(Paths.get(options.inputFile))
				);
			} catch (IOException e) {
				System.err.println("Error reading input file: " + e.getMessage());
				System.exit(1);
				// This return is never reached after System.exit, but it lets the compiler treat
				// handContent as definitely assigned below.
				return;
			}

			// Parse hand history using PCP parser
			FileDetector fileDetector = FileDetector.findFileDetectorFor(handContent);
			// Only the first hand in the file is converted; any later hands in the same input are
			// ignored.
			Hand hand = fileDetector.parseFirst(handContent);
			
			// A null result means the detected format could not read a hand, and that is reported
			// apart from the general exception path below.
			if (hand == null) {
				System.err.println("Error: Could not parse hand from input file");
				System.exit(1);
				return;
			}

			// Build conversion options from CLI flags
			ConversionOptions conversionOptions = buildConversionOptions(options);

			// Convert hand history using PcpToBelsaLixConverter
			PcpToBelsaLixConverter converter = new PcpToBelsaLixConverter(conversionOptions);
			HandHistory handHistory = converter.convert(hand);

			// Serialize to JSON
			ObjectMapper mapper = new ObjectMapper();
			// Indenting has to be enabled before writeValueAsString is called, since the mapper's
			// features are read when serialisation happens.
			if (options.prettyPrint) {
				mapper.enable(SerializationFeature.INDENT_OUTPUT);
			}
			String jsonOutput = mapper.writeValueAsString(handHistory);

			// Write output
			if (options.outputFile != null) {
				try {
					// The JSON is encoded with the platform default charset, and an existing
					// output file is overwritten.
					Files.write(Paths.get(options.outputFile), jsonOutput.getBytes());
					// This confirmation goes to stdout, which only holds the JSON when no output
					// file is given.
					System.out.println("Output written to: " + options.outputFile);
				} catch (IOException e) {
					System.err.println("Error writing output file: " + e.getMessage());
					System.exit(1);
				}
			} else {
				System.out.println(jsonOutput);
			}

		} catch (Exception e) {
			// This catch gets the IllegalArgumentExceptions thrown by parseCLIOptions as well as
			// parser and converter failures, and exits with 1 in each case.
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Parse command-line arguments into CLIOptions structure.
	 * 
	 * @param args command-line arguments
	 * @return parsed CLI options
	 */
	private static CLIOptions parseCLIOptions(String[] args) {
		CLIOptions options = new CLIOptions();

		// Arguments may come in any order; giving a flag twice is harmless, since it just sets the
		// same field to true again.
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
				case "--pretty":
					options.prettyPrint = true;
					break;
				case "--output":
					if (i + 1 < args.length) {
						// The argument after --output is taken as the file name even when it
						// starts with "--", so "--output --pretty" writes to a file named
						// --pretty.
						options.outputFile = args[++i];
					} else {
						throw new IllegalArgumentException("--output requires a filename");
					}
					break;
				default:
					// Any argument starting with "--" that is not matched above is rejected; a
					// lone "-" or any other bare word is taken as the input file.
					if (arg.startsWith("--")) {
						throw new IllegalArgumentException("Unknown option: " + arg);
					} else if (options.inputFile == null) {
						options.inputFile = arg;
					} else {
						// Only one input file is allowed; a second positional argument is an error
						// and not a batch input.
						throw new IllegalArgumentException("Multiple input files specified");
					}
					break;
			}
		}

		return options;
	}

	/**
	 * Build ConversionOptions from parsed CLI options.
	 * 
	 * @param cliOptions parsed CLI options
	 * @return ConversionOptions configured based on flags
	 */
	private static ConversionOptions buildConversionOptions(CLIOptions cliOptions) {
		ConversionOptions.Builder builder = ConversionOptions.builder();

		// --all overrides the separate flags, so any individual flag given with it has no effect.
		if (cliOptions.enableAll) {
			// Enable all flags
			builder
				.enablePlayerNameAnonymization(true)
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
			// Apply individual flags
			builder
				.enablePlayerNameAnonymization(cliOptions.playerAnonymization)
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

		return builder.build();
	}

	/**
	 * Container for parsed command-line options.
	 */
	private static class CLIOptions {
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
