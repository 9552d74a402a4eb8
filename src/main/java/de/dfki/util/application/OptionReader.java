package de.dfki.util.application;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Class to read command line options.
 * 
 */
public class OptionReader {
	private int mCurrentIndex = -1;
	private String[] mArgs;
	private TreeMap<String, Option> mOptionMap = new TreeMap<String, Option>(); // key
																				// is
																				// option
																				// String
	private TreeMap<Integer, Option> mGivenOptions = new TreeMap<Integer, Option>(); // key
																						// is
																						// option
																						// code

	/**
	 * Constructor for an OptionReader.
	 */
	public OptionReader() {
	}

	/**
	 * Constructor for an OptionReader.
	 * 
	 * This constructor allows to put all options the user wants to read during
	 * creation. After this they can be maniplulated by the addOption() Method.
	 * There is no guarantee that when leaving the constructor all options are
	 * set if an exception was thrown.
	 * 
	 * @param options
	 *            List of Options that have to be read during this one run.
	 * @throws OptionReaderException
	 */
	public OptionReader(Option... options) throws OptionReaderException {
		this();
		addOptions(options);
	}

	/**
	 * Adds an Option to this OptionReader.
	 * 
	 * @param option
	 *            | The Option that is to be add.
	 * @throws OptionReaderException
	 *             When there is a Problem adding the Option.
	 */
	public void addOption(Option option) throws OptionReaderException {
		// Codes must be unique because given options are keyed by code; an equal name with a new
		// code replaces the earlier entry.
		for (Option o : mOptionMap.values()) {
			if (o.getCode() == option.getCode()) {
				throw new OptionReaderException("Option code for option '" + option.getName() + "' already asociated with option '" + o.getName() + "'");
			}
		}
		mOptionMap.put(option.getName(), option);
	}

	/**
	 * Adds a List of Option to this OptionReader
	 * 
	 * @param options
	 *            The Options wihch have to be add to this OptionReader.
	 * @throws OptionReaderException
	 *             When there is a Problem during adding this options to this
	 *             OptionReader.
	 */
	public void addOptions(Option... options) throws OptionReaderException {
		// Stops at the first rejected option; those added before it stay.
		for (int i = 0; i < options.length; i++)
			addOption(options[i]);
	}

	/**
	 * takes the commandline arguments and reads them into this option reader.
	 * 
	 * @param args
	 *            arguments commandline arguments.
	 * @throws Exception
	 *             If there is a Problem parsing the Args.
	 */
	public void readArgs(String... args) throws Exception {
		mCurrentIndex = 0;
		if (args.length == 0)
			mCurrentIndex = -1;
		this.mArgs = args;
		mGivenOptions.clear();

		// Parsing stops at the first argument not starting with "-"; it and all later ones stay
		// available through pendingArgs().
		while (hasMoreOptions()) {
			nextOption();
		}

		// Check for missing obligatory options.
		for (Option option : mOptionMap.values()) {
			if (!option.isNecessary())
				continue;
			int code = option.getCode();
			boolean given = mGivenOptions.get(code) != null;
			if (!given) {
				// Parsed values go only into copies, so this is true through a default or values
				// set directly on the registered option.
				if (option.valueIsSet()) {
					// Obligatory option is missing but has default value.
					// Add obligatory option with default value to given options.
					mGivenOptions.put(code, option);
				} else {
					throw new OptionReaderException("Option '" + option.getName() + "' is missing");
				}
			}
		}
	}

	/**
	 * Returns true if given option is present.
	 * 
	 * @param option
	 *            given option.
	 * @return true, if it exists, else false.
	 */
	public boolean hasOption(Option option) {
		int code = option.getCode();
		Option o = mGivenOptions.get(code);
		return o != null;
	}

	/**
	 * Returns the value of an option.
	 * 
	 * @param option
	 *            selected option.
	 * @return the value of the option or if no value exists or the option is
	 *         not present the default value of this option.
	 */
	public String getOptionValue(Option option) {
		int code = option.getCode();
		Option o = mGivenOptions.get(code);
		if (o == null) {
			return option.getDefaultValue();
		}

		return o.getValue();
	}

	/**
	 * Returns the value of an option as a list of strings.
	 * 
	 * @param option
	 *            selected option.
	 * @return the value of the option as a String List. Returns the entry value
	 *         of the selected option. If there is no such value, an empty list
	 *         is returned.
	 */
	public List<String> getOptionValues(Option option) {
		int code = option.getCode();
		Option o = mGivenOptions.get(code);
		if (o == null) {
			// Unlike getOptionValue, an absent option yields an empty list, not its default.
			return new LinkedList<String>();
		}
		return o.getValues();
	}

