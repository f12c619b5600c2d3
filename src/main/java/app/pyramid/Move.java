/*
 * Holds one recorded step as three public ints, and copies them into another Move or to and from a
 * data stream in the order from, to, index, so readFrom must be given what writeTo wrote.
 */
package app.pyramid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Move {
    public int from;
    public int to;
    public int index;

    public Move(int from, int to, int index) {
        super();
        this.from = from;
        this.to = to;
        this.index = index;
    }
    public void copyTo(Move target) {
        target.from = from;
        target.to = to;
        target.index = index;
    }
    public void readFrom(DataInputStream s) throws IOException {
        from = s.readInt();
        to = s.readInt();
        index = s.readInt();
    }
    public void writeTo(DataOutputStream s) throws IOException {
        s.writeInt(from);
        s.writeInt(to);
        s.writeInt(index);
    }
}
