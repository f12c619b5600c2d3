/*
 * Wraps a GL framebuffer whose color target is one texture. The constructor only sizes the
 * texture, create builds both GL objects on the GL thread, and release or close deletes them.
 */
package gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class FrameBuffer {
	private final int[] framebufferIds = new int[1];
	private final Texture texture;

	/**
	 * Builds a pixel projection with y pointing down: after the flip and the shift by height, y =
	 * 0 maps to the top edge and y = height to the bottom.
	 */
	public static void setOrthoMatrix (float[] matrix, float width, float height) {
		Matrix.orthoM(matrix, 0, 0f, width, 0f, height, -1f, 1f);
		Matrix.translateM(matrix, 0, 0f, height, 0f);
		Matrix.scaleM(matrix, 0, 1f, -1f, 1f);
	}

	public FrameBuffer (int width, int height) {
		this(width, height, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
	}

	/**
	 * Width 70 counts 2 blocks, an even number, so the texture becomes 97 wide; 100 counts 3,
	 * which is odd, so 100 is kept; an exact 64 counts 1 and keeps 64. Height is never changed.
	 */
	public FrameBuffer(int width, int height, int minFilter, int magFilter) {
		// Adjust the texture width by the count of 32-pixel blocks
		int whRatio = width % 32 != 0 ? width / 32 : width / 32 - 1;
		texture = new Texture(whRatio % 2 == 0 ? (whRatio + 1) * 32 + 1 : width, height, minFilter, magFilter);
	}

	public int getHandle () {
		return framebufferIds[0];
	}

	public Texture getTexture () {
		return texture;
	}

	public void create () {
		texture.create();
		GLES20.glGenFramebuffers(1, framebufferIds, 0);
		// The texture must exist first so its handle can be attached, and the framebuffer is left
		// bound on return.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.getHandle(), 0);
	}

	public void release () {
		if (framebufferIds[0] != 0) {
			GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
			framebufferIds[0] = 0;
		}
		texture.release();
	}

	/**
	 * Takes the texture off the frame buffer; both are kept, and the texture still draws.
	 */
	public void detach () {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public void close () {
		release();
	}
}
