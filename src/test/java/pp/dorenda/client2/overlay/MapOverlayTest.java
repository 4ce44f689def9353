/*
 * Checks that MapOverlay's degree methods wrap the configured projection: geo2pixel rounds degrees
 * to microdegrees before calling it, and pixel2geo divides its result by 1e6.
 */
package pp.dorenda.client2.overlay;

import static org.junit.Assert.*;

import java.awt.Graphics2D;

import org.junit.Test;

import pp.dorenda.client2.core.Projection;

public class MapOverlayTest
{
	@Test
	public void convertsDegreesToAndFromMicrodegrees()
	{
		int[] seen = new int[2];
		MapOverlay overlay = new MapOverlay()
		{
			public void paint(Graphics2D g)
			{
			}
		};
		overlay.configure(new Projection()
		{
			public double[] geo2pixel(int latE6, int lonE6)
			{
				seen[0] = latE6;
				seen[1] = lonE6;
				return new double[] {1, 2};
			}

			public int[] pixel2geo(double x, double y)
			{
				return new int[] {48400000, 10002709};
			}
		}, 400, 400);
		assertArrayEquals(new double[] {1, 2}, overlay.geo2pixel(48.1234567, 9.9876543), 0);
		// 48.1234567 scales to 48123456.7 and rounds to 48123457; 9.9876543 gives 9987654.
		assertArrayEquals(new int[] {48123457, 9987654}, seen);
		assertArrayEquals(new double[] {48.4, 10.002709}, overlay.pixel2geo(1, 2), 1e-9);
	}
}
