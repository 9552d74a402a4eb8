/*
 * Holds configuration values in two sorted maps, one for explicit settings and one for defaults.
 * Every lookup tries the explicit settings first and falls back to the defaults. Values are stored
 * either as a single String or as a String array, and the read methods convert between the two
 * shapes on the way out. Readers fill the maps in bulk, setters change single keys, and each
 * change that stores a value notifies the registered listeners. Instances come from static
 * accessors: one shared global instance, or one instance per module name, each created on first
 * request.
 */
package de.dfki.util.config;

import de.dfki.util.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Config implements Cloneable{
	
	public static final String ENABLED = "on";

	public static class Exception extends java.lang.Exception {
		public Exception(String msg) {
			super(msg);
		}
	}
	
	/**
	 * Thrown when a property is used with the wrong arity: a single-value read of a multi-valued
	 * property, or several values for a single-valued one.
	 */
	public static class MultiValueException extends Exception {
		
		public MultiValueException(Property p) {
			super("'" + p.getId() + "' is " + (p.isMultiValued() ? "" : "not") +
				" a multivalue property");
		}
	}

	/**
	 * Describes one configuration key. Its id is the map key, and its flag decides whether values
	 * are kept as arrays.
	 */
	public static abstract class Property {

		public static final String SEPARATOR = ".";

		/**
		 * Values for the isMultiValued argument of the three-argument constructor.
		 */
		public static final boolean MULTI_VALUE = true;

		public static final boolean SINGLE_VALUE = false;

        public static final String VALUE_SEPARATOR = "|";

        public static final char ESCAPE = '\\';

		private String mId;
		private String mDescription;
		private boolean mIsMultiValued;

		protected Property(String id, String description) {
			this(id, description, SINGLE_VALUE);
		}
		
		protected Property(String id, String description, boolean isMultiValued) {
			mId = id;
			mDescription = description;
			mIsMultiValued = isMultiValued;
		}

		public String getId() {
			return mId;
		}

		public String getDescription() {
			return mDescription;
		}

		public String toString() {
			return mDescription;
		}
		
		public boolean isMultiValued() {
			return mIsMultiValued;
		}

		/**
		 * Joins path segments with SEPARATOR, so {"db","host"} gives "db.host". An empty array
		 * gives an empty string.
		 */
		public static String pathToString(String[] asArray) {
			StringBuffer sb = new StringBuffer();

			for(int i= 0; i < asArray.length; i++) {
				if (i > 0) sb.append(SEPARATOR);
				sb.append(asArray[i]);
			}
			return sb.toString();
		}

        /**
         * Splits a value on VALUE_SEPARATOR, where a backslash directly before a separator keeps
         * it as text, so a\|b|c gives {"a|b","c"}. Null gives an empty array, and input without
         * separators gives a one-element array.
         */
        public static String[] valueToArray(String sourceStr) {

            if (sourceStr == null) return new String[0];

            Collection values = new LinkedList();

            int pos;
            String val;
            // A negative start is accepted by indexOf and treated as zero.
            pos = -1;
            while ((pos = sourceStr.indexOf(VALUE_SEPARATOR, pos)) >= 0) {

                // After the backslash is cut out, the escaped bar has moved one place left.
                // Keeping pos unchanged makes the next search start just past it.
                if (pos > 0 && sourceStr.charAt(pos - 1) == ESCAPE) {
                    sourceStr =
                            sourceStr.substring(0, pos - 1) +
                            sourceStr.substring(pos);
                    continue;
                }

                val = sourceStr.substring(0, pos);
                sourceStr = sourceStr.substring(pos + 1);
                // Resets the position so the next search scans the shortened remainder from its
                // start.
                pos = -1;

                values.add(val);

            }

            // The text after the last unescaped separator is always the final element, even when
            // it is empty: "a|" gives {"a",""}.
            values.add(sourceStr);

            return (String[])
                    values.toArray(new String[0]);
        }
	}
	
	/**
	 * The global instance, made lazily by cfg() and replaced as a whole by cfg(Config).
	 */
	private static Config mConfig = null;
    /**
     * Per-module instances keyed by module name, independent of the global one.
     */
    private static Map mConfigMap = new TreeMap();

    private static final Logger mLog = Logger.getLogger(Config.class.getName());

    public static Logger log() {
        return mLog;
    }

	/**
	 * Synchronized so that concurrent first callers share one object.
	 */
	public static synchronized Config cfg() {
		if (mConfig == null) {
			mConfig = new Config();
		}
		return mConfig;
	}

    /**
     * Creates and registers an empty instance on first use, so the same name always yields the
     * same object.
     */
    public static synchronized Config cfg(String moduleName) {
        Config cfg = (Config) mConfigMap.get(moduleName);
        if (cfg == null) {
            cfg = new Config();
            mConfigMap.put(moduleName, cfg);
        }
        return cfg;
    }

	/**
	 * Merges the reader's values into the global instance's explicit settings, overwriting equal
	 * keys, and returns that instance.
	 */
	public static synchronized Config cfg(ConfigReader configSource)
            throws ConfigReader.Exception {
		Config c = cfg();
        c.addSettings(configSource);
		return c;
	}

    /**
     * Installs a copy, so later setter calls on newConfig do not reach the global instance. The
     * listeners of newConfig are not carried over.
     */
    public static synchronized void cfg(Config newConfig) {
        mConfig = (Config) newConfig.clone();
    }


	/**
	 * Explicit values, which win over mDefaultSettings on every read. Values are String or
	 * String[].
	 */
	private Map mSettings;
    private Map mDefaultSettings;
    /**
     * Called by reportChange after bulk loads and after setters that store a value.
     */
    private Collection mChangeListeners;

	private Config() {
		mSettings = new TreeMap();
        mDefaultSettings = new TreeMap();
        mChangeListeners = new LinkedList();
    }

    /**
     * Copies both maps, but array values stay shared between the copies, and the listener list
     * starts empty.
     */
    private Config(Config other) {
        mSettings = new TreeMap(other.mSettings);
        mDefaultSettings = new TreeMap(other.mDefaultSettings);
        mChangeListeners = new LinkedList();
    }

    public Object clone() {
        return new Config(this);
    }

    public synchronized void addChangeListener(ChangeListener l) {
        mChangeListeners.add(l);
    }

    public synchronized void removeChangeListener(ChangeListener l) {
        mChangeListeners.remove(l);
    }

	/**
	 * Loads the properties as defaults. A failure is logged and not rethrown.
	 */
	private Config(Properties props) {
		this();
        try {
            addDefaultSettings(new JavaPropertyReader(props));
        } catch (java.lang.Exception shouldNotHappen) {
            log().log(Level.WARNING, "Unexpected exception: ", shouldNotHappen);
        }
    }
	
	private Config(ConfigReader reader) throws ConfigReader.Exception {
		this();
        addDefaultSettings(reader);
    }

    /**
     * Merges every entry of the reader's map into the defaults, replacing existing keys, then
     * notifies listeners. A null map adds nothing, but listeners still fire.
     */
    public void addDefaultSettings(ConfigReader r)
            throws ConfigReader.Exception {

        fetchMap(mDefaultSettings, r.readPropertySettings());

        reportChange();
    }
	
	/**
	 * Works like addDefaultSettings, but for the explicit settings.
	 */
	public void addSettings(ConfigReader r)
			throws ConfigReader.Exception {
		fetchMap(mSettings, r.readPropertySettings());
		reportChange();
	}

    public void writeSettings(ConfigWriter w, Property[] propertiesToSave)
            throws java.lang.Exception {

        w.saveSettings(this, propertiesToSave);
    }

	public String getPropertyValue(Property p) throws MultiValueException {
		return getPropertyValue(null, p);
	}
	
	/**
	 * With a module name the key becomes moduleName.id, so module "net" and id "port" give
	 * "net.port". A stored one-element array is returned as its string, while a longer array
	 * yields null.
	 */
	public String getPropertyValue(String moduleName, Property p) throws
			MultiValueException {
		if (p.isMultiValued()) {
			throw new MultiValueException(p);
		} else {
			String id = p.getId();
			if (moduleName != null) {
				id = moduleName + "." + id;
			}
			Object value = getPropertyObject(id);
			return toValue(value);
		}
	}

    /**
     * Falls back to outer paths only when the exact key gives no usable value; see
     * getPropertyObjectInPath.
     */
    public String getPropertyValueInPath(Property p)
            throws MultiValueException {

        String value = getPropertyValue(p);
        if (value != null) return value;

        return toValue(getPropertyObjectInPath(p.getId()));
    }

    public String getPropertyValueInPath(
            String moduleName, Property p)
            throws MultiValueException {

        String value = getPropertyValue(moduleName, p);
        if (value != null) return value;

        String id = p.getId();
        if (moduleName != null) {
            id = moduleName + "." + id;
        }
        return toValue(getPropertyObjectInPath(id));
    }

	/**
	 * Does not check the multi-value flag. A single String comes back as a one-element array, and
	 * null means neither map holds the id.
	 */
	public String[] getPropertyValues(Property p) {
		String id = p.getId();
		Object value = getPropertyObject(id);
		return toValues(value);
	}

	public String[] getPropertyValues(String moduleName, Property p) {
		String id = p.getId();
		if (moduleName != null) {
			id = moduleName + "." + id;
		}
		Object value = getPropertyObject(id);
		return toValues(value);
	}

	/**
	 * Reads the defaults only and ignores explicit settings.
	 */
	public String[] getDefaultPropertyValues(Property p) {
		String id = p.getId();
		Object value = mDefaultSettings.get(id);
		return toValues(value);
	}
	
	/**
	 * The path search runs only when neither map holds the exact id.
	 */
	public String[] getPropertyValuesInPath(Property p)
            throws MultiValueException {

        String[] values = getPropertyValues(p);
        if (values != null) return values;

        return toValues(getPropertyObjectInPath(p.getId()));
    }

	/**
	 * Lookup shared by every reader: the explicit setting first, then the default, and null if
	 * neither exists.
	 */
	Object getPropertyObject(String id) {
		Object value = mSettings.get(id);
		if (value == null) {
			value = mDefaultSettings.get(id);
		}
		return value;
	}

    /**
     * Searches outward by dropping the segment just above the name: for "a.b.c" it tries "a.c",
     * then "c". An id without a dot ends the search with null. Each candidate goes through
     * getPropertyObject, so explicit settings win at every level.
     */
    private Object getPropertyObjectInPath(String propertyId)
            throws MultiValueException {

        int dot = propertyId.lastIndexOf(".");
        if (dot == -1) return null;

         String path = propertyId.substring(0, dot);
        String name = propertyId.substring(dot + 1);

        String newPath = "";
        dot = path.lastIndexOf(".");
        if (dot != -1) {
            newPath = path.substring(0, dot) + ".";
        }

        String id = newPath + name;
        Object value = getPropertyObject(id);

        if (value == null) {
            return getPropertyObjectInPath(id);
        }
        return value;
    }

	/**
	 * True if either map holds the key, whatever the type of the stored value.
	 */
	public boolean hasProperty(Property p) {
		return mSettings.containsKey(p.getId()) || 
			mDefaultSettings.containsKey(p.getId());
	}

	public boolean hasDefaultValue(Property p) {
		return hasDefaultValueForId(p.getId());
	}

    /**
     * True when a default exists and no explicit setting overrides it.
     */
    public boolean hasOnlyADefaultValue(Property p) {
        return hasDefaultValue(p) && !hasValueForId(p.getId());
    }

    public boolean hasOnlyADefaultValue(String id) {
        return hasDefaultValueForId(id) && !hasValueForId(id);
    }
    /**
     * Enabled only when the first value equals "on" ignoring case, so "ON" counts. A missing value
     * or an empty array means disabled.
     */
    public boolean isEnabled(Property p) {
        String[] value = getPropertyValues(p);
        return value != null && value.length >= 1 &&
                value[0].equalsIgnoreCase(Config.ENABLED);
    }


	/**
	 * A multi-valued property gets the value wrapped in a one-element array.
	 */
	public void setDefaultPropertyValue(Property p, String value) {
		setValue(mDefaultSettings, p, value);
	}
	
	public void setDefaultPropertyValues(Property p, String values[])
			throws Exception {

        setValues(mDefaultSettings, p, values);
    }

    /**
     * Sets a default only if none exists yet, so the first default wins. Explicit settings are not
     * consulted.
     */
    public void fillInDefaultPropertyValue(Property p, String value) {
        if (hasDefaultValue(p)) return;
        setDefaultPropertyValue(p, value);
    }

    public void fillInDefaultPropertyValues(Property p, String values[])
            throws Exception {

        if (hasDefaultValue(p)) return;
        setDefaultPropertyValues(p, values);
    }

	public void setPropertyValue(Property p, String value) {
		setValue(mSettings, p, value);
	}
	
	public void setPropertyValues(Property p, String values[])
			throws Exception {
		setValues(mSettings, p, values);
	}

	/**
	 * A null value removes the key and returns without notifying listeners. Otherwise the stored
	 * shape follows the property's multi-value flag.
	 */
	private void setValue(Map settings, Property p, String value) {
		if (value == null) {
			settings.remove(p.getId());
			return;
		}
		
		if (p.isMultiValued()) {
			settings.put(p.getId(), new String[] {value});
		} else {
			settings.put(p.getId(), value);
		}
		reportChange();
	}
	
	/**
	 * A single-valued property accepts an array of exactly one element. The array itself is put
	 * into the map.
	 */
	private void setValues(Map settings, Property p, String[] values)
            throws Exception {

        if (values == null) {
			settings.remove(p.getId());
			return;
		}
		
		if (!p.isMultiValued() && values.length != 1) {
			throw new MultiValueException(p);
		}
		
		settings.put(p.getId(), values);
		reportChange();	
	}

	/**
	 * Returns null if printing fails with an IOException.
	 */
	public String toString() {
		String str = null;
		try {
			StringWriter sw = new StringWriter();
			printTo(sw);
			str = sw.toString();
		} catch (IOException ignore) {}
		return str;
	}

	public void printTo(OutputStream os) throws IOException {
		printTo(new PrintWriter(os));
	}

	public void printTo(Writer w) throws IOException {
		printTo(new PrintWriter(w));
	}

	/**
	 * Lists the union of the keys of both maps in sorted order, each with its explicit value and
	 * its default if present, and flushes at the end.
	 */
	public void printTo(PrintWriter pw) throws IOException {
		TreeSet keys = new TreeSet(mSettings.keySet());
		keys.addAll(mDefaultSettings.keySet());
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			String p = (String) i.next();
			printTo(p, pw);
		}
		pw.flush();
	}

	public String toString(Property[] props) {
		String str = null;
		try {
			StringWriter sw = new StringWriter();
			printSettings(props, sw);
			str = sw.toString();
		} catch (IOException ignore) {}
		return str;
	}

	public void printSettings(Property[] props, Writer w) throws IOException {
		printSettings(props, new PrintWriter(w));
	}

	/**
	 * Prints the effective value, as resolved by getPropertyObject, for each given property in the
	 * given order. Unlike printTo(PrintWriter), it does not flush.
	 */
	public void printSettings(Property[] props, PrintWriter pw) throws IOException {
		for (int i = 0; i < props.length; i++) {
			String id = props[i].getId();
			Object value = getPropertyObject(id);
			pw.println(id + " = " + toString(value));
		}
	}

	private void printTo(String p, PrintWriter pw) throws IOException{
		Object value = mSettings.get(p);
		pw.print(p + " = " + toString(value));
		Object defaultValue = mDefaultSettings.get(p);
		if ( defaultValue != null) {
			pw.print( "  Default: '" + toString(defaultValue) + "'" );
		}
		pw.println();
	}

	/**
	 * Unlike printTo, shows "<not set>" for a missing value and appends the property description.
	 */
	public String printProperty(Property p) {
		String str = p.getId() + " = ";
		Object value = getPropertyObject(p.getId());
		if (value == null) {
			str += "<not set>";
		} else {
            str += toString(value);
        }

		str += "  (" + p.getDescription() + ")";
		return str;
	}

	/**
	 * Copies the entries shallowly, so arrays from source end up shared with target.
	 */
	private void fetchMap(Map target, Map source) {
		if (source == null || target == null) return;
        target.putAll(source);
	}
	
	private String toString(Object o) {
		if (o == null) return "<none>";
		String str = null;
		if (o instanceof String[]) {
			String[] arg = (String[]) o;
			str =  Strings.from(arg);
		} else {
			str = "'" + o.toString() + "'";
		}
		return str;
	}
	
	/**
	 * Normalizes a stored value to an array. Any other type reads as no value.
	 */
	private String[] toValues(Object o) {
		if (o == null) return null;
		if (o instanceof String) return new String[] { (String) o };
		if (o instanceof String[]) return (String[]) o;
		return null;
	}
	
	/**
	 * A stored array counts as a single value only when it has exactly one element.
	 */
	private String toValue(Object o) {
		if (o == null) return null;
		if (o instanceof String) return (String) o;
        if (o instanceof String[]) {
            String[] vals = (String[]) o;
            if (vals.length == 1) return vals[0];
        }
        return null;
	}
	
	/**
	 * Listeners run on the calling thread while this instance's lock is held.
	 */
	private synchronized void reportChange() {
		Iterator i = mChangeListeners.iterator();
		while (i.hasNext()) {
			((ChangeListener) i.next()).hasChanged();
		}
	}

	/**
	 * Checks the explicit settings only, by raw key without a module prefix.
	 */
	protected boolean hasValueForId(String id) {
		return mSettings.containsKey(id);
	}
	
	protected boolean hasDefaultValueForId(String id) {
		return mDefaultSettings.containsKey(id);
	}

    /**
     * Receives a bare call after each change passed through reportChange. No details of the change
     * are given.
     */
    public interface ChangeListener {

        public void hasChanged();
    }
}
