package view;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

import resources.Im;

/**
 * Makes icons from the program's images. A name is either a bare file name in
 * {@code /resources/images/} or a full resource path starting with '/'.
 */
public final class ImageIconMaker {

    public static final ImageIcon IMG_Q_MARK = makeImageIcon("qMark.png", 32, 32);

    public static ImageIcon makeImageIcon(String name) {
        return new ImageIcon(getUrl(name));
    }

    public static ImageIcon makeImageIcon(String name, int w, int h) {
        Image img = makeImageIcon(name).getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH);
        return new ImageIcon(img);
    }

    static URL getUrl(String name) {
        return Im.class.getResource(name.startsWith("/") ? name : "images/" + name);
    }

    private ImageIconMaker() {}
}
