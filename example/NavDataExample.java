/*
 * Loads a navigation file, prints its link, crossing and domain counts, then finds the crossing
 * nearest to a given or default position and lists that crossing's links. It then stands in for
 * the map client: it builds a linear projection over the crossings' bounding box, configures an
 * overlay with it, paints every link and the nearest crossing into a 400 x 400 image, and can save
 * that image as a PNG. The overlay must be configured before it paints or converts positions,
 * because it converts through the projection it was given.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;

import nav.NavData;
import pp.dorenda.client2.core.Projection;
import pp.dorenda.client2.overlay.MapOverlay;

/** loads a navigation file, prints its counts and the nearest crossing to a position with its
* links, then plays the map client: it paints an overlay of the links into a 400 x 400 image.
* Arguments: file [mapped] [lat lon] [--png out.png]
*/
public class NavDataExample {

  public static void main(String[] args) throws Exception {
    boolean mapped = false;
    String png = null;
    List<Double> pos = new ArrayList<>();
    // args[0] is the file, so parsing starts at 1; "--png" takes the following argument, and each
    // other argument is read as a number, the first two being latitude and longitude in degrees.
    for (int i=1; i<args.length; i++) {
      if (args[i].equals("mapped")) mapped = true;
      else if (args[i].equals("--png")) png = args[++i];
      else pos.add(Double.parseDouble(args[i]));
    }
    NavData nav = new NavData(args[0], mapped);
    // Domain ids form a range that can have gaps, so only ids passing isDomain are counted; with
    // ids 100 to 103 where only 102 is not a domain, this gives 3.
    long domains = IntStream.rangeClosed(nav.getDomainMinID(), nav.getDomainMaxID()).filter(nav::isDomain).count();
    System.out.println("links: "+nav.getLinkCount()+", crossings: "+nav.getCrossingCount()+", domains: "+domains);

    // The default position is the first crossing that is not isolated, since an isolated crossing
    // has no links to list.
    int first = 0;
    while (nav.isIsolatedCrossing(first)) first++;
    // Degrees become microdegrees by scaling and rounding, e.g. 48.4 gives 48400000.
    int latE6 = pos.isEmpty() ? nav.getCrossingLatE6(first) : (int)Math.round(pos.get(0)*1e6);
    int lonE6 = pos.isEmpty() ? nav.getCrossingLongE6(first) : (int)Math.round(pos.get(1)*1e6);
    int nearest = nav.getNearestCrossing(latE6, lonE6);
    // A negative id means the search found no crossing.
    if (nearest < 0) {
      System.out.println("no crossing within 500 m of "+latE6/1e6+", "+lonE6/1e6+": none found");
    }
    else {
      System.out.println("nearest crossing "+nearest+" at "+nav.getCrossingLatE6(nearest)/1e6+", "+nav.getCrossingLongE6(nearest)/1e6);
      for (int l : nav.getLinksForCrossing(nearest)) {
        System.out.println("  link "+l+" to crossing "+nav.getCrossingIDTo(l)+": "+nav.getLengthMeters(l)+" m, max "+
          nav.getMaxSpeedKMperHours(l)+" km/h, counter-oneway "+nav.goesCounterOneway(l)+", reverse link "+
          nav.getReverseLink(l)+", domain "+nav.getDomainName(nav.getDomainID(l)));
      }
    }

    // The map client's part: a linear projection of the crossings' bounding box, north up, with a 20 pixel margin.
    int n = nav.getCrossingCount();
    // The box spans all crossings, isolated ones included; with no crossings getAsInt throws.
    int minLat = IntStream.range(0, n).map(nav::getCrossingLatE6).min().getAsInt();
    int maxLat = IntStream.range(0, n).map(nav::getCrossingLatE6).max().getAsInt();
    int minLon = IntStream.range(0, n).map(nav::getCrossingLongE6).min().getAsInt();
    int maxLon = IntStream.range(0, n).map(nav::getCrossingLongE6).max().getAsInt();
    Projection projection = new Projection() {
      public double[] geo2pixel(int lat, int lon) {
        // Longitude maps onto x from 20 to 380 and latitude onto y from 380 to 20, so maxLat gives
        // y = 20 and north is up.
        return new double[] {20+(lon-minLon)*360.0/(maxLon-minLon), 20+(maxLat-lat)*360.0/(maxLat-minLat)};
      }
      public int[] pixel2geo(double x, double y) {
        // Inverts geo2pixel and returns {latE6, lonE6} as the interface requires.
        return new int[] {(int)Math.round(maxLat-(y-20)*(maxLat-minLat)/360.0), (int)Math.round(minLon+(x-20)*(maxLon-minLon)/360.0)};
      }
    };
    MapOverlay overlay = new MapOverlay() {
      public void paint(Graphics2D g) {
        g.setColor(Color.BLUE);
        // Each link is drawn from its start crossing to its end crossing, so a link and its
        // reverse draw the same segment.
        for (int l=0; l<nav.getLinkCount(); l++) {
          int from = nav.getCrossingIDFrom(l), to = nav.getCrossingIDTo(l);
          double[] a = geo2pixelE6(nav.getCrossingLatE6(from), nav.getCrossingLongE6(from));
          double[] b = geo2pixelE6(nav.getCrossingLatE6(to), nav.getCrossingLongE6(to));
          g.draw(new Line2D.Double(a[0], a[1], b[0], b[1]));
        }
        // A red circle of radius 6 is centred on the nearest crossing.
        if (nearest >= 0) {
          double[] p = geo2pixel(nav.getCrossingLatE6(nearest)/1e6, nav.getCrossingLongE6(nearest)/1e6);
          g.setColor(Color.RED);
          g.draw(new Ellipse2D.Double(p[0]-6, p[1]-6, 12, 12));
        }
      }
    };
    // Both paint and the later geo2pixel and pixel2geo calls convert through the projection given
    // here.
    overlay.configure(projection, 400, 400);
    BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    // A new TYPE_INT_RGB image starts black, so it is filled white first.
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 400, 400);
    overlay.paint(g);
    if (png != null) ImageIO.write(image, "png", new File(png));
    if (nearest >= 0) {
      // The nearest crossing goes to pixels and back; pixel2geo returns degrees, so the printed
      // values match its position up to rounding.
      double[] p = overlay.geo2pixel(nav.getCrossingLatE6(nearest)/1e6, nav.getCrossingLongE6(nearest)/1e6);
      double[] geo = overlay.pixel2geo(p[0], p[1]);
      System.out.println("crossing "+nearest+" at pixel "+p[0]+", "+p[1]+"; pixel2geo gives "+geo[0]+", "+geo[1]);
    }
  }
}
