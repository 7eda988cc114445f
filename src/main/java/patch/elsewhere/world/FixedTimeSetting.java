/*
 * Wraps an optional non-negative tick count, where null stands for DEFAULT, and converts it to and
 * from JSON through the nested adapter. Every unset value shares the one DEFAULT instance.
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
 * JSON "DEFAULT" (native time) or a day time in ticks, e.g. 6000 for noon.
 */
@JsonAdapter(FixedTimeSetting.Adapter.class)
public final class FixedTimeSetting {
    private static final FixedTimeSetting DEFAULT = new FixedTimeSetting(null);

    private final Long value;

    private FixedTimeSetting(Long value) {
        this.value = value;
    }

    public static FixedTimeSetting defaultSetting() {
        return DEFAULT;
    }

    public boolean isDefault() {
        return value == null;
    }

    public long value() {
        // DEFAULT reads as 0, so isDefault must be checked to tell it apart from an explicit 0.
        return value == null ? 0L : value;
    }

    static final class Adapter extends TypeAdapter<FixedTimeSetting> {
        @Override
        public void write(JsonWriter out, FixedTimeSetting setting) throws IOException {
            if (setting == null) {
                out.nullValue();
            } else if (setting.isDefault()) {
                out.value("DEFAULT");
            } else {
                // An explicit time is written as a JSON number, which read accepts because
                // nextString also returns numeric tokens as text.
                out.value(setting.value());
            }
        }

        @Override
        public FixedTimeSetting read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Quoted numbers such as "6000" are accepted too, with surrounding spaces trimmed.
            String text = in.nextString().trim();
            if (text.equalsIgnoreCase("DEFAULT")) return DEFAULT;
            try {
                // Decimals such as 6000.5, or values beyond the long range, throw
                // NumberFormatException and get the message below; -1 parses and is then refused
                // as negative.
                long time = Long.parseLong(text);
                if (time < 0L) throw new JsonParseException("fixedTime must not be negative: " + time);
                return new FixedTimeSetting(time);
            } catch (NumberFormatException exception) {
                throw new JsonParseException("fixedTime must be DEFAULT or a whole number of ticks, not '" + text + "'");
            }
        }
    }
}
