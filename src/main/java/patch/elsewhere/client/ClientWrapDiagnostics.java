/*
 * Records a per-wrap trace of the client frames around a topology wrap and writes it as a CSV
 * table, a text summary and optional PNG captures. Rendering ticks advance a frame counter, and
 * while no trace is open beforeDisplaySwap keeps a rolling pre-roll of snapshot rows. beginWrap
 * opens a Trace seeded with that pre-roll, and the other hooks append snapshot rows or update
 * shared static state (chunk and view-area centers, fog, render-guard status) that every later row
 * copies. A trace ends once the post-roll frame count is reached, when a new wrap begins, on
 * clear, or when diagnostics turn off, and finishActive then writes its files. All state lives in
 * unsynchronized static fields shared by these calls; only screenshot file writing runs off the
 * calling thread.
 */
package patch.elsewhere.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import patch.elsewhere.ClientConfig;
import patch.elsewhere.Elsewhere;
import patch.elsewhere.border.LatticePreservationResult;

/**
 * Client-only trace of the frames surrounding an infinite-topology wrap.
 *
 * <p>Automatic capture is disabled by default. When armed, it collects a short pre-wrap
 * window and the following frames, including scalar renderer counts, camera and
 * player/floor samples, render phase boundaries, and optional framebuffer captures.</p>
 *
 * <p>Enable the trace with {@code debug.enableAutomaticTransitionDiagnostics = true} in
 * {@code config/elsewhere-client.toml}, then restart the client. The next three wraps are
 * recorded by default, and the settings can be overridden with JVM options:
 * {@code -Delsewhere.wrapDiagnostics=true}, {@code -Delsewhere.wrapDiagnostics.maxTraces=3},
 * and {@code -Delsewhere.wrapDiagnostics.screenshots=true}.</p>
 */
public final class ClientWrapDiagnostics {

  /**
   * Folder names have one-second resolution, so beginWrap appends the zero-padded trace id to keep
   * two wraps in the same second apart, e.g. "...-wrap-007".
   */
  private static final DateTimeFormatter FOLDER_TIME =
      DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
  /**
   * Read once at class load and kept as the raw string so the summary can report exactly what was
   * passed, or "<unset>".
   */
  private static final String ENABLED_PROPERTY =
      System.getProperty("elsewhere.wrapDiagnostics");
  /**
   * Null when the property is absent, which lets enabled() fall back to the client config. Any
   * value other than "true" in any letter case parses to false and so forces diagnostics off.
   */
  private static final Boolean ENABLED_OVERRIDE = optionalBoolean(ENABLED_PROPERTY);
  /**
   * Only "true" in any letter case enables captures; every captureTarget call returns immediately
   * otherwise.
   */
  private static final boolean SCREENSHOTS = Boolean.parseBoolean(
      System.getProperty("elsewhere.wrapDiagnostics.screenshots", "false"));
  /**
   * Clamped to 1..32 and falls back to 3 on a non-numeric value: "0" gives 1, "100" gives 32,
   * "abc" gives 3.
   */
  private static final int MAX_TRACES = integerProperty(
      "elsewhere.wrapDiagnostics.maxTraces", 3, 1, 32);
  /**
   * Pre-roll rows are added once per beforeDisplaySwap call while idle, so this counts rows that
   * correspond to frames only when that hook runs once per frame.
   */
  private static final int PRE_ROLL_FRAMES = 10;
  /**
   * onRunTickEnd finishes the trace at the first rendering tick end where clientFrame minus
   * wrapFrame reaches this value.
   */
  private static final int POST_ROLL_FRAMES = 20;
  /**
   * The deque cap counts rows, not frames; rememberPreRoll drops the oldest row once the size
   * exceeds it.
   */
  private static final int MAX_PRE_ROLL_ROWS = PRE_ROLL_FRAMES;

  /**
   * Starts at 1 and is never reset, not even by clear(), so trace ids keep rising for the life of
   * the process.
   */
  private static final AtomicInteger NEXT_TRACE_ID = new AtomicInteger(1);
  /**
   * Rolling window of rows taken while no trace is active; beginWrap copies it into the new trace
   * with rebased ids and offsets.
   */
  private static final ArrayDeque<DiagnosticRow> PRE_ROLL = new ArrayDeque<>();

  /**
   * Non-null while a trace is open; together with enabled() it decides whether record() appends
   * anything.
   */
  private static Trace active;
  /**
   * Incremented only on rendering ticks while diagnostics are enabled, so frame offsets count
   * rendered frames rather than game ticks.
   */
  private static long clientFrame;
  /**
   * Counts every finished trace, including ones cut short by a new wrap, clear or disabling. Once
   * it reaches MAX_TRACES, beginWrap ignores further wraps, and nothing resets it.
   */
  private static int completedTraces;

  /**
   * Chunk-cache center as of the last completed call; Integer.MIN_VALUE means none seen yet.
   * clear() resets these coordinates but leaves the frame stamp.
   */
  private static int chunkCenterX = Integer.MIN_VALUE;
  private static int chunkCenterZ = Integer.MIN_VALUE;
  private static long chunkCenterFrame = Long.MIN_VALUE;
  /**
   * View-area center in section coordinates, set only after a reposition returns;
   * Integer.MIN_VALUE means none seen yet.
   */
  private static int viewAreaCenterX = Integer.MIN_VALUE;
  private static int viewAreaCenterZ = Integer.MIN_VALUE;
  private static long viewAreaCenterFrame = Long.MIN_VALUE;
  /**
   * NaN until the first recordFog call and again after clear(). decimal() is not used for these in
   * toCsv, so they appear as Float.toString text such as "NaN".
   */
  private static float fogNear = Float.NaN;
  private static float fogFar = Float.NaN;
  private static boolean customFog;
  private static long fogFrame = Long.MIN_VALUE;

