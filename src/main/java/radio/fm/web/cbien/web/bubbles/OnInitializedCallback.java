package radio.fm.web.cbien.web.bubbles;

/**
 * Told once BubblesManager.initialize has put the trash layout on screen.
 */
public interface OnInitializedCallback {
    void onInitialized();
}
