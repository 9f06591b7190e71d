/*
 * Base for shader filters that combine two input textures. Input 0 goes through the superclass as
 * the main source, while input 1 is kept here and bound to texture unit 3 with its own fixed
 * texture-coordinate buffer when uniforms are set. The index handed to the next attached source
 * moves from 0 to 1 once a nonzero first texture arrives, and returns to 0 if the first input's
 * size becomes zero. Frames are gated so the superclass is told of a frame only after both inputs
 * have reported one, unless the check for one side is disabled.
 */
package com.skplanet.imagefilter.filter.impl;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class ImageTwoInputFilter extends ImageFilter{
    private static String TAG = ImageTwoInputFilter.class.getSimpleName();
    
    private int mFilterInputTextureUniform2;
    private int mFilterSourceTexture2 = 0;
    private int mFilterTextureCoordinateAttribute2;

    private boolean bHasSetFirstTexture = false;

    private boolean bHasReceivedFirstFrame = false;
    private boolean bHasReceivedSecondFrame = false;
    private boolean bSecondFrameCheckDisabled = false;
    private boolean bFirstFrameCheckDisabled = false;

    /**
     * One (s,t) pair per quad corner, covering the whole second texture.
     */
    private static final float[] imageTextureCoorndinates2 = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    private FloatBuffer mTexCoordBuffer2;

    public ImageTwoInputFilter(ImageFilterContext c) {
        super(c);
        // glVertexAttribPointer needs a direct buffer in native byte order: 8 floats × 4 bytes =
        // 32 bytes, and position is reset to 0 so GL reads from the first float.
        mTexCoordBuffer2 = ByteBuffer.allocateDirect(imageTextureCoorndinates2.length*4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTexCoordBuffer2.put(imageTextureCoorndinates2);
        mTexCoordBuffer2.position(0);
    }

    @Override
    protected String getVertexShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_vert_twoinput.vert");
    }
    
    protected void setFirstFrameCheckDisabled(boolean value) {
        bFirstFrameCheckDisabled = value;
    }
    
    protected void setSecondFrameCheckDisabled(boolean value) {
        bSecondFrameCheckDisabled = value;
    }

    @Override
    protected void init() {
        super.init();
        mFilterTextureCoordinateAttribute2 = GLES20.glGetAttribLocation(getProgram(), "vTexCoord2");
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "sTexture2");
        GLES20.glEnableVertexAttribArray(mFilterTextureCoordinateAttribute2);
    }

    @Override
    protected void setUniformsForProgramAtIndex(int programIndex) {
        super.setUniformsForProgramAtIndex(programIndex);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        // Unit 3 keeps the second texture apart from the unit the superclass binds; the sampler
        // uniform takes the unit number, not the texture id.
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
        // Stride 8 is two floats of 4 bytes, so the coordinate pairs are tightly packed.
        GLES20.glVertexAttribPointer(mFilterTextureCoordinateAttribute2, 2, GLES20.GL_FLOAT, false, 8, mTexCoordBuffer2);
    }

    @Override
    protected int getNextAvailableTextureIndex() {
        return bHasSetFirstTexture?1:0;
    }

    /*
        override sources
     */
    @Override
    protected void setInputTexture(int textureID, int textureIndex) {
        if(textureIndex == 0) {
            setFilterSourceTexture(textureID);
            if(textureID!=0) {
                bHasSetFirstTexture = true;
            }
        }
        else {
            mFilterSourceTexture2 = textureID;
        }
    }

    @Override
    protected void setInputSize(CGSize size, int textureIndex) {
        // Sizes reported for input 1 are dropped; only input 0's size is stored.
        if(textureIndex == 0) {
            super.setInputSize(size, textureIndex);
            // A zero size for input 0 marks the first slot as free again, so the next source
            // attaches as index 0.
            if (CGSize.equalToSize(mInputTextureSize, CGSize.getZero())) {
                bHasSetFirstTexture = false;
            }
        }
    }

    @Override
    protected void newFrameReady(int textureIndex) {
        // pass the frame on only once both inputs have delivered one
        if(bHasReceivedFirstFrame&&bHasReceivedSecondFrame) {
            return;
        }

        // Example: with the second-frame check disabled, a frame on input 0 sets both flags and
        // passes on at once; otherwise it waits for a frame on input 1.
        if(textureIndex == 0) {
            bHasReceivedFirstFrame = true;
            if(bSecondFrameCheckDisabled) {
                bHasReceivedSecondFrame = true;
            }
        }
        else {
            bHasReceivedSecondFrame = true;
            if(bFirstFrameCheckDisabled) {
                bHasReceivedFirstFrame = true;
            }
        }

        if(bHasReceivedFirstFrame&&bHasReceivedSecondFrame) {
            // Forwarded as index 0 whichever input arrived last, then both flags are cleared so
            // the next pair is awaited.
            super.newFrameReady(0);
            bHasReceivedFirstFrame = false;
            bHasReceivedSecondFrame = false;
        }
    }
}
