package de.dfki.sme2;

/**
 * A test collection of the benchmark, known by its name. Configuration matches it by name when loading
 * and writes the name when saving.
 */
public class TestCollection {
	
	private final String name;
	
	public TestCollection(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
