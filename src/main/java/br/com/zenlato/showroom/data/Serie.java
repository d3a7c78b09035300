/*
 * Holds one serie as read from series.xml: its name, its image key, its TV sizes, and the features
 * SerieList appends after construction.
 */
package br.com.zenlato.showroom.data;

import java.util.ArrayList;
import java.util.List;

public class Serie {

    private final String name;
    private final String image;
    private final ArrayList<Integer> tvsSize;
    /**
     * Starts empty; the getter returns this same list, which is how SerieList adds features.
     */
    private final List<Feature> features = new ArrayList<Feature>();

    public Serie(String name, String image, ArrayList<Integer> tvsSize) {
        this.name = name;
        this.image = image;
        // Kept as passed, so every caller shares the list the getter returns.
        this.tvsSize = tvsSize;
    }

    public String getName() {
        return name;
    }

    /** Names the model ("lm6400"), its texture ("textura_lm6400") and its title ("lm6400_title"). */
    public String getImage() {
        return image;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    /** In inches. */
    public ArrayList<Integer> getTVsSize() {
        return tvsSize;
    }
}
