/*
 * Holds an optional forced width and height for showing an ad. The nested Builder collects the
 * values and copies them into a new options object. A null dimension means the size is not forced.
 */
package com.elbelor.sdk.ad;

public class AdDisplayOptions {
    private Integer width;
    private Integer height;

    public boolean isWidthForced() {
        return (width != null);
    }

    /**
     * Call this only when isWidthForced returns true, because unboxing a null width throws a
     * NullPointerException.
     */
    public int getWidth() {
        return width;
    }

    public boolean isHeightForced() {
        return (height != null);
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private Integer width = null;
        private Integer height = null;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public AdDisplayOptions build() {
            AdDisplayOptions options = new AdDisplayOptions();
            options.width = width;
            options.height = height;
            return options;
        }
    }
}
