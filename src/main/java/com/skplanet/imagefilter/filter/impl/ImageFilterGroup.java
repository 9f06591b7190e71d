/*
 * Makes a chain of ImageFilters act as one unit. Inbound calls for texture, size, rotation, new
 * frame and end of processing are forwarded to the initial filter. Targets and the capture
 * listener attach to the terminal filter. Nothing here links the filters to each other; mFilters
 * only records them. Both the initial and terminal filters must be set before use, since the
 * forwarding methods dereference them directly.
 */
package com.skplanet.imagefilter.filter.impl;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;

import java.util.ArrayList;
import java.util.List;

public class ImageFilterGroup extends ImageFilterUnit {

    protected List<ImageFilter> mFilters = new ArrayList<ImageFilter>();
    protected ImageFilter mTerminalFilter;
    protected ImageFilter mInitialFilter;

    public ImageFilterGroup(ImageFilterContext context) {
        super(context);
    }

    public void setInitialFilter(ImageFilter imageFilter) {
        this.mInitialFilter = imageFilter;
    }

    public void setTerminalFilter(ImageFilter imageFilter) {
        this.mTerminalFilter = imageFilter;
    }

    protected void addFilter(ImageFilter newFilter) {
        this.mFilters.add(newFilter);
    }

    protected ImageFilter getFilterAtIndex(int index) {
        return this.mFilters.get(index);
    }

    protected int getFilterCount() {
        return this.mFilters.size();
    }

    @Override
    public void setCaptureListener(CaptureListener listener) {
        // Capture is stored on the terminal filter, where the last draw happens; the group's own
        // listener field is not set.
        this.mTerminalFilter.setCaptureListener(listener);
    }

    public CaptureListener getCaptureListener() {
        return this.mTerminalFilter.getCaptureListener();
    }

    public void addTarget(ImageFilterUnit newTarget) {
        mTerminalFilter.addTarget(newTarget);
    }

    public void removeTarget(ImageFilterUnit targetToRemove) {
        mTerminalFilter.removeTarget(targetToRemove);
    }

    public void removeAllTargets(){
        mTerminalFilter.removeAllTargets();
    }

    // ImageFilterUnit
    @Override
    protected void newFrameReady(int textureIndex) {
        mInitialFilter.newFrameReady(textureIndex);
    }

    @Override
    protected void setInputTexture(int textureID, int textureIndex) {
        mInitialFilter.setInputTexture(textureID, textureIndex);
    }

    @Override
    protected int getNextAvailableTextureIndex() {
        // Returns 0, so a source attaches the group at texture slot 0, which then goes to the
        // initial filter.
        return 0;
    }

    @Override
    protected void setInputSize(CGSize size, int textureIndex) {
        mInitialFilter.setInputSize(size, textureIndex);
    }

    @Override
    protected void endProcessing() {
        mInitialFilter.endProcessing();
    }

    // ImageFilterUnit is Overridden.
    @Override
    protected void informTargetsAboutNewFrame() {
        // Do nothing
    }

    @Override
    protected void setInputRotation(int degrees) {
        mInitialFilter.setInputRotation(degrees);
    }
}
