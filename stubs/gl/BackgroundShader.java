package gl;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Stand-in for the GL renderer's background shader (gl.BackgroundShader). It keeps its GL program
 * id while loaded; it draws nothing.
 */
public class BackgroundShader {
	private int program;

	public BackgroundShader(Context context) {}

	public void load() {
		program = GLES20.glCreateProgram();
	}

	public void release() {
		if (program != 0) {
			GLES20.glDeleteProgram(program);
			program = 0;
		}
	}
}
