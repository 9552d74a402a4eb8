package de.dfki.util.datafield;

/**
 * A {@link FieldSignature} with a name.
 */
public class NamedFieldSignature extends FieldSignature implements NamedFieldDefinition {
	private static final long serialVersionUID = -4622083702563270544L;

	private final String mName;

	/**
	 * Takes the fields of fd under the given name.
	 */
	public NamedFieldSignature(String name, FieldDefinition fd) {
		super(fd);
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
