package de.dfki.util.application;

import java.util.LinkedList;
import java.util.List;

/**
 * Class that holds a command line option.
 * 
 */
public class Option implements Cloneable {

	/**
	 * Definition of number of parameters for an option.
	 */
	public enum Parameter {
		/** Option expects no parameter. */
		NONE,
		/** Option expects exactly one parameter. */
		SINGLE_VALUE,
		/** Option expects one or more parameters. */
		ONE_OR_MORE_VALUES
	}

	/** Definition of presence of option */
	public enum Presence {
		/** Option is obligatory. */
		NECESSARY,
		/** Option is optional. */
		NOT_NECESSARY
	}

	/** Sign that identifies option arguments */
	public static final String STARTER_CHAR = "-";

	private final String mName;
	private final int mCode;
	private final Parameter mParameter;
	private final Presence mPresence;
	private List<String> mValues;
	private String mDefaultValue;
	private String mDescription;

	/**
	 * Constructor for an option.
	 * 
	 * @param name
	 *            name of option (the name gets the prefix "-" if it is missing).
	 * @param code
	 *            code that identifies the option (must be unique in all options
	 *            for one option reader).
	 * @param needsValue
	 *            definition if and how many parameters the option excpects.
	 * @param necessary
	 *            definition if this option is obligatory or not.
	 */
	public Option(String name, int code, Parameter needsValue, Presence necessary) {
		this(name, code, needsValue, necessary, null);
	}

	/**
	 * Constructor for an option.
	 * 
	 * @param name
	 *            name of option (the name gets the prefix "-" if it is missing).
	 * @param code
	 *            code that identifies the option (must be unique in all options
	 *            for one option reader).
	 * @param needsValue
	 *            definition if and how many parameters the option expects.
	 * @param defaultValue
	 *            default value for the parameter.
	 */
	public Option(String name, int code, Parameter needsValue, Presence necessary, String defaultValue) {
		this(name, code, needsValue, necessary, defaultValue, "Option: -" + name);
	}

