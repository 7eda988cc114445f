package patch.elsewhere.world;

import java.util.Locale;

import net.minecraft.core.Direction;

/**
 * The side of a standard door where arriving players appear. FRONT is the side a player stands
 * on when placing the door (against its facing), BACK the side the door faces.
 */
public enum DoorOutputSide {
    FRONT,
    BACK;

    public static DoorOutputSide parse(String text) {
        String name = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (DoorOutputSide side : values()) {
            if (side.commandName().equals(name)) return side;
        }
        throw new IllegalArgumentException("Arrival side must be front or back, not '" + text + "'.");
    }

    public String commandName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The direction from the door to the arrival block.
     */
    public Direction direction(Direction doorFacing) {
        Direction facing = doorFacing == null ? Direction.NORTH : doorFacing;
        return this == BACK ? facing : opposite(facing);
    }

    private static Direction opposite(Direction direction) {
        return direction.m_122424_();
    }
}
