/*
 * Declares four mode constants and callbacks that report an item's move or a swap over a range of
 * positions.
 */
package com.drasato.sq.callback2;

public interface OnItemMoveListener {

    int MODE_ONE = 1;

    int MODE_TWO = 2;

    int MODE_THREE = 3;

    int MODE_FOUR = 4;

    void onItemMoved(int fromPosition, int toPosition);

    void onItemSwapped(int positionStart, int itemCount);

}
