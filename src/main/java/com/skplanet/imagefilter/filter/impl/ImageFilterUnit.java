/*
 * Base for each node in a filter graph that both receives frames and passes its output on. The
 * abstract methods form the inbound protocol an upstream source or unit drives: texture id per
 * slot, size, rotation, new frame and end of processing. The concrete methods keep an ordered
 * target list with parallel texture slots and hand the output texture id to targets. It also holds
 * an optional capture listener that a rendering subclass feeds with a read-back Bitmap.
 */
package com.skplanet.imagefilter.filter.impl;

import android.graphics.Bitmap;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageFilterUnit {
    private static String TAG = "ImageFilterOutput";

    protected ImageFilterContext mContext;
    protected List<ImageFilterUnit> mTargets = new ArrayList<ImageFilterUnit>();
    protected List<Integer> mTargetTextureIndices = new ArrayList<Integer>();

    ImageFilterUnit(ImageFilterContext context){
        mContext = context;
        mInputTextureSize = CGSize.zero();
    }

    // Notify
    protected abstract void newFrameReady(int textureIndex);
    /**
     * textureIndex identifies the input slot; a textureID of 0 is sent when the unit is detached.
     */
    protected abstract void setInputTexture(int textureID, int textureIndex);
    /**
     * Tells an upstream addTarget which input slot to attach this unit at.
     */
    protected abstract int  getNextAvailableTextureIndex();
    /**
     * Receives a zero size when detached from its upstream.
     */
    protected abstract void setInputSize(CGSize size, int textureIndex);
    protected abstract void endProcessing();
    protected abstract void informTargetsAboutNewFrame();
    protected abstract void setInputRotation(int degrees);

    // Manage
    protected void setInputTextureForTarget(ImageFilterUnit target, int textureLocation) {
        target.setInputTexture(this.mOutputTexture, textureLocation);
    }

    protected int getOutputTexture() {
        return mOutputTexture;
    }

    protected boolean isOutputTextureExist() {
        return mOutputTexture > 0;
    }

    /**
     * Re-sends the current output texture id to each target at its recorded slot, needed whenever
     * the texture is created anew.
     */
    protected void notifyTargetsAboutNewOutputTexture() {
        for (ImageFilterUnit currentTarget : this.mTargets) {
            int indexOfObject = this.mTargets.indexOf(currentTarget);
            int textureIndex = this.mTargetTextureIndices.get(indexOfObject);
            // Get the next target, for Guaranteed Execution Order
            setInputTextureForTarget(currentTarget, textureIndex);
        }
    }

    public void addTarget(ImageFilterUnit target) {
        // Same registration rules as the source class: duplicates ignored, slot taken from the
        // target, id re-sent if a texture exists.
        int nextAvailableTextureIndex = target.getNextAvailableTextureIndex();
        this.addTarget(target, nextAvailableTextureIndex);

        if(isOutputTextureExist()) {
            setInputTextureForTarget(target, nextAvailableTextureIndex);
        }
    }

    protected void addTarget(ImageFilterUnit target, int textureLocation) {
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
            // Resets the target to zero size and texture 0 before unlinking, then lets it end its
            // own processing.
            targetToRemove.setInputSize(CGSize.zero(), textureIndexOfTarget);
            targetToRemove.setInputTexture(0, textureIndexOfTarget);
            this.mTargetTextureIndices.remove(indexOfTarget);
            this.mTargets.remove(targetToRemove);
            targetToRemove.endProcessing();
        }
    }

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

    protected void initializeOutputTextureIfNeeded() {
        // Unlike the source version this does not notify targets;
        // ImageFilter.createFilterFBOofSize calls notifyTargetsAboutNewOutputTexture right after.
        if(!isOutputTextureExist()){
            this.mOutputTexture = mContext.getGLResource().generateOutputTexture();
        }
    }

    protected void deleteOutputTexture(){
        if(isOutputTextureExist()) {
            mContext.getGLResource().deleteOutputTexture(mOutputTexture);
            // Targets still hold the old id until notified again; ImageFilter.recreateFilterFBO
            // follows this with setFilterFBO, which creates a new texture and notifies them.
            this.mOutputTexture = 0;
        }
    }

    protected CGSize mInputTextureSize;
    protected int mOutputTexture;
    protected Bitmap mOutputBitmap;

    /**
     * ImageFilter calls onCapture with a fresh Bitmap after every draw while a listener is set.
     */
    public interface CaptureListener{
        public void onCapture(Bitmap capturedBitmap);
    }
    protected CaptureListener mCaptureListener = null;

    public void setCaptureListener(CaptureListener listener) {
        mCaptureListener = listener;
    }
    public CaptureListener getCaptureListener() {
        return mCaptureListener;
    }
}
