/*
 * Builds a fixed array of IntStack slots for one of three layouts chosen by the type argument.
 * Every layout fills slot 0 with a 52-card stock and slots 1 to 28 with two-entry accordion
 * stacks. Types 0 and 1 put mid and end stacks in the last two slots, and type 1 and the default
 * layout put separator stacks from slot 29. The read and write methods walk the slots in index
 * order, so saved data loads correctly only into a table built with the same type.
 */
package app.pyramid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StackTable {
	public final int lastIndex, midIndex, separatorIndex, firstIndex;
	public final int typeCount, stackCount;
	private final IntStack[] stacks;

	public StackTable(int type) {
		switch (type) {
		case 0:
			separatorIndex = -1;
			midIndex = 29;
			lastIndex = 30;
			firstIndex = 25;
			typeCount = 0;
			stackCount = 31;
			stacks = new IntStack[stackCount];
			for (int i=0; i<28; i++)
				stacks[1+i] = new IntStack(IntStack.TYPE_ACCORDION, 2);
			stacks[0] = new IntStack(IntStack.TYPE_STOCK, 52); // max deck size
			// Mid and end stacks hold up to firstIndex entries: 25 here and 18 for type 1.
			stacks[midIndex] = new IntStack(IntStack.TYPE_MID, firstIndex);
			stacks[lastIndex] = new IntStack(IntStack.TYPE_END, firstIndex);
			break;
		case 1:
			separatorIndex = 29;
			typeCount = 2;
			midIndex = 36;
			lastIndex = 37;
			firstIndex = 18;
			stackCount = 38;
			stacks = new IntStack[stackCount];
			for (int i=0; i<28; i++)
				stacks[1+i] = new IntStack(IntStack.TYPE_ACCORDION, 2);
			for (int i=0; i<7; i++)
				stacks[separatorIndex + i] = new IntStack(IntStack.TYPE_SEPARATOR, typeCount);
			stacks[0] = new IntStack(IntStack.TYPE_STOCK, 52); // max deck size
			stacks[midIndex] = new IntStack(IntStack.TYPE_MID, firstIndex);
			stacks[lastIndex] = new IntStack(IntStack.TYPE_END, firstIndex);
			break;
		default:
			separatorIndex = 29;
			typeCount = 4;
			midIndex = lastIndex = -1; // not used by this layout
			stackCount = 37;
			firstIndex = 0;
			stacks = new IntStack[stackCount];
			for (int i=0; i<28; i++)
				stacks[1+i] = new IntStack(IntStack.TYPE_ACCORDION, 2);
			// Eight separators fill slots 29 to 36, four entries each, so every one of the 37
			// slots is set.
			for (int i=0; i<8; i++)
				stacks[separatorIndex + i] = new IntStack(IntStack.TYPE_SEPARATOR, typeCount);
			stacks[0] = new IntStack(IntStack.TYPE_STOCK, 52); // max deck size
			break;
		}
	}

	public void clearAll() {
		for (int i = 0; i < stacks.length; i++)
			stacks[i].clear();
	}

	public IntStack getStack(int index) {
		return stacks[index];
	}

	/**
	 * Each stack replaces its size and entries from the stream, in the same slot order that
	 * writeTo uses.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		for (int i = 0; i < stacks.length; i++)
			stacks[i].readFrom(in);
	}

	public void writeTo(DataOutputStream out) throws IOException {
		for (int i = 0; i < stacks.length; i++)
			stacks[i].writeTo(out);
	}
}
