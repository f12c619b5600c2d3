package gl;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Stand-in for the GL renderer's sprite batch (gl.SpriteBatch), which draws cards, card backs,
 * shadows, sprites and textures. It keeps the card size, the shadow size that follows from it and
 * the card sheets it holds; its draw calls draw nothing.
 */
public class SpriteBatch {
	private final float density;
	private int cardWidth, cardHeight;
	private int program;
	/** The card sheets: the first and second set, then the alternative pair. */
	private final Object[] sheets = new Object[4];

	public SpriteBatch(Context context, float density) {
		this.density = density;
	}

	public void load() {
		program = GLES20.glCreateProgram();
	}

	public void release() {
		setTextures(null, null);
		setAltTextures(null, null);
		if (program != 0) {
			GLES20.glDeleteProgram(program);
			program = 0;
		}
	}

	public void setCardSize(int width, int height) {
		cardWidth = width;
		cardHeight = height;
	}

	public int getCardWidth() {
		return cardWidth;
	}

	/** Three density pixels, but at most a tenth of the card width. */
	public int getShadowSize() {
		return Math.max(1, Math.min(Math.round(density * 3f), cardWidth / 10));
	}

	public void setScreenSize(int width, int height) {}

	/** Loads a card sheet, to be cut at the three card sizes given; the detail image is not drawn. */
	public Object loadCardTextures(int sheetId, int detailId, Texture.BitmapProvider provider,
			int width, int height, int zoomWidth, int zoomHeight, int highlightWidth, int highlightHeight) {
		Texture sheet = new Texture(provider.getBitmap(sheetId), GLES20.GL_LINEAR, GLES20.GL_LINEAR);
		sheet.load();
		return sheet;
	}

	public void setTextures(Object first, Object second) {
		setSheets(0, first, second);
	}

	public void setAltTextures(Object first, Object second) {
		setSheets(2, first, second);
	}

	/** The sheets held before are released. */
	private void setSheets(int index, Object first, Object second) {
		for (int i = index; i < index + 2; i++)
			if (sheets[i] != null)
				((Texture) sheets[i]).release();
		sheets[index] = first;
		sheets[index + 1] = second;
	}

	public void drawCard(int x, int y, int suit, int rank, int faceStyle, int sprite, float alpha, float scale) {}

	public void drawRotatedCard(int x, int y, float angle, int suit, int rank, int faceStyle, int backStyle, float alpha, float progress) {}

	public void drawCardBack(int x, int y, int backStyle, int sprite, float alpha, float scale) {}

	public void drawSprite(int x, int y, int sprite, float alpha) {}

	public void drawShadow(int x, int y, int style) {}

	public void drawTexture(int x, int y, Texture texture, int srcX, int srcY, int width, int height, float alpha) {}

	public void drawFullTexture(Texture texture, int x, int y, int width, int height, float alpha) {}
}
