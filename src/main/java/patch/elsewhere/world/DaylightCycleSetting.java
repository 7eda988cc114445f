/*
 * Holds a three-state daylight setting, where a null value stands for DEFAULT, and converts it to
 * and from JSON through the nested Gson adapter named by @JsonAdapter. Instances come only from
 * the adapter or from defaultSetting, so every unset value shares the one DEFAULT object.
 */
package patch.elsewhere.world;

import java.io.IOException;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * JSON "DEFAULT" (native time) or a boolean: true lets the dream clock run from the fixed time,
 * false holds it there.
 */
@JsonAdapter(DaylightCycleSetting.Adapter.class)
public final class DaylightCycleSetting {
    private static final DaylightCycleSetting DEFAULT = new DaylightCycleSetting(null);

    private final Boolean value;

    private DaylightCycleSetting(Boolean value) {
        this.value = value;
    }

    public static DaylightCycleSetting defaultSetting() {
        return DEFAULT;
    }

    public boolean isDefault() {
        return value == null;
    }

    /**
     * Also returns false for DEFAULT, so callers check isDefault first when the two must be told
     * apart.
     */
    public boolean value() {
        return Boolean.TRUE.equals(value);
    }

    static final class Adapter extends TypeAdapter<DaylightCycleSetting> {
        @Override
        public void write(JsonWriter out, DaylightCycleSetting setting) throws IOException {
            // A null reference is written as JSON null, and read turns that back into null rather
            // than DEFAULT.
            if (setting == null) {
                out.nullValue();
            } else if (setting.isDefault()) {
                out.value("DEFAULT");
            } else {
                out.value(setting.value());
            }
        }

        @Override
        public DaylightCycleSetting read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BOOLEAN) {
                return new DaylightCycleSetting(in.nextBoolean());
            }
            // Quoted text is accepted as well, so "TRUE" or " false " parse like real booleans;
            // numeric tokens also come through nextString and are then rejected below.
            String text = in.nextString().trim();
            // Case is ignored, so "default" also returns the shared instance.
            if (text.equalsIgnoreCase("DEFAULT")) return DEFAULT;
            if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                return new DaylightCycleSetting(Boolean.parseBoolean(text));
            }
            throw new JsonParseException("daylightCycle must be DEFAULT, true or false, not '" + text + "'");
        }
    }
}
