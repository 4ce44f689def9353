package pp.dorenda.client2.core;

/**
 * Converts between microdegrees and pixels. The map client that shows overlays implements it
 * and hands it in through MapOverlay.configure.
 */
public interface Projection
{
	/** returns {x, y} */
	double[] geo2pixel(int latE6, int lonE6);

	/** returns {latE6, lonE6} */
	int[] pixel2geo(double x, double y);
}
