package pk.meltatec.navigationDrawer;

/**
 * The int passed may be a row index or a menu item id, depending on which caller sends it.
 */
public interface NavigationDrawerCallbacks {

    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
