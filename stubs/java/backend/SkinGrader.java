/*
 * Backend stand-in (part of the test/local replacement of the app's Service.svc backend, not the
 * real service): grades an uploaded photo from its pixels. The real analysis engine is not rebuilt;
 * this plain computation stands in for it:
 *  - acne (1..10): share of strongly red pixels (red well above green and blue);
 *  - inflammation (1..3): that share and how intense the red is;
 *  - dryness (1..5): low colour saturation and uneven brightness.
 * A photo that cannot be decoded is rejected with status 997, one smaller than 16 px with 998 and
 * an almost black one with 996.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

final class SkinGrader {

    static final int DONE = 10;
    static final int TOO_DARK = 996;
    static final int UNREADABLE = 997;
    static final int TOO_SMALL = 998;

    static final int MAX_ACNE = 10;
    static final int MAX_DRYNESS = 5;
    static final int MAX_INFLAMMATION = 3;

    private static final int MIN_SIDE = 16;

    /** Outcome of grading one photo: status 10 with the three grades, or 996..998 with the reasons. */
    static final class Grading {
        final int status;
        final int acne;
        final int dryness;
        final int inflammation;
        final double redShare;
        final String header;
        final String reason;

        private Grading(int status, int acne, int dryness, int inflammation, double redShare, String header, String reason) {
            this.status = status;
            this.acne = acne;
            this.dryness = dryness;
            this.inflammation = inflammation;
            this.redShare = redShare;
            this.header = header;
            this.reason = reason;
        }

        boolean rejected() {
            return status != DONE;
        }
    }

    private SkinGrader() {
    }

    static Grading grade(byte[] bytes) {
        BufferedImage image = null;
        try {
            if (bytes != null && bytes.length > 0) {
                image = ImageIO.read(new ByteArrayInputStream(bytes));
            }
        } catch (Exception e) {
            image = null;
        }
        if (image == null) {
            return rejection(UNREADABLE, "We couldn't read this photo",
                    "The photo could not be opened as an image. Please take a new photo and try again.");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (width < MIN_SIDE || height < MIN_SIDE) {
            return rejection(TOO_SMALL, "This photo is too small",
                    "The photo is too small to see your skin. Please take a new photo closer to the camera.");
        }

        // Large photos are sampled on a grid of about 256 points per side.
        int step = Math.max(1, Math.max(width, height) / 256);
        long count = 0;
        long redCount = 0;
        double redSum = 0;
        double saturationSum = 0;
        double brightnessSum = 0;
        double brightnessSquares = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                int max = Math.max(r, Math.max(g, b));
                int min = Math.min(r, Math.min(g, b));
                double brightness = max / 255.0;
                double saturation = max == 0 ? 0 : (max - min) / (double) max;
                double redness = (r - Math.max(g, b)) / 255.0;
                if (redness > 0.25) {
                    redCount++;
                    redSum += redness;
                }
                saturationSum += saturation;
                brightnessSum += brightness;
                brightnessSquares += brightness * brightness;
                count++;
            }
        }
        double meanBrightness = brightnessSum / count;
        if (meanBrightness < 0.08) {
            return rejection(TOO_DARK, "This photo is too dark",
                    "We couldn't see your skin clearly. Please face a window or a lamp and take a new photo.");
        }
        double redShare = redCount / (double) count;
        double meanRedness = redCount > 0 ? redSum / redCount : 0;
        double meanSaturation = saturationSum / count;
        double brightnessDeviation = Math.sqrt(Math.max(0, brightnessSquares / count - meanBrightness * meanBrightness));

        int acne = clamp(1 + (int) Math.round(redShare * 30), 1, MAX_ACNE);
        int inflammation;
        if (redShare < 0.03) {
            inflammation = 1;
        } else if (redShare >= 0.15 || meanRedness >= 0.45) {
            inflammation = 3;
        } else {
            inflammation = 2;
        }
        double dryness = 0.6 * (1 - Math.min(1, meanSaturation / 0.45)) + 0.4 * Math.min(1, brightnessDeviation / 0.25);
        int drynessGrade = clamp(1 + (int) Math.round(dryness * 4), 1, MAX_DRYNESS);
        return new Grading(DONE, acne, drynessGrade, inflammation, redShare, null, null);
    }

    /** The word the app shows for a grade (the same bands as AnalysisResultsFragment.setColorDrawable). */
    static String level(int severity, int maximum) {
        if (maximum == MAX_ACNE) {
            return severity <= 3 ? "Low" : severity <= 6 ? "Moderate" : "High";
        }
        if (maximum == MAX_DRYNESS) {
            return severity <= 2 ? "Low" : severity == 3 ? "Moderate" : "High";
        }
        return severity <= 1 ? "Low" : severity == 2 ? "Moderate" : "High";
    }

    private static Grading rejection(int status, String header, String reason) {
        return new Grading(status, 0, 0, 0, 0, header, reason);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
