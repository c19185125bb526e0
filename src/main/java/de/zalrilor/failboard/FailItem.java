/*
 * Holds a display name and an int value for one list entry, plus an icon picked at construction
 * from nine coloured drawables.
 */
package de.zalrilor.failboard;

import java.util.Random;

public class FailItem {
    String name;
    int icon;
    /**
     * Each instance builds its own copy of this array, and the chosen icon is kept only in this
     * object. An item recreated with the same name can therefore get a different colour.
     */
    int[] iconIds = {R.drawable.blue, R.drawable.green, R.drawable.indigo, R.drawable.lightblue, R.drawable.orange, R.drawable.pink, R.drawable.red, R.drawable.violet, R.drawable.yellow};
    int value;

    FailItem(String name, int value) {
        this.name = name;
        this.value = value;
        // Each item gets a randomly chosen coloured icon
        this.icon = this.iconIds[new Random().nextInt(this.iconIds.length)];
    }

    public String getName() {
        return this.name;
    }

    public int getIcon() {
        return this.icon;
    }

    public int getValue() {
        return this.value;
    }
}
