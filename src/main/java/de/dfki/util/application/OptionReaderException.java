package de.dfki.util.application;

/**
 * Class that is thrown if error occurs during parsing the options.
 * 
 */
public class OptionReaderException extends Exception {

    /**
     * A fixed id keeps serialized instances compatible across builds of this class.
     */
    private static final long serialVersionUID = -5789307447994363511L;

    /**
     * Constructor for an option reader exception.
     * 
     * @param msg
     *            exception message.
     */
    public OptionReaderException(String msg) {
        super(msg);
    }

}