	/**
	 * Returns true if there is an option in the queue of entry.
	 * 
	 * @return true, if an option is in the queue.
	 */
	public boolean hasMoreOptions() {
		if (getCurrentIndex() == -1)
			return false;
		return isOption(getCurrentIndex());
	}

	/**
	 * Reads the next option of the list of given options.
	 * 
	 * @return the next Option of the queue.
	 * @throws OptionReaderException
	 *             if the following values doesnt match the first one.
	 */
	public Option nextOption() throws OptionReaderException {
		// Call only while hasMoreOptions() is true; at the end the current argument is null and
		// the TreeMap lookup throws.
		String optionStr = getCurrentArg();
		Option option = mOptionMap.get(optionStr);
		if (option == null)
			throw new OptionReaderException("Unkown option: '" + optionStr + "'");
		Option oldOption = mGivenOptions.get(option.getCode());
		if (oldOption != null) {
			if (option.isUnique()) {
				// Multiple occurrence found. This is only allowed for multi
				// value options.
				throw new OptionReaderException("Not a multiple option: '" + option + "'");
			} else {
				option = oldOption;
			}
		}

		increaseIndex();

		// now read the value(s)
		if (option.needsValue()) {
			// Values go into a copy, so the registered option in mOptionMap keeps no parsed values
			// and readArgs can run again. For a repeated multi-value option the copy starts from
			// the earlier occurrence, so values accumulate.
			option = (Option) option.clone();
			boolean alreadyReadParams = false;
			do {
				boolean hasEndOfParams = getCurrentIndex() == -1 || isOption(getCurrentIndex());
				// The default stands in only for a missing first value.
				String valueToAdd = alreadyReadParams ? null : option.getDefaultValue();
				// A missing argument is an error only when nothing was read yet and there is no
				// default. A single-value option with default "5" given as args {"-n"} gets the
				// value "5".
				if (hasEndOfParams && !alreadyReadParams && valueToAdd == null) {
					throw new OptionReaderException("Missing argument for: '" + optionStr + "'");
				}
				if (!hasEndOfParams) {
					// read real value
					valueToAdd = getCurrentArg();
					increaseIndex();
				}
				// The first missing argument after a value ends a multi-value list: args
				// {"-m","a","b","-x"} give [a, b] and leave "-x" as the next option.
				if (valueToAdd == null) {
					break;
				}
				option.addValue(valueToAdd);
				alreadyReadParams = true;
			} while (!option.needsSingeValue());
		}
		mGivenOptions.put(option.getCode(), option);
		return option;
	}

	/**
	 * Once past the last argument the index stays -1 until readArgs resets it.
	 */
	private boolean increaseIndex() {
		mCurrentIndex++;
		if (mCurrentIndex >= mArgs.length)
			mCurrentIndex = -1;
		return mCurrentIndex != -1;
	}

	private int getCurrentIndex() {
		return mCurrentIndex;
	}

	private String getCurrentArg() {
		int idx = getCurrentIndex();
		if (idx == -1)
			return null;
		return mArgs[idx];
	}

	private boolean isOption(int pos) {
		// Any argument starting with "-" counts as an option, including "-5" or "-" alone, so such
		// strings cannot be passed as values.
		return mArgs[pos].startsWith(Option.STARTER_CHAR);
	}

	/**
	 * Returns from the rest of given arguments the list of given arguments,
	 * that are not options. The result array includes from the index of the
	 * first none option argument to the end.
	 * 
	 * @return the list of given arguments, that are not options.
	 */
	public String[] pendingArgs() {
		String[] pending = null;
		int idx = getCurrentIndex();
		if (idx > -1 && idx < mArgs.length) {
			int pl = mArgs.length - idx;
			pending = new String[pl];
			for (int i = 0; i < pl; i++) {
				pending[i] = mArgs[idx + i];
			}
		}
		if (pending == null)
			pending = new String[0];
		return pending;
	}

	/**
	 * Return the overview of this Option Reader including each option name,
	 * parameter and description.
	 * 
	 * @return the overview of this Option Reader.
	 */
	public String getOverview() {
		String s = "Options: \n";
		for (Option option : mOptionMap.values()) {
			String description = option.getDescription();
			String defaultValue = option.getDefaultValue();
			s += option.getName() + " ";
			if (option.needsSingeValue())
				s += "<val> ";
			else if (option.needsMultiValues())
				s += "<val> {<val> ... <val>} ";
			// Description must be non-null here; the default may be null.
			if (description.length() != 0)
				s += " : " + description;
			if (defaultValue != null)
				s += "\n        default: '" + defaultValue + "'";
			s += '\n';
		}
		return s;
	}

}
