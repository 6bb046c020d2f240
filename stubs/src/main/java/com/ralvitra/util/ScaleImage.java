/*
 * STAND-IN for the framework class com.ralvitra.util.ScaleImage: scales a JPEG to a width with java.awt and
 * ImageIO (turned upright by its EXIF orientation when auto-rotate is set, read with metadata-extractor), draws
 * the brand logo at x,y and the watermark text (TTF font when the file exists), writes a JPEG.
 */
package com.ralvitra.util;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.ralvitra.db.ResParm;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ScaleImage {

	private final String sourceFile;
	private final String destDir;
	private final int scaledWidth;
	private String scaledImageName;
	private String brandFileName = "";
	private int brandFileX;
	private int brandFileY;
	private String watermarkText = "";
	private int watermarkSize = 12;
	private String watermarkFont = "";
	private Color watermarkColor = Color.WHITE;
	private int wmY;
	private boolean autoRotate;

	public ScaleImage(String sourceFile, String destDir, int unused1, int scaledWidth, int unused2, boolean unused3,
			boolean unused4) {
		this.sourceFile = sourceFile;
		this.destDir = destDir;
		this.scaledWidth = scaledWidth;
	}

	public ResParm scaleIt() {
		try {
			BufferedImage src = ImageIO.read(new File(sourceFile));
			if (src == null) {
				return new ResParm(false, "Immagine non leggibile: " + sourceFile);
			}
			if (autoRotate) {
				src = upright(src, getOrientation());
			}
			int w = scaledWidth > 0 ? scaledWidth : src.getWidth();
			int h = Math.max(1, src.getHeight() * w / src.getWidth());
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
			if (!brandFileName.isEmpty() && new File(brandFileName).exists()) {
				BufferedImage brand = ImageIO.read(new File(brandFileName));
				if (brand != null) {
					g.drawImage(brand, brandFileX, brandFileY, null);
				}
			}
			if (!watermarkText.isEmpty()) {
				Font font = new Font(Font.SERIF, Font.BOLD, watermarkSize);
				if (!watermarkFont.isEmpty() && new File(watermarkFont).exists()) {
					font = Font.createFont(Font.TRUETYPE_FONT, new File(watermarkFont)).deriveFont((float) watermarkSize);
				}
				g.setFont(font);
				g.setColor(watermarkColor);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				int x = Math.max(0, (w - g.getFontMetrics().stringWidth(watermarkText)) / 2);
				g.drawString(watermarkText, x, wmY);
			}
			g.dispose();
			String name = scaledImageName != null ? scaledImageName : destDir + new File(sourceFile).getName();
			ImageIO.write(out, "jpg", new File(name));
			return new ResParm(true, name);
		} catch (Exception e) {
			return new ResParm(false, e);
		}
	}

	/** The source's EXIF orientation; 1 (as stored) when the file has none. */
	private int getOrientation() {
		try {
			ExifIFD0Directory dir = ImageMetadataReader.readMetadata(new File(sourceFile)).getFirstDirectoryOfType(ExifIFD0Directory.class);
			return dir != null && dir.containsTag(ExifIFD0Directory.TAG_ORIENTATION) ? dir.getInt(ExifIFD0Directory.TAG_ORIENTATION) : 1;
		} catch (Exception e) {
			return 1;
		}
	}

	/** Turns the image upright: 3 = 180 degrees, 6 = 90 clockwise, 8 = 90 counter-clockwise; others as stored. */
	private static BufferedImage upright(BufferedImage src, int orientation) {
		int quarters = orientation == 6 ? 1 : orientation == 3 ? 2 : orientation == 8 ? 3 : 0;
		if (quarters == 0) {
			return src;
		}
		int w = quarters == 2 ? src.getWidth() : src.getHeight();
		int h = quarters == 2 ? src.getHeight() : src.getWidth();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.translate(w / 2.0, h / 2.0);
		g.rotate(quarters * Math.PI / 2);
		g.translate(-src.getWidth() / 2.0, -src.getHeight() / 2.0);
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return out;
	}

	/** Turns the image upright by its EXIF orientation before it is scaled. */
	public void setAutoRotate(boolean b) {
		autoRotate = b;
	}

	public void setFullManualScaledImageName(String s) {
		scaledImageName = s;
	}

	public void setBrandFileName(String s) {
		brandFileName = s;
	}

	public void setBrandFileX(int x) {
		brandFileX = x;
	}

	public void setBrandFileY(int y) {
		brandFileY = y;
	}

	public void setWatermarkText(String s) {
		watermarkText = s;
	}

	public void setWatermarkSize(int size) {
		watermarkSize = size;
	}

	public void setWatermarkFont(String s) {
		watermarkFont = s;
	}

	public void setWatermarkColor(Color c) {
		watermarkColor = c;
	}

	public void setWmY(int y) {
		wmY = y;
	}
}
