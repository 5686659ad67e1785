/*
 * Immutable width/height pair that can be built from "WxH" text, with value equality and helpers
 * for 4:3 sizes. Any input that cannot be parsed turns into a zero dimension, which isValidSize
 * rejects.
 */
package com.vc.hwlib.video;

public final class VideoSize {

    /**
     * Shared 0x0 value; it fails isValidSize, as unparseable text does.
     */
    public static final VideoSize INVALID_SIZE = new VideoSize(0, 0);

    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Exactly two non-empty parts around "x" are parsed: "1280x720" gives 1280x720, while
     * "1280x720x3" and null give 0x0. If only the height fails, the width is kept, so "640xabc"
     * gives 640x0.
     */
    public VideoSize(String formattedDimension) {
        int tempWidth = 0;
        int tempHeight = 0;
        if (formattedDimension != null) {
            String[] dem = formattedDimension.split("x");
            if (dem != null && dem.length == 2 && dem[0] != null && dem[1] != null && dem[0].length() > 0  && dem[1].length() > 0) {
                try {
                    tempWidth = Integer.valueOf(dem[0]);
                    tempHeight = Integer.valueOf(dem[1]);
                } catch (Exception ignored) {
                    tempHeight = 0;
                }
            }
        }
        this.width = tempWidth;
        this.height = tempHeight;
    }


    /**
     *
     * @param width исходная ширина
     * @return размер 4:3 либо null, если такой размер некорректен
     */
    public static VideoSize getFourToThreeSize(int width) {
        // Width is rounded down to a multiple of 4 before height is derived: 643 becomes 640 with
        // height 480. Widths below 4 become 0 and give null.
        width -= width  % 4;
        int height =width * 3 / 4;
        VideoSize videoSize = new VideoSize(width, height);
        return (!videoSize.isFourToThreeSize()) ? null : videoSize;
    }

    public static boolean isFourToThreeSize(int width, int height) {
        // All checks must hold: both sides positive, landscape, exact 4:3 ratio, width divisible
        // by 4 and height divisible by 3. For example, 640x480 passes and 480x640 fails.
        return (width > 0 && height > 0
                && width > height
                && width * 3 == height * 4
                && width % 4 == 0
                && height % 3 == 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        VideoSize other = (VideoSize) obj;
        if (height != other.height) return false;
        return (width == other.width);
    }

    @Override
    public int hashCode() {
        // Combines both fields, matching equals, which compares height and width.
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + width;
        return result;
    }

    /**
     * @return true, если это размер 4:3
     */
    public boolean isFourToThreeSize() {
        return isFourToThreeSize(width, height);
    }

    public boolean isValidSize() {
        return (width > 0 && height > 0);
    }

    @Override
    public String toString() {
        // Produces the same "WxH" form the string constructor parses.
        return String.valueOf(width) +  "x" + String.valueOf(height);
    }

}
