/*
 * Base for anything that feeds frames into filter units. It keeps an ordered target list with a
 * parallel list of the texture slot each target receives, and hands targets its output texture id.
 * processImage asks the context to run prepareRender once the surface exists, which by default
 * sends mPixelSizeOfImage and a new-frame call to every target. Subclasses set the image size and
 * manage mOutputTexture through initializeOutputTextureIfNeeded and deleteOutputTexture.
 */
package com.skplanet.imagefilter.filter.impl;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageFilterSource {
    private static String TAG = "ImageFilterSource";

    protected ImageFilterContext mContext;
    /**
     * Parallel lists: mTargetTextureIndices.get(i) is the slot for mTargets.get(i), and add and
     * remove keep them aligned.
     */
    protected List<ImageFilterUnit> mTargets;
    protected List<Integer> mTargetTextureIndices;
    /**
     * Calls the overridable prepareRender, so a subclass's rendering runs when the context
     * executes this runnable.
     */
    private Runnable mRenderRunnable = new Runnable(){
        @Override
        public void run() {
            prepareRender();
        }
    };

    ImageFilterSource(ImageFilterContext context) {
        this.mContext = context;
        this.mPixelSizeOfImage = CGSize.zero();

        this.mTargets = new ArrayList<ImageFilterUnit>();
        this.mTargetTextureIndices = new ArrayList<Integer>();
    }

    protected void setInputTextureForTarget(ImageFilterUnit target, int textureLocation) {
        target.setInputTexture(this.mOutputTexture, textureLocation);
    }

    protected int getOutputTexture() {
        return mOutputTexture;
    }

    protected boolean isOutputTextureExist() {
        return mOutputTexture > 0;
    }

    protected void notifyTargetsAboutNewOutputTexture() {
        for (ImageFilterUnit currentTarget : this.mTargets) {
            int indexOfObject = this.mTargets.indexOf(currentTarget);
            int textureIndex = this.mTargetTextureIndices.get(indexOfObject);

            // Get the next target, for Guaranteed Execution Order
            setInputTextureForTarget(currentTarget, textureIndex);
        }
    }

    public void processImage() {
        mContext.waitForSurfaceCreatingAndRun(mRenderRunnable);
    }

    protected void prepareRender(){
        informTargetsAboutNewFrame();
    }

    public void addTarget(ImageFilterUnit target) {
        // Uses the slot the target reports as free; if an output texture already exists, its id is
        // pushed again after registration.
        int nextAvailableTextureIndex = target.getNextAvailableTextureIndex();
        this.addTarget(target, nextAvailableTextureIndex);

        if(isOutputTextureExist()) {
            setInputTextureForTarget(target, nextAvailableTextureIndex);
        }
    }

    protected void addTarget(ImageFilterUnit target, int textureLocation) {
        // A target already in the list is ignored and keeps its first slot; the texture id is sent
        // even while it is still 0.
        if(!this.mTargets.contains(target)) {
            setInputTextureForTarget(target, textureLocation);
            this.mTargets.add(target);
            this.mTargetTextureIndices.add(textureLocation);
        }
    }

    public void removeTarget(ImageFilterUnit targetToRemove) {
        if(this.mTargets.contains(targetToRemove)) {
            int indexOfTarget = this.mTargets.indexOf(targetToRemove);
            int textureIndexOfTarget = this.mTargetTextureIndices.get(indexOfTarget);
            // Zero size and texture 0 detach the target first; an ImageFilter holding a nonzero
            // size frees its FBO and output texture on this, and endProcessing runs after removal.
            targetToRemove.setInputSize(CGSize.zero(), textureIndexOfTarget);
            targetToRemove.setInputTexture(0, textureIndexOfTarget);
            // indexOfTarget is a primitive int, so this removes by position, not by value.
            this.mTargetTextureIndices.remove(indexOfTarget);
            this.mTargets.remove(targetToRemove);
            targetToRemove.endProcessing();
        }
    }

    /**
     * Unlike removeTarget, targets get no endProcessing call here.
     */
    public void removeAllTargets(){
        for (ImageFilterUnit target : mTargets) {
            int indexOfTarget = mTargets.indexOf(target);
            int textureIndexOfTarget = mTargetTextureIndices.get(indexOfTarget);
            target.setInputSize(CGSize.zero(), textureIndexOfTarget);
            target.setInputTexture(0, textureIndexOfTarget);
        }

        mTargets.clear();
        mTargetTextureIndices.clear();
    }

    protected void informTargetsAboutNewFrame() {
        for (ImageFilterUnit currentTarget : mTargets) {
            int indexOfTarget = this.mTargets.indexOf(currentTarget);
            int textureIndexOfTarget = this.mTargetTextureIndices.get(indexOfTarget);

            currentTarget.setInputSize(mPixelSizeOfImage, textureIndexOfTarget);
            currentTarget.newFrameReady(textureIndexOfTarget);
        }
    }

    protected void initializeOutputTextureIfNeeded() {
        // Generates the texture only once and immediately sends the new id to every target.
        if(!isOutputTextureExist()){
            this.mOutputTexture = mContext.getGLResource().generateOutputTexture();
            notifyTargetsAboutNewOutputTexture(); // output texture를 바꾼다. 
        }
    }

    protected void deleteOutputTexture(){
        if(isOutputTextureExist()) {
            mContext.getGLResource().deleteOutputTexture(mOutputTexture);
            this.mOutputTexture = 0;
        }
    }

    /**
     * Size passed to targets with every frame; zero until a subclass sets it.
     */
    protected CGSize mPixelSizeOfImage;
    protected int mOutputTexture;
    protected boolean bTargetisOutput = false;
}
