/*
 * Gives each hierarchical attribute name an int code by numbering the names found on each level
 * and packing those numbers into fixed bit fields, one field per level. Attributes and code
 * filters are cached by their strings; adding a name can trigger makeMapping, which recomputes the
 * field widths and then rewrites the codes of every stored attribute and the mask and value of
 * every stored filter. Until the first makeMapping, attributes are stored without codes;
 * makeCodeFilter forces that first mapping. main builds a sample table and prints which attributes
 * each filter accepts.
 */
package no.welraria.giscore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import no.welraria.tools.Log;

public class AttributeCodeMapping {
	/**
	 * Names with this many levels or more are kept out of the level tables.
	 */
	private static int MAX_LEVELS = 6;
	private static int minBits = 3;
	private static int minSpare = 4;

	/**
	 * Keyed by the full attribute string; every stored object has its code rewritten on each
	 * rebuild, as are the filters in stringFilterMap.
	 */
	private Map stringAttrMap;
	private Map stringFilterMap;
	private int maxLevels = 0;
	/**
	 * Count of distinct names per level, which is also the highest number handed out on that
	 * level, since numbering starts at 1.
	 */
	private int[] maxPerLevel;
	/**
	 * bitsPerLevel and noPerLevel are sized to maxLevels at the last rebuild and stay null before
	 * the first makeMapping.
	 */
	private int[] bitsPerLevel;
	private int[] noPerLevel;
	/**
	 * One TreeMap per level from name to its number; because it is sorted, getNamesOnLevel returns
	 * names in order.
	 */
	private Map[] nameIntMaps;
	private boolean isCalculated = false;

	public AttributeCodeMapping() {
		stringFilterMap = new HashMap();
		stringAttrMap = new HashMap();
		maxPerLevel = new int[MAX_LEVELS];
		nameIntMaps = new TreeMap[MAX_LEVELS];
	}

	public AttributeCodeMapping(String[] anAttrNames) {
		this();
		for (int i = 0; i < anAttrNames.length; i++) {
			ObjectAttribute lOA = (ObjectAttribute) stringAttrMap.get(anAttrNames[i]);
			if (lOA == null) {
				lOA = new ObjectAttribute(anAttrNames[i]);
				handleAdd(lOA);
			}
		}
	}

	public ObjectAttribute makeObjectAttribute(String anAttr) {
		ObjectAttribute lOA = (ObjectAttribute) stringAttrMap.get(anAttr);
		if (lOA == null) {
			lOA = new ObjectAttribute(anAttr);
			handleAdd(lOA);
		}
		return lOA;
	}

	public ObjectAttribute addObjectAttribute(ObjectAttribute anAttr) {
		ObjectAttribute lOA = (ObjectAttribute) stringAttrMap.get(anAttr.getAttributeString());
		if (lOA == null) {
			handleAdd(anAttr);
			return anAttr;
		}
		return lOA;
	}

	private void handleAdd(ObjectAttribute anAttr) {
		String[] lStrArr = anAttr.getAttributeArray();
		// The names are registered first so that a rebuild triggered here already counts them.
		boolean lNeedCalc = addHierarcName(lStrArr);
		stringAttrMap.put(anAttr.getAttributeString(), anAttr);
		if (lNeedCalc) {
			makeMapping();
		}
		// Before any mapping exists the code is left unset; the first makeMapping assigns it.
		if (isCalculated) {
			int code = 0;
			try {
				code = codeForHierarcName(lStrArr);
			} catch (Exception e) {
				Log.warning("Unable to create hierarcy code for :"
						+ anAttr.getAttributeString());
				code = -1;
			}
			anAttr.setAttributeCode(code);
		}
	}

	private boolean addHierarcName(String[] anHierName) {
		boolean lNeedCalc = false;
		// The attribute is still stored by handleAdd, but once a mapping exists its lookup fails
		// on the missing level tables and it gets code -1.
		if (anHierName.length >= MAX_LEVELS)
			return false;
		for (int i = 0; i < anHierName.length; i++) {
			lNeedCalc |= addIfNeeded(i, anHierName[i]);
			maxLevels = Math.max(maxLevels, i + 1);
		}
		return lNeedCalc;
	}

