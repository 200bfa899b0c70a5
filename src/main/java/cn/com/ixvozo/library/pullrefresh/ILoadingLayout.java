package cn.com.ixvozo.library.pullrefresh;

public interface ILoadingLayout {
    /**
     * onPull的时候，可以通过参数scale判断当前拉动的距离
     * 而决定是否改变状态
     *
     * @param scale 一个是pull的顶部距离，另外一个是出发刷新的距离
     */
    public void onPull(float scale);

    /**
     * 获得Loading的Size
     *
     * @return Content的Size
     */
    public int getContentSize();

    /**
     * 设置状态
     */
    public void setState(State state);

    /**
     * 获得状态
     */
    public State getState();


    /**
     * States of a loading layout. RESET is short-lived and falls back to NONE.
     */
    enum State {
        /**
         * Initial idle state
         */
        NONE,
        /**
         * Reset state, it will be changed to NONE soon
         */
        RESET,
        /**
         * When the UI is in a state which ready to refresh
         */
        PULL_TO_REFRESH,
        /**
         * When the pulling has reached the length to refresh
         */
        RELEASE_TO_REFRESH,
        /**
         * When releasing and doing refreshing
         */
        REFRESHING,
        /**
         * Kept for compatibility only. Other values should be used.
         */
        @Deprecated
        LOADING,
        NO_MORE_DATA
    }
}
