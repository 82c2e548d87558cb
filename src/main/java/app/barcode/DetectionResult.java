package app.barcode;

import com.google.zxing.ResultPoint;

/**
 * A matched pattern index with its pattern and its start and end points on one row.
 * Results are equal when their indexes are equal.
 */
public final class DetectionResult {

    private final int index;
    private final int[] pattern;
    private final ResultPoint[] points;

    public DetectionResult(int index, int[] pattern, int startX, int endX, int y) {
        this.index = index;
        // The pattern array is stored as given, so later changes by the caller show through
        // getPattern.
        this.pattern = pattern;
        points = new ResultPoint[] {new ResultPoint(startX, y), new ResultPoint(endX, y)};
    }

    public ResultPoint[] getPoints() {
        return points;
    }

    public int[] getPattern() {
        return pattern;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only the index counts. Results with the same index but other patterns or points are equal
     * and collapse to one entry in a set or map.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DetectionResult)) {
            return false;
        }
        final DetectionResult other = (DetectionResult) obj;
        return index == other.index;
    }

    @Override
    public int hashCode() {
        return index;
    }

}
