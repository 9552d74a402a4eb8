/*
 * Tests the data-field classes: a record marked with a signature that keeps only the fields its
 * signature defines, compliance checks, copying and hashing, the generic definition, hierarchical
 * signatures, and collection access on SimpleDataField. Record is a minimal concrete subclass, and
 * PERSON makes name mandatory and age optional. source() supplies a field set with one name
 * outside PERSON.
 */
package de.dfki.util.datafield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class DataFieldTest {

	/**
	 * Gives the abstract base the constructors and clone it needs; clone builds a new Record on
	 * the same definition and copies the values with readFrom.
	 */
	static class Record extends AbstractNamedSignatureMarkedDataField {
		Record(NamedFieldDefinition fd) {
			super(fd);
		}

		Record(Record other) {
			super(other);
		}

		public Object clone() {
			Record copy = new Record(getNamedFieldDefinition());
			copy.readFrom(this);
			return copy;
		}
	}

	/**
	 * The first array lists mandatory names and the second optional ones, as the expected "mand:
	 * name opt: age" shows.
	 */
	private static final NamedFieldSignature PERSON = new NamedFieldSignature("person",
			new FieldSignature(new String[] { "name" }, new String[] { "age" }));

	private static DataField source() {
		DataField src = new SimpleDataField();
		src.put("name", "Ann");
		src.put("age", 42);
		// Not in PERSON, so Record drops it on readFrom, while the generic record keeps all three
		// values.
		src.put("extra", "dropped");
		return src;
	}

	@Test
	public void signatureMarkedFieldKeepsOnlyDefinedFields() throws Exception {
		Record r = new Record(PERSON);
		r.readFrom(source());
		// The ids come out sorted, age before name.
		assertEquals(Arrays.asList("age", "name"), Arrays.asList(r.ids().toArray()));
		r.checkSignatureCompliance();
		assertEquals("person[age=42, name=Ann]", r.toString());
		assertEquals("mand: name opt: age", PERSON.toString());
	}

	@Test
	public void copiesAndEqualFieldsShareHashes() {
		Record r = new Record(PERSON);
		r.readFrom(source());
		Record copy = new Record(r);
		assertEquals("person[age=42, name=Ann]", copy.toString());
		// A copy is equal and hashes alike, so the set holds one; Field equality ignores the type,
		// so both age fields also collapse to one.
		assertEquals(1, new HashSet<Object>(Arrays.asList(r, copy)).size());
		assertEquals(1, new HashSet<Field>(Arrays.asList(new Field("age"), new Field("age", Integer.class))).size());
	}

	@Test
	public void complianceReportsUnknownAndMissingFields() {
		Record r = new Record(PERSON);
		// put, unlike readFrom, stores a name outside the signature, so the compliance check must
		// catch it.
		r.put("extra", "x");
		try {
			r.checkSignatureCompliance();
			fail("an unknown field is reported");
		} catch (SignatureViolationException e) {
			assertEquals("'extra' is not a valid field name", e.getMessage());
		}
		r.remove("extra");
		// With extra removed and only age set, the mandatory name is reported missing.
		r.put("age", 1);
		try {
			r.checkSignatureCompliance();
			fail("a missing mandatory field is reported");
		} catch (SignatureViolationException e) {
			assertEquals("mandatory field name 'name' is missing", e.getMessage());
		}
	}

	@Test
	public void genericDefinitionAcceptsEveryField() throws Exception {
		Record generic = new Record(new NamedFieldSignature("any", FieldDefinition.GENERIC));
		generic.readFrom(source());
		assertEquals(3, generic.ids().size());
		generic.checkSignatureCompliance();
		assertTrue(FieldDefinition.GENERIC.isGeneric());
		assertEquals("GENERIC", FieldDefinition.GENERIC.toString());
		assertTrue(DataField.EMPTY_FIELD.ids().isEmpty());
		try {
			// The ANY field cannot be listed as mandatory; the constructor throws.
			new FieldSignature(new AnyField(), new String[0]);
			fail("ANY cannot be mandatory");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void hierarchicalSignaturesKnowTheirParents() {
		// A has mandatory x; B adds optional y with parent A; C takes PERSON's fields with parent
		// B.
		HierarchicalFieldSignature a = new HierarchicalFieldSignature("A", new String[] { "x" }, new String[0], null);
		HierarchicalFieldSignature b = new HierarchicalFieldSignature("B", new String[] { "x" }, new String[] { "y" }, a);
		HierarchicalFieldSignature c = new HierarchicalFieldSignature("C", PERSON, b);
		// Parent names run from the root down: A, then B.
		assertEquals(Arrays.asList("A", "B"), Arrays.asList(c.getParentFieldNames().toArray()));
		assertTrue(a.isParentFieldOf(c));
		assertTrue(c.isParentField("B"));
		assertFalse(c.isParentFieldOf(a));
		// B is C's direct parent definition; the relation does not hold the other way.
		assertTrue(b.isSuperDefinitionOf(c));
		assertFalse(c.isSuperDefinitionOf(b));
		assertEquals(b, c.getParentFieldDefinition());
		assertTrue(c.isMandatoryField("name"));
		assertEquals("C", c.getName());
	}

	@Test
	public void dataFieldValuesAndCollections() {
		DataField df = new SimpleDataField();
		df.put("list", Arrays.asList(1, 2));
		df.put("one", "v");
		// The test expects putting null to leave "v" in place.
		df.put("one", null);
		// A stored collection is returned as it is, a single value comes back as a one-element
		// list, and a missing key gives an empty collection.
		assertEquals(Arrays.asList(1, 2), df.getAsCollection("list"));
		assertEquals(Arrays.asList("v"), df.getAsCollection("one"));
		assertTrue(df.getAsCollection("none").isEmpty());
		assertEquals("v", df.getAsString("one"));
	}
}
