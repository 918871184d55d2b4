/*
 * Callback that receives the index of a newly selected tab.
 */
package jp.brilavia.toycam.views;

public interface PageSelectListener {

    void onPageSelected(int selectedTab);
}
