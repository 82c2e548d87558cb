package events;

/**
 * Tells the place screen which mode is showing: 1 the list, 2 one place (title = its name),
 * 3 adding or editing a place (editMode).
 */
public class PlaceTitleEvent {
    private final int mode;
    private final String title;
    private final boolean editMode;

    public PlaceTitleEvent(int mode) {
        this(mode, null, false);
    }

    public PlaceTitleEvent(int mode, String title) {
        this(mode, title, false);
    }

    public PlaceTitleEvent(int mode, boolean editMode) {
        this(mode, null, editMode);
    }

    private PlaceTitleEvent(int mode, String title, boolean editMode) {
        this.mode = mode;
        this.title = title;
        this.editMode = editMode;
    }

    public int getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEditMode() {
        return editMode;
    }
}
