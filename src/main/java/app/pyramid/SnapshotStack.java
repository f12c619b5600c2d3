package app.pyramid;

/**
 * A fixed-capacity stack of {@link Move} entries.
 * Pre-instantiates all entries and reuses them to avoid per-move allocations.
 */
public class SnapshotStack {
    /**
     * Every slot is filled in the constructor and entries only ever have fields copied in and out,
     * so no Move is allocated after construction and capacity never grows.
     */
    private final Move[] entries;
    private int count;

    /**
     * @param size maximum number of entries
     */
    public SnapshotStack(int size) {
        entries = new Move[size];

        for (int i = 0; i < entries.length; i++)
            entries[i] = new Move(0, 0, 0);

        count = 0;
    }

    /**
     * Reset the stack to empty. The underlying Move instances are reused.
     */
    public void clear() {
        count = 0;
    }

    /**
     * Copy the entry at a given position into a move.
     *
     * @param index the zero-based index of the entry
     * @param dest  the move that receives the entry's fields
     */
    public void getAt(int index, Move dest) {
        // Only indices below count are readable; slots at or above count keep stale fields from
        // earlier pushes, because clear only resets the count.
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException(index);

        entries[index].copyTo(dest);
    }

    /**
     * Push the contents of a move onto the stack.
     *
     * @param src the source move whose fields are copied into the new entry
     */
    public void push(Move src) {
        // src is copied into the next free slot. Callers must keep the number of entries within
        // the constructor's size.
        src.copyTo(entries[count]);
        count++;
    }

    /**
     * Get the current number of entries on the stack.
     *
     * @return the stack size
     */
    public int size() {
        return count;
    }

    /**
     * Copy the top entry into the given move
     */
    public void peek(Move out) {
        // Requires at least one entry.
        entries[count - 1].copyTo(out);
    }
}