  /**
   * Render-guard status mirrored into every snapshot row. The renderGuard* hooks update it
   * whenever diagnostics are enabled, even when no trace is open, so pre-roll rows carry it too.
   */
  private static boolean renderGuardCaptured;
  private static boolean renderGuardHolding;
  private static int renderGuardPresentedFrames;
  private static int renderGuardReadyPasses;
  private static String lastGuardAction = "none";

  private ClientWrapDiagnostics() {
  }

  /**
   * A set system property wins over the config in both directions; otherwise the config value is
   * used, which reads as false before the config is loaded.
   */
  public static boolean enabled() {
    return ENABLED_OVERRIDE != null
        ? ENABLED_OVERRIDE.booleanValue()
        : clientConfigEnabled();
  }

  /**
   * Non-rendering ticks are ignored entirely, so they neither advance clientFrame nor appear in a
   * trace.
   */
  public static void onRunTickStart(boolean renderLevel) {
    if (!renderLevel) {
      return;
    }
    // Turning diagnostics off mid-trace writes the partial trace. It also drops the pre-roll so
    // stale rows are not attached to a wrap after re-enabling.
    if (!enabled()) {
      if (active != null) {
        finishActive("diagnostics disabled");
      }
      PRE_ROLL.clear();
      return;
    }
    // Incremented before recording so the head row already carries the new frame number and its
    // offset.
    clientFrame++;
    if (active != null) {
      record("runTick-head", "renderLevel=true");
    }
  }

  public static void onRunTickEnd(boolean renderLevel) {
    if (!enabled() || !renderLevel) {
      return;
    }
    if (active != null) {
      record("runTick-return", "display swap completed");
      // Example: a wrap begun while clientFrame is 100 is finished at the end of the rendering
      // tick where clientFrame becomes 120.
      if (clientFrame - active.wrapFrame >= POST_ROLL_FRAMES) {
        finishActive("post-roll complete");
      }
    }
  }

  public static void beginWrap(
      ResourceLocation dimension, Vec3 source, Vec3 destination,
      Vec3 requestedMovement, Vec3 velocity) {
    // The limit is checked before the previous trace is closed, so a wrap that arrives when the
    // limit is already reached leaves any open trace running.
    if (!enabled() || completedTraces >= MAX_TRACES) {
      return;
    }
    // Closing the unfinished trace increments completedTraces and writes its files before the new
    // trace takes over.
    if (active != null) {
      finishActive("new wrap began before previous trace completed");
    }
    Minecraft minecraft = Minecraft.m_91087_();
    int id = NEXT_TRACE_ID.getAndIncrement();
    String folderName = FOLDER_TIME.format(LocalDateTime.now()) + "-wrap-"
        + String.format(Locale.ROOT, "%03d", id);
    // Traces go into a shared "elsewhere-wrap-diagnostics" folder beneath the path the client
    // exposes as f_91069_; the chat message shows the trace folder relative to that path.
    Path directory = minecraft.f_91069_.toPath()
        .resolve("elsewhere-wrap-diagnostics")
        .resolve(folderName);
    Trace trace = new Trace(
        id, directory, dimension, clientFrame, source, destination,
        requestedMovement, velocity);
    // Pre-roll rows keep their original frame and timestamp but get the new trace id and an offset
    // relative to this wrap, e.g. a row from frame 95 becomes offset -5 for a wrap at frame 100.
    // The deque is not emptied here.
    for (DiagnosticRow row : PRE_ROLL) {
      trace.rows.add(row.rebased(id, clientFrame));
    }
    // active must be set before the directory, screenshot and record calls below, because each of
    // them checks isTracing() and would do nothing otherwise.
    active = trace;
    createDirectory(directory);
    // The README is rewritten in the parent folder on every wrap, overwriting any earlier copy.
    writeReadme(minecraft.f_91069_.toPath().resolve("elsewhere-wrap-diagnostics"));
    // Captures only when screenshots are enabled; the label is then reserved for this trace even
    // if the capture is skipped.
    captureMainTarget("00-pre-wrap-main");
    record("wrap-begin", "predicted crossing selected");
    LocalPlayer player = minecraft.f_91074_;
    if (player != null) {
      player.m_5661_(
          Component.m_237113_("Elsewhere wrap diagnostic " + id + " started: "
              + minecraft.f_91069_.toPath().relativize(directory)), false);
    }
  }

  /**
   * The values arrive already computed by the caller; they are only formatted into a trace row,
   * and nothing happens without an open trace.
   */
  public static void afterRelocation(
      Vec3 relocationDelta, Vec3 topologyTranslation, Vec3 relocation,
      LatticePreservationResult latticePreservation) {
    if (!isTracing()) {
      return;
    }
    record("wrap-after-relocation",
        "relocationDelta=" + vector(relocationDelta)
            + " topologyTranslation=" + vector(topologyTranslation)
            + " lattice=" + latticePreservation
            + " relocation=" + vector(relocation));
  }

  public static void afterMovementRemainder() {
    if (!isTracing()) {
      return;
    }
    record("wrap-move-return", "vanilla consumed post-wrap movement remainder");
  }

  /**
   * Formats the acknowledgement details into a trace row; nothing is recorded without an open
   * trace.
   */
  public static void acknowledgement(
      int sequence, boolean accepted, Vec3 authoritative, String outcome) {
    if (!isTracing()) {
      return;
    }
    record("wrap-ack",
        "sequence=" + sequence + " accepted=" + accepted
            + " authoritative=" + vector(authoritative)
            + " outcome=" + outcome);
  }

