package patch.elsewhere.world;

/**
 * Per-world gameplay rules. A blank gameMode or a null wakeDamageHearts defers to the server
 * config.
 */
public final class DreamGameplayPolicy {
    public DreamInventoryMode inventoryMode = DreamInventoryMode.ISOLATED;
    public DreamHungerMode hungerMode = DreamHungerMode.ISOLATED;
    /**
     * Worlds sharing a group share PERSISTENT inventory and hunger; blank means the world id.
     */
    private String inventoryGroup = "";
    public String gameMode = "";
    public boolean clearEffectsOnEntry = false;
    public boolean healOnEntry = false;
    public boolean respawnInDream = false;
    public boolean wakeOnDeath = true;
    public Double wakeDamageHearts = null;

    public String inventoryGroup(String worldId) {
        return inventoryGroup == null || inventoryGroup.isBlank() ? worldId : inventoryGroup.trim();
    }
}
