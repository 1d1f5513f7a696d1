/*
 * Holds a group of features along with its id, label, version, slot and game version, and folds
 * the features' bit positions into one int mask.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class FeatureGroup {
    public final String id;
    public final String label;
    public final String version;
    public final int slot;
    public final int gameVersion;
    public final List<Feature> features;

    public FeatureGroup(String id, String label, String version, int slot, int gameVersion, Feature... features) {
        this.id = id;
        this.label = label;
        this.version = version;
        this.slot = slot;
        this.gameVersion = gameVersion;
        this.features = Arrays.asList(features);
    }

    /**
     * ORs 1 << getBit() for each feature, so bits 0 and 3 give 9. Duplicate bits collapse, and an
     * empty group gives 0.
     */
    public int featureMask() {
        int mask = 0;
        for (Feature feature : features) {
            mask |= (1 << feature.getBit());
        }
        return mask;
    }
}