  /**
   * Only the return call (before == false) updates the stored center, so rows show the value in
   * effect after the call completed. It is stored even when idle so pre-roll rows carry it.
   */
  public static void onChunkCacheCenter(boolean before, int chunkX, int chunkZ) {
    if (!enabled()) {
      return;
    }
    if (!before) {
      chunkCenterX = chunkX;
      chunkCenterZ = chunkZ;
      chunkCenterFrame = clientFrame;
    }
    if (isTracing()) {
      record(before ? "chunk-cache-center-head" : "chunk-cache-center-return",
          "center=" + chunkX + "," + chunkZ);
    }
  }

  public static void onViewAreaReposition(boolean before, double x, double z) {
    if (!enabled()) {
      return;
    }
    if (!before) {
      // Math.floor is applied before the int cast so negative positions round downward: x = -0.5
      // floors to -1, whereas a plain cast would give 0. The result then passes through
      // SectionPos.m_123171_.
      viewAreaCenterX = SectionPos.m_123171_((int) Math.floor(x));
      viewAreaCenterZ = SectionPos.m_123171_((int) Math.floor(z));
      viewAreaCenterFrame = clientFrame;
    }
    if (isTracing()) {
      record(before ? "view-area-reposition-head" : "view-area-reposition-return",
          "cameraXZ=" + decimal(x) + "," + decimal(z));
    }
  }

  /**
   * Trace-only note: nothing is stored in shared state, so untraced calls leave no mark in
   * pre-roll rows.
   */
  public static void viewAreaCoverageReused(double x, double z, int radius) {
    if (!isTracing()) {
      return;
    }
    record("view-area-coverage-reused",
        "cameraXZ=" + decimal(x) + "," + decimal(z) + " radius=" + radius
            + " reason=destination near field already resident in ring buffer");
  }

  /**
   * The boolean selects one of two fixed reason texts; trace-only, like the neighbouring notes.
   */
  public static void viewAreaRepositionSkipped(
      double x, double z, boolean reusedExistingCoverage) {
    if (!isTracing()) {
      return;
    }
    record("view-area-reposition-skipped",
        "cameraXZ=" + decimal(x) + "," + decimal(z)
            + (reusedExistingCoverage
                ? " reason=destination near field already resident; no ring walk required"
                : " reason=already prepositioned in matching destination section"));
  }

  public static void renderGuardBegin(
      boolean captured, boolean motionCompensation,
      LatticePreservationResult latticePreservation, int destinationChunkX,
      int destinationChunkZ, boolean continuedChain, int chainDepth,
      long sourceGeneration, Vec3 cumulativeTopologyTranslation) {
    if (!enabled()) {
      return;
    }
    // Holding starts equal to captured, and both counters restart at zero so values from a
    // previous guard run do not carry into this one.
    renderGuardCaptured = captured;
    renderGuardHolding = captured;
    renderGuardPresentedFrames = 0;
    renderGuardReadyPasses = 0;
    lastGuardAction = "begin";
    if (isTracing()) {
      record("render-guard-begin", "captured=" + captured
          + " motionCompensation=" + motionCompensation
          + " lattice=" + latticePreservation
          + " destinationChunk=" + destinationChunkX + "," + destinationChunkZ
          + " continuedChain=" + continuedChain + " chainDepth=" + chainDepth
          + " sourceGeneration=" + sourceGeneration
          + " cumulativeTopologyTranslation="
          + vector(cumulativeTopologyTranslation));
      // The label is fixed, so only the first guard begin in a trace can produce this capture.
      captureMainTarget("01-after-renderer-recenter-main");
    }
  }

  /**
   * The null check avoids a useless lookup here; captureTarget also returns on a null target.
   */
  public static void captureHeldFrame(RenderTarget heldFrame) {
    if (!isTracing() || heldFrame == null) {
      return;
    }
    captureTarget("held-pre-wrap-frame", heldFrame);
  }

  /**
   * Both labels are fixed per trace, so only the first composite after a wrap is captured; later
   * calls in the same trace are dropped by capturedLabels.
   */
  public static void captureCompositeFrames(
      RenderTarget liveCopy, RenderTarget warpedFrame) {
    if (!isTracing()) {
      return;
    }
    captureTarget("live-destination-copy", liveCopy);
    captureTarget("warped-validity-frame", warpedFrame);
  }

  public static void captureCompositeOutput(RenderTarget output) {
    if (!isTracing()) {
      return;
    }
    captureTarget("compositor-output-main", output);
  }

  public static void renderGuardEvaluation(
      boolean terrainReady, int presentedFrames, int consecutiveVisibleSetupPasses,
      boolean completedNewSetup, boolean visibilityRecoveryRequested,
      long heldNanos, String readinessDetail) {
    if (!enabled()) {
      return;
    }
    // Any evaluation marks the guard as holding, whatever terrainReady reports; only
    // renderGuardReleased clears it.
    renderGuardHolding = true;
    renderGuardPresentedFrames = presentedFrames;
    renderGuardReadyPasses = consecutiveVisibleSetupPasses;
    // Held time is converted from nanoseconds to milliseconds with six decimals, e.g. 16_500_000
    // ns becomes "16.500000". The frameCountRelease=false token is fixed text, not a computed
    // value.
    lastGuardAction = "evaluate nearFieldReady=" + terrainReady
        + " newSetup=" + completedNewSetup
        + " frameCountRelease=false heldMillis="
        + decimal(heldNanos / 1_000_000.0)
        + " visibilityRecoveryRequested=" + visibilityRecoveryRequested
        + " detail=" + readinessDetail;
    if (isTracing()) {
      record("render-guard-evaluate", lastGuardAction);
    }
  }

