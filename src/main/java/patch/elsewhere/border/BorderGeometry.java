/*
 * Models a two-dimensional border region on the x/z plane as a shape kernel (circle, axis-aligned
 * rectangle, ellipse or simple polygon) placed at a center and rotated, and answers geometric
 * queries against it. compile validates a BorderDefinition and builds the kernel. Each query then
 * maps world coordinates into the kernel's unrotated, center-relative frame with toLocal, asks the
 * kernel, and maps points and normals back with toWorld and vectorToWorld. The signed distance
 * (positive inside, negative outside) is the common measure: contains, firstExit, clampInside,
 * oppositeEntry and latticeEntriesNear all compare it against an inset, and march, bisect or
 * sample where no closed form exists. All fields are final and are set once by compile.
 */
package patch.elsewhere.border;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import patch.elsewhere.world.BorderDefinition;
import patch.elsewhere.world.BorderPoint;

public final class BorderGeometry {
    /**
     * Threshold below which a length or derivative counts as zero, for example a movement or
     * normal too short to normalize.
     */
    private static final double EPSILON = 1.0E-9D;
    /**
     * Tolerance for touching the boundary: a clearance within 1e-7 of the required inset counts as
     * inside in contains and as contact in firstExit.
     */
    private static final double CONTACT_EPSILON = 1.0E-7D;
    /**
     * Smallest step, in movement fractions t, that firstExit takes, so it keeps moving when the
     * clearance is nearly zero.
     */
    private static final double MIN_ADVANCE = 1.0E-7D;
    /**
     * Cap on marching steps in firstExit before it falls back to uniform sampling.
     */
    private static final int MAX_ADVANCE_STEPS = 256;
    /**
     * 52 halvings shrink a bracket by 2^52, about the precision of a double, so a bracket one unit
     * wide ends about 2.2e-16 wide.
     */
    private static final int BISECTION_STEPS = 52;
    private static final int MAX_POLYGON_POINTS = 512;
    /**
     * Integer offsets run from -6 to 6 on each axis, so latticeEntriesNear tests 13 × 13 = 169
     * candidates.
     */
    private static final int LATTICE_SEARCH_RADIUS = 6;
    /**
     * Bounds on the segment count of circle and ellipse outlines, whatever segment length is
     * requested.
     */
    private static final int MIN_CURVED_OUTLINE_SEGMENTS = 48;
    private static final int MAX_CURVED_OUTLINE_SEGMENTS = 2048;
    private final double centerX;
    private final double centerZ;
    /**
     * Cosine and sine of the normalized rotation, shared by the conversions; the local frame is
     * the world offset rotated by minus this angle.
     */
    private final double cos;
    private final double sin;
    private final Kernel kernel;

