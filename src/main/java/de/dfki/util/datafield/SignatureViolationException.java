package de.dfki.util.datafield;

/**
 * Thrown when a data field does not comply with its field definition.
 */
public class SignatureViolationException extends Exception {
	private static final long serialVersionUID = 3512896180145592418L;

	public SignatureViolationException(String message) {
		super(message);
	}
}
