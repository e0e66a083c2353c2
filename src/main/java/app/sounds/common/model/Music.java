package app.sounds.common.model;

/**
 * One sleep sound. name is the base name of its asset (name + ".ogg") and of its cover drawable.
 */
public class Music {

    public String name;
    public String displayName;

    public Music(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }
}
