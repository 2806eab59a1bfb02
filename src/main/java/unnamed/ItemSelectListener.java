/*
 * Callback that an item list calls with the item the user picked.
 */
package unnamed;

/**
 * Selection callback of the editor's rvSelect list.
 */
public interface ItemSelectListener {
    void onItemSelected(EditItem editItem);
}
