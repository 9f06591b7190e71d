/*
 * Replacement server: a stand-in for the PhotoPunch backend and outside services, for tests and
 * the start. This part is the PICS image CDN: an in-memory image store served at
 * /<serviceId>/<spec>/<id>.<fmt>, resized by the spec of com.skplanet.pics.URLFactory
 * ([w<W>][h<H>],<method>,q<Q>), plus the solid-shape images the catalogues are made of (listed at
 * start-up, drawn on their first request).
 */
package com.cysanix.adf.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

final class Pics {

	static final class Image {
		final byte[] bytes;
		final String fmt;
		final int width;
		final int height;
		final long time = System.currentTimeMillis() / 1000 * 1000;

		Image(byte[] bytes, String fmt, int width, int height) {
			this.bytes = bytes;
			this.fmt = fmt;
			this.width = width;
			this.height = height;
		}
	}

	private static final Pattern SPEC = Pattern.compile("(?:w(\\d+))?(?:h(\\d+))?,([a-z_]+)(?:,q(\\d+))?");
	private final Map<String, Image> mStore = new ConcurrentHashMap<String, Image>();
	private final Map<String, Supplier<byte[]>> mLater = new ConcurrentHashMap<String, Supplier<byte[]>>();

	/** Stores the bytes under id (no extension); null when they are not a PNG/JPEG/GIF/BMP image. */
	Image put(String id, byte[] bytes) {
		Image img = read(bytes);
		if (img != null) {
			mStore.put(id, img);
		}
		return img;
	}

	/** Stores an image that is drawn and encoded on its first request (encoding is slow). */
	void putLater(String id, Supplier<BufferedImage> img, String fmt) {
		mLater.put(id, () -> encode(img.get(), fmt, 90));
	}

	private Image get(String id) {
		return mStore.computeIfAbsent(id, k -> mLater.containsKey(k) ? read(mLater.get(k).get()) : null);
	}

	void remove(String id) {
		mStore.remove(id);
		mLater.remove(id);
	}

	/** Format and size from the image header, without decoding the pixels. */
	static Image read(byte[] bytes) {
		try {
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			if (!it.hasNext()) {
				return null;
			}
			ImageReader r = it.next();
			r.setInput(in);
			String fmt = r.getFormatName().toLowerCase(Locale.US);
			fmt = fmt.startsWith("jp") ? "jpg" : fmt;
			Image img = new Image(bytes, fmt, r.getWidth(0), r.getHeight(0));
			r.dispose();
			return img.width > 0 && img.height > 0 && fmt.matches("png|jpg|gif|bmp") ? img : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** GET /<serviceId>/<spec>/<id>.<fmt>: a .webp request answers in the stored format. */
	StubServer.Reply serve(String spec, String file) throws IOException {
		int dot = file.lastIndexOf('.');
		Matcher m = SPEC.matcher(spec);
		Image img = dot < 0 ? null : get(file.substring(0, dot));
		if (img == null || !m.matches()) {
			return null;
		}
		String ext = file.substring(dot + 1);
		if (!ext.equals("jpg") && !ext.equals("png") && !ext.equals("gif") && !ext.equals("webp")) {
			return null;
		}
		String out = ext.equals("webp") ? img.fmt : ext;
		int w = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
		int h = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
		String method = m.group(3);
		if (!method.matches("crop|crop_top|crop_middle|warp|fit")) {
			return null;
		}
		int q = m.group(4) == null ? 90 : Integer.parseInt(m.group(4));
		byte[] body = img.bytes;
		if (w > 0 || h > 0 || !out.equals(img.fmt)) {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(img.bytes));
			body = encode(resize(src, w, h, method), out, q);
		}
		StubServer.Reply reply = new StubServer.Reply(200, mime(out), body);
		reply.headers.put("Last-Modified", httpDate(img.time));
		return reply;
	}

	/**
	 * fit: inside W x H keeping the ratio, never enlarged; warp: stretched to W x H; crop and
	 * crop_middle: scaled to cover W x H and cut in the middle; crop_top: the same, cut from the top.
	 * With one side only, the picture is scaled to that side.
	 */
	static BufferedImage resize(BufferedImage src, int w, int h, String method) {
		int sw = src.getWidth();
		int sh = src.getHeight();
		if (w <= 0 && h <= 0) {
			return src;
		}
		if (w <= 0 || h <= 0) {
			double s = w > 0 ? (double) w / sw : (double) h / sh;
			if (method.equals("fit")) {
				s = Math.min(s, 1);
			}
			return draw(src, size(sw * s), size(sh * s), 0, 0, size(sw * s), size(sh * s));
		}
		if (method.equals("warp")) {
			return draw(src, w, h, 0, 0, w, h);
		}
		if (method.equals("fit")) {
			double s = Math.min(1, Math.min((double) w / sw, (double) h / sh));
			return draw(src, size(sw * s), size(sh * s), 0, 0, size(sw * s), size(sh * s));
		}
		double s = Math.max((double) w / sw, (double) h / sh);
		int dw = size(sw * s);
		int dh = size(sh * s);
		int y = method.equals("crop_top") ? 0 : (h - dh) / 2;
		return draw(src, w, h, (w - dw) / 2, y, dw, dh);
	}

	private static int size(double v) {
		return Math.max(1, (int) Math.round(v));
	}

	private static BufferedImage draw(BufferedImage src, int w, int h, int x, int y, int dw, int dh) {
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, x, y, dw, dh, null);
		g.dispose();
		return out;
	}