  public static void visibilityRefreshRequested(
      String reason, long heldNanos, int presentedFrames) {
    if (!isTracing()) {
      return;
    }
    record("wrap-visibility-refresh-requested",
        "reason=" + reason + " heldMillis="
            + decimal(heldNanos / 1_000_000.0)
            + " presentedFrames=" + presentedFrames);
  }

  /**
   * Records the cached frame's generation number so it can be matched against the source and fresh
   * generations in continuity-chain rows.
   */
  public static void completedFrameCached(long generation) {
    if (!isTracing()) {
      return;
    }
    record("completed-frame-cache", "generation=" + generation);
  }

  public static void continuityChainCollapsed(
      int chainDepth, long sourceGeneration, long freshGeneration) {
    if (!isTracing()) {
      return;
    }
    record("continuity-chain-collapsed",
        "chainDepth=" + chainDepth + " sourceGeneration=" + sourceGeneration
            + " freshGeneration=" + freshGeneration
            + " reason=fresh ordinary destination frame cached");
  }

  /**
   * Only lastGuardAction changes here; holding and the counters keep their values. The
   * inverseSolver and physicalBaseline tokens are fixed text, not values read from the caller.
   */
  public static void renderGuardMotionPresented(
      float alpha, Vec3 localDisplacement, boolean liveGeometryAllowed,
      int chainDepth, float sourcePitch, float currentPitch,
      float sourceYaw, float currentYaw, long sourcePoseSerial,
      long currentPoseSerial) {
    if (!enabled()) {
      return;
    }
    lastGuardAction = "motion-presented alpha=" + decimal(alpha)
        + " inverseSolver=damped-newton physicalBaseline=true"
        + " liveGeometryAllowed=" + liveGeometryAllowed
        + " chainDepth=" + chainDepth
        + " sourcePitch=" + decimal(sourcePitch)
        + " currentPitch=" + decimal(currentPitch)
        + " sourceYaw=" + decimal(sourceYaw)
        + " currentYaw=" + decimal(currentYaw)
        + " sourcePoseSerial=" + sourcePoseSerial
        + " currentPoseSerial=" + currentPoseSerial
        + " localDisplacement=" + vector(localDisplacement);
    if (isTracing()) {
      record("render-guard-motion-presented", lastGuardAction);
    }
  }

  /**
   * Marks the guard as holding and stores the caller's presented-frame count; each later snapshot
   * row copies both.
   */
  public static void renderGuardPresented(int presentedFrames) {
    if (!enabled()) {
      return;
    }
    renderGuardHolding = true;
    renderGuardPresentedFrames = presentedFrames;
    lastGuardAction = "presented";
    if (isTracing()) {
      record("render-guard-presented", "presentedFrames=" + presentedFrames);
    }
  }

  public static void renderGuardReleased(String reason) {
    if (!enabled()) {
      return;
    }
    // Only the holding flag clears; captured and the counters keep their last values so later rows
    // still show how the guard ended.
    renderGuardHolding = false;
    lastGuardAction = "released:" + reason;
    if (isTracing()) {
      record("render-guard-release", reason);
    }
  }

  public static void rendererPhase(String phase, Camera camera) {
    if (!isTracing()) {
      return;
    }
    // A null camera yields the text "camera=null" rather than failing the row.
    String cameraNote = camera == null
        ? "camera=null"
        : "camera=" + vector(camera.m_90583_());
    record(phase, cameraNote);
    // Captures happen only on the wrap frame and the one after it (offsets 0 and 1), and only for
    // these two exact phase names; the offset in the label keeps each capture distinct.
    long offset = clientFrame - active.wrapFrame;
    if (offset >= 0 && offset <= 1) {
      if ("render-solid-return".equals(phase)) {
        captureMainTarget("frame-" + offset + "-after-solid");
      } else if ("render-level-return".equals(phase)) {
        captureMainTarget("frame-" + offset + "-after-level");
      }
    }
  }

  /**
   * Fog values are stored even while idle so pre-roll rows carry the fog state from before the
   * wrap.
   */
  public static void recordFog(float near, float far, boolean custom) {
    if (!enabled()) {
      return;
    }
    fogNear = near;
    fogFar = far;
    customFog = custom;
    fogFrame = clientFrame;
    if (isTracing()) {
      record("fog-configured", "near=" + decimal(near)
          + " far=" + decimal(far) + " custom=" + custom);
    }
  }

  public static void beforeDisplaySwap() {
    if (!enabled()) {
      return;
    }
    if (isTracing()) {
      record("before-display-swap", "world bridge and GUI rendering completed");
      // Framebuffer captures before the swap cover offsets 0 through 2, one frame more than
      // rendererPhase covers.
      long offset = clientFrame - active.wrapFrame;
      if (offset >= 0 && offset <= 2) {
        captureMainTarget("frame-" + offset + "-before-swap-main");
      }
    } else {
      // The only place pre-roll rows are produced: one row per call while no trace is active.
      rememberPreRoll(snapshotRow("pre-roll", "no active wrap"));
    }
  }

  /**
   * Finishing the open trace here counts toward MAX_TRACES. clientFrame, completedTraces and the
   * three frame stamps are not reset.
   */
  public static void clear() {
    if (active != null) {
      finishActive("client state cleared");
    }
    PRE_ROLL.clear();
    chunkCenterX = Integer.MIN_VALUE;
    chunkCenterZ = Integer.MIN_VALUE;
    viewAreaCenterX = Integer.MIN_VALUE;
    viewAreaCenterZ = Integer.MIN_VALUE;
    fogNear = Float.NaN;
    fogFar = Float.NaN;
    customFog = false;
    renderGuardCaptured = false;
    renderGuardHolding = false;
    renderGuardPresentedFrames = 0;
    renderGuardReadyPasses = 0;
    lastGuardAction = "none";
  }

