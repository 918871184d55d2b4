/*
 * History list of canvas elements, oldest first. It releases a decoration item when that item
 * leaves the list and no remaining entry shares its label.
 */
package jp.brilavia.toycam.views;

import java.util.LinkedList;

@SuppressWarnings("serial")
class UndoStack extends LinkedList<CanvasElement> {
    final CanvasView view;

    UndoStack(CanvasView v) {
        super();
        view = v;
    }

    public void removeOldest() {
        // At the oldest end, a decoration with a null label is always released. popLatest keeps
        // such items instead.
        CanvasElement item = removeFirst();
        if ((item instanceof DecorationItem)
                && (item.label == null || isTagUnused(item.label))) {
            ((DecorationItem) item).release();
        }
    }

    public CanvasElement popLatest() {
        // The item is already out of the list, so isTagUnused sees only what remains. With two
        // entries labeled A, popping one keeps its bitmap.
        CanvasElement item = removeLast();
        // 同じラベルのアイテムがリストに残っていない場合のみreleaseする
        if ((item instanceof DecorationItem)
                && ((DecorationItem) item).bitmap != null
                && isTagUnused(item.label)) {
            ((DecorationItem) item).release();
        }
        return item;
    }

    @Override
    public void clear() {
        // Clearing goes through removeOldest, so every item gets the same release check.
        while (!isEmpty()) {
            removeOldest();
        }
    }

    private boolean isTagUnused(String tag) {
        // ラベルがnullのアイテムもこのリストでは全て参照あり、として扱う
        if (tag == null) {
            return false;
        }

        for (CanvasElement item : this) {
            // A remaining item with a null label never matches here.
            if (tag.equals(item.label)) {
                return false;
            }
        }

        return true;
    }
}
