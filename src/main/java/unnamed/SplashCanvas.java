/*
 * Shows a splash screen: the constructor makes it current, and it hands the display back to the
 * previous screen three seconds after being shown, or on the first key or pointer press. paint
 * centres the logo and five text lines on the screen, with a frame and a one-pixel shadow when the
 * block fits.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

	private Timer timer;
	public Image logo;
	private Displayable previous;
	private Display display;

	public SplashCanvas(Display display, Displayable previous) {
		timer = new Timer();
		logo = null;
		try {
			// A load failure is only printed.
			logo = Image.createImage("/l.png");
		} catch (IOException e) {
			System.out.println("Logo can't be loaded");
		}
		this.display = display;
		this.previous = previous;
		display.setCurrent(this);
	}

	public final void keyPressed(int keyCode) {
		close();
	}

	public final void paint(Graphics graphics) {

		// When the text block plus a 4-pixel margin is wider than the screen, paint switches to
		// the small proportional font before laying out.
		if ((measureTextWidth(graphics.getFont()) + 4) > getWidth())
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		Font font = graphics.getFont();
		int textWidth = measureTextWidth(font);
		// Block height is the logo, a 3-pixel gap and five text lines: a 40-pixel logo with a
		// 15-pixel font gives 40 + 3 + 75 = 118.
		int textHeight = (logo.getHeight() + 3) + font.getHeight() * 5;
		int textTop = 3;
		// Only when the block plus 4 pixels fits both ways is it boxed and centred; otherwise
		// drawing starts 3 pixels from the top with no frame.
		if (textWidth + 4 < getWidth() && textHeight + 4 < getHeight()) {
			int screenLeft = (getWidth() - textWidth) / 2;
			int screenTop = (getHeight() - textHeight) / 2;
			// White fill under the block, then the border, then two lines one pixel below and
			// right of it that form the shadow.
			graphics.setClip(screenLeft - 1, screenTop - 1, textWidth + 1,
					textHeight + 1);
			int color = graphics.getColor();
			graphics.setColor(0xffffff);
			graphics.fillRect(screenLeft - 2, screenTop - 2, textWidth + 2,
					textHeight + 2);
			graphics.setColor(color);
			graphics.setClip(0, 0, getWidth(), getHeight());
			graphics.drawRect(screenLeft - 2, screenTop - 2, textWidth + 2,
					textHeight + 2);
			graphics.drawLine(screenLeft, (screenTop - 1)
					+ (textHeight + 2), (screenLeft - 1) + (textWidth + 2),
					(screenTop - 1) + (textHeight + 2));
			graphics.drawLine((screenLeft - 1) + (textWidth + 2), screenTop,
					(screenLeft - 1) + (textWidth + 2), (screenTop - 1)
							+ (textHeight + 2));
			textTop = screenTop;
		}
		int logoPosX = getWidth() / 2;
		int logoPosY = textTop;
		// Every item is centred on the screen's middle column.
		graphics.drawImage(logo, logoPosX, logoPosY, Graphics.HCENTER | Graphics.TOP);
		// Text lines start 2 pixels below the logo and are spaced one font height apart.
		graphics.drawString("Copyright 2005", logoPosX, logoPosY
				+ (logo.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("Acme", logoPosX, logoPosY
				+ (logo.getHeight() + 2) + font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("Software", logoPosX, logoPosY
				+ (logo.getHeight() + 2) + font.getHeight() * 2, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("Holdings Ltd.", logoPosX, logoPosY
				+ (logo.getHeight() + 2) + font.getHeight() * 3, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("All rights reserved", logoPosX, logoPosY
				+ (logo.getHeight() + 2) + font.getHeight() * 4, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Width of the widest of the logo and the five text lines in font f.
	 */
	private int measureTextWidth(Font f) {
		int width = 0;
		width = logo.getWidth();
		width = f.stringWidth("Copyright 2005") > width ? f
				.stringWidth("Copyright 2005") : width;
		width = f.stringWidth("Acme") > width ? f.stringWidth("Acme")
				: width;
		width = f.stringWidth("Software") > width ? f
				.stringWidth("Software") : width;
		width = f.stringWidth("Holdings Ltd.") > width ? f
				.stringWidth("Holdings Ltd.") : width;
		width = f.stringWidth("All rights reserved") > width ? f
				.stringWidth("All rights reserved") : width;
		return width;
	}

	public final void pointerPressed(int x, int y) {
		close();
	}

	public final void showNotify() {
		// Scheduled on each showNotify; the task runs on the timer's thread after 3000 ms.
		timer.schedule(new TimerTask() {
			public final void run() {
				dismiss(SplashCanvas.this);
			}
		}, 3000L);
	}

	private void close() {
		// Cancelling drops the pending task, so after a key or pointer press the timer does not
		// switch screens a second time.
		timer.cancel();
		display.setCurrent(previous);
	}

	/**
	 * Static entry the timer task uses to reach close.
	 */
	public static final void dismiss(SplashCanvas splash) {
		splash.close();
	}

}
