/*
 * Gives one-dimensional barcode readers reusable scratch arrays and static helpers for checking
 * row patterns. The constructor sizes the arrays once: eight run counters, four each for widths,
 * errors and scores, and min and max counts half the counter length. Subclasses reach them only
 * through the final getters, so one reader instance reuses the same arrays on every call. The
 * helpers nudge a count at the smallest or largest error, test a guard's proportions, and pick a
 * close enough pattern.
 */
package app.barcode;

import com.google.zxing.NotFoundException;

import app.scan.BarcodeRowReader;

public abstract class OneDReader extends BarcodeRowReader {

    private final int[] patternWidths;
    private final int[] runCounters;
    private final float[] patternErrors;
    private final float[] errorScores;
    private final int[] minimumCounts;
    private final int[] maximumCounts;

    protected OneDReader() {
        patternWidths = new int[4];
        runCounters = new int[8];
        patternErrors = new float[4];
        errorScores = new float[4];

        // Four slots each, derived from the eight run counters so the sizes stay tied together.
        minimumCounts = new int[runCounters.length / 2];
        maximumCounts = new int[runCounters.length / 2];
    }

    protected static void decrementMinError(int[] minimums, float[] errors) {
        int smallestIndex = 0;
        float smallestError = errors[smallestIndex];
        for (int i = 1; i < minimums.length; i++) {
            if (errors[i] < smallestError) {
                smallestError = errors[i];
                smallestIndex = i;
            }
        }
        // Ties keep the lowest index, since only a strictly smaller error replaces the candidate;
        // errors {0.3, 0.1, 0.1} decrement minimums[1].
        minimums[smallestIndex]--;
    }

    protected static void incrementMaxError(int[] maximums, float[] errors) {
        int biggestIndex = 0;
        float biggestError = errors[biggestIndex];
        for (int i = 1; i < maximums.length; i++) {
            if (errors[i] > biggestError) {
                biggestError = errors[i];
                biggestIndex = i;
            }
        }
        maximums[biggestIndex]++;
    }

    protected static boolean isValidGuard(int[] guard) {
        int startBar = guard[0] + guard[1];
        int middleBar = guard[2];
        int endBar = guard[3];
        // Share of the first two elements in the whole guard; for {5, 6, 1, 1} it is 11/13, about
        // 0.846, inside the accepted range.
        float ratio = (float) startBar / (startBar + middleBar + endBar);
        if (ratio < 0.7916667f || ratio > 0.89285713f) {
            return false;
        }
        int largest = Integer.MIN_VALUE;
        int smallest = Integer.MAX_VALUE;
        for (int element : guard) {
            if (element > largest) {
                largest = element;
            }
            if (element < smallest) {
                smallest = element;
            }
        }
        // Rejects guards whose widest element is ten or more times the narrowest; a zero width
        // makes the bound 0, so a non-negative guard then fails.
        return (largest < smallest * 10);
    }

    protected static int findBestPattern(int[] row, int[][] currentPatterns) throws NotFoundException {
        for (int i = 0; i < currentPatterns.length; i++) {
            // Returns the first pattern under the threshold, not the one with the lowest variance,
            // so the order of currentPatterns matters; none below 0.2 throws NotFoundException.
            float variance = BarcodeRowReader.patternVariance(row, currentPatterns[i], 0.45f);
            if (variance < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    protected final int[] getRunCounters() {
        return runCounters;
    }

    protected final int[] getPatternWidths() {
        return patternWidths;
    }

    protected final int[] getMaximumCounts() {
        return maximumCounts;
    }

    protected final float[] getErrorScores() {
        return errorScores;
    }

    protected final int[] getMinimumCounts() {
        return minimumCounts;
    }

    protected final float[] getPatternErrors() {
        return patternErrors;
    }
}
