/*
 * Supplies a shader filter whose vertex stage receives the size of one texel, in texture
 * coordinates, through the texelWidth and texelHeight uniforms. After init looks up the uniform
 * locations, each change of input size recomputes the texel size as the reciprocal of the new
 * dimensions, and setUniformsForProgramAtIndex uploads the stored values. Calling either public
 * setter fixes the values by hand and stops the automatic recomputation for the rest of the
 * object's life.
 */
package com.skplanet.imagefilter.filter.impl;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageTextureSamplingFilter extends ImageFilter{
    private int mTexelWidthUniform;
    private int mTexelHeightUniform;
    private boolean bHasOverriddenImageSizeFactor = false;

    private float mTexelWidth;
    private float mTexelHeight;

    public ImageTextureSamplingFilter(ImageFilterContext ctx) {
        super(ctx);
    }

    @Override
    protected void init() {
        super.init();

        mTexelWidthUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        mTexelHeightUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    protected String getVertexShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_vert_nearbytexelsampling.vert");
    }

    @Override
    protected void setInputSize(CGSize size, int textureIndex) {
        // The current size is copied before the superclass call so the comparison below sees the
        // previous size rather than the one just set.
        CGSize oldInputSize = CGSize.zero();
        oldInputSize.set(mInputTextureSize);

        super.setInputSize(size, textureIndex);

        if (!bHasOverriddenImageSizeFactor && !CGSize.equalToSize(size, oldInputSize)) {
            // A zero size is skipped because 1/0 would give infinite texel steps.
            if (!CGSize.equalToSize(size, CGSize.zero())) {
                setTexelOffset(size);
            }
        }
    }

    @Override
    protected void setUniformsForProgramAtIndex(int programIndex) {
        
        super.setUniformsForProgramAtIndex(programIndex);

        GLES20.glUniform1f(mTexelWidthUniform, mTexelWidth);
        GLES20.glUniform1f(mTexelHeightUniform, mTexelHeight);
    }

    public void setTexelWidth(float newValue) {
        bHasOverriddenImageSizeFactor = true;
        mTexelWidth = newValue;
    }

    public void setTexelHeight(float newValue) {
        bHasOverriddenImageSizeFactor = true;
        mTexelHeight = newValue;
    }

    private void setTexelOffset(CGSize size) {
        // Example: a 640x480 input gives 1/640 = 0.0015625 and 1/480 ≈ 0.00208.
        mTexelWidth = 1.0f/size.width;
        mTexelHeight = 1.0f/size.height;
    }
}
