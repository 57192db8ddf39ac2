// Stand-in for the platform's image loader: an image from the class path, null when it is absent.
package com.indigo.utils.gui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageLoader {

	public static Image loadAsImage(String path) {
		URL url = ImageLoader.class.getClassLoader().getResource(path);
		return url == null ? null : new ImageIcon(url).getImage();
	}
}
