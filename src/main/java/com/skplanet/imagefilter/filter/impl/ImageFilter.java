/*
 * Draws one input texture through a GLSL program onto a full-screen quad. When the filter has
 * targets, it draws into its own framebuffer-backed output texture; with no targets, it draws to
 * the screen. The first render builds the program and picks texture coordinates from the input
 * rotation and whether targets exist at that moment. Each later newFrameReady draws the frame and,
 * if a capture listener is set, reads the pixels back into a Bitmap. It then pushes the output
 * size and a new-frame call to every target in order. Size changes from upstream rebuild or free
 * the framebuffer, and subclasses swap shaders and add uniforms.
 */
package com.skplanet.imagefilter.filter.impl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class ImageFilter extends ImageFilterUnit {
    private static String TAG = "ImageFilter";

    /**
     * Two floats per vertex, ordered for a GL_TRIANGLE_STRIP that covers clip space from (-1,-1)
     * to (1,1).
     */
    private static final float[] imageVertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] imageTextureCoordinates = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Each variant reorders the same corners: the YReverse set flips vertically and the 90 sets
     * rotate sampling; init chooses among them.
     */
    private static final float[] imageTextureCoordinatesYReverse = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private static final float[] imageTextureCoordinates90 = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};
    private static final float[] imageTextureCoorndinates90YReverse = {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};

    private int mFilterSourceTexture = 0;
    private int mFilterFrameBuffer = 0;
    private int mFilterProgram = 0;
    /**
     * Stays true until init runs, and only init clears it, so prepareRender builds the program
     * lazily on the first render and never again.
     */
    private boolean bPreventRendering = true;

    private int mFilterPositionAttribute;
    private int mFilterTextureCoordinateAttribute;
    private int mFilterInputTextureUniform;
    private int mInputRotation = 0;
    private FloatBuffer mVerticesBuffer;
    private FloatBuffer mTexCoordBuffer;
    private int mOutputWidth;
    private int mOutputHeight;

    protected String getVertexShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_vert_normal.vert");
    }

    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_normal.frag");
    }

    public ImageFilter(ImageFilterContext context) {
        super(context);

        // init vertex buffer
        mVerticesBuffer = ByteBuffer.allocateDirect(imageVertices.length * Float.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVerticesBuffer.put(imageVertices);
        mVerticesBuffer.position(0);

        mTexCoordBuffer = ByteBuffer.allocateDirect(imageTextureCoordinates.length * Float.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTexCoordBuffer.put(imageTextureCoordinates);
        mTexCoordBuffer.position(0);

    }

    protected int getProgram() {
        return mFilterProgram;
    }

    protected void setFilterSourceTexture(int texture) {
        this.mFilterSourceTexture = texture;
    }

    /**
     * Runs once, so the texture-coordinate choice below is fixed by the rotation and target list
     * as they stand at the first render; later changes to either do not alter it.
     */
    protected void init() {
        bPreventRendering = false;

        mFilterProgram = mContext.getGLResource().createProgram(getClass(), getVertexShaderString(), getFragmentShaderString());
        mFilterPositionAttribute = GLES20.glGetAttribLocation(mFilterProgram, "vPosition");
        mFilterTextureCoordinateAttribute = GLES20.glGetAttribLocation(mFilterProgram, "vTexCoord");
        mFilterInputTextureUniform = GLES20.glGetUniformLocation(mFilterProgram, "sTexture");

        GLES20.glEnableVertexAttribArray(mFilterPositionAttribute);
        GLES20.glEnableVertexAttribArray(mFilterTextureCoordinateAttribute);

        // At 90 degrees, no targets (screen output) uses the rotated Y-reversed set and targets
        // use the rotated set. Any other rotation keeps the constructor's default coordinates when
        // there are targets and flips Y for the screen.
        if(mInputRotation == 90) {
            if(mTargets.isEmpty()) {
                mTexCoordBuffer = ByteBuffer.allocateDirect(imageTextureCoorndinates90YReverse.length * Float.SIZE / Byte.SIZE)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                mTexCoordBuffer.put(imageTextureCoorndinates90YReverse);
                mTexCoordBuffer.position(0);
            }
            else {
                mTexCoordBuffer = ByteBuffer.allocateDirect(imageTextureCoordinates90.length * Float.SIZE / Byte.SIZE)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                mTexCoordBuffer.put(imageTextureCoordinates90);
                mTexCoordBuffer.position(0);
            }
        }
        else {
            if(mTargets.isEmpty()) {
                mTexCoordBuffer = ByteBuffer.allocateDirect(imageTextureCoordinatesYReverse.length * Float.SIZE / Byte.SIZE)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                mTexCoordBuffer.put(imageTextureCoordinatesYReverse);
                mTexCoordBuffer.position(0);
            }
        }
    }

    protected void destroyFilterFBO() {
        if(mFilterFrameBuffer > 0) {
            mContext.getGLResource().destroyFBO(mFilterFrameBuffer);
            mFilterFrameBuffer = 0;
        }
    }

    /**
     * Creates the FBO at sizeOfFBO on first use, then binds it and matches the viewport to that
     * size so the quad fills the output texture.
     */
    protected void setFilterFBO() {
        if(mFilterFrameBuffer <= 0) {
            createFilterFBOofSize(sizeOfFBO());
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFilterFrameBuffer);

        CGSize currentFBOSize = sizeOfFBO();
        mOutputWidth = (int)currentFBOSize.width;
        mOutputHeight = (int)currentFBOSize.height;
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
    }

    /**
     * Binds framebuffer 0 (the screen). The viewport uses the FBO size only if it fits the context
     * in both dimensions, otherwise the full context size regardless of aspect; e.g. 4000x3000 on
     * a 1080x1920 context gives 1080x1920.
     */
    protected void setOutputScreen() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        CGSize currentFBOSize = sizeOfFBO();
        
        if((int)currentFBOSize.width <= mContext.getContextWidth() && (int)currentFBOSize.height <= mContext.getContextHeight()) {
        	mOutputWidth = (int)currentFBOSize.width;
        	mOutputHeight = (int)currentFBOSize.height;
        }
        else {
        	mOutputWidth = mContext.getContextWidth();
        	mOutputHeight = mContext.getContextHeight();
        }
        
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
    }

    protected void prepareRender() {
        if(bPreventRendering) {
            init();
        }

        GLES20.glUseProgram(mFilterProgram);

        if(mTargets.isEmpty()) {
            setOutputScreen();
        }
        else {
            setFilterFBO();
        }
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Binds the source to texture unit 2 and points the sTexture sampler at that same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
        GLES20.glUniform1i(mFilterInputTextureUniform, 2);


        // Stride is 8 bytes: two tightly packed floats per vertex.
        GLES20.glVertexAttribPointer(mFilterPositionAttribute, 2, GLES20.GL_FLOAT, false, 2 * Float.SIZE / Byte.SIZE, mVerticesBuffer);
        GLES20.glVertexAttribPointer(mFilterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 2 * Float.SIZE / Byte.SIZE, mTexCoordBuffer);

        // Subclass hook, called after glUseProgram and before the draw, so extra uniforms land in
        // this program.
        setUniformsForProgramAtIndex(mFilterProgram);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        if(mCaptureListener != null) {
            // Render buffer to a bitmap.
            int width = mOutputWidth;
            int height = mOutputHeight;
            // glReadPixels returns rows bottom-up, so row i is copied to row height-1-i before
            // building the Bitmap; with height 4, row 0 ends up at row 3.
            IntBuffer ib = IntBuffer.allocate(width * height);
            IntBuffer ibt = IntBuffer.allocate(width * height);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    ibt.put((height - i - 1) * width + j, ib.get(i * width + j));
                }
            }
            Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap.copyPixelsFromBuffer(ibt);
            mCaptureListener.onCapture(outputBitmap);
        }

        // Runs after the draw so targets read a finished output texture.
        informTargetsAboutNewFrame();
    }

    protected void setUniformsForProgramAtIndex(int programIndex) {

    }
    protected CGSize getOutputFrameSize() {
        return mInputTextureSize;
    }

    /**
     * Both the FBO size and the reported output size follow the input texture size unless a
     * subclass overrides them.
     */
    protected CGSize sizeOfFBO() {
        return mInputTextureSize;
    }

    protected void createFilterFBOofSize(CGSize currentFBOSize) {
        initializeOutputTextureIfNeeded(); // 먼저 outputtexture를 만들어야 한다.
        notifyTargetsAboutNewOutputTexture(); // source출력이 여기에 연결되어 있다.
        // The FBO is generated with the current mOutputTexture, which the two calls above have
        // just ensured exists and shared with targets.
        mFilterFrameBuffer = mContext.getGLResource().generateFBO(currentFBOSize, mOutputTexture);
    }

    protected void recreateFilterFBO() {
        // Acts only when an FBO already exists; otherwise the next setFilterFBO creates one at the
        // new size anyway.
        if(mFilterFrameBuffer > 0) {
            destroyFilterFBO();
            deleteOutputTexture();
            setFilterFBO();
        }
    }

    // ImageFilterUnit
    @Override
    protected void newFrameReady(int textureIndex) {
        prepareRender();
    }

    @Override
    protected void setInputTexture(int textureID, int textureIndex) {
        mFilterSourceTexture = textureID;
    }

    @Override
    protected int getNextAvailableTextureIndex() {
        return 0;
    }

    @Override
    protected void setInputSize(CGSize size, int textureIndex) {
        // First nonzero size is just stored. A zero size, which sources send on detach, stores
        // zero and frees the FBO and output texture. Any other change stores the size and rebuilds
        // the FBO, while an unchanged size does nothing.
        if(CGSize.equalToSize(mInputTextureSize, CGSize.getZero())) {
            mInputTextureSize.set(size);
        }
        else if(CGSize.equalToSize(size, CGSize.getZero())) {
            mInputTextureSize.set(size);
            destroyFilterFBO();
            deleteOutputTexture();
        }
        else if(!CGSize.equalToSize(mInputTextureSize, size)) { // 초기 세팅이 아니라 input size가 달라진경우다. 
            mInputTextureSize.set(size);
            recreateFilterFBO();
        }
    }

    @Override
    protected void endProcessing() {
        for (ImageFilterUnit curTarget : this.mTargets) {
            curTarget.endProcessing();
        }
    }

    // ImageFilterUnit is overridden.
    @Override
	protected void informTargetsAboutNewFrame() {
        for (ImageFilterUnit curTarget : this.mTargets) {
            // indexOf finds this target's position in the parallel index list; addTarget rejects
            // duplicates, so the first match is the right one.
            int indexOfTarget = this.mTargets.indexOf(curTarget);
            int textureIndex = this.mTargetTextureIndices.get(indexOfTarget);

            // Get the next target, for Guaranteed Execution Order
            curTarget.setInputSize(getOutputFrameSize(), textureIndex);
            curTarget.newFrameReady(textureIndex);
        }

        // With no targets the frame went to the screen, so the context is asked to show it.
        if(mTargets.isEmpty()) 
        {
            mContext.requestRender();
        }
    }

    @Override
    protected void setInputRotation(int degrees) {
        // Read only in init, so a rotation set after the first render has no effect on texture
        // coordinates.
        mInputRotation = degrees;
    }

}
