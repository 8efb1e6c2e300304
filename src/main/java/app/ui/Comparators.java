/*
 * Orders values structurally: lists, sets, maps and byte arrays by size first and then element by
 * element, anything else by its own compareTo. StructuralComparator dispatches on the first
 * argument's class to the compare helpers, which call it again for nested elements, so nested
 * collections compare deeply. appendHex renders buffer bytes as spaced hex.
 */
package app.ui;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Comparators {
	/**
	 * The shorter array comes first; at equal length bytes compare as signed values, so
	 * (byte)0x80, which is -128, sorts before 0x01.
	 */
	public static int compareBytes(final byte[] a, final byte[] b) {
		int temp = 0;

		if (a.length < b.length) {
			temp = -1;
		} else if (b.length < a.length) {
			temp = 1;
		} else {
			temp = 0;
		}

		if (0 != temp) {
			return temp;
		}

		for (int i = 0; i < a.length; ++i) {
			if (a[i] < b[i]) {
				temp = -1;
			} else if (b[i] < a[i]) {
				temp = 1;
			} else {
				temp = 0;
			}

			if (0 != temp) {
				return temp;
			}
		}

		return 0;
	}

	@SuppressWarnings("unchecked")
	public static int compareComparables(final Comparable a, final Comparable b) {
		return a.compareTo(b);
	}

	public static int compareLists(final List a, final List b) {
		int temp = 0;

		if (a.size() < b.size()) {
			temp = -1;
		} else if (b.size() < a.size()) {
			temp = 1;
		} else {
			temp = 0;
		}

		if (0 != temp) {
			return temp;
		}

		for (int i = 0; i < a.size(); ++i) {
			final int v = COMPARATOR.compare(a.get(i), b.get(i));

			if (0 != v) {
				return v;
			}
		}

		return 0;
	}

	@SuppressWarnings("unchecked")
	public static int compareSets(final Set a, final Set b) {
		int temp = 0;

		if (a.size() < b.size()) {
			temp = -1;
		} else if (b.size() < a.size()) {
			temp = 1;
		} else {
			temp = 0;
		}

		if (0 != temp) {
			return temp;
		}

		// Sorted copies line the sets up regardless of iteration order; elements comparing equal
		// collapse into one, so fewer pairs than size may be checked.
		final SortedSet<Object> sortedA = new TreeSet<Object>(COMPARATOR);
		sortedA.addAll(a);

		final SortedSet<Object> sortedB = new TreeSet<Object>(COMPARATOR);
		sortedB.addAll(b);

		final Iterator<Object> iteratorA = sortedA.iterator();
		final Iterator<Object> iteratorB = sortedB.iterator();

		while (iteratorA.hasNext() && iteratorB.hasNext()) {
			final Object va = iteratorA.next();
			final Object vb = iteratorB.next();
			final int v = COMPARATOR.compare(va, vb);

			if (0 != v) {
				return v;
			}
		}

		return 0;
	}

	@SuppressWarnings("unchecked")
	public static int compareMaps(final Map a, final Map b) {
		int temp = 0;

		if (a.size() < b.size()) {
			temp = -1;
		} else if (b.size() < a.size()) {
			temp = 1;
		} else {
			temp = 0;
		}

		if (0 != temp) {
			return temp;
		}

		// Entries are walked in key order, key first and then value, so {1=a, 2=b} and {1=a, 2=c}
		// first differ at the value of key 2.
		final SortedMap<Object, Object> sortedA = new TreeMap<Object, Object>(COMPARATOR);
		sortedA.putAll(a);
		final Iterator<Map.Entry<Object, Object>> iteratorA = sortedA.entrySet().iterator();

		final SortedMap<Object, Object> sortedB = new TreeMap<Object, Object>(COMPARATOR);
		sortedB.putAll(b);
		final Iterator<Map.Entry<Object, Object>> iteratorB = sortedB.entrySet().iterator();

		while (iteratorA.hasNext() && iteratorB.hasNext()) {
			final Map.Entry<Object, Object> ea = iteratorA.next();
			final Map.Entry<Object, Object> eb = iteratorB.next();

			int v = 0;

			v = COMPARATOR.compare(ea.getKey(), eb.getKey());

			if (0 != v) {
				return v;
			}

			v = COMPARATOR.compare(ea.getValue(), eb.getValue());

			if (0 != v) {
				return v;
			}
		}

		return 0;
	}

	/**
	 * Nulls sort first; otherwise the kind of ao alone picks the helper and bo is cast to it, so
	 * both must be the same kind, and other values must be Comparable.
	 */
	private static final class StructuralComparator implements Comparator<Object> {
		@SuppressWarnings("unchecked")
		public final int compare(final Object ao, final Object bo) {
			if ((null == ao) && (null == bo)) {
				return 0;
			}

			if (null == ao) {
				return -1;
			}

			if (null == bo) {
				return 1;
			}

			Class type = ao.getClass();

			if (List.class.isAssignableFrom(type)) {
				return compareLists((List) ao, (List) bo);
			} else if (Set.class.isAssignableFrom(type)) {
				return compareSets((Set) ao, (Set) bo);
			} else if (Map.class.isAssignableFrom(type)) {
				return compareMaps((Map) ao, (Map) bo);
			}

			type = ao.getClass();

			if (byte[].class.isAssignableFrom(type)) {
				return compareBytes((byte[]) ao, (byte[]) bo);
			}

			return compareComparables((Comparable) ao, (Comparable) bo);
		}
	}

	/**
	 * Shared by every helper; it keeps no state.
	 */
	private static final StructuralComparator COMPARATOR = new StructuralComparator();

	/**
	 * Dumps the bytes from position to limit of the backing array without moving the position, so
	 * the buffer must expose an array; past 128 bytes it stops and appends ...
	 */
	public static void appendHex(final ByteBuffer buffer, final StringBuilder builder) {
		final byte[] bytes = buffer.array();
		final int offset = buffer.arrayOffset() + buffer.position();
		final int end = buffer.arrayOffset() + buffer.limit();

		int limit = end;

		// at most 128 bytes are printed
		if ((limit - offset) > 128) {
			limit = offset + 128;
		}

		for (int i = offset; i < limit; ++i) {
			if (i > offset) {
				builder.append(" ");
			}

			// Bit 8 is forced on to give three hex digits, then the first is dropped: -1 becomes
			// 0x1FF and prints FF, and 0x0A becomes 0x10A and prints 0A.
			builder.append(Integer.toHexString(0x100 | bytes[i] & 0x1FF).toUpperCase().substring(1));
		}

		if (limit != end) {
			builder.append("...");
		}
	}
}
