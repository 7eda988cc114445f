/*
 * Identifies one standard-door slot by world id and slot name, encoded as "world|slot"; parse
 * rejects a missing separator or an empty part.
 */
package patch.elsewhere.door;

public record DoorKey(String worldId, String slot) {
    public String encoded() {
        return worldId + "|" + slot;
    }

    public static DoorKey parse(String value) {
        int separator = value.indexOf('|');
        if (separator <= 0 || separator == value.length() - 1) {
            throw new IllegalArgumentException("Invalid door key " + value);
        }
        return new DoorKey(value.substring(0, separator), value.substring(separator + 1));
    }
}
