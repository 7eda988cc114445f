/*
 * Cast target that gives a renderer diagnostic snapshot for a destination block position.
 */
package patch.elsewhere.client;

import net.minecraft.core.BlockPos;

public interface ClientLevelRendererDiagnosticsBridge {
    ClientRendererDiagnosticSnapshot elsewhere$diagnosticSnapshot(BlockPos destination);
}
