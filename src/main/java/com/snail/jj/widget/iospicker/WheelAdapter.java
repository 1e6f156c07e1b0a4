package com.snail.jj.widget.iospicker;

/**
 * Text-based wheel source: item count, item text by index, and the longest item length.
 */
public interface WheelAdapter {
    /**
     * 
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * 
     * @param index the item index
     * @return the wheel item text
     */
    public String getItem(int index);
    
    /**
     * 
     * @return the maximum length of item in adapter
     */
    public int getMaximumLength();
}
