/*
 * Declares drawing operations that take a Graphics target and geographic JTS coordinates: lines,
 * polygons with an optional alpha value, multipolygons with holes, flags, position markers and
 * text, plus geo2Pixel for turning a coordinate into a screen point.
 */
package pp.dorenda.client2.additional;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

public interface AdditionalPainterUtility {
	void paintLine(Graphics g, Color color, Coordinate[] coordinates, int thickness, int style);
	void paintPolygon(Graphics g, Color color, Coordinate[] coordinates);
	// Painting a polygon with alpha channel
    void paintPolygon(Graphics g, Color color, Coordinate[] coordinates, int alphaComponent);
	void paintMultipolygon(Graphics g, Color color, ArrayList<Coordinate[]> outerRings, ArrayList<Coordinate[]> innerRings, int alphaComponent);
	void paintFlag(Graphics g, Color color, Coordinate coordinate, String icon);
	void paintPositionMarker(Graphics g, Color color, Coordinate coordinate, int radius, String matrix, double[] opacity, int[] evenRoundRectRadius);
	/**
	 * Unlike the other methods, text is placed by a pixel Point, so a caller holding a Coordinate
	 * can convert it first with geo2Pixel.
	 */
	void paintText(Graphics g, Point position, Color color, String text);

	Point geo2Pixel(Coordinate coordinate);
}
