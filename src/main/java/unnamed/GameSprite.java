/*
 * Wraps a MIDP Sprite and its Image together with a reference offset (refX, refY), so a caller can
 * draw the image with that point placed at given coordinates under any Sprite transform. Instances
 * come from load, which reads the offset from a 4-byte .sprInf resource and the image from a .png
 * resource, or from fromRgb. getCanvas makes the image mutable so it can be drawn on.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite image with a reference pixel, loaded from resources
 * or built from RGB data.
 */
public final class GameSprite
{	
	//------------------------------------------------------------
	// sprite info getters
	
	public final int getWidth()
	{
		return this.image.getWidth();
	}

	public final int getHeight()
	{
		return this.image.getHeight();
	}
	
	//------------------------------------------------------------
	// base sprite constructor
	
	private GameSprite()
	{
	}
	//------------------------------------------------------------
	// base sprite drawers
	
	public final void draw(
			KumGraphics g, 
			int x, int y)
	{
		this.drawTransformed(g, x, y, 0);
	}
	
	public final void drawTransformed(
			final KumGraphics g, 
			int x, int y, 
			int transform)
	{
		int x2 = 0;
		int y2 = 0;
		
		// Each case places the Sprite's reference pixel, which stays at the image's top-left
		// corner by default, so that image point (refX, refY) ends up at (x, y) after the
		// transform. Without a transform, the corner goes to (x - refX, y - refY); TRANS_MIRROR
		// moves the offset to the right side, which gives x + refX.
		switch (transform)
		{
			case Sprite.TRANS_MIRROR_ROT180: 	
				x2 = x - this.refX; y2 = y + this.refY; break;
			case Sprite.TRANS_MIRROR: 	
				x2 = x + this.refX; y2 = y - this.refY; break;
			case Sprite.TRANS_ROT180: 	
				x2 = x + this.refX; y2 = y + this.refY; break;
			case Sprite.TRANS_MIRROR_ROT270: 	
				x2 = x - this.refY; y2 = y - this.refX; break;
			case Sprite.TRANS_ROT90: 	
				x2 = x + this.refY; y2 = y - this.refX; break;
			case Sprite.TRANS_ROT270: 	
				x2 = x - this.refY; y2 = y + this.refX; break;
			case Sprite.TRANS_MIRROR_ROT90: 	
				x2 = x + this.refY; y2 = y + this.refX; break;
			default:								
				x2 = x - this.refX; y2 = y - this.refY; break;
		}

		// correct y (and x) to allow painting to transformed sprite
		this.sprite.setRefPixelPosition(x2, y2);
		this.sprite.setTransform(transform);
		
		final Graphics g2 = g.graphics;
		this.sprite.paint(g2);
	}
	
	//------------------------------------------------------------
	// sprite constructors

	public final static GameSprite load(final String filename)
	{
		final GameSprite spr = new GameSprite();
		final byte[] bytes = new byte[10];
		InputStream is = null;
		
		try
		{
			// read relative params from reference pixels file
			int numRead;
			final Integer tempobject = new Integer(1);
			is = tempobject.getClass().getResourceAsStream(filename + ".sprInf");
			
			// A single read must return exactly four bytes; any other count logs and returns null.
			// A missing resource gives a null stream, whose read throws, and the exception is
			// caught below.
			numRead = is.read(bytes, 0, 10);
			if (numRead != 4)
			{
				DebugLog.log(0, "SpriteMediaKeeper.readBothFiles: sprite info file size mismatch.");
				return null;
			}
		
			// Each value is a big-endian signed 16-bit number: bytes 0xFF, 0xFE give (-1 << 8) |
			// 0xFE = -2.
			spr.refX = (((short)bytes[0]) << 8) | (bytes[1] & 0xFF);
			spr.refY = (((short)bytes[2]) << 8) | (bytes[3] & 0xFF);
			
			// read picture file and use that for the sprite
			spr.image = Image.createImage(filename + ".png");
			spr.sprite = new Sprite(spr.image);
			
			return spr;
		}
		catch(Exception e)
		{
			DebugLog.log(0, "SpriteMediaKeeper.createSprite(): [" + filename + "], " + e.toString());
		}
		finally
		{
			// The stream is closed on every path, including the early return.
			try { if (is != null) is.close(); } catch (Exception e) { }
		}
		
		return null; // failed to load!
	}
	
	public final static GameSprite fromRgb(final int[] argb, final int width, final int height, final int refx, final int refy)
	{
		GameSprite gsp = new GameSprite();
		gsp.refX = refx;
		gsp.refY = refy;
		
		// The alpha channel of argb is kept.
		gsp.image = Image.createRGBImage(argb, width, height, true);
		gsp.sprite = new Sprite(gsp.image);
		
		return gsp;
	}
	
	private void makeMutable()
	{
		// Images from resources or RGB data are immutable and cannot supply a Graphics, so the
		// pixels are copied into a new mutable image. MIDP fills new mutable images with opaque
		// white, so transparent pixels become white in the copy.
		if (!this.image.isMutable())
		{
			// recreate image as mutable
			Image oldImg = this.image;
			Image newImg = Image.createImage(oldImg.getWidth(), oldImg.getHeight());
			Graphics gc = newImg.getGraphics();
			gc.drawImage(oldImg, 0, 0, Graphics.TOP|Graphics.LEFT);
			this.image = newImg;
			
			// set recreated image to sprite
			this.sprite.setImage(this.image, this.image.getWidth(), this.image.getHeight());
		}
	}
	
	public final KumGraphics getCanvas()
	{
		// Drawing through the returned canvas changes the image the sprite paints.
		this.makeMutable();
		final Graphics g = this.image.getGraphics();
		final KumGraphics cg = new KumGraphics(g, this.image.getWidth(), this.image.getHeight(), 0, 0);
		return cg;
	}

	//------------------------------------------------------------
	// members
	
	private Sprite sprite = null;
	private Image image = null;
	/**
	 * Pixel offsets; values read from a .sprInf file can be negative.
	 */
	public int refX = 0;
	public int refY = 0;

}
/***************** eof *****************/
