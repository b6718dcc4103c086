/*
 * Callbacks for a page's pause and resume inside the contest screens.
 */
package com.selvanor.app.ui.contest;

public interface FragmentLifecycle {
    void onPauseFragment();
    void onResumeFragment();
}
