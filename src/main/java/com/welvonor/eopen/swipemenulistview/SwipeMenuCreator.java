/*
 * Single-method callback that receives a SwipeMenu to build or fill in.
 */
package com.welvonor.eopen.swipemenulistview;

public interface SwipeMenuCreator {
    
    public void create(SwipeMenu menu);
    
}
