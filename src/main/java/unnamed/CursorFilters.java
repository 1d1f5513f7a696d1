/*
 * Keeps a registry of named filters that transform an int grid and applies one by name, falling
 * back to the input grid whenever no transform applies. Names are trimmed and lower-cased on
 * register and lookup alike, so " Drawn " and "drawn" share one entry; of the three defaults
 * installed at class load, only "drawn" changes the grid.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CursorFilters {
    private static final Logger log = LoggerFactory.getLogger("rallatec");

    public static final int MODE_CLEAN = 0;
    public static final int MODE_PIXELIZE = 1;
    public static final int MODE_DRAWN = 2;

    /**
     * Concurrent map; registering again under an existing normalized name replaces that filter.
     */
    private static final Map<String, CursorFilter> filters = new ConcurrentHashMap<>();

    static {
        register("clean", pattern -> pattern);
        register("pixelize", pattern -> pattern);
        register("drawn", CursorFilters::drawnPattern);
    }

    private CursorFilters() {
    }

    @FunctionalInterface
    public interface CursorFilter {
        int[][] apply(int[][] shape);
    }

    public static void register(String style, CursorFilter filter) {
        if (style == null || style.trim().isEmpty() || filter == null) {
            return;
        }
        filters.put(style.trim().toLowerCase(), filter);
    }

    public static boolean isRegistered(String style) {
        return style != null && !style.trim().isEmpty() && filters.containsKey(style.trim().toLowerCase());
    }

    public static List<String> registeredStyles() {
        return List.copyOf(new TreeSet<>(filters.keySet()));
    }

    public static int[][] applyStyle(String style, int[][] shape) {
        if (shape == null) {
            return null;
        }
        // Null or blank means "clean", and "clean" returns the input even if another filter was
        // registered under that name.
        String normalized = style == null || style.trim().isEmpty() ? "clean" : style.trim().toLowerCase();
        CursorFilter filter = filters.get(normalized);
        if (filter == null || "clean".equals(normalized)) {
            return shape;
        }
        // Null results and thrown exceptions both yield the unchanged input, so callers get a null
        // back only for a null shape.
        try {
            int[][] result = filter.apply(shape);
            return result != null ? result : shape;
        } catch (Exception e) {
            log.warn("[Lattice] cursor filter '{}' failed: {}", normalized, e.getMessage());
            return shape;
        }
    }

    /**
     * Returns a new grid sized by row count and first-row length; zero cells stay 0, others become
     * 1 on a stroke position or keep their value, e.g. (3,4): 7%7 is 0, stroke; (3,2): 3*3+2 is
     * 11, stroke; (1,1): neither, kept.
     */
    private static int[][] drawnPattern(int[][] shape) {
        int height = shape.length;
        int width = height == 0 ? 0 : shape[0].length;
        int[][] pattern = new int[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cell = shape[y][x];
                if (cell == 0) {
                    continue;
                }
                boolean stroke = ((x + y) % 7) == 0 || ((x * 3 + y) % 11) == 0;
                pattern[y][x] = stroke ? 1 : cell;
            }
        }
        return pattern;
    }
}
