/*
 * Stand-in for the carouselview library's page listener (not served by any registry here):
 * builds the View of one carousel page.
 */
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
