package de.dfki.util.datafield;

/**
 * A data field without a signature: it takes any id.
 */
public class SimpleDataField extends AbstractDataField {
	private static final long serialVersionUID = -2316439871022453367L;

	public SimpleDataField() {
	}

	public SimpleDataField(DataField other) {
		super(other);
	}

	@Override
	public Object clone() {
		return new SimpleDataField(this);
	}
}
