package de.dfki.util.datafield;

import java.util.Collection;

/**
 * A named field definition with a chain of parent definitions.
 */
public interface HierarchicalFieldDefinition extends NamedFieldDefinition {

	/**
	 * @return true if fieldName names one of the parents
	 */
	boolean isParentField(String fieldName);

	/**
	 * @return true if this definition is one of the parents of fd
	 */
	boolean isParentFieldOf(HierarchicalFieldDefinition fd);

	/**
	 * @return the names of the parents, from the root to the direct parent
	 */
	Collection<String> getParentFieldNames();

	/**
	 * @return the parents, from the root to the direct parent
	 */
	Collection<HierarchicalFieldDefinition> getParentFieldDefinitions();

	/**
	 * @return the direct parent, or null
	 */
	HierarchicalFieldDefinition getParentFieldDefinition();

	/**
	 * @return true if hfd is this definition or one of its descendants
	 */
	boolean isSuperDefinitionOf(HierarchicalFieldDefinition hfd);
}
