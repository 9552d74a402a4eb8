/*
 * A Fields set that accepts every name: contains always answers true, and isAnyField flags it so
 * that Fields.equals and fieldCount treat it as the ANY case.
 */
package de.dfki.util.datafield;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnyField extends Fields {
	private static final long serialVersionUID = 6225835986141043909L;
	
	private static final Logger mLog = Logger.getLogger (AnyField.class.getName());
	
	public static Logger log () {
		return mLog;
	}

    AnyField() {
		super((String)null);
	}

    @Override
	public boolean contains (String name) {
    	return true;
	}

    @Override
	public boolean isAnyField () {
		return true;
	}

	/**
	 * Careful. An ANY field has no meaningful field list; a warning is logged.
	 */
    @Override
	public Collection<Field> fields() {
		// The Throwable puts the caller's stack trace in the log; the inherited list is still
		// returned.
		log().log (Level.WARNING, "Maybe wrong use", new Throwable("fieldNames() called for AnyField"));
		return super.fields();
	}

}
