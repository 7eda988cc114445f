/*
 * Holds one armed expectation, a ViewArea plus the section of a camera position. The next consume
 * on that ViewArea becomes a skip decision when the camera lands in the same section. arm
 * overwrites any earlier expectation. Every consume call that finds an armed ViewArea disarms it,
 * so one arm affects at most one reposition. All state is static.
 */
package patch.elsewhere.client;

import net.minecraft.client.renderer.ViewArea;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;

/** One-shot guard that lets a repeated ViewArea reposition to the armed section be skipped. */
public final class ClientViewAreaRepositionGuard {
    private static ViewArea armedViewArea;
    private static int expectedSectionX;
    private static int expectedSectionZ;
    private static boolean reusedExistingCoverage;

    private ClientViewAreaRepositionGuard() {
    }

    public static void arm(ViewArea viewArea, double cameraX, double cameraZ, boolean reusedCoverage) {
        armedViewArea = viewArea;
        // Camera coordinates are floored and then converted with the same SectionPos call that
        // consume uses, so the two sides compare like values.
        expectedSectionX = SectionPos.m_123171_(Mth.m_14107_(cameraX));
        expectedSectionZ = SectionPos.m_123171_(Mth.m_14107_(cameraZ));
        reusedExistingCoverage = reusedCoverage;
    }

    public static Decision consume(ViewArea viewArea, double cameraX, double cameraZ) {
        if (armedViewArea == null) return Decision.PASS;
        // A different ViewArea drops the armed state rather than keeping it for a later call.
        if (armedViewArea != viewArea) {
            clear();
            return Decision.PASS;
        }
        int sectionX = SectionPos.m_123171_(Mth.m_14107_(cameraX));
        int sectionZ = SectionPos.m_123171_(Mth.m_14107_(cameraZ));
        boolean matches = sectionX == expectedSectionX && sectionZ == expectedSectionZ;
        boolean reused = reusedExistingCoverage;
        // Cleared before the decision, so a section mismatch disarms too.
        clear();
        if (!matches) return Decision.PASS;
        // The flag given to arm picks between the two skip variants.
        return reused ? Decision.SKIP_REUSED_COVERAGE : Decision.SKIP_DUPLICATE;
    }

    public static void clear() {
        armedViewArea = null;
        expectedSectionX = 0;
        expectedSectionZ = 0;
        reusedExistingCoverage = false;
    }

    /**
     * Each constant pairs a skip flag with a reused-coverage flag; PASS skips nothing.
     */
    public enum Decision {
        PASS(false, false),
        SKIP_DUPLICATE(true, false),
        SKIP_REUSED_COVERAGE(true, true);

        private final boolean skip;
        private final boolean reusedCoverage;

        Decision(boolean skip, boolean reusedCoverage) {
            this.skip = skip;
            this.reusedCoverage = reusedCoverage;
        }

        public boolean skip() {
            return skip;
        }

        public boolean reusedCoverage() {
            return reusedCoverage;
        }
    }
}
