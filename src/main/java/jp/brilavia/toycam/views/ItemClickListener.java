/*
 * Callback that receives a clicked item's index and its id.
 */
package jp.brilavia.toycam.views;

public interface ItemClickListener {

    void onItemClick(int index, long id);
}
