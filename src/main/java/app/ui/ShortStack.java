/*
 * Growable stack of shorts; top indexes the last pushed value and is -1 when empty.
 */
package app.ui;

public final class ShortStack {
	int top = -1;
	short[] elements;

	public ShortStack() {
		elements = new short[15];
	}

	public final void push(final short e) {
		// A full array doubles its capacity: 15, 30, 60.
		if (elements.length == (top + 1)) {
			final short[] newArray = new short[elements.length << 1];
			System.arraycopy(elements, 0, newArray, 0, elements.length);
			elements = newArray;
		}

		elements[++top] = e;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();

		builder.append("<ShortStack vector:[");

		// Prints every slot, unused ones too, wrapping the top value in >> <<.
		for (int i = 0; i < elements.length; ++i) {
			if (i != 0) {
				builder.append(" ");
			}

			if (i == top) {
				builder.append(">>");
			}

			builder.append(elements[i]);

			if (i == top) {
				builder.append("<<");
			}
		}

		builder.append("]>");

		return builder.toString();
	}
}
