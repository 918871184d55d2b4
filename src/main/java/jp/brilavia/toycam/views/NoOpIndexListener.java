/*
 * Index change listener that ignores every new index it receives.
 */
package jp.brilavia.toycam.views;

class NoOpIndexListener implements IndexChangeListener {

    @Override
    public void onIndexChanged(int index) {
        // Do nothing
    }
}