  /**
   * enabled() is rechecked each time because the config or property result can change while a
   * trace is open.
   */
  private static boolean isTracing() {
    return enabled() && active != null;
  }

  private static void record(String phase, String note) {
    if (!isTracing()) {
      return;
    }
    // Each row is a full snapshot of the client and renderer at call time, not just the phase and
    // note.
    active.rows.add(snapshotRow(phase, note));
  }

  private static DiagnosticRow snapshotRow(String phase, String note) {
    Minecraft minecraft = Minecraft.m_91087_();
    LocalPlayer player = minecraft.f_91074_;
    ClientLevel level = minecraft.f_91073_;
    Camera camera = minecraft.f_91063_ == null ? null : minecraft.f_91063_.m_109153_();
    // Missing player or camera values fall back to Vec3.f_82478_, so a row can always be built,
    // e.g. on a loading screen.
    Vec3 playerPosition = player == null ? Vec3.f_82478_ : player.m_20182_();
    Vec3 playerOld = player == null
        ? Vec3.f_82478_
        : new Vec3(player.f_19790_, player.f_19791_, player.f_19792_);
    Vec3 velocity = player == null ? Vec3.f_82478_ : player.m_20184_();
    Vec3 cameraPosition = camera == null ? Vec3.f_82478_ : camera.m_90583_();
    // With a trace open the renderer is queried at the wrap destination block; otherwise at the
    // player's current block, so pre-roll rows describe where the player stands.
    BlockPos destination = active == null
        ? BlockPos.m_274446_(playerPosition)
        : active.destinationBlock;
    ClientRendererDiagnosticSnapshot renderer =
        ClientRendererDiagnosticSnapshot.unavailable("renderer bridge unavailable");
    // Without the bridge, or when it throws, the row still gets an unavailable snapshot carrying
    // the reason. The exception message has line breaks replaced so the statistics text stays on
    // one line.
    if (minecraft.f_91060_ instanceof ClientLevelRendererDiagnosticsBridge bridge) {
      try {
        renderer = bridge.elsewhere$diagnosticSnapshot(destination);
      } catch (RuntimeException exception) {
        renderer = ClientRendererDiagnosticSnapshot.unavailable(
            exception.getClass().getSimpleName() + ":" + safe(exception.getMessage()));
      }
    }
    ResourceLocation dimension = level == null ? null : level.m_46472_().m_135782_();

    int cameraChunkX = SectionPos.m_123171_((int) Math.floor(cameraPosition.f_82479_));
    int cameraChunkY = SectionPos.m_123171_((int) Math.floor(cameraPosition.f_82480_));
    int cameraChunkZ = SectionPos.m_123171_((int) Math.floor(cameraPosition.f_82481_));

    // frameOffset is Long.MIN_VALUE for untraced rows; rebased() replaces it with a real offset
    // when the row joins a trace.
    return new DiagnosticRow(
        System.nanoTime(),
        active == null ? 0 : active.id,
        clientFrame,
        active == null ? Long.MIN_VALUE : clientFrame - active.wrapFrame,
        phase,
        Thread.currentThread().getName(),
        dimension == null ? "<none>" : dimension.toString(),
        playerPosition, playerOld, velocity, cameraPosition,
        cameraChunkX, cameraChunkY, cameraChunkZ,
        chunkCenterX, chunkCenterZ, chunkCenterFrame,
        viewAreaCenterX, viewAreaCenterZ, viewAreaCenterFrame,
        fogNear, fogFar, customFog, fogFrame,
        renderGuardCaptured, renderGuardHolding, renderGuardPresentedFrames,
        renderGuardReadyPasses, lastGuardAction, renderer, note == null ? "" : note);
  }

  /**
   * Example: with 10 rows stored, adding an 11th removes the oldest, so the window always holds
   * the latest 10.
   */
  private static void rememberPreRoll(DiagnosticRow row) {
    PRE_ROLL.addLast(row);
    while (PRE_ROLL.size() > MAX_PRE_ROLL_ROWS) {
      PRE_ROLL.removeFirst();
    }
  }

  private static void captureMainTarget(String label) {
    Minecraft minecraft = Minecraft.m_91087_();
    // Captures the target returned by m_91385_ under the given label.
    captureTarget(label, minecraft.m_91385_());
  }

  private static void captureTarget(String label, RenderTarget target) {
    if (!SCREENSHOTS || !isTracing() || target == null) {
      return;
    }
    Trace trace = active;
    // The label is reserved before the thread and size checks, so a skipped capture is never
    // retried later in the trace and still appears in the summary's screenshot list.
    if (!trace.capturedLabels.add(label)) {
      return;
    }
    // GPU readback is only attempted on the render thread; elsewhere a note is added to the
    // summary instead.
    if (!RenderSystem.isOnRenderThread()) {
      trace.notes.add("Skipped screenshot " + label + ": not on render thread");
      return;
    }
    // A target with either size field not positive is skipped with a note rather than read back.
    if (target.f_83915_ <= 0 || target.f_83916_ <= 0) {
      trace.notes.add("Skipped screenshot " + label + ": invalid target size");
      return;
    }

    NativeImage image;
    try {
      // The readback runs synchronously on the render thread; only encoding and writing are moved
      // off it.
      image = Screenshot.m_92279_(target);
    } catch (RuntimeException exception) {
      trace.notes.add("Screenshot " + label + " capture failed: " + exception);
      return;
    }

    Path file = trace.directory.resolve(label + ".png");
    // The image is written on the common pool. The try-with-resources closes it after writing
    // whether or not the write succeeds, and failures are only logged.
    CompletableFuture.runAsync(() -> {
      try (NativeImage ownedImage = image) {
        createDirectory(trace.directory);
        image.m_85066_(file);
      } catch (IOException | RuntimeException writeException) {
        Elsewhere.LOGGER.warn(
            "Could not write Elsewhere wrap diagnostic screenshot {}",
            file, writeException);
      }
    });
  }

