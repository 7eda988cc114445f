/*
 * Holds one world's settings, with field names and the two capitalized mob keys fixed for Gson
 * mapping. The derived accessors turn nullable or DEFAULT settings into effective values: the
 * wrapping and lattice flags, whether native time applies, and the dimension id. Callers must
 * check usesNativeTime() before fixedTimeValue(), which throws when native time applies.
 */
package patch.elsewhere.world;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class WorldDefinition {
    public String id = "";
    /** Missing or blank means elsewhere:<id>. */
    public String dimension = "";
    public boolean enabled = true;
    public boolean starter = false;
    public DaylightCycleSetting daylightCycle = DaylightCycleSetting.defaultSetting();
    public FixedTimeSetting fixedTime = FixedTimeSetting.defaultSetting();
    /**
     * Null counts as off, so only an explicit true enables wrapping.
     */
    public Boolean wrapping = null;
    /**
     * Takes effect only while wrapping is also enabled.
     */
    public Boolean latticePreservation = null;
    /**
     * Gson reads and writes this field under the capitalized key.
     */
    @SerializedName("PassiveMobs")
    public boolean passiveMobs = true;
    @SerializedName("HostileMobs")
    public boolean hostileMobs = true;
    public FogLevel fog = FogLevel.DEFAULT;
    public BorderDefinition border;
    public SpawnDefinition spawn;
    public List<DoorEndpoint> standardDoors = new ArrayList<>();
    public List<DirectDoorEndpoint> directDoors = new ArrayList<>();
    public DreamGameplayPolicy gameplay = new DreamGameplayPolicy();
    public String templateSource = "AUTO";
    public String templateFolder = "";
    public WorldResetMode resetMode = WorldResetMode.PERSIST;

    public boolean wrappingEnabled() {
        return Boolean.TRUE.equals(wrapping);
    }

    public boolean latticePreservationEnabled() {
        return wrappingEnabled() && Boolean.TRUE.equals(latticePreservation);
    }

    /**
     * True if either time setting is missing or either one is DEFAULT, so custom time needs both
     * to be set to non-default values.
     */
    public boolean usesNativeTime() {
        return daylightCycle == null
                || fixedTime == null
                || daylightCycle.isDefault()
                || fixedTime.isDefault();
    }

    public boolean daylightCycleEnabled() {
        return !usesNativeTime() && daylightCycle.value();
    }

    /**
     * Precondition: usesNativeTime() must be false, otherwise this throws.
     */
    public long fixedTimeValue() {
        if (usesNativeTime()) {
            throw new IllegalStateException("fixedTime is DEFAULT for " + id);
        }
        return fixedTime.value();
    }

    /**
     * Example: id "cave" with a null or blank dimension resolves to elsewhere:cave.
     */
    public ResourceLocation dimensionId() {
        String value = dimension == null || dimension.isBlank()
                ? "elsewhere:" + id
                : dimension;
        return new ResourceLocation(value);
    }

    public ResourceKey<Level> dimensionKey() {
        return ResourceKey.m_135785_(Registries.f_256858_, dimensionId());
    }
}
