package gl;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Stand-in for the GL renderer's vignette (gl.VignetteRenderer), a radial shade over the
 * background. It keeps its GL program id while loaded; its draw call draws nothing.
 */
public class VignetteRenderer {
	private int program;

	public VignetteRenderer(Context context) {}

	public void load() {
		program = GLES20.glCreateProgram();
	}

	public void release() {
		if (program != 0) {
			GLES20.glDeleteProgram(program);
			program = 0;
		}
	}

	/** Shades width x height around the centre (x, y) out to the radius, from the first colour to the second. */
	public void draw(int width, int height, float x, float y, float radius, float[] colors) {}
}
