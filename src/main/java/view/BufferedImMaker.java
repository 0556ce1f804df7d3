package view;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads one of the program's images (named as for ImageIconMaker) into a BufferedImage.
 */
public final class BufferedImMaker {

    public static BufferedImage getBufferedImage(String name) {
        try {
            return ImageIO.read(ImageIconMaker.getUrl(name));
        } catch (IOException e) {
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        }
    }

    private BufferedImMaker() {}
}
