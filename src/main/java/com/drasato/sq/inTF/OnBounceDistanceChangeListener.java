package com.drasato.sq.inTF;

/**
 * 内部监听回调接口
 */
public interface OnBounceDistanceChangeListener {

    /**
     * 通知滚动过弹性距离的方向
     */
    int DIRECTION_LEFT = 1;
    /**
     * Direction codes run 1 to 4; a listener switching on direction should treat any other value
     * as unknown.
     */
    int DIRECTION_RIGHT = 2;
    int DIRECTION_UP = 3;
    int DIRECTION_DOWN = 4;

    /**
     * 弹性距离变化时的回调
     *
     * @param currentBounceDistance 滚动过的弹性距离
     * @param direction             该回调产生时的滚动方向
     */
    void onDistanceChange(int currentBounceDistance, int direction);

    /**
     * 手指放开时的回调
     *
     * @param bounceDistance 手指放开时的弹性距离
     * @param direction      手指放开时的滚动方向
     */
    void onFingerUp(int bounceDistance, int direction);
}
