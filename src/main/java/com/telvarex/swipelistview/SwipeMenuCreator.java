/*
 * Callback interface whose one method receives a SwipeMenu to fill.
 */
package com.telvarex.swipelistview;

public interface SwipeMenuCreator {
    public void create(SwipeMenu menu);
}