	/**
	 * Constructor for an option.
	 * 
	 * @param name
	 *            name of option (the name gets the prefix "-" if it is missing).
	 * @param code
	 *            code that identifies the option (must be unique in all options
	 *            for one option reader).
	 * @param needsValue
	 *            definition if and how many parameters the option expects.
	 * @param defaultValue
	 *            default value for the parameter.
	 * @param description
	 *            description for the option.
	 */
	public Option(String name, int code, Parameter needsValue, Presence necessary, String defaultValue, String description) {
		// Names "x" and "-x" end up equal, which matters because the reader looks options up by
		// this name. A null name throws NullPointerException here.
		if (!name.startsWith(Option.STARTER_CHAR)) {
			name = Option.STARTER_CHAR + name;
		}
		mName = name;
		mCode = code;
		mParameter = needsValue;
		mPresence = necessary;
		mValues = new LinkedList<String>();
		mDefaultValue = defaultValue;
		mDescription = description;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other
	 *            option to be copied.
	 */
	public Option(Option other) {
		mName = other.mName;
		mCode = other.mCode;
		mParameter = other.mParameter;
		mPresence = other.mPresence;
		mDefaultValue = other.mDefaultValue;
		mDescription = other.mDescription;
		// The values list is copied so adding values to a clone never changes the source; the
		// other fields are enums or strings and are shared.
		mValues = new LinkedList<String>(other.mValues);
	}

	/**
	 * Built through the copy constructor rather than super.clone(), so the clone gets its own
	 * values list.
	 */
	public Object clone() {
		return new Option(this);
	}

	/**
	 * Returns the name of this option.
	 * 
	 * @return name of this option.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Returns the code of this option.
	 * 
	 * @return code of this option.
	 */
	public int getCode() {
		return mCode;
	}

	/**
	 * Returns true if this option needs a value.
	 * 
	 * @return true if this option needs a value.
	 */
	public boolean needsValue() {
		// True for both SINGLE_VALUE and ONE_OR_MORE_VALUES.
		return mParameter != Parameter.NONE;
	}

	/**
	 * Returns true if this option needs exactly one parameter.
	 * 
	 * @return true if this option needs exactly one parameter.
	 */
	public boolean needsSingeValue() {
		return mParameter == Parameter.SINGLE_VALUE;
	}

	/**
	 * Returns true if this option needs one or more parameters.
	 * 
	 * @return true if this option needs one or more parameters.
	 */
	public boolean needsMultiValues() {
		return mParameter == Parameter.ONE_OR_MORE_VALUES;
	}

	/**
	 * (re-)sets the value of this option to the given one.
	 * 
	 * Make sure to clear all existing values.
	 * 
	 * @param value
	 *            new value of this option.
	 */
	public void setValue(String value) {
		// Clearing first makes the option hold exactly this value, so getValue() returns it rather
		// than null.
		mValues.clear();
		mValues.add(value);
	}

	/**
	 * Add a value to the list of values of this option.
	 * 
	 * @param value
	 *            new value to be added to the list of values of this option.
	 */
	public void addValue(String value) {
		mValues.add(value);
	}

	/**
	 * Returns the value of this option as a String.
	 * 
	 * If no value is set for this option the default value is returned by this
	 * method. If more than one value of this option is available then this
	 * method returns null and calling getValues() is the correct way.
	 * 
	 * @return value of this option if set, the default value or null if more
	 *         than one value of this option are available.
	 */
	public String getValue() {
		// A null result is ambiguous: it means either two or more values, or no value and no
		// default.
		if (mValues.isEmpty()) {
			// return default value
			return mDefaultValue;
		}
		if (mValues.size() > 1) {
			return null;
		}
		return mValues.get(0);
	}

	/**
	 * Returns a List of values of this option as Strings.
	 * 
	 * @return list of values of this option.
	 */
	public List<String> getValues() {
		// When values exist this returns the internal list itself, so changes by the caller change
		// the option. When it is empty and a default exists, a new one-element list holding the
		// default is returned instead.
		List<String> l = mValues;
		if(l.isEmpty() && getDefaultValue() != null) {
			l = new LinkedList<String>();
			l.add(getDefaultValue());
		}
		return l;
	}

	/**
	 * Returns true if a value is set for this option.
	 * 
	 * @return true if value is set for this option, false else.
	 */
	public boolean valueIsSet() {
		// Also true when no value was given but a default exists, since getValues() falls back to
		// it.
		return !getValues().isEmpty();
	}

	/**
	 * Returns true if this option is obligatory.
	 * 
	 * @return true if this option is obligatory.
	 */
	public boolean isNecessary() {
		return mPresence == Presence.NECESSARY;
	}

	/**
	 * Returns true if this option is unique in one Application.
	 * 
	 * @return true if this option is unique in one Application.
	 */
	public boolean isUnique() {
		// Options without a value or with exactly one may appear once; the reader rejects a
		// repeat.
		return mParameter == Parameter.SINGLE_VALUE || mParameter == Parameter.NONE;
	}

	/**
	 * Sets the description for this option.
	 * 
	 * @param d
	 *            description for this option.
	 */
	public void setDescription(String d) {
		mDescription = d;
	}

	/**
	 * Returns the description of this option.
	 * 
	 * @return description of this option.
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * Returns the full description of this option including string '<arg>' if
	 * this option needs a value.
	 * 
	 * @return the full description of this option including '<arg>'
	 */
	public String getFullDescription() {
		String s = this.getName();
		if (needsValue()) {
			s = s + " <arg>";
		}
		s += ": " + this.getDescription();
		return s;
	}

	/**
	 * Returns the default value for this option.
	 * 
	 * @return default value for this option.
	 */
	public String getDefaultValue() {
		return mDefaultValue;
	}

	/**
	 * Uses getValue(), so an option with several values prints as "-f:null".
	 */
	public String toString() {
		String s = mName;
		if (needsValue()) {
			s += ":" + getValue();
		}
		return s;
	}
}