  private static void finishActive(String reason) {
    Trace trace = active;
    if (trace == null) {
      return;
    }
    // active is cleared first so no further rows join this trace, and the count rises even if
    // writing fails below.
    active = null;
    completedTraces++;
    trace.notes.add("Trace finished: " + reason);

    // One header line plus one line per row, including the rebased pre-roll rows at the start.
    List<String> csv = new ArrayList<>(trace.rows.size() + 1);
    csv.add(DiagnosticRow.csvHeader());
    for (DiagnosticRow row : trace.rows) {
      csv.add(row.toCsv());
    }
    String summary = buildSummary(trace, reason);
    boolean written = false;
    // Any IOException from the directory or file writes is logged, and the chat message then
    // reports a failure instead of a saved path.
    try {
      createDirectory(trace.directory);
      Files.write(trace.directory.resolve("trace.csv"), csv, StandardCharsets.UTF_8);
      Files.writeString(trace.directory.resolve("summary.txt"),
          summary, StandardCharsets.UTF_8);
      written = true;
    } catch (IOException exception) {
      Elsewhere.LOGGER.warn("Could not write Elsewhere wrap diagnostic trace {}",
          trace.directory, exception);
    }

    Minecraft minecraft = Minecraft.m_91087_();
    LocalPlayer player = minecraft.f_91074_;
    if (player != null) {
      String status = written
          ? " saved to "
          : " failed to write to ";
      player.m_5661_(Component.m_237113_("Elsewhere wrap diagnostic "
          + trace.id + status
          + minecraft.f_91069_.toPath().relativize(trace.directory)), false);
    }
    Elsewhere.LOGGER.info("Elsewhere wrap diagnostic {} finished: {}",
        trace.id, trace.directory);
  }

  /**
   * The configuration section reflects the settings at finish time, not at wrap time, so a config
   * change during the trace shows the new value. The screenshot set prints in HashSet order, not
   * capture order.
   */
  private static String buildSummary(Trace trace, String reason) {
    StringBuilder out = new StringBuilder(2048);
    out.append("Elsewhere wrap renderer diagnostic\n")
        .append("traceId=").append(trace.id).append('\n')
        .append("reason=").append(reason).append('\n')
        .append("dimension=").append(trace.dimension).append('\n')
        .append("wrapFrame=").append(trace.wrapFrame).append('\n')
        .append("source=").append(vector(trace.source)).append('\n')
        .append("destination=").append(vector(trace.destination)).append('\n')
        .append("requestedMovement=").append(vector(trace.requestedMovement)).append('\n')
        .append("preWrapVelocity=").append(vector(trace.velocity)).append('\n')
        .append("rows=").append(trace.rows.size()).append('\n')
        .append("screenshots=").append(trace.capturedLabels).append('\n')
        .append("diagnosticConfiguration:\n")
        .append("  effectiveEnabled=").append(enabled()).append('\n')
        .append("  clientConfigEnabled=").append(clientConfigEnabled()).append('\n')
        .append("  systemPropertyOverride=")
        .append(ENABLED_PROPERTY == null ? "<unset>" : ENABLED_PROPERTY)
        .append('\n')
        .append("  screenshots=").append(SCREENSHOTS).append('\n')
        .append("  maxTraces=").append(MAX_TRACES).append('\n');
    if (!trace.notes.isEmpty()) {
      out.append("notes:\n");
      for (String note : trace.notes) {
        out.append("  - ").append(note).append('\n');
      }
    }
    // Fixed reference text appended to every summary, independent of the trace contents.
    out.append("\nInterpretation guide:\n")
        .append("- compiled=true but visible=false: compiled mesh was absent from the active frustum list.\n")
        .append("- viewArea=false: the renderer ring buffer did not contain the destination section.\n")
        .append("- held-pre-wrap-frame.png correct but the monitor still flashed: presentation hook/target order is suspect.\n")
        .append("- after-level image missing terrain: terrain setup/render list was stale before GUI and swap.\n")
        .append("- before-swap-main image correct but monitor flashed: default framebuffer or swap timing is suspect.\n")
        .append("- wrap-after-relocation lattice=APPLIED: the selected topology translation is block aligned.\n")
        .append("- lattice=FALLBACK_*: lattice handling was requested but the geometric fallback was used.\n")
        .append("- render-guard-motion-presented: the held world frame advanced with the live camera instead of freezing.\n")
        .append("- inverseSolver=damped-newton: the source lookup used a numerical Jacobian and bounded line search rather than fixed-point subtraction.\n")
        .append("- physicalBaseline=true: the cached source frame was blitted into the destination before validated warp pixels were overlaid.\n")
        .append("- continuedChain=true: this wrap reused the original completed-frame source and accumulated the new topology translation.\n")
        .append("- liveGeometryAllowed=false: a chained wrap kept invalid pixels covered by the original source until destination near-field readiness was proven.\n")
        .append("- continuity-chain-collapsed: a fresh ordinary destination frame replaced the chained visual source.\n")
        .append("- live-destination-copy.png and warped-validity-frame.png isolate the two compositor inputs when screenshot diagnostics are enabled.\n")
        .append("- compositor-output-main.png is the exact main target immediately after the cached baseline and validated warp overlay.\n")
        .append("- view-area-coverage-reused: the destination close-fog sections were already assigned in the current ring buffer, so no wrap-time ring walk was needed.\n")
        .append("- view-area-reposition-skipped: setupRender did not repeat a wrap-time reposition, or reused already-resident coverage.\n")
        .append("- wrap-visibility-refresh-requested: Elsewhere invalidated the visibility graph without reassigning the resident ViewArea ring.\n")
        .append("- frameCountRelease=false: rendered-frame count cannot expose an incomplete destination at high FPS.\n")
        .append("- evaluate nearFieldReady=true: every active-frustum render section intersecting the close visible radius is compiled and clean.\n")
        .append("- displacement exceeded reprojection range: one clean live near-field frame replaced a less reliable large warp.\n");
    return out.toString();
  }

