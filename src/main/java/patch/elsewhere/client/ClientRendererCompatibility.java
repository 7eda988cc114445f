/*
 * Answers renderer-compatibility questions from the Forge mod list and, when Oculus or Iris is
 * loaded, from the Iris API called by reflection. resolveShaderApi runs its lookup once and caches
 * two Method handles. The two shader queries differ only when the API is missing or throws:
 * usesActiveShaderPack then answers true, usesConfirmedActiveShaderPack false. Both queries share
 * one warn flag, so at most one fallback warning is logged.
 */
package patch.elsewhere.client;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

import patch.elsewhere.Elsewhere;

/** Centralizes detection of alternative terrain renderers and shader mods. */
public final class ClientRendererCompatibility {
    /**
     * Tried in order; the first class that has both methods wins.
     */
    private static final String[] IRIS_API_CLASSES = {
            "net.irisshaders.iris.api.v0.IrisApi",
            "net.coderbot.iris.api.v0.IrisApi"
    };
    /**
     * Set before the loop, so a failed lookup is never retried and both Methods then stay null.
     */
    private static boolean shaderLookupComplete;
    private static Method irisGetInstance;
    private static Method irisIsShaderPackInUse;
    private static boolean warnedMissingShaderApi;

    private ClientRendererCompatibility() {
    }

    /** True when Embeddium or Rubidium is loaded. */
    public static boolean usesSodiumTerrainRenderer() {
        ModList modList = ModList.get();
        // A null mod list counts as neither mod being loaded.
        return modList != null && (modList.isLoaded("embeddium") || modList.isLoaded("rubidium"));
    }

    /**
     * Conservatively assumes an installed Oculus/Iris may have a shader pack active.
     * False means the shader API was present and explicitly reported that state.
     */
    public static boolean usesActiveShaderPack() {
        ModList modList = ModList.get();
        boolean shaderModLoaded = modList != null && (modList.isLoaded("oculus") || modList.isLoaded("iris"));
        if (!shaderModLoaded) return false;
        resolveShaderApi();
        if (irisGetInstance == null || irisIsShaderPackInUse == null) {
            warnConservativeShaderFallback(null);
            // With the API missing, a shader pack is assumed active.
            return true;
        }
        try {
            Object api = irisGetInstance.invoke(null);
            // Boolean.TRUE.equals treats a null or non-Boolean result as false.
            return Boolean.TRUE.equals(irisIsShaderPackInUse.invoke(api));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warnConservativeShaderFallback(exception);
            return true;
        }
    }

    /**
     * Requires an affirmative Iris API result.
     */
    public static boolean usesConfirmedActiveShaderPack() {
        ModList modList = ModList.get();
        boolean shaderModLoaded = modList != null && (modList.isLoaded("oculus") || modList.isLoaded("iris"));
        if (!shaderModLoaded) return false;
        resolveShaderApi();
        // Without the API nothing can be confirmed. Unlike usesActiveShaderPack, this path logs no
        // warning.
        if (irisGetInstance == null || irisIsShaderPackInUse == null) return false;
        try {
            Object api = irisGetInstance.invoke(null);
            return Boolean.TRUE.equals(irisIsShaderPackInUse.invoke(api));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warnConservativeShaderFallback(exception);
            return false;
        }
    }

    /**
     * synchronized keeps concurrent first callers from running the lookup twice.
     */
    private static synchronized void resolveShaderApi() {
        if (shaderLookupComplete) return;
        shaderLookupComplete = true;
        for (String className : IRIS_API_CLASSES) {
            try {
                // initialize=false loads the class without running its static initializers.
                Class<?> apiClass = Class.forName(
                        className,
                        false,
                        ClientRendererCompatibility.class.getClassLoader());
                Method getInstance = apiClass.getMethod("getInstance");
                Method isShaderPackInUse = apiClass.getMethod("isShaderPackInUse");
                // Both fields are assigned only after both lookups succeed, so they are either set
                // together or left null together.
                irisGetInstance = getInstance;
                irisIsShaderPackInUse = isShaderPackInUse;
                return;
            } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            }
        }
    }

    /**
     * Only the first fallback is logged; later failures, even with a different cause, are silent.
     */
    private static synchronized void warnConservativeShaderFallback(Throwable cause) {
        if (warnedMissingShaderApi) return;
        warnedMissingShaderApi = true;
        if (cause == null) {
            Elsewhere.LOGGER.warn(
                    "Oculus/Iris is loaded but its shader-state API is unavailable; "
                            + "Elsewhere will conservatively disable framebuffer continuity.");
        } else {
            Elsewhere.LOGGER.warn(
                    "Oculus/Iris shader-state lookup failed; Elsewhere will conservatively "
                            + "disable framebuffer continuity.",
                    cause);
        }
    }
}
