/*
 * Models a named field definition that can sit below a parent in a chain of definitions. The
 * constructor fixes the full ancestor chain once by copying the parent's chain and appending the
 * parent itself. The names of those ancestors are derived from the chain on first request and then
 * reused. Ancestry checks compare names against that list, so one definition counts as an ancestor
 * of another when its name appears among the other's ancestor names.
 */
package de.dfki.util.datafield;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * @brief hierarchical field definition
 * 
 *
 */
public class HierarchicalFieldSignature extends NamedFieldSignature implements HierarchicalFieldDefinition {

	private static final long serialVersionUID = 6612359435656903798L;
	/**
	 * Cached ancestor names; null until the first getParentFieldNames call fills it.
	 */
	private Collection<String> mParentFieldNames;
	private final HierarchicalFieldDefinition mParentFieldDefinition;
	/**
	 * Ancestors ordered from the root down to the direct parent, unmodifiable; empty when there is
	 * no parent.
	 */
	private final Collection<HierarchicalFieldDefinition> mParentFieldDefinitions;
	public HierarchicalFieldSignature(String name, String[] mandatoryFields, String[] optionalFields, HierarchicalFieldDefinition parentDefinition) {
		this(name, new FieldSignature(mandatoryFields, optionalFields), parentDefinition);
	}
	
	public HierarchicalFieldSignature(String name, String[] mandatoryFields, Fields optionalFields) {
		this(name, new FieldSignature(mandatoryFields, optionalFields), (HierarchicalFieldDefinition)null);
	}	

	public HierarchicalFieldSignature(String name, Fields mandatoryFields, String[] optionalFields) {
		this(name, new FieldSignature(mandatoryFields, optionalFields), (HierarchicalFieldDefinition)null);
	}

	public HierarchicalFieldSignature(String name, FieldDefinition fd) {
		this(name, fd, (HierarchicalFieldDefinition) null);
	}

	public HierarchicalFieldSignature(String name, FieldDefinition fd, HierarchicalFieldDefinition parentFieldDefinition) {
		super(name, fd);
		mParentFieldDefinition = parentFieldDefinition;
		if(parentFieldDefinition != null) {
			// Example: A has no parent, so its chain is []; B with parent A gets [A]; C with
			// parent B copies [A] and appends B, giving [A, B].
			List<HierarchicalFieldDefinition> parentDefinitions = new LinkedList<HierarchicalFieldDefinition>( parentFieldDefinition.getParentFieldDefinitions() );
			parentDefinitions.add(parentFieldDefinition);
			mParentFieldDefinitions = Collections.unmodifiableList(parentDefinitions);
		} else {
			mParentFieldDefinitions = Collections.emptyList();
		}
	}

	public boolean isParentField(String fieldName) {
		return getParentFieldNames().contains( fieldName );
	}

	@Override
	public boolean isParentFieldOf(HierarchicalFieldDefinition fd) {
		// Matches by name, not identity: for C with chain [A, B], a definition named "A" or "B" is
		// a parent of C.
		return fd.getParentFieldNames().contains( getName() );
	}
	
	public Collection<String> getParentFieldNames() {
		// The chain never changes after construction, so names built once stay valid; for C this
		// yields ["A", "B"].
		if(mParentFieldNames != null) {
			return mParentFieldNames;
		} else {
			Collection<String> fieldNames = new LinkedList<String>();
			for(HierarchicalFieldDefinition fieldDef : getParentFieldDefinitions()) {
				fieldNames.add( fieldDef.getName() );
			}
			mParentFieldNames = Collections.unmodifiableCollection(fieldNames);
		}
		return mParentFieldNames;
	}

	public Collection<HierarchicalFieldDefinition> getParentFieldDefinitions() {
		return mParentFieldDefinitions;
	}
	
	public HierarchicalFieldDefinition getParentFieldDefinition() {
		return mParentFieldDefinition;
	}
	
	 public boolean isSuperDefinitionOf(HierarchicalFieldDefinition hfd) {
		 // Reflexive: a definition counts as its own super definition, then falls back to the
		 // name-based ancestor check.
		 return this.equals(hfd) || isParentFieldOf(hfd);
	 }
}