  /**
   * Errors are logged and otherwise ignored so a failed README never stops a trace from starting.
   */
  private static void writeReadme(Path root) {
    Path readme = root.resolve("README.txt");
    String text = """
Elsewhere wrap diagnostics

Automatic transition capture is disabled by default. Enable
debug.enableAutomaticTransitionDiagnostics in config/elsewhere-client.toml and
restart the client. Elsewhere will then record the first three boundary wraps.

Each wrap folder contains trace.csv and summary.txt. PNG framebuffer captures are
optional and disabled by default because GPU readback can alter one-frame timing.

Reproduce one ordinary walking wrap and one jumping or falling wrap, wait for the
in-game "saved" message, then send the entire elsewhere-wrap-diagnostics folder.

Optional JVM overrides:
  -Delsewhere.wrapDiagnostics=true
  -Delsewhere.wrapDiagnostics.maxTraces=3
  -Delsewhere.wrapDiagnostics.screenshots=true
""";
    try {
      createDirectory(root);
      Files.writeString(readme, text, StandardCharsets.UTF_8);
    } catch (IOException exception) {
      Elsewhere.LOGGER.warn("Could not write Elsewhere wrap diagnostic README",
          exception);
    }
  }

  /**
   * Failures are only logged; the later file writes then fail on their own and report through
   * their own handlers.
   */
  private static void createDirectory(Path directory) {
    try {
      Files.createDirectories(directory);
    } catch (IOException exception) {
      Elsewhere.LOGGER.warn("Could not create Elsewhere diagnostic directory {}",
          directory, exception);
    }
  }

  private static boolean clientConfigEnabled() {
    try {
      return ClientConfig.ENABLE_AUTOMATIC_TRANSITION_DIAGNOSTICS.get();
    } catch (IllegalStateException ignored) {
      // The config value cannot be read before the client config is loaded.
      return false;
    }
  }

  /**
   * Returning null rather than false lets enabled() tell an unset property from an explicit
   * "false".
   */
  private static Boolean optionalBoolean(String value) {
    if (value == null) {
      return null;
    }
    return Boolean.parseBoolean(value);
  }

  private static int integerProperty(
      String name, int fallback, int minimum, int maximum) {
    try {
      // Parses, then clamps: min(maximum, value) caps the top and max(minimum, …) raises the
      // bottom, e.g. 50 gives 32 for a 1..32 range.
      return Math.max(minimum, Math.min(maximum, Integer.parseInt(
          System.getProperty(name, Integer.toString(fallback)))));
    } catch (NumberFormatException ignored) {
      return fallback;
    }
  }

  private static String vector(Vec3 value) {
    return decimal(value.f_82479_) + ',' + decimal(value.f_82480_) + ','
        + decimal(value.f_82481_);
  }

  /**
   * Non-finite values print as "NaN" or "Infinity". Finite ones use six decimals with Locale.ROOT
   * so the decimal point is always '.', and a locale comma can never split a CSV column, e.g. 1.5
   * gives "1.500000".
   */
  private static String decimal(double value) {
    if (!Double.isFinite(value)) {
      return Double.toString(value);
    }
    return String.format(Locale.ROOT, "%.6f", value);
  }

  /**
   * Replaces line breaks with spaces and turns null into an empty string, so exception messages
   * fit on one line.
   */
  private static String safe(String value) {
    return value == null ? "" : value.replace('\n', ' ').replace('\r', ' ');
  }

  /**
   * Quotes every text field and doubles inner quotes so commas and quotes stay inside one column:
   * a"b becomes "a""b".
   */
  private static String csv(String value) {
    String safe = value == null ? "" : value;
    return '"' + safe.replace("\"", "\"\"") + '"';
  }

  /**
   * Per-wrap state built by beginWrap and read by finishActive. The three collections are filled
   * by record and captureTarget while this trace is active.
   */
  private static final class Trace {
    private final int id;
    private final Path directory;
    private final ResourceLocation dimension;
    private final long wrapFrame;
    private final Vec3 source;
    private final Vec3 destination;
    private final Vec3 requestedMovement;
    private final Vec3 velocity;
    /**
     * Derived once from the destination through BlockPos.m_274446_ so every traced snapshot
     * queries the renderer at the same block.
     */
    private final BlockPos destinationBlock;
    private final List<DiagnosticRow> rows = new ArrayList<>();
    /**
     * Holds every label ever attempted in this trace, written or skipped, and is what prevents
     * duplicate captures.
     */
    private final Set<String> capturedLabels = new HashSet<>();
    private final List<String> notes = new ArrayList<>();

    private Trace(
        int id, Path directory, ResourceLocation dimension, long wrapFrame,
        Vec3 source, Vec3 destination, Vec3 requestedMovement, Vec3 velocity) {
      this.id = id;
      this.directory = directory;
      this.dimension = dimension;
      this.wrapFrame = wrapFrame;
      this.source = source;
      this.destination = destination;
      this.requestedMovement = requestedMovement;
      this.velocity = velocity;
      this.destinationBlock = BlockPos.m_274446_(destination);
    }
  }

