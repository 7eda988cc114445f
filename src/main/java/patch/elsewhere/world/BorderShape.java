package patch.elsewhere.world;

/**
 * SQUARE and CIRCLE use radius, RECTANGLE halfWidth/halfHeight, ELLIPSE radiusX/radiusZ and
 * POLYGON its points. Sent by ordinal, so the order is part of the protocol.
 */
public enum BorderShape {
    SQUARE,
    CIRCLE,
    RECTANGLE,
    ELLIPSE,
    POLYGON
}
