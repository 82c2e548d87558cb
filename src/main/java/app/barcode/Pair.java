/*
 * Holds two int values as an immutable pair; equality compares both, and the final methods keep
 * subclasses from changing that.
 */
package app.barcode;

/**
 * Two immutable int values, equal when both values match.
 */
public class Pair {
    private final int x;
    private final int y;

    public Pair(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getY() {
        return y;
    }

    public final int getX() {
        return x;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        final Pair other = (Pair) obj;
        return x == other.x && y == other.y;
    }

    @Override
    public final int hashCode() {
        // XOR gives swapped pairs such as (1,2) and (2,1) the same hash, and every (n,n) hashes to
        // 0.
        return x ^ y;
    }

    @Override
    public final String toString() {
        return x + "(" + y + ')';
    }
}
