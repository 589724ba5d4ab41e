/*
 * Callbacks a draggable grid uses on its adapter to move an item and to hide the cell being
 * dragged.
 */
package com.ralnoro.sprb.adapter;

public interface DragGridBaseAdapter {
    public void reorderItems(int oldPosition, int newPosition);

    public void setHideItem(int hidePosition);

}