  /**
   * One immutable snapshot per recorded phase. Its field order matches the 54 columns of csvHeader
   * and toCsv.
   */
  private record DiagnosticRow(
      long nanos,
      int traceId,
      long frame,
      long frameOffset,
      String phase,
      String thread,
      String dimension,
      Vec3 player,
      Vec3 playerOld,
      Vec3 velocity,
      Vec3 camera,
      int cameraChunkX,
      int cameraChunkY,
      int cameraChunkZ,
      int chunkCenterX,
      int chunkCenterZ,
      long chunkCenterFrame,
      int viewAreaCenterX,
      int viewAreaCenterZ,
      long viewAreaCenterFrame,
      float fogNear,
      float fogFar,
      boolean customFog,
      long fogFrame,
      boolean guardCaptured,
      boolean guardHolding,
      int guardPresentedFrames,
      int guardReadyPasses,
      String guardAction,
      ClientRendererDiagnosticSnapshot renderer,
      String note) {
    /**
     * Must stay in step with toCsv: both produce 54 columns in the same order, and adding a field
     * means editing both.
     */
    private static String csvHeader() {
      return String.join(",",
          "nanos", "trace_id", "frame", "frame_offset", "phase", "thread",
          "dimension", "player_x", "player_y", "player_z",
          "player_old_x", "player_old_y", "player_old_z",
          "velocity_x", "velocity_y", "velocity_z",
          "camera_x", "camera_y", "camera_z",
          "camera_chunk_x", "camera_chunk_y", "camera_chunk_z",
          "chunk_cache_center_x", "chunk_cache_center_z", "chunk_cache_center_frame",
          "view_area_center_x", "view_area_center_z", "view_area_center_frame",
          "fog_near", "fog_far", "custom_fog", "fog_frame",
          "guard_captured", "guard_holding", "guard_presented_frames",
          "guard_ready_passes", "guard_action",
          "visible_chunk_infos", "rendered_chunk_count", "view_area_chunk_count",
          "recently_compiled_count", "full_update_pending",
          "needs_full_render_chunk_update", "needs_frustum_update",
          "last_camera_x", "last_camera_y", "last_camera_z",
          "last_camera_chunk_x", "last_camera_chunk_y", "last_camera_chunk_z",
          "camera_sample", "floor_sample", "renderer_statistics", "note");
    }

    /**
     * Only the trace id and frame offset change; nanos and the original frame number are kept, so
     * pre-roll rows keep their real timing.
     */
    private DiagnosticRow rebased(int newTraceId, long wrapFrame) {
      return new DiagnosticRow(
          nanos, newTraceId, frame, frame - wrapFrame, phase, thread,
          dimension, player, playerOld, velocity, camera,
          cameraChunkX, cameraChunkY, cameraChunkZ,
          chunkCenterX, chunkCenterZ, chunkCenterFrame,
          viewAreaCenterX, viewAreaCenterZ, viewAreaCenterFrame,
          fogNear, fogFar, customFog, fogFrame,
          guardCaptured, guardHolding, guardPresentedFrames,
          guardReadyPasses, guardAction, renderer, note);
    }

    /**
     * Numbers are written unquoted and text fields go through csv(). Doubles use decimal() but fog
     * floats use Float.toString, so fog columns may differ in format.
     */
    private String toCsv() {
      return String.join(",",
          Long.toString(nanos), Integer.toString(traceId), Long.toString(frame),
          Long.toString(frameOffset), csv(phase), csv(thread), csv(dimension),
          decimal(player.f_82479_), decimal(player.f_82480_), decimal(player.f_82481_),
          decimal(playerOld.f_82479_), decimal(playerOld.f_82480_), decimal(playerOld.f_82481_),
          decimal(velocity.f_82479_), decimal(velocity.f_82480_), decimal(velocity.f_82481_),
          decimal(camera.f_82479_), decimal(camera.f_82480_), decimal(camera.f_82481_),
          Integer.toString(cameraChunkX), Integer.toString(cameraChunkY), Integer.toString(cameraChunkZ),
          Integer.toString(chunkCenterX), Integer.toString(chunkCenterZ), Long.toString(chunkCenterFrame),
          Integer.toString(viewAreaCenterX), Integer.toString(viewAreaCenterZ), Long.toString(viewAreaCenterFrame),
          Float.toString(fogNear), Float.toString(fogFar), Boolean.toString(customFog), Long.toString(fogFrame),
          Boolean.toString(guardCaptured), Boolean.toString(guardHolding),
          Integer.toString(guardPresentedFrames), Integer.toString(guardReadyPasses),
          csv(guardAction), Integer.toString(renderer.visibleChunkInfos()),
          Integer.toString(renderer.renderedChunkCount()), Integer.toString(renderer.viewAreaChunkCount()),
          Integer.toString(renderer.recentlyCompiledCount()), Boolean.toString(renderer.fullUpdatePending()),
          Boolean.toString(renderer.needsFullRenderChunkUpdate()),
          Boolean.toString(renderer.needsFrustumUpdate()),
          decimal(renderer.lastCameraX()), decimal(renderer.lastCameraY()),
          decimal(renderer.lastCameraZ()), Integer.toString(renderer.lastCameraChunkX()),
          Integer.toString(renderer.lastCameraChunkY()), Integer.toString(renderer.lastCameraChunkZ()),
          csv(renderer.cameraSample()), csv(renderer.floorSample()),
          csv(renderer.rendererStatistics()), csv(note));
    }
  }
}
