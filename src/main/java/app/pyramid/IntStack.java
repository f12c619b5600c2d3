package app.pyramid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Not a real stack, more like a fixed-capacity array whose readable entries are 0 <= i < size.
	Has methods for popping, pushing, peeking */

public class IntStack {
	public static final int TYPE_ACCORDION = 1,
			TYPE_STOCK = 0, TYPE_END = 4, TYPE_MID = 3, TYPE_SEPARATOR = 2;

	public IntStack(int type, int maxSize) {
		this.type = type;
		values = new int[maxSize];
		top = 0;
	}

	/**
	 * Returns the entry at the given index, counted from the bottom.
	 */
	public int get(int index) {
		if (index >= top)
			throw new ArrayIndexOutOfBoundsException(index);
		return values[index];
	}

	public void clear() {
		top = 0;
	}

	public int getType() {
		return type;
	}

	/**
	 * Calling this on an empty stack throws.
	 */
	public int pop() {
		return values[--top];
	}

	public void push(int newCard) {
		values[top++] = newCard;
	}

	/**
	 * The count comes first, then that many ints. A count above the capacity set in the
	 * constructor throws inside the loop.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		top = in.readInt();
		for (int j = 0; j < top; j++) {
			values[j] = in.readInt();
		}
	}

	public int size() {
		return top;
	}

	public int peek() {
		return values[top - 1];
	}

	/**
	 * A stack of size 2 holding 5 and 9 writes three ints, which is 12 bytes.
	 */
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(top);
		for (int j = 0; j < top; j++)
			out.writeInt(values[j]);
	}

	private final int[] values;
	private int top;

	private final int type;
}
