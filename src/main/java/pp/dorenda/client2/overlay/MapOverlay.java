/*
 * Base for map overlays: configure supplies the projection and viewport size, after which
 * subclasses convert between degrees, integer microdegrees and pixels and draw their content in
 * paint. Degrees are rounded to microdegrees before projecting, so 47.1234567 becomes 47123457.
 */
package pp.dorenda.client2.overlay;

import java.awt.Graphics2D;

import pp.dorenda.client2.core.Projection;

public abstract class MapOverlay
{
	/**
	 * Null until configure runs, so any conversion called earlier throws NullPointerException.
	 */
	private Projection projection = null;

	private int width = 0;
	private int height = 0;

	public final void configure(Projection projection, int width, int height)
	{
		this.projection = projection;
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public final double[] geo2pixelE6(int lat, int lon)
	{
		return projection.geo2pixel(lat, lon);
	}

	public final double[] geo2pixel(double lat, double lon)
	{
		return projection.geo2pixel((int)Math.round(lat * 1e6),
					    (int)Math.round(lon * 1e6));
	}

	public int[] pixel2geoE6(double x, double y)
	{
		return projection.pixel2geo(x, y);
	}

	public double[] pixel2geo(double x, double y)
	{
		int[] coords = projection.pixel2geo(x, y);

		return new double[] {coords[0] / 1e6, coords[1] / 1e6};
	}

	/* The actual overlay implementations render their contents here. */
	public abstract void paint(Graphics2D g);
}
