/*
 * Defines a callback that receives a selected position and its object and returns a boolean.
 */
package com.almero.app.displaypicker.thumbnail;

public interface ThumbnailListViewListener 
{
	boolean onItemClickEvent(int iSelectedPosition, Object selectObject);
}