	/** png and gif keep alpha; jpg is drawn on white at quality q (1-100). */
	static byte[] encode(BufferedImage img, String fmt, int q) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (fmt.equals("gif")) {
				ImageIO.write(img, fmt, out);
				return out.toByteArray();
			}
			BufferedImage rgb = img;
			if (fmt.equals("jpg")) {
				rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = rgb.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
				g.drawImage(img, 0, 0, null);
				g.dispose();
			}
			ImageWriter w = ImageIO.getImageWritersByFormatName(fmt.equals("jpg") ? "jpeg" : fmt).next();
			ImageWriteParam p = w.getDefaultWriteParam();
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// jpeg: the asked quality; png: a fast deflate setting
			p.setCompressionQuality(fmt.equals("jpg") ? Math.max(1, Math.min(100, q)) / 100f : 0.8f);
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			w.setOutput(ios);
			w.write(null, new IIOImage(rgb, null, null), p);
			ios.close();
			w.dispose();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String mime(String fmt) {
		return fmt.equals("jpg") ? "image/jpeg" : "image/" + fmt;
	}

	static String httpDate(long time) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(time));
	}

	/** The n-th of a run of well separated colours. */
	static Color colour(int n, float saturation, float brightness) {
		return Color.getHSBColor((n * 0.618034f) % 1f, saturation, brightness);
	}

	/**
	 * A plain solid shape (kind: circle, square, triangle, diamond, star, hexagon) in colour c,
	 * on a transparent ground when ground is null.
	 */
	static BufferedImage shape(int w, int h, int kind, Color c, Color ground) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (ground != null) {
			g.setColor(ground);
			g.fillRect(0, 0, w, h);
		}
		int r = Math.min(w, h) * 2 / 5;
		int cx = w / 2;
		int cy = h / 2;
		g.setColor(c);
		switch (kind % 6) {
		case 0:
			g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
			break;
		case 1:
			g.fillRect(cx - r, cy - r, 2 * r, 2 * r);
			break;
		default:
			int[] corners = {3, 4, 10, 6};
			int n = corners[kind % 6 - 2];
			Polygon p = new Polygon();
			for (int i = 0; i < n; i++) {
				double a = -Math.PI / 2 + 2 * Math.PI * i / n;
				double rr = n == 10 && i % 2 == 1 ? r * 0.45 : r;
				p.addPoint(cx + (int) Math.round(rr * Math.cos(a)), cy + (int) Math.round(rr * Math.sin(a)));
			}
			g.fillPolygon(p);
		}
		g.dispose();
		return img;
	}
}
