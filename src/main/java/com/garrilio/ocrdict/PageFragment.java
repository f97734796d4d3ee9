package com.garrilio.ocrdict;

/**
 * Every page in MainActivity's pager must implement this, because the adapter casts each page to
 * it.
 */
public interface PageFragment {
    /**
     * Handles the back press event.
     * @return True - application should stop propagate the back press event.
     */
    boolean handleBackPress();

    /**
     * Tag to identify the tab.
     */
    String getTabTag();

    /**
     * The page/tab is selected
     */
    void onPageSelected();
}
