/*
 * Declares the callbacks a tab host uses to reset scroll state and mark one tab as current.
 */
package com.evrinia.fragmentInterfaces;

public interface FragmentTabInterface {
    void scrollToInitialState();
    void scrollContentToInitialPosition();
    void setAsCurrentFragment(boolean currentFragment);
}
