/*
 * Pairs a feature's id with the string resource that describes it; SerieList builds these and the
 * activities read both values unchanged.
 */
package br.com.zenlato.showroom.data;

public class Feature {

    private final String featureId;
    private final int descriptionRes;

    public Feature(String featureId, int descriptionRes) {
        this.featureId = featureId;
        this.descriptionRes = descriptionRes;
    }

    /** Also the name of the feature's texture, and with "_icon" of its icon. */
    public String getFeatureId() {
        return featureId;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }
}
