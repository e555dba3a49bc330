/*
 * Stand-in for the old QuickTime writer that MyGraphicsJPanel imports, which no package registry
 * serves. It holds only the members EOU calls and writes a real QuickTime movie: every frame is
 * encoded as a JPEG with ImageIO and stored as one sample of a "Photo - JPEG" video track through
 * the Monte Media library (org.monte.media.quicktime.QuickTimeOutputStream).
 */
package ch.randelshofer.media.quicktime;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class QuickTimeOutputStream {

    /** Frame encodings; only JPEG frames are written. */
    public enum VideoFormat { JPG }

    private final org.monte.media.quicktime.QuickTimeOutputStream out;
    private float quality = 0.9f;
    private long timeScale = 600;
    private int track = -1;

    public QuickTimeOutputStream(File file, VideoFormat format) throws IOException {
        out = new org.monte.media.quicktime.QuickTimeOutputStream(file);
    }

    /** @param quality 0 to 1, 1 is the best JPEG quality */
    public void setVideoCompressionQuality(float quality) {
        this.quality = quality;
    }

    /** @param timeScale time units per second of the video track */
    public void setTimeScale(long timeScale) {
        this.timeScale = timeScale;
    }

    /** @param duration the frame's duration in time scale units */
    public void writeFrame(BufferedImage image, long duration) throws IOException {
        // The track takes its size from the first frame.
        if (track == -1) {
            track = out.addVideoTrack("jpeg", "Photo - JPEG", timeScale, image.getWidth(), image.getHeight(), 24, 1);
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(buffer)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        out.writeSample(track, buffer.toByteArray(), duration, true);
    }

    public void close() throws IOException {
        out.close();
    }
}
