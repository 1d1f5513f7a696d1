package unnamed;

import java.util.Arrays;
import java.util.List;

public final class FeatureGroup {
    public final String id;
    public final String label;
    public final String description;
    public final int sortOrder;
    public final int priority;
    public final List<Feature> features;

    public FeatureGroup(String id, String label, String description, int sortOrder, int priority, Feature... features) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.sortOrder = sortOrder;
        this.priority = priority;
        this.features = Arrays.asList(features);
    }

    public int featureMask() {
        int mask1 = 0;
        for (Feature feature : features) {
            mask1 |= (1 << feature.getBit());
        }
        return mask1;
    }
}
