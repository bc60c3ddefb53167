/*
 * Lets fragments open other fragments and read the host's sign-in state and selected level.
 */
package com.pelvivan.rhb.util;

import android.support.v4.app.Fragment;

public interface ContentInterface {
    void openFragment(Fragment fragment, boolean addToBackStack, boolean animate);
    boolean isSignIn();
    RHBLevel getSelectedLevel();
}
