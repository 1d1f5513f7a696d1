/*
 * Describes this integration as a feature group made of three fixed identifying strings, the slot
 * and game version given to create, and a fixed list of supported features, then announces it over
 * a pipe. The private constructor leaves create as the only way to build one. sendHello turns the
 * features into a bit mask, logs the details and sends the mask in a hello event.
 */
package unnamed;

import com.rallatec.LatticeMod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Adapter {
    private static final Logger log = LoggerFactory.getLogger("rallatec");

    private final FeatureGroup info;

    private Adapter(FeatureGroup info) {
        this.info = info;
    }

    public static Adapter create(int slot, int gameVersion) {
        FeatureGroup fg = new FeatureGroup(
                "minecraft_java",
                "lattice-fabric",
                "1.0.0",
                slot,
                gameVersion,
                Feature.KEYBOARD,
                Feature.MOUSE,
                Feature.SCROLL,
                Feature.MIDDLE_CLICK,
                Feature.SETTINGS_SYNC,
                Feature.LIVE_SETTINGS_APPLY,
                Feature.RESOURCEPACKS,
                Feature.MOD_CONFIGS,
                Feature.HUD,
                Feature.PROFILES,
                Feature.MULTI_INSTANCE_SWITCHING
        );
        return new Adapter(fg);
    }

    public FeatureGroup getInfo() {
        return info;
    }

    public void sendHello(PipeClient pipeClient) {
        int fm = info.featureMask();
        LatticeMod.debugLog("[Lattice] adapter {} v{} game={} slot=P{} mc={} caps={} mask=0x{}",
                info.label, info.version, info.id, info.slot, info.gameVersion,
                info.features, Integer.toHexString(fm).toUpperCase());
        // Only the mask is sent, as the first value with 0 as the second; the feature names and
        // identifying strings appear only in the log.
        pipeClient.sendEvent(EventCodec.MSG_ADAPTER_HELLO, fm, 0);
    }
}
