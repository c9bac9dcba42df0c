/*
 * Callback that fills a SwipeMenu with its items when the menu is built.
 */
package com.cynorex.music_cube.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