	/**
	 * Each level's number is shifted past the bits of all earlier levels; with 3 bits per level
	 * and numbers 1, 2, 2 the code is 1 | 2<<3 | 2<<6 = 145.
	 */
	private int codeForHierarcName(String[] anHierName) {
		int code = 0;
		int currShift = 0;
		for (int i = 0; i < anHierName.length; i++) {
			if (anHierName[i] != null) {
				Map lMap = nameIntMaps[i];
				Integer lNo = (Integer) lMap.get(anHierName[i]);
				// A name missing from its level gives -1, which no filter value matches.
				if (lNo == null)
					return -1;
				int subCode = lNo.intValue();
				subCode <<= currShift;
				code |= subCode;
			}
			// The shift advances even for null entries, so later levels keep their bit positions.
			currShift += bitsPerLevel[i];
		}
		return code;
	}

	/**
	 * Sets all bits of each level that has a non-null entry; with 3 bits per level and entries
	 * only at levels 0 and 2 the mask is 7 | 7<<6 = 455.
	 */
	private int maskForHierarcName(String[] anHierName) {
		int mask = 0;
		int currShift = 0;
		for (int i = 0; i < anHierName.length; i++) {
			if (anHierName[i] != null) {
				int subMask = 0;
				for (int j = 0; j < bitsPerLevel[i]; j++) {
					subMask <<= 1;
					subMask |= 1;
				}
				subMask <<= currShift;
				mask |= subMask;
			}
			currShift += bitsPerLevel[i];
		}
		return mask;
	}

	/**
	 * A rebuild is needed only after a mapping exists and a level's names reach its counted
	 * capacity, whose number no longer fits the level's bits. Levels that have no widths yet return
	 * true.
	 */
	private boolean needCalc(int aLevel) {
		if (!isCalculated)
			return false;
		try {
			if (aLevel >= noPerLevel.length || aLevel >= maxPerLevel.length) {
				return true;
			} else if (maxPerLevel[aLevel] >= noPerLevel[aLevel]) {
				return true;
			}
			return false;
		} catch (Exception e) {
			Log.printStackTrace(e);
			return true;
		}

	}

	private boolean addIfNeeded(int aLevel, String aName) {
		boolean lNeedCalc = false;
		if (nameIntMaps[aLevel] == null) {
			nameIntMaps[aLevel] = new TreeMap();
		}
		Map lMap = nameIntMaps[aLevel];
		if (!lMap.containsKey(aName)) {
			// Because numbering starts at 1, a 0 in a level's field only appears where the name
			// has no entry at that level.
			Integer lNo = new Integer(lMap.size() + 1); // Trick to begin with 1
			lMap.put(aName, lNo);
			maxPerLevel[aLevel] = lMap.size();
			lNeedCalc = needCalc(aLevel);
		}
		return lNeedCalc;
	}

	/**
	 * Widths must be set before codes and filters are recomputed, since both read bitsPerLevel;
	 * isCalculated is set last.
	 */
	public void makeMapping() {
		calcBitsPrLevel(minBits, minSpare);
		calcAndSet();
		calcFilters();
		isCalculated = true;
	}

	private void calcAndSet() {
		Iterator lIt = stringAttrMap.entrySet().iterator();
		while (lIt.hasNext()) {
			Map.Entry lEntry = (Map.Entry) lIt.next();
			ObjectAttribute lOA = (ObjectAttribute) lEntry.getValue();
			String[] lStrArr = lOA.getAttributeArray();
			int code = -1;
			try {
				code = codeForHierarcName(lStrArr);
			} catch (Exception e) {
				// A name too long for the level tables keeps -1, as in handleAdd.
			}
			lOA.setAttributeCode(code);
		}
	}

	private void calcFilters() {
		Iterator lIt = stringFilterMap.entrySet().iterator();
		while (lIt.hasNext()) {
			Map.Entry lEntry = (Map.Entry) lIt.next();
			CodeFilter lCF = (CodeFilter) lEntry.getValue();
			String[] strArr = lCF.getFilterArray();
			int mask = maskForHierarcName(strArr);
			int value = codeForHierarcName(strArr);
			lCF.setMask(mask);
			lCF.setValue(value);
		}
	}