    /**
     * Only compile calls this, and it passes a rotation already reduced to [0, 360).
     */
    private BorderGeometry(double centerX, double centerZ, double rotationDegrees, Kernel kernel) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        double radians = Math.toRadians(rotationDegrees);
        this.cos = Math.cos(radians);
        this.sin = Math.sin(radians);
        this.kernel = kernel;
    }

    /**
     * Throws IllegalArgumentException before building anything when the definition, its shape,
     * center or rotation is missing or non-finite, or when a size is below 8 blocks. Polygon
     * checks run in PolygonKernel's constructor. Adding a shape constant needs a new case, because
     * the switch expression must cover every constant.
     */
    public static BorderGeometry compile(BorderDefinition definition) {
        if (definition == null) throw new IllegalArgumentException("border is missing");
        if (definition.shape == null) throw new IllegalArgumentException("border shape is missing");
        requireFinite("centerX", definition.centerX);
        requireFinite("centerZ", definition.centerZ);
        requireFinite("rotationDegrees", definition.rotationDegrees);

        Kernel kernel = switch (definition.shape) {
            case SQUARE -> {
                // A square reuses the rectangle kernel with equal half extents, so radius here is
                // half the side length, not the distance to a corner.
                requireMinimum("radius", definition.radius, 8.0D);
                yield new RectangleKernel(definition.radius, definition.radius);
            }
            case CIRCLE -> {
                requireMinimum("radius", definition.radius, 8.0D);
                yield new CircleKernel(definition.radius);
            }
            case RECTANGLE -> {
                requireMinimum("halfWidth", definition.halfWidth, 8.0D);
                requireMinimum("halfHeight", definition.halfHeight, 8.0D);
                yield new RectangleKernel(definition.halfWidth, definition.halfHeight);
            }
            case ELLIPSE -> {
                requireMinimum("radiusX", definition.radiusX, 8.0D);
                requireMinimum("radiusZ", definition.radiusZ, 8.0D);
                yield new EllipseKernel(definition.radiusX, definition.radiusZ);
            }
            // Polygon size is checked by the kernel, which requires a 16-block span on both local
            // axes instead of a minimum radius.
            case POLYGON -> new PolygonKernel(definition.points);
        };
        return new BorderGeometry(
            definition.centerX,
            definition.centerZ,
            normalizeRotation(definition.rotationDegrees),
            kernel
        );
    }

    /**
     * Rotation keeps distances unchanged, so the kernel's local signed distance is also the world
     * distance: positive inside, negative outside, about zero on the outline.
     */
    public double signedDistanceInside(double x, double z) {
        Point local = toLocal(x, z);
        return kernel.signedDistance(local.x, local.z);
    }

    /**
     * A negative inset counts as zero. The epsilon lets a point lying on the inset line count as
     * inside. Example: inset 2 and signed distance 1.99999995 give 1.99999995 + 1e-7 ≥ 2, so the
     * result is true.
     */
    public boolean contains(double x, double z, double inset) {
        return signedDistanceInside(x, z) + CONTACT_EPSILON >= Math.max(0.0D, inset);
    }

    /**
     * Points come back in world coordinates, and the loop ends back at its starting point. Curved
     * kernels use maximumSegmentLength to choose a segment count, while rectangles and polygons
     * return corners only.
     */
    public List<Point> outlinePolyline(double maximumSegmentLength) {
        requireFinite("maximumSegmentLength", maximumSegmentLength);
        if (maximumSegmentLength <= 0.0D) {
            throw new IllegalArgumentException("maximumSegmentLength must be positive");
        }
        List<Point> local = kernel.outlinePolyline(maximumSegmentLength);
        ArrayList<Point> world = new ArrayList<>(local.size());
        for (Point point : local) {
            world.add(toWorld(point.x, point.z));
        }
        // The caller gets an unmodifiable list.
        return List.copyOf(world);
    }

    /**
     * Returns the nearest outline point in world space, a unit outward normal there and the
     * unsigned distance to it. The distance needs no conversion because rotation keeps lengths.
     */
    public BoundaryProjection nearestBoundary(double x, double z) {
        Point local = toLocal(x, z);
        LocalProjection projection = kernel.nearestBoundary(local.x, local.z);
        Point worldPoint = toWorld(projection.x, projection.z);
        Point worldNormal = vectorToWorld(projection.normalX, projection.normalZ);
        double normalLength = Math.hypot(worldNormal.x, worldNormal.z);
        // A normal too short to normalize falls back to the world +x direction.
        double normalX = normalLength <= EPSILON ? 1.0D : worldNormal.x / normalLength;
        double normalZ = normalLength <= EPSILON ? 0.0D : worldNormal.z / normalLength;
        return new BoundaryProjection(worldPoint.x, worldPoint.z, normalX, normalZ, projection.distance);
    }

    /**
     * Finds the first point along start + t·movement, with t in [0, 1], where the clearance above
     * the inset drops to zero while the movement heads outward, and returns t, the point and an
     * outward normal. Returns empty for a movement shorter than EPSILON, for a start already
     * outside the inset by more than CONTACT_EPSILON, and when the whole movement stays inside.
     */
    public Optional<ExitContact> firstExit(
        double startX,
        double startZ,
        double movementX,
        double movementZ,
        double inset
    ) {
        double length = Math.hypot(movementX, movementZ);
        if (length <= EPSILON) return Optional.empty();
        double requiredInset = Math.max(0.0D, inset);
        double startClearance = signedDistanceInside(startX, startZ) - requiredInset;
        // A start beyond the inset by more than the tolerance has nothing to exit, so no contact
        // is reported.
        if (startClearance < -CONTACT_EPSILON) return Optional.empty();

        // March along the movement, stepping by a fraction of the current clearance.
        double t = 0.0D;
        for (int step = 0; step < MAX_ADVANCE_STEPS && t <= 1.0D; step++) {
            double x = startX + movementX * t;
            double z = startZ + movementZ * t;
            double clearance = signedDistanceInside(x, z) - requiredInset;
            BoundaryProjection projection = nearestBoundary(x, z);
            // Positive when the movement points along the outward normal, that is, away from the
            // interior at the nearest boundary point.
            double directionalOutward = movementX * projection.normalX + movementZ * projection.normalZ;

            if (clearance <= CONTACT_EPSILON) {
                // Touching the inset while heading outward is the exit. Touching it while heading
                // inward, such as moving back in from the line, is not an exit, so the march goes
                // on.
                if (directionalOutward >= -CONTACT_EPSILON) {
                    return Optional.of(exitContact(clamp01(t), x, z, movementX, movementZ, projection));
                }
                // Smallest nudge in t units: at least MIN_ADVANCE, and larger for short moves
                // because 4e-7 / length exceeds 1e-7 when length < 4. Example: length 0.1 gives t
                // += 4e-6, which is 4e-7 blocks. The cap at 1 - t makes the step 0 at t = 1, and
                // the search then ends empty.
                double advance = Math.min(1.0D - t, Math.max(MIN_ADVANCE, 4.0D * MIN_ADVANCE / length));
                if (advance <= 0.0D) return Optional.empty();
                t += advance;
            } else {
                double remaining = 1.0D - t;
                if (remaining <= EPSILON) return Optional.empty();
                // The signed distance bounds how far the point can travel before it reaches the
                // inset line. Stepping 80% of the clearance, converted to t by dividing by the
                // movement length, therefore stays inside for an exact distance, and the
                // next-point check catches a step that still lands outside. Example: clearance 5
                // and length 20 give t += 0.2.
                double safeAdvance = Math.max(MIN_ADVANCE, clearance * 0.8D / length);
                double nextT = Math.min(1.0D, t + safeAdvance);
                double nextX = startX + movementX * nextT;
                double nextZ = startZ + movementZ * nextT;
                double nextClearance = signedDistanceInside(nextX, nextZ) - requiredInset;
                if (nextClearance < -CONTACT_EPSILON) {
                    // t is still inside and nextT is outside, so the crossing lies between them.
                    double contactT = bisectFirstExit(startX, startZ, movementX, movementZ, requiredInset, t, nextT);
                    double contactX = startX + movementX * contactT;
                    double contactZ = startZ + movementZ * contactT;
                    BoundaryProjection contactProjection = nearestBoundary(contactX, contactZ);
                    return Optional.of(exitContact(
                        contactT,
                        contactX,
                        contactZ,
                        movementX,
                        movementZ,
                        contactProjection
                    ));
                }
                // Reaching the end of the movement while still inside means there is no exit.
                if (nextT >= 1.0D - EPSILON) return Optional.empty();
                t = nextT;
            }
        }
        // After 256 steps without a decision, such as when many tiny contact nudges were taken,
        // the search falls back to 2048 uniform samples.
        return scannedFirstExit(startX, startZ, movementX, movementZ, requiredInset);
    }

    /**
     * Returns the input point when it already meets the inset. Otherwise it pushes the point
     * inward along the nearest boundary normal by the missing clearance plus 1e-5, up to 32 times,
     * and returns the first pushed point that fits. If none fits, it samples a 49 × 49 world grid
     * and returns the point with the greatest clearance seen, which may still fall short of the
     * inset.
     */
    public Point clampInside(double x, double z, double inset) {
        double requiredInset = Math.max(0.0D, inset);
        Point current = new Point(x, z);
        Point best = current;
        double bestClearance = signedDistanceInside(x, z) - requiredInset;
        if (bestClearance >= -CONTACT_EPSILON) return current;

        for (int iteration = 0; iteration < 32; iteration++) {
            double clearance = signedDistanceInside(current.x, current.z) - requiredInset;
            // The best point found so far is kept so the grid fallback can only improve on it.
            if (clearance > bestClearance) {
                bestClearance = clearance;
                best = current;
            }
            if (clearance >= -CONTACT_EPSILON) return current;
            BoundaryProjection projection = nearestBoundary(current.x, current.z);
            // The normal points outward, so subtracting it moves inward. The extra 1e-5 lands just
            // past the inset line instead of on it. Example: clearance -3 moves the point 3.00001
            // blocks inward.
            double shift = -clearance + 1.0E-5D;
            current = new Point(
                current.x - projection.normalX * shift,
                current.z - projection.normalZ * shift
            );
        }

        // Fall back to a coarse grid search over the border's bounding square.
        double radius = Math.max(8.0D, maxDistanceFromCenter());
        int samples = 49;
        for (int ix = 0; ix < samples; ix++) {
            double sampleX = centerX - radius + (2.0D * radius * ix / (samples - 1.0D));
            for (int iz = 0; iz < samples; iz++) {
                double sampleZ = centerZ - radius + (2.0D * radius * iz / (samples - 1.0D));
                double clearance = signedDistanceInside(sampleX, sampleZ) - requiredInset;
                // Only a strictly better clearance replaces the best, so on a tie the earlier
                // point stays.
                if (clearance > bestClearance) {
                    bestClearance = clearance;
                    best = new Point(sampleX, sampleZ);
                }
            }
        }
        return best;
    }

    /**
     * Picks the boundary point across the shape from the contact: the point reflected through the
     * center for circle, rectangle and ellipse, and the point half a perimeter along the outline
     * for a polygon. It then walks inward from there until the clearance reaches inset + padding.
     * Returns that boundary point when the total is about zero. Returns empty for non-finite
     * coordinates, a zero direction, a degenerate normal, or when neither the walk nor a local
     * correction finds a fitting point.
     */
    public Optional<Point> oppositeEntry(
        double contactX,
        double contactZ,
        double directionX,
        double directionZ,
        double inset,
        double padding
    ) {
        if (
            !Double.isFinite(contactX)
                || !Double.isFinite(contactZ)
                || !Double.isFinite(directionX)
                || !Double.isFinite(directionZ)
        ) return Optional.empty();
        if (Math.hypot(directionX, directionZ) <= EPSILON) return Optional.empty();
        Point localContact = toLocal(contactX, contactZ);
        LocalBoundaryTarget target = kernel.oppositeBoundary(localContact.x, localContact.z);
        Point boundary = toWorld(target.x, target.z);
        // The target normal points outward at the target, so its negation, rotated into world
        // space, points into the shape.
        Point inward = vectorToWorld(-target.normalX, -target.normalZ);
        double inwardLength = Math.hypot(inward.x, inward.z);
        if (inwardLength <= EPSILON) return Optional.empty();
        double inwardX = inward.x / inwardLength;
        double inwardZ = inward.z / inwardLength;
        double targetClearance = Math.max(0.0D, inset) + Math.max(0.0D, padding);
        if (targetClearance <= CONTACT_EPSILON) return Optional.of(boundary);

        // The walk may go twice the farthest outline distance plus twice the clearance, or 8 ×
        // clearance + 8, whichever is larger, so it can cross the whole shape. Example:
        // maxDistanceFromCenter 50 and clearance 3 give max(32, 106) = 106 blocks.
        double searchLimit = Math.max(
            targetClearance * 8.0D + 8.0D,
            maxDistanceFromCenter() * 2.0D + targetClearance * 2.0D
        );
        double s = 0.0D;
        double previousS = 0.0D;
        double previousClearance = signedDistanceInside(boundary.x, boundary.z);
        // Records whether the walk has been inside, so leaving the shape again can stop it.
        boolean enteredInterior = previousClearance >= -CONTACT_EPSILON;
        for (int step = 0; step < 4096 && s < searchLimit - EPSILON; step++) {
            double deficit = targetClearance - previousClearance;
            // The step is 75% of the remaining deficit, kept between 0.01 and 2 blocks. Example:
            // clearance 0 at the boundary with target 3 gives min(2, 2.25) = 2, and a deficit of
            // 0.004 gives 0.01.
            double advance = Math.max(
                0.0001D,
                Math.min(2.0D, Math.max(0.01D, deficit * 0.75D))
            );
            s = Math.min(searchLimit, s + advance);
            double x = boundary.x + inwardX * s;
            double z = boundary.z + inwardZ * s;
            double clearance = signedDistanceInside(x, z);
            if (clearance >= -CONTACT_EPSILON) enteredInterior = true;
            // Once a step meets the target, bisect between the previous and the current distance.
            // high always stays on a point that met the target, either a midpoint or the step
            // itself within CONTACT_EPSILON, and high is what gets returned.
            if (clearance + CONTACT_EPSILON >= targetClearance) {
                double low = previousS;
                double high = s;
                for (int iteration = 0; iteration < BISECTION_STEPS; iteration++) {
                    double middle = (low + high) * 0.5D;
                    double middleClearance = signedDistanceInside(
                        boundary.x + inwardX * middle,
                        boundary.z + inwardZ * middle
                    );
                    if (middleClearance >= targetClearance) {
                        high = middle;
                    } else {
                        low = middle;
                    }
                }
                return Optional.of(new Point(
                    boundary.x + inwardX * high,
                    boundary.z + inwardZ * high
                ));
            }
            // Going from inside back outside after more than 0.05 blocks means the walk crossed
            // the shape without reaching the clearance, so it stops.
            if (enteredInterior && clearance < -CONTACT_EPSILON && s > 0.05D) break;
            previousS = s;
            previousClearance = clearance;
        }

        // Fallback seed: the point exactly targetClearance inward from the boundary, which
        // clampInside then repairs.
        Point seed = new Point(
            boundary.x + inwardX * targetClearance,
            boundary.z + inwardZ * targetClearance
        );
        Point corrected = clampInside(seed.x, seed.z, targetClearance);
        // A repair is rejected if it still fails the clearance or moved more than max(2, 4 ×
        // clearance + 0.5) blocks from the seed. Example: clearance 3 allows 12.5 blocks.
        double localCorrectionLimit = Math.max(2.0D, targetClearance * 4.0D + 0.5D);
        if (
            !contains(corrected.x, corrected.z, targetClearance)
                || Math.hypot(corrected.x - seed.x, corrected.z - seed.z) > localCorrectionLimit
        ) return Optional.empty();
        return Optional.of(corrected);
    }

    /**
     * Lists destinations that equal the source plus a whole-number translation, so they keep the
     * source's fractional position. Each lies near nominalDestination with at least inset +
     * padding clearance, and the nearest comes first. Returns an empty list for a null or
     * non-finite input and when no candidate fits.
     */
    public List<Point> latticeEntriesNear(
        double sourceX,
        double sourceZ,
        Point nominalDestination,
        double inset,
        double padding
    ) {
        if (
            nominalDestination == null
                || !Double.isFinite(sourceX)
                || !Double.isFinite(sourceZ)
                || !Double.isFinite(nominalDestination.x)
                || !Double.isFinite(nominalDestination.z)
        ) return List.of();
        double requiredClearance = Math.max(0.0D, inset) + Math.max(0.0D, padding);
        // The ideal translation is rounded to whole numbers, and every candidate differs from it
        // by integer offsets. Example: source (10.3, 5.7) and nominal (100.9, -20.2) round to (91,
        // -26), giving the first candidate (101.3, -20.3) at squared distance 0.17.
        long nominalTranslationX = Math.round(nominalDestination.x - sourceX);
        long nominalTranslationZ = Math.round(nominalDestination.z - sourceZ);
        ArrayList<LatticeCandidate> candidates = new ArrayList<>();

        for (int offsetX = -LATTICE_SEARCH_RADIUS; offsetX <= LATTICE_SEARCH_RADIUS; offsetX++) {
            for (int offsetZ = -LATTICE_SEARCH_RADIUS; offsetZ <= LATTICE_SEARCH_RADIUS; offsetZ++) {
                long translationX = nominalTranslationX + offsetX;
                long translationZ = nominalTranslationZ + offsetZ;
                double candidateX = sourceX + translationX;
                double candidateZ = sourceZ + translationZ;
                double clearance = signedDistanceInside(candidateX, candidateZ);
                // Candidates below the required clearance, beyond the contact tolerance, are
                // skipped.
                if (clearance + CONTACT_EPSILON < requiredClearance) continue;
                double deltaX = candidateX - nominalDestination.x;
                double deltaZ = candidateZ - nominalDestination.z;
                double distanceSquared = deltaX * deltaX + deltaZ * deltaZ;
                // Last tie-break key; with offsets of at most 6 it is at most 72.
                long searchOffsetSquared = (long) offsetX * offsetX + (long) offsetZ * offsetZ;
                candidates.add(new LatticeCandidate(
                    new Point(candidateX, candidateZ),
                    distanceSquared,
                    clearance,
                    searchOffsetSquared
                ));
            }
        }
        // Ordered by closeness to the nominal point, then by larger clearance, then by smaller
        // search offset.
        candidates.sort(
            Comparator.comparingDouble(LatticeCandidate::distanceSquared)
                .thenComparing(Comparator.comparingDouble(LatticeCandidate::clearance).reversed())
                .thenComparingLong(LatticeCandidate::searchOffsetSquared)
        );
        // Stream.toList returns an unmodifiable list.
        return candidates.stream().map(LatticeCandidate::point).toList();
    }

    /**
     * Farthest the outline reaches from the center: the circle radius, the rectangle's half
     * diagonal, the larger ellipse radius, or the farthest polygon vertex.
     */
    public double maxDistanceFromCenter() {
        return kernel.maxRadius();
    }

    public double centerX() {
        return centerX;
    }

    public double centerZ() {
        return centerZ;
    }

    /**
     * Brute-force counterpart to the march in firstExit. It samples t = k / 2048 for k = 1..2048
     * and bisects at the first change from within the inset tolerance to outside it. A change from
     * inside to outside is itself outward, so no direction test is needed. The caller passes an
     * inset already raised to zero or more.
     */
    private Optional<ExitContact> scannedFirstExit(
        double startX,
        double startZ,
        double movementX,
        double movementZ,
        double inset
    ) {
        int samples = 2048;
        double previousT = 0.0D;
        double previousClearance = signedDistanceInside(startX, startZ) - inset;
        for (int sample = 1; sample <= samples; sample++) {
            double t = (double) sample / samples;
            double clearance = signedDistanceInside(startX + movementX * t, startZ + movementZ * t) - inset;
            if (previousClearance >= -CONTACT_EPSILON && clearance < -CONTACT_EPSILON) {
                double contactT = bisectFirstExit(
                    startX,
                    startZ,
                    movementX,
                    movementZ,
                    inset,
                    previousT,
                    t
                );
                double x = startX + movementX * contactT;
                double z = startZ + movementZ * contactT;
                BoundaryProjection projection = nearestBoundary(x, z);
                return Optional.of(exitContact(contactT, x, z, movementX, movementZ, projection));
            }
            previousT = t;
            previousClearance = clearance;
        }
        return Optional.empty();
    }

    /**
     * Builds the reported contact with a normal that does not oppose the movement. First the
     * normal is turned outward by comparing clearance 1e-4 blocks to either side. If the movement
     * still runs against it by more than CONTACT_EPSILON, a finite-difference gradient replaces
     * it. The unit movement direction is the last resort.
     */
    private ExitContact exitContact(
        double time,
        double x,
        double z,
        double movementX,
        double movementZ,
        BoundaryProjection projection
    ) {
        double normalX = projection.normalX;
        double normalZ = projection.normalZ;
        double probe = 0.0001D;
        // Make sure the normal points outward (towards decreasing clearance).
        double outwardDistance = signedDistanceInside(x + normalX * probe, z + normalZ * probe);
        double inwardDistance = signedDistanceInside(x - normalX * probe, z - normalZ * probe);
        // Clearance should fall when going outward; if it rises along +normal, the normal points
        // inward and is flipped.
        if (outwardDistance > inwardDistance) {
            normalX = -normalX;
            normalZ = -normalZ;
        }

        double directionalOutward = movementX * normalX + movementZ * normalZ;
        if (directionalOutward < -CONTACT_EPSILON) {
            double gradientX = signedDistanceInside(x + probe, z) - signedDistanceInside(x - probe, z);
            double gradientZ = signedDistanceInside(x, z + probe) - signedDistanceInside(x, z - probe);
            double gradientLength = Math.hypot(gradientX, gradientZ);
            if (gradientLength > EPSILON) {
                // Central differences point toward rising clearance, which is inward, so they are
                // negated to get an outward direction.
                normalX = -gradientX / gradientLength;
                normalZ = -gradientZ / gradientLength;
                outwardDistance = signedDistanceInside(x + normalX * probe, z + normalZ * probe);
                inwardDistance = signedDistanceInside(x - normalX * probe, z - normalZ * probe);
                if (outwardDistance > inwardDistance) {
                    normalX = -normalX;
                    normalZ = -normalZ;
                }
            }
        }

        // For a non-zero movement this makes the dot product positive, because the movement
        // direction agrees with itself.
        if ((movementX * normalX + movementZ * normalZ) < -CONTACT_EPSILON) {
            double movementLength = Math.hypot(movementX, movementZ);
            if (movementLength > EPSILON) {
                normalX = movementX / movementLength;
                normalZ = movementZ / movementLength;
            }
        }
        return new ExitContact(time, x, z, normalX, normalZ);
    }

    /**
     * Narrows [low, high] in movement fractions. low stays on a point with non-negative clearance
     * above the inset and high on one below it, and low is returned so the contact lies inside.
     * The caller must pass low inside and high outside.
     */
    private double bisectFirstExit(
        double startX,
        double startZ,
        double movementX,
        double movementZ,
        double inset,
        double low,
        double high
    ) {
        for (int iteration = 0; iteration < BISECTION_STEPS; iteration++) {
            double middle = (low + high) * 0.5D;
            double clearance = signedDistanceInside(
                startX + movementX * middle,
                startZ + movementZ * middle
            ) - inset;
            // The test is against zero, not CONTACT_EPSILON, so the result sits on or just inside
            // the inset line.
            if (clearance >= 0.0D) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return low;
    }

    /**
     * Subtracts the center and rotates by minus the rotation. Example: at 90 degrees (cos about 0,
     * sin 1) the world offset (1, 0) becomes local (0, -1), and toWorld(0, -1) returns (1, 0).
     */
    private Point toLocal(double x, double z) {
        double dx = x - centerX;
        double dz = z - centerZ;
        return new Point(cos * dx + sin * dz, -sin * dx + cos * dz);
    }

    private Point vectorToLocal(double x, double z) {
        return new Point(cos * x + sin * z, -sin * x + cos * z);
    }

    private Point toWorld(double x, double z) {
        return new Point(
            centerX + cos * x - sin * z,
            centerZ + sin * x + cos * z
        );
    }

    /**
     * Rotation only, with no center offset, for normals and directions.
     */
    private Point vectorToWorld(double x, double z) {
        return new Point(cos * x - sin * z, sin * x + cos * z);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative results are shifted up. Example: -90
     * gives 270 and 725 gives 5.
     */
    private static double normalizeRotation(double degrees) {
        double normalized = degrees % 360.0D;
        return normalized < 0.0D ? normalized + 360.0D : normalized;
    }

    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    private static void requireFinite(String field, double value) {
        if (!Double.isFinite(value)) throw new IllegalArgumentException(field + " must be finite");
    }

    /**
     * Non-finite values are rejected first; NaN would otherwise pass the comparison below.
     */
    private static void requireMinimum(String field, double value, double minimum) {
        requireFinite(field, value);
        if (value < minimum) {
            throw new IllegalArgumentException(field + " must be at least " + minimum + " blocks");
        }
    }

    /**
     * Sort keys for latticeEntriesNear, kept beside each candidate point.
     */
    private record LatticeCandidate(
        Point point,
        double distanceSquared,
        double clearance,
        long searchOffsetSquared
    ) {}

    /**
     * Every Point rejects non-finite coordinates. A public query that converts a world coordinate
     * through toLocal therefore throws IllegalArgumentException for NaN or infinite input.
     */
    public record Point(double x, double z) {
        public Point {
            if (!Double.isFinite(x) || !Double.isFinite(z)) {
                throw new IllegalArgumentException("border point must be finite");
            }
        }
    }

    /**
     * World-space nearest outline point, the unit outward normal there, and the unsigned distance
     * to it.
     */
    public record BoundaryProjection(
        double x,
        double z,
        double normalX,
        double normalZ,
        double distance
    ) {}

    /**
     * time is the fraction of the movement, in [0, 1], at contact. The normal has unit length and
     * points outward or, failing that, along the movement.
     */
    public record ExitContact(
        double time,
        double x,
        double z,
        double normalX,
        double normalZ
    ) {}

    /**
     * A shape centered on the origin of the unrotated local frame. signedDistance is positive
     * inside. nearestBoundary gives an outward normal and an unsigned distance. oppositeBoundary
     * gives a boundary point across the shape together with the outward normal there.
     */
    private interface Kernel {
        double signedDistance(double x, double z);
        LocalProjection nearestBoundary(double x, double z);
        LocalBoundaryTarget oppositeBoundary(double x, double z);
        List<Point> outlinePolyline(double maximumSegmentLength);
        double maxRadius();
    }

    /**
     * Kernel-frame form of BoundaryProjection; the normal is not yet rotated into world space.
     */
    private record LocalProjection(
        double x,
        double z,
        double normalX,
        double normalZ,
        double distance
    ) {}

    /**
     * Boundary point and its outward normal, both in the local frame.
     */
    private record LocalBoundaryTarget(
        double x,
        double z,
        double normalX,
        double normalZ
    ) {}

    /**
     * Exact distance to a circle of the given radius around the local origin.
     */
    private static final class CircleKernel implements Kernel {
        private final double radius;

        private CircleKernel(double radius) {
            this.radius = radius;
        }

        @Override
        public double signedDistance(double x, double z) {
            return radius - Math.hypot(x, z);
        }

        @Override
        public LocalProjection nearestBoundary(double x, double z) {
            double distance = Math.hypot(x, z);
            // At the exact center every boundary point is equally near, so the +x point is chosen.
            double normalX = distance <= EPSILON ? 1.0D : x / distance;
            double normalZ = distance <= EPSILON ? 0.0D : z / distance;
            return new LocalProjection(
                normalX * radius,
                normalZ * radius,
                normalX,
                normalZ,
                Math.abs(radius - distance)
            );
        }

        @Override
        public LocalBoundaryTarget oppositeBoundary(double x, double z) {
            // The antipodal point, with its outward normal.
            LocalProjection source = nearestBoundary(x, z);
            return new LocalBoundaryTarget(
                -source.x,
                -source.z,
                -source.normalX,
                -source.normalZ
            );
        }

        @Override
        public List<Point> outlinePolyline(double maximumSegmentLength) {
            // Example: radius 100 and segment length 4 give ceil(628.3 / 4) = 158 segments and 159
            // points. The last point is at angle 2π, which closes the loop.
            int segments = curvedSegmentCount(2.0D * Math.PI * radius, maximumSegmentLength);
            ArrayList<Point> points = new ArrayList<>(segments + 1);
            for (int index = 0; index <= segments; index++) {
                double angle = 2.0D * Math.PI * index / segments;
                points.add(new Point(radius * Math.cos(angle), radius * Math.sin(angle)));
            }
            return List.copyOf(points);
        }

        @Override
        public double maxRadius() {
            return radius;
        }
    }

    private static final class RectangleKernel implements Kernel {
        private final double halfWidth;
        private final double halfHeight;

        private RectangleKernel(double halfWidth, double halfHeight) {
            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
        }

        @Override
        public double signedDistance(double x, double z) {
            // Outside, the result is minus the Euclidean distance to the box, measured from the
            // nearest side or corner. Inside, it is the gap to the nearer pair of sides. Example:
            // half sizes 10 × 5 and the point (13, 9) give -hypot(3, 4) = -5.
            double outsideX = Math.max(Math.abs(x) - halfWidth, 0.0D);
            double outsideZ = Math.max(Math.abs(z) - halfHeight, 0.0D);
            if (outsideX > 0.0D || outsideZ > 0.0D) {
                return -Math.hypot(outsideX, outsideZ);
            }
            return Math.min(halfWidth - Math.abs(x), halfHeight - Math.abs(z));
        }

        @Override
        public LocalProjection nearestBoundary(double x, double z) {
            // Inside, the point is projected straight onto the nearer side. On a tie the x side
            // wins, and x or z exactly 0 counts as the positive side.
            boolean inside = Math.abs(x) <= halfWidth && Math.abs(z) <= halfHeight;
            if (inside) {
                double xClearance = halfWidth - Math.abs(x);
                double zClearance = halfHeight - Math.abs(z);
                if (xClearance <= zClearance) {
                    double normalX = x >= 0.0D ? 1.0D : -1.0D;
                    return new LocalProjection(
                        normalX * halfWidth,
                        z,
                        normalX,
                        0.0D,
                        xClearance
                    );
                }
                double normalZ = z >= 0.0D ? 1.0D : -1.0D;
                return new LocalProjection(
                    x,
                    normalZ * halfHeight,
                    0.0D,
                    normalZ,
                    zClearance
                );
            }

            // Outside, clamping gives the nearest box point, and the offset from it is the outward
            // normal.
            double boundaryX = clamp(x, -halfWidth, halfWidth);
            double boundaryZ = clamp(z, -halfHeight, halfHeight);
            double normalX = x - boundaryX;
            double normalZ = z - boundaryZ;
            double distance = Math.hypot(normalX, normalZ);
            // Just outside a side, the offset is too short to give a direction, so the axis with
            // the larger excess is used.
            if (distance <= EPSILON) {
                if (Math.abs(x) - halfWidth >= Math.abs(z) - halfHeight) {
                    normalX = x >= 0.0D ? 1.0D : -1.0D;
                    normalZ = 0.0D;
                } else {
                    normalX = 0.0D;
                    normalZ = z >= 0.0D ? 1.0D : -1.0D;
                }
            } else {
                normalX /= distance;
                normalZ /= distance;
            }
            return new LocalProjection(boundaryX, boundaryZ, normalX, normalZ, distance);
        }

        @Override
        public LocalBoundaryTarget oppositeBoundary(double x, double z) {
            // Reflecting through the center maps a side point to the opposite side and a corner to
            // the opposite corner, and the negated normal points outward there.
            LocalProjection source = nearestBoundary(x, z);
            return new LocalBoundaryTarget(
                -source.x,
                -source.z,
                -source.normalX,
                -source.normalZ
            );
        }

        @Override
        public List<Point> outlinePolyline(double maximumSegmentLength) {
            // Closed counter-clockwise loop of the four corners; the segment length does not
            // affect it.
            return List.of(
                new Point(-halfWidth, -halfHeight),
                new Point(halfWidth, -halfHeight),
                new Point(halfWidth, halfHeight),
                new Point(-halfWidth, halfHeight),
                new Point(-halfWidth, -halfHeight)
            );
        }

        @Override
        public double maxRadius() {
            // Half diagonal. Example: 30 × 40 gives 50.
            return Math.hypot(halfWidth, halfHeight);
        }
    }

    private static final class EllipseKernel implements Kernel {
        private static final int NEWTON_STEPS = 18;
        /**
         * Seeds are spaced π/16 apart over [0, π/2], and each is refined by up to 18 Newton steps.
         */
        private static final int SEEDS = 9;
        private final double radiusX;
        private final double radiusZ;

        private EllipseKernel(double radiusX, double radiusZ) {
            this.radiusX = radiusX;
            this.radiusZ = radiusZ;
        }

        @Override
        public double signedDistance(double x, double z) {
            // The distance comes from the numeric projection. The sign comes from x²/rx² + z²/rz²,
            // with a 1e-9 allowance above 1 so points on the outline count as inside.
            LocalProjection projection = nearestBoundary(x, z);
            double normalized = x * x / (radiusX * radiusX) + z * z / (radiusZ * radiusZ);
            return normalized <= 1.000000001D ? projection.distance : -projection.distance;
        }

        @Override
        public LocalProjection nearestBoundary(double x, double z) {
            // The ellipse is symmetric in both axes, so the point is folded into the first
            // quadrant and the signs are restored at the end. Zero counts as positive.
            double signX = x < 0.0D ? -1.0D : 1.0D;
            double signZ = z < 0.0D ? -1.0D : 1.0D;
            double px = Math.abs(x);
            double pz = Math.abs(z);
            double bestT = 0.0D;
            double bestDistanceSquared = Double.POSITIVE_INFINITY;
            // Newton iteration on the parametric angle, started from several seeds in the first quadrant.
            for (int seed = 0; seed < SEEDS; seed++) {
                double t = (Math.PI * 0.5D) * seed / (SEEDS - 1.0D);
                for (int iteration = 0; iteration < NEWTON_STEPS; iteration++) {
                    double sine = Math.sin(t);
                    double cosine = Math.cos(t);
                    // f is the derivative, with respect to the parametric angle t, of half the
                    // squared distance between (px, pz) and (rx cos t, rz sin t). A root can be a
                    // nearest or a farthest point, which is why several seeds are tried and the
                    // closest result is kept.
                    double f = (radiusZ * radiusZ - radiusX * radiusX) * sine * cosine
                        + radiusX * px * sine
                        - radiusZ * pz * cosine;
                    double derivative = (radiusZ * radiusZ - radiusX * radiusX)
                        * (cosine * cosine - sine * sine)
                        + radiusX * px * cosine
                        + radiusZ * pz * sine;
                    // A near-zero derivative would make the Newton step blow up, so refinement of
                    // this seed stops.
                    if (Math.abs(derivative) <= 1.0E-12D) break;
                    // The clamp keeps t in the first quadrant, matching the folded point.
                    t = clamp(t - f / derivative, 0.0D, Math.PI * 0.5D);
                }
                double qx = radiusX * Math.cos(t);
                double qz = radiusZ * Math.sin(t);
                double dx = qx - px;
                double dz = qz - pz;
                double distanceSquared = dx * dx + dz * dz;
                if (distanceSquared < bestDistanceSquared) {
                    bestDistanceSquared = distanceSquared;
                    bestT = t;
                }
            }

            double boundaryX = signX * radiusX * Math.cos(bestT);
            double boundaryZ = signZ * radiusZ * Math.sin(bestT);
            // The gradient of x²/rx² + z²/rz² is proportional to (x / rx², z / rz²), which is the
            // outward normal.
            double normalX = boundaryX / (radiusX * radiusX);
            double normalZ = boundaryZ / (radiusZ * radiusZ);
            double normalLength = Math.hypot(normalX, normalZ);
            if (normalLength <= EPSILON) {
                normalX = 1.0D;
                normalZ = 0.0D;
            } else {
                normalX /= normalLength;
                normalZ /= normalLength;
            }
            return new LocalProjection(
                boundaryX,
                boundaryZ,
                normalX,
                normalZ,
                Math.sqrt(bestDistanceSquared)
            );
        }

        @Override
        public LocalBoundaryTarget oppositeBoundary(double x, double z) {
            LocalProjection source = nearestBoundary(x, z);
            return new LocalBoundaryTarget(
                -source.x,
                -source.z,
                -source.normalX,
                -source.normalZ
            );
        }

        @Override
        public List<Point> outlinePolyline(double maximumSegmentLength) {
            // Uses the circumference of the circle with the larger radius, which is at least the
            // ellipse's perimeter, so chords are no longer than requested unless the 2048 cap
            // applies. Points are spaced by parametric angle, not by arc length.
            int segments = curvedSegmentCount(
                2.0D * Math.PI * Math.max(radiusX, radiusZ),
                maximumSegmentLength
            );
            ArrayList<Point> points = new ArrayList<>(segments + 1);
            for (int index = 0; index <= segments; index++) {
                double angle = 2.0D * Math.PI * index / segments;
                points.add(new Point(
                    radiusX * Math.cos(angle),
                    radiusZ * Math.sin(angle)
                ));
            }
            return List.copyOf(points);
        }

        @Override
        public double maxRadius() {
            return Math.max(radiusX, radiusZ);
        }
    }

    /**
     * A simple polygon given in the local frame, that is, as offsets from the border center before
     * rotation. Vertices are stored counter-clockwise, so each edge's right-hand normal (dz, -dx)
     * / length points out of the shape.
     */
    private static final class PolygonKernel implements Kernel {
        private final List<Point> points;
        private final List<Edge> edges;
        /**
         * Total outline length, which oppositeBoundary uses to find the point halfway around.
         */
        private final double perimeter;
        private final double maxRadius;

        private PolygonKernel(List<BorderPoint> configuredPoints) {
            if (configuredPoints == null) {
                throw new IllegalArgumentException("polygon points are missing");
            }
            if (configuredPoints.size() > MAX_POLYGON_POINTS) {
                throw new IllegalArgumentException(
                    "polygon may contain at most " + MAX_POLYGON_POINTS + " points"
                );
            }
            ArrayList<Point> cleaned = new ArrayList<>();
            for (BorderPoint configured : configuredPoints) {
                if (
                    configured == null
                        || !Double.isFinite(configured.x)
                        || !Double.isFinite(configured.z)
                ) throw new IllegalArgumentException("every polygon point must contain finite x and z values");
                Point point = new Point(configured.x, configured.z);
                // Consecutive points closer than about 3.2e-5 blocks (squared distance 1e-9) are
                // merged.
                if (cleaned.isEmpty() || distanceSquared(cleaned.get(cleaned.size() - 1), point) > 1.0E-9D) {
                    cleaned.add(point);
                }
            }
            // A closing point equal to the first is dropped, so both open and explicitly closed
            // lists are accepted.
            if (cleaned.size() > 1 && distanceSquared(cleaned.get(0), cleaned.get(cleaned.size() - 1)) <= 1.0E-9D) {
                cleaned.remove(cleaned.size() - 1);
            }
            if (cleaned.size() < 3) {
                throw new IllegalArgumentException("polygon requires at least three distinct points");
            }
            // Shoelace area, positive for counter-clockwise order with x as the first axis and z
            // as the second.
            double area = signedArea(cleaned);
            if (Math.abs(area) <= 1.0E-6D) {
                throw new IllegalArgumentException("polygon area is zero");
            }
            // Keep the winding counter-clockwise so edge normals point outward.
            if (area < 0.0D) Collections.reverse(cleaned);
            validateSimple(cleaned);

            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double minZ = Double.POSITIVE_INFINITY;
            double maxZ = Double.NEGATIVE_INFINITY;
            double radius = 0.0D;
            double perimeter = 0.0D;
            ArrayList<Edge> compiledEdges = new ArrayList<>(cleaned.size());
            for (int index = 0; index < cleaned.size(); index++) {
                Point first = cleaned.get(index);
                Point second = cleaned.get((index + 1) % cleaned.size());
                double dx = second.x - first.x;
                double dz = second.z - first.z;
                double length = Math.hypot(dx, dz);
                if (length <= EPSILON) {
                    throw new IllegalArgumentException("polygon contains a zero-length edge");
                }
                // perimeterStart is the outline length before this edge, so the edge covers
                // distances from perimeterStart to perimeterStart + length.
                compiledEdges.add(new Edge(
                    first,
                    second,
                    dx,
                    dz,
                    length,
                    dz / length,
                    -dx / length,
                    perimeter
                ));
                perimeter += length;
                minX = Math.min(minX, first.x);
                maxX = Math.max(maxX, first.x);
                minZ = Math.min(minZ, first.z);
                maxZ = Math.max(maxZ, first.z);
                // The farthest outline point from the origin is always a vertex, so the vertices
                // alone give maxRadius.
                radius = Math.max(radius, Math.hypot(first.x, first.z));
            }
            // The span is measured on the stored local vertices, before rotation.
            if (maxX - minX < 16.0D || maxZ - minZ < 16.0D) {
                throw new IllegalArgumentException("polygon must span at least 16 blocks on both local axes");
            }
            this.points = List.copyOf(cleaned);
            this.edges = List.copyOf(compiledEdges);
            this.perimeter = perimeter;
            this.maxRadius = radius;
        }

        @Override
        public double signedDistance(double x, double z) {
            Nearest nearest = nearest(x, z);
            // Points within CONTACT_EPSILON of an edge report exactly 0, so the crossing test is
            // never asked about points on the outline, where its answer depends on rounding.
            if (nearest.distance <= CONTACT_EPSILON) return 0.0D;
            return inside(x, z) ? nearest.distance : -nearest.distance;
        }

        @Override
        public LocalProjection nearestBoundary(double x, double z) {
            Nearest nearest = nearest(x, z);
            return new LocalProjection(
                nearest.x,
                nearest.z,
                nearest.normalX,
                nearest.normalZ,
                nearest.distance
            );
        }

        @Override
        public LocalBoundaryTarget oppositeBoundary(double x, double z) {
            Nearest source = nearest(x, z);
            // The opposite point lies half a perimeter further along the outline.
            double oppositeDistance = source.perimeterDistance + perimeter * 0.5D;
            // Wraps past the end of the outline back to the first vertex. Example: a square with
            // 20-block sides has perimeter 80, and a contact at outline distance 5 maps to 45,
            // which falls on the third edge (start 40) at fraction 5 / 20 = 0.25.
            oppositeDistance %= perimeter;
            if (oppositeDistance < 0.0D) oppositeDistance += perimeter;
            // The last edge is the default if rounding leaves the distance beyond every edge's
            // end.
            Edge target = edges.get(edges.size() - 1);
            for (Edge edge : edges) {
                // The first edge whose end reaches the distance holds the point, so at a shared
                // vertex the earlier edge wins.
                if (oppositeDistance <= edge.perimeterStart + edge.length + CONTACT_EPSILON) {
                    target = edge;
                    break;
                }
            }
            double along = clamp(
                oppositeDistance - target.perimeterStart,
                0.0D,
                target.length
            );
            double fraction = along / target.length;
            return new LocalBoundaryTarget(
                target.first.x + target.dx * fraction,
                target.first.z + target.dz * fraction,
                target.outwardX,
                target.outwardZ
            );
        }

        @Override
        public List<Point> outlinePolyline(double maximumSegmentLength) {
            // Counter-clockwise vertices plus the first vertex again to close the loop; the
            // segment length does not affect it.
            ArrayList<Point> outline = new ArrayList<>(points.size() + 1);
            outline.addAll(points);
            outline.add(points.get(0));
            return List.copyOf(outline);
        }

        @Override
        public double maxRadius() {
            return maxRadius;
        }

        /**
         * Even-odd ray casting: counts the edges crossed by a ray from (x, z) toward +x, and an
         * odd count means inside. The straddle test ensures the two z values differ, so the
         * division is defined.
         */
        private boolean inside(double x, double z) {
            boolean inside = false;
            for (
                int firstIndex = 0, secondIndex = points.size() - 1;
                firstIndex < points.size();
                secondIndex = firstIndex++
            ) {
                Point first = points.get(firstIndex);
                Point second = points.get(secondIndex);
                boolean crosses = (first.z > z) != (second.z > z)
                    && x < (second.x - first.x) * (z - first.z) / (second.z - first.z) + first.x;
                if (crosses) inside = !inside;
            }
            return inside;
        }

        /**
         * Projects the point onto every edge segment, clamping to the segment, and keeps the
         * closest. It also reports how far along the outline, measured from the first vertex, the
         * nearest point lies.
         */
        private Nearest nearest(double x, double z) {
            double bestDistanceSquared = Double.POSITIVE_INFINITY;
            double bestX = 0.0D;
            double bestZ = 0.0D;
            double normalX = 1.0D;
            double normalZ = 0.0D;
            double accumulatedNormalX = 0.0D;
            double accumulatedNormalZ = 0.0D;
            double perimeterDistance = 0.0D;
            for (Edge edge : edges) {
                double projection = ((x - edge.first.x) * edge.dx
                    + (z - edge.first.z) * edge.dz)
                    / (edge.length * edge.length);
                projection = clamp(projection, 0.0D, 1.0D);
                double candidateX = edge.first.x + edge.dx * projection;
                double candidateZ = edge.first.z + edge.dz * projection;
                double dx = x - candidateX;
                double dz = z - candidateZ;
                double distanceSquared = dx * dx + dz * dz;
                // A candidate must beat the best by 1e-12 in squared distance to replace it, so
                // near-equal distances go to the blending branch instead.
                if (distanceSquared + 1.0E-12D < bestDistanceSquared) {
                    bestDistanceSquared = distanceSquared;
                    bestX = candidateX;
                    bestZ = candidateZ;
                    normalX = edge.outwardX;
                    normalZ = edge.outwardZ;
                    accumulatedNormalX = normalX;
                    accumulatedNormalZ = normalZ;
                    // Used by oppositeBoundary. On a tie the earlier edge's value stays.
                    perimeterDistance = edge.perimeterStart + projection * edge.length;
                } else if (Math.abs(distanceSquared - bestDistanceSquared) <= 1.0E-12D) {
                    // Equally near edges (at a corner): blend their normals.
                    accumulatedNormalX += edge.outwardX;
                    accumulatedNormalZ += edge.outwardZ;
                    // Example: at a square's outer corner the normals (1, 0) and (0, 1) blend to
                    // about (0.707, 0.707).
                    double length = Math.hypot(accumulatedNormalX, accumulatedNormalZ);
                    if (length > EPSILON) {
                        normalX = accumulatedNormalX / length;
                        normalZ = accumulatedNormalZ / length;
                    }
                }
            }
            return new Nearest(
                bestX,
                bestZ,
                normalX,
                normalZ,
                Math.sqrt(bestDistanceSquared),
                perimeterDistance
            );
        }

        /**
         * Compares every edge with each later non-adjacent edge and throws if any pair crosses or
         * touches. Adjacent edges share a vertex by construction, so they are skipped, including
         * the pair formed by the last and first edges. With 512 points this is about 130,000
         * pairs.
         */
        private static void validateSimple(List<Point> points) {
            int count = points.size();
            for (int first = 0; first < count; first++) {
                Point a = points.get(first);
                Point b = points.get((first + 1) % count);
                for (int second = first + 1; second < count; second++) {
                    if (
                        second == first
                            || second == (first + 1) % count
                            || first == (second + 1) % count
                    ) continue;
                    Point c = points.get(second);
                    Point d = points.get((second + 1) % count);
                    if (segmentsIntersect(a, b, c, d)) {
                        throw new IllegalArgumentException(
                            "polygon edges may not cross or overlap"
                        );
                    }
                }
            }
        }

        /**
         * dx and dz run from first to second, and outwardX/outwardZ is the unit right-hand normal.
         */
        private record Edge(
            Point first,
            Point second,
            double dx,
            double dz,
            double length,
            double outwardX,
            double outwardZ,
            double perimeterStart
        ) {}

        /**
         * Nearest outline point, its outward or blended corner normal, the distance to it, and its
         * position along the outline.
         */
        private record Nearest(
            double x,
            double z,
            double normalX,
            double normalZ,
            double distance,
            double perimeterDistance
        ) {}
    }

    /**
     * Example: circumference 62.8 and segment length 10 request 7 segments, raised to the floor of
     * 48. A huge request saturates the int cast at Integer.MAX_VALUE and is cut to 2048.
     */
    private static int curvedSegmentCount(double circumference, double maximumSegmentLength) {
        int requested = (int) Math.ceil(circumference / maximumSegmentLength);
        return Math.max(MIN_CURVED_OUTLINE_SEGMENTS, Math.min(MAX_CURVED_OUTLINE_SEGMENTS, requested));
    }

    /**
     * Shoelace formula: half the sum of the cross products of consecutive vertices, wrapping from
     * the last vertex to the first.
     */
    private static double signedArea(List<Point> points) {
        double area = 0.0D;
        for (int index = 0; index < points.size(); index++) {
            Point first = points.get(index);
            Point second = points.get((index + 1) % points.size());
            area += first.x * second.z - second.x * first.z;
        }
        return area * 0.5D;
    }

    /**
     * A proper crossing means each segment's endpoints lie strictly on opposite sides of the
     * other, beyond a 1e-9 tolerance. Failing that, an endpoint that is collinear within the
     * tolerance and inside the other segment's bounding box counts as touching, which also catches
     * overlapping collinear edges.
     */
    private static boolean segmentsIntersect(Point a, Point b, Point c, Point d) {
        double abC = orientation(a, b, c);
        double abD = orientation(a, b, d);
        double cdA = orientation(c, d, a);
        double cdB = orientation(c, d, b);
        if (
            ((abC > 1.0E-9D && abD < -1.0E-9D) || (abC < -1.0E-9D && abD > 1.0E-9D))
                && ((cdA > 1.0E-9D && cdB < -1.0E-9D)
                || (cdA < -1.0E-9D && cdB > 1.0E-9D))
        ) return true;
        return (Math.abs(abC) <= 1.0E-9D && onSegment(a, b, c))
            || (Math.abs(abD) <= 1.0E-9D && onSegment(a, b, d))
            || (Math.abs(cdA) <= 1.0E-9D && onSegment(c, d, a))
            || (Math.abs(cdB) <= 1.0E-9D && onSegment(c, d, b));
    }

    /**
     * Twice the signed area of triangle a, b, c: positive when c lies to the left of a→b.
     */
    private static double orientation(Point a, Point b, Point c) {
        return cross(b.x - a.x, b.z - a.z, c.x - a.x, c.z - a.z);
    }

    /**
     * A bounding-box test only; callers combine it with a collinearity check.
     */
    private static boolean onSegment(Point a, Point b, Point point) {
        return point.x >= Math.min(a.x, b.x) - 1.0E-9D
            && point.x <= Math.max(a.x, b.x) + 1.0E-9D
            && point.z >= Math.min(a.z, b.z) - 1.0E-9D
            && point.z <= Math.max(a.z, b.z) + 1.0E-9D;
    }

    private static double cross(double firstX, double firstZ, double secondX, double secondZ) {
        return firstX * secondZ - firstZ * secondX;
    }

    private static double distanceSquared(Point first, Point second) {
        double dx = first.x - second.x;
        double dz = first.z - second.z;
        return dx * dx + dz * dz;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
