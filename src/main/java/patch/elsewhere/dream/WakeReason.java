package patch.elsewhere.dream;

/** Why a dream ended. Journaled by name, so constants must not be renamed. */
public enum WakeReason {
    DEATH,
    DAMAGE,
    DIMENSION_ESCAPE,
    INVALID_SESSION,
    BED_BROKEN,
    BODY_HURT,
    RECOVERY,
    LOGOUT,
    SERVER_STOP,
    COMMAND
}
