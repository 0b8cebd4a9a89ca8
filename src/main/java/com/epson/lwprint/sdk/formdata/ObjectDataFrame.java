package com.epson.lwprint.sdk.formdata;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container object: builds its children from "LWFrames" and places them side by side (Horizontal)
 * or stacked (Vertical). Its size is derived from the children.
 */
public class ObjectDataFrame extends ObjectData {

    /*
    JSON Example

    LWFrames : [ObjectData, ...]   // Array of ObjectData (Dictionary)
    LWLayoutDirection : "LWHorizontal" // String (enum ObjectDataLayoutDirection), Layout direction
        // Value - (LWHorizontal, LWVertical)

    */

    protected List<ObjectData> mChildren;

    private LayoutDirection mLayoutDirection;

    public ObjectDataFrame(Map<String, Object> objectInfo, Map<String, Object> contextInfo, ObjectDataFactory factory){
        super(objectInfo, contextInfo);

        // get layout direction
        String directionStr = (String)objectInfo.get("LWLayoutDirection");
        // When no direction resolves, because the key is absent or the enum lookup gives null,
        // layout falls back to Horizontal.
        mLayoutDirection = Utils.getEnumValue(LayoutDirection.class, directionStr);
        if (mLayoutDirection == null){
            // default layout direction
            mLayoutDirection = LayoutDirection.Horizontal;
        }

        // get children object info
        List<Object> childFrames = (List<Object>)objectInfo.get("LWFrames");

        // create children
        List<ObjectData> childObjects = new ArrayList<ObjectData>();

        // Without "LWFrames" mChildren becomes an empty list, never null, so the loops below need
        // no null check.
        if (childFrames != null) {
            // extend context for children
            Map<String, Object> contextForChild = new HashMap<String, Object>(contextInfo);

            // Children use this frame's content size, size mode, resolution, frame flag and tape
            // width as their base. The HashMap copy leaves the caller's contextInfo unchanged for
            // siblings.
            SizeF size = getContentSize();
            contextForChild.put("ObjectParameterBaseWidth", size.width);
            contextForChild.put("ObjectParameterBaseHeight", size.height);
            contextForChild.put("ObjectParameterSizeMode", getFrameSizeMode());
            contextForChild.put("ObjectParameterResolution", getResolution());
            contextForChild.put("ObjectParameterShowFrame", shouldShowFrame());
            contextForChild.put("ObjectParameterTapeWidth", getTapeWidth());

            for (Object childFrame : childFrames) {
                // create child
                @SuppressWarnings("unchecked")
                Map<String, Object> childFrameMap = (Map<String, Object>)childFrame;
                // Entries the factory cannot build come back null and are dropped, so mChildren
                // can be shorter than "LWFrames".
                ObjectData childObj = factory.create(childFrameMap, contextForChild);
                if (childObj != null) {
                    childObj.setParentDrawAreaType(drawAreaType);
                    childObjects.add(childObj);
                }
            }
        }

        mChildren = childObjects;
    }

    // ObjectData.

    @Override
    public void drawContent(Canvas canvas) {

        // draw children contents
        for (ObjectData child : mChildren) {
            // Children are drawn first, so this object's own content is painted over them.
            child.drawContent(canvas);
        }

        // draw own content last
        super.drawContent(canvas);
    }

    /**
     * Horizontal: children 30x10 and 20x15 give 50x15. Vertical: the same children give 30x25.
     */
    protected SizeF determineContentSize(){

        // create determined size
        SizeF determinedSize = new SizeF();

        // calculate size of children
        if (mLayoutDirection == LayoutDirection.Horizontal) {
            // width is sum of children widths, height is max of children heights
            for (ObjectData objData : mChildren) {
                SizeF objSize = objData.getDeterminedContentSize();
                determinedSize.width += objSize.width;
                determinedSize.height = Math.max(determinedSize.height, objSize.height);
            }
        } else if (mLayoutDirection == LayoutDirection.Vertical) {
            // width is max of children widths, height is sum of children heights
            for (ObjectData objData : mChildren) {
                SizeF objSize = objData.getDeterminedContentSize();
                determinedSize.width = Math.max(determinedSize.width, objSize.width);
                determinedSize.height += objSize.height;
            }
        }

        // without children, use at least own content size
        if(mChildren == null || mChildren.size() < 1) {
            // Own content size is a minimum only when there are no children. With children, the
            // result can be smaller than mContentSize.
            determinedSize.width = Math.max(determinedSize.width, mContentSize.width);
            determinedSize.height = Math.max(determinedSize.height, mContentSize.height);
        }

        return determinedSize;
    }

    @Override
    public void setBounds(RectF bounds) {
        super.setBounds(bounds);

        // set bounds for child objects
        float currentX = bounds.left;
        float currentY = bounds.top;
        for (ObjectData child : mChildren) {

            // calculate & set bounds of child
            SizeF size = child.getDeterminedContentSize();

            // Each child starts at bounds.left/top and takes its determined length along the
            // layout axis. It gets the full extent of bounds across that axis. Any direction other
            // than Horizontal is laid out vertically.
            RectF childBounds = null;
            if (mLayoutDirection == LayoutDirection.Horizontal) {
                // calculate bounds horizontally
                childBounds = new RectF(currentX, currentY, currentX + size.width, currentY + bounds.height());
                currentX += size.width;

            } else {
                // calculate bounds vertically
                childBounds = new RectF(currentX, currentY, currentX + bounds.width(), currentY + size.height);
                currentY += size.height;
            }
            child.setBounds(childBounds);
        }

        // if adjusting bounds of last child is enabled, adjust bounds of last child
        if (mChildren.size() > 0 && adjustsBoundsOfLastChild()) {

            // get last child and its bounds
            ObjectData lastChild = mChildren.get(mChildren.size() - 1);
            // The last child takes all leftover space. With bounds 0..100 and child widths 30 and
            // 20, the second child spans 30..100 instead of 30..50.
            RectF lastBounds = lastChild.getBounds();

            // stretch last child's bounds to the end of given bounds
            if (mLayoutDirection == LayoutDirection.Horizontal) {
                lastBounds.right = bounds.right;
            } else {
                lastBounds.bottom = bounds.bottom;
            }

            // set bounds of last child
            lastChild.setBounds(lastBounds);

        }
    }


    /**
     * Children get the page index before this object does.
     */
    @Override
    public void setPage(int pageIndex){
        // set page index of children
        for (ObjectData child : mChildren) {
            child.setPage(pageIndex);
        }

        // set page index of self
        super.setPage(pageIndex);
    }

    /**
     * Subclasses return false to keep the last child at its determined size.
     */
    protected boolean adjustsBoundsOfLastChild(){
        return true;
    }

}
