package com.skplanet.imagefilter.filter.impl;

import android.opengl.GLES20;
import android.util.Log;

import com.skplanet.imagefilter.util.CGSize;

import java.util.HashMap;

/**
 * GL objects of one context: programs (one per filter class), output textures and FBOs. Every
 * method must run on that context's GL thread.
 */
public class ImageFilterGLResource {
	private static String TAG = ImageFilterGLResource.class.getSimpleName();

	private HashMap<Class<?>, Integer> mPrograms = new HashMap<Class<?>, Integer>();

	public ImageFilterGLResource() {
	}

	/**
	 * A filter class always gives the same shaders, so its program is built once. Returns 0 when
	 * compiling or linking fails.
	 */
	public int createProgram(Class<?> key, String vertexShader, String fragmentShader) {
		Integer cached = mPrograms.get(key);
		if(cached != null) {
			return cached;
		}

		int program = 0;
		int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		if(vertex != 0 && fragment != 0) {
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, vertex);
			GLES20.glAttachShader(program, fragment);
			GLES20.glLinkProgram(program);

			int[] status = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
			if(status[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "link failed (" + key.getSimpleName() + "): " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		// Attached shaders live on with the program.
		if(vertex != 0) GLES20.glDeleteShader(vertex);
		if(fragment != 0) GLES20.glDeleteShader(fragment);

		mPrograms.put(key, program);
		return program;
	}

	private int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		if(shader == 0) {
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if(status[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Only the name and its sampling: LINEAR and CLAMP_TO_EDGE keep non-power-of-two sizes
	 * valid. Storage comes with the upload or with generateFBO.
	 */
	public int generateOutputTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return textures[0];
	}

	public void deleteOutputTexture(int texture) {
		GLES20.glDeleteTextures(1, new int[] {texture}, 0);
	}

	/**
	 * Gives the texture RGBA storage of the given size and attaches it as the colour buffer of a
	 * new framebuffer, which is left bound.
	 */
	public int generateFBO(CGSize size, int texture) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, (int)size.width, (int)size.height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

		int[] frameBuffers = new int[1];
		GLES20.glGenFramebuffers(1, frameBuffers, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);

		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if(status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			Log.e(TAG, "framebuffer incomplete: 0x" + Integer.toHexString(status));
		}
		return frameBuffers[0];
	}

	public void destroyFBO(int frameBuffer) {
		GLES20.glDeleteFramebuffers(1, new int[] {frameBuffer}, 0);
	}
}
