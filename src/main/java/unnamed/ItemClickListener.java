package unnamed;

/**
 * Click on a row of the player's stream list; the name VideoRootFrame uses for
 * OnItemClickListener, which StreamSelectAdapter takes.
 */
public interface ItemClickListener extends OnItemClickListener {
}