	/**
	 * Each level gets enough bits for its count, at least minBits, widened until at least
	 * minSpareNo numbers are free; a count of 5 gives 3 bits, but 8 - 5 = 3 spare is too few, so
	 * it becomes 4 bits (16 numbers).
	 */
	private void calcBitsPrLevel(int minBits, int minSpareNo) {
		bitsPerLevel = new int[maxLevels];
		noPerLevel = new int[maxLevels];
		for (int i = 0; i < maxLevels; i++) {
			int bits = noBits(maxPerLevel[i]);
			bits = Math.max(bits, minBits);
			int no = (int) Math.pow(2.0, bits);
			while (no - maxPerLevel[i] < minSpareNo) {
				bits++;
				no = (int) Math.pow(2.0, bits);
			}
			noPerLevel[i] = no;
			bitsPerLevel[i] = bits;
		}

	}

	/**
	 * Counts the bits of no + 1 for non-negative input, so 0 gives 1, 3 gives 3 and 7 gives 4.
	 */
	public static final int noBits(int no) {
		no = no < 0 ? -no : no + 1;
		int noBi = 0;
		while (no > 0) {
			noBi++;
			no >>= 1;
		}
		return noBi;
	}

	public static final int noBits(long no) {
		no = no < 0 ? -no : no + 1;
		int noBi = 0;
		while (no > 0) {
			noBi++;
			no >>= 1;
		}
		return noBi;
	}

	public int getNoLevels() {
		return maxLevels;
	}

	/**
	 * Returns null for a level no name has reached.
	 */
	public String[] getNamesOnLevel(int aLevel) {
		if (aLevel >= maxLevels || nameIntMaps[aLevel] == null)
			return null;

		Set nameSet = nameIntMaps[aLevel].keySet();
		String[] outNames = new String[nameSet.size()];
		return (String[]) nameSet.toArray(outNames);
	}

	/**
	 * Filters are cached by their filter string, so a repeated filter returns the stored object,
	 * whose mask and value are kept current by calcFilters.
	 */
	public CodeFilter makeCodeFilter(String strValMask) {
		if (!isCalculated)
			makeMapping();
		CodeFilter newFilt = new CodeFilter(strValMask);
		String filtStr = newFilt.getFilterString();
		CodeFilter lCF = (CodeFilter) stringFilterMap.get(filtStr);
		if (lCF == null) {
			String[] strArr = newFilt.getFilterArray();
			int mask = maskForHierarcName(strArr);
			int value = codeForHierarcName(strArr);
			newFilt.setMask(mask);
			newFilt.setValue(value);
			stringFilterMap.put(filtStr, newFilt);
			return newFilt;
		}
		return lCF;
	}

	private static void test(ObjectAttribute[] attrs, CodeFilter cFilt) {
		System.out.println("Tested filter " + cFilt.getFilterString());
		System.out.println("Mask " + cFilt.getMask() + " Code " + cFilt.getValue());
		for (int i = 0; i < attrs.length; i++) {
			if (cFilt.accept(attrs[i])) {
				System.out.println(" Accepted " + attrs[i].getAttributeString());
			}
		}
		System.out.println();
	}

	/**
	 * The filters are made before the attributes are fetched; makeObjectAttribute then returns the
	 * objects already stored by the constructor.
	 */
	public static void main(String[] argv) {
		String[] lineTypes = { "vei.kommune.tunnel", "vei.kommune.bro",
				"vei.kommune.vanlig", "vei.fylke.tunnel", "vei.fylke.bro", "vei.fylke.vanlig",
				"vei.riks.tunnel", "vei.riks.bro", "vei.riks.vanlig", "grense.kommune",
				"grense.fylke", "grense.riks" };

		String filter1 = "vei.*.*";
		String filter2 = "vei.riks.*";
		String filter3 = "vei.*.tunnel";
		String filter4 = "*.fylke";
		String filter5 = "*.kommune.*";

		AttributeCodeMapping codeMap = new AttributeCodeMapping(lineTypes);

		CodeFilter code1 = codeMap.makeCodeFilter(filter1);
		CodeFilter code2 = codeMap.makeCodeFilter(filter2);
		CodeFilter code3 = codeMap.makeCodeFilter(filter3);
		CodeFilter code4 = codeMap.makeCodeFilter(filter4);
		CodeFilter code5 = codeMap.makeCodeFilter(filter5);

		ObjectAttribute[] attribs = new ObjectAttribute[lineTypes.length];
		for (int i = 0; i < lineTypes.length; i++) {
			attribs[i] = codeMap.makeObjectAttribute(lineTypes[i]);
		}

		test(attribs, code1);
		test(attribs, code2);
		test(attribs, code3);
		test(attribs, code4);
		test(attribs, code5);
	}

}
