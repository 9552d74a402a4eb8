package de.dfki.sme2;

/**
 * A matchmaker of the benchmark, known by its name. Configuration matches it by name when loading
 * and writes the name when saving.
 */
public class Matchmaker {
	
	private final String name;
	
	public Matchmaker(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
