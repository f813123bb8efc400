package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;

/**
 * Counts the main screen marks with a red point.
 */
public class HintManager {

    /** Feedback answers not read yet, as FeedBackWorker counts them. */
    public static int getFeedBackUnreadCount() {
        return CommUtils.getPreferenceInt("feedBackUnreadCount", 0);
    }
}
