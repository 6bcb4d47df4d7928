/*
 * A plain mutable holder; whoever shares the instance sets and reads its public field directly.
 */
package com.welvonor.eopen.myinterface;

import com.welvonor.eopen.controller.DragOnTouchListener;

/**
 * DragOnTouchListenerHolder.
 * 用来存储DragOnTouchListener.  
 */
public class DragOnTouchListenerHolder {
    public DragOnTouchListener dragOnTouchListener;
}
