package unnamed;

/**
 * One row of the editor's rvSelect list.
 */
public class EditItem {
}
