package gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Stand-in for the GL renderer's texture class (gl.Texture). It keeps what its users read back,
 * its size and its GL id; no pixels are uploaded.
 */
public class Texture {
	/** Gives the bitmap of a resource id. */
	public interface BitmapProvider {
		Bitmap getBitmap(int resourceId);
	}

	private final int[] ids = new int[1];
	private final int width, height;
	private final int minFilter, magFilter;

	/** An empty texture, such as the target of a frame buffer. */
	public Texture(int width, int height, int minFilter, int magFilter) {
		this.width = width;
		this.height = height;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
	}

	public Texture(Bitmap bitmap, int minFilter, int magFilter) {
		this(bitmap.getWidth(), bitmap.getHeight(), minFilter, magFilter);
	}

	/** A texture of a raw image resource; its size is not known until it is decoded. */
	public Texture(int resourceId, int minFilter, int magFilter) {
		this(0, 0, minFilter, magFilter);
	}

	public void create() {
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
	}

	public void load() {
		create();
	}

	public void release() {
		if (ids[0] != 0) {
			GLES20.glDeleteTextures(1, ids, 0);
			ids[0] = 0;
		}
	}

	public void destroy() {
		release();
	}

	public int getHandle() {
		return ids[0];
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
