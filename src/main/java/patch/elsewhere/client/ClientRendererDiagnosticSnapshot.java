/*
 * Immutable record of level-renderer counts, update flags, the last camera position and chunk, and
 * text samples for wrap diagnostics.
 */
package patch.elsewhere.client;

public record ClientRendererDiagnosticSnapshot(
        int visibleChunkInfos,
        int renderedChunkCount,
        int viewAreaChunkCount,
        int recentlyCompiledCount,
        boolean fullUpdatePending,
        boolean needsFullRenderChunkUpdate,
        boolean needsFrustumUpdate,
        double lastCameraX,
        double lastCameraY,
        double lastCameraZ,
        int lastCameraChunkX,
        int lastCameraChunkY,
        int lastCameraChunkZ,
        String cameraSample,
        String floorSample,
        String rendererStatistics) {
    /**
     * Counts become -1, coordinates NaN, chunk coordinates Integer.MIN_VALUE, and all three text
     * fields hold the reason, which sets it apart from a real snapshot.
     */
    public static ClientRendererDiagnosticSnapshot unavailable(String reason) {
        return new ClientRendererDiagnosticSnapshot(
                -1, -1, -1, -1, false, false, false,
                Double.NaN, Double.NaN, Double.NaN,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                reason, reason, reason);
    }
}
