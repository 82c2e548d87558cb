// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served).
// It loads nothing from outside: loads and shows are answered on this machine through the callbacks.
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "LARGE_BANNER");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "MEDIUM_RECTANGLE");
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT, "SMART_BANNER");

    private final int width;
    private final int height;
    private final String name;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);
    }

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The size an XML adSize attribute names ("MEDIUM_RECTANGLE", "320x50"), null if none. */
    static AdSize fromName(String value) {
        if (value == null) return null;
        // Only these four sizes are named here; the SDK also has others, such as FULL_BANNER and
        // LEADERBOARD, which this lookup answers with null.
        for (AdSize s : new AdSize[]{BANNER, LARGE_BANNER, MEDIUM_RECTANGLE, SMART_BANNER}) {
            if (s.name.equals(value)) return s;
        }
        String[] wh = value.split("x");
        if (wh.length == 2) {
            try {
                return new AdSize(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdSize && ((AdSize) o).width == width && ((AdSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return name;
    }
}
