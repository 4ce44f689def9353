package fu.geo;

/** distances and offsets on a sphere of the earth's mean radius; degrees in and out
*/
public class Spherical {

  private static final double EARTH_RADIUS_METERS = 6371000;

  /** returns the great circle distance in meters (haversine)
  */
  public static double greatCircleMeters(double lat1, double lon1, double lat2, double lon2) {
    double sLat = Math.sin(Math.toRadians(lat2-lat1)/2);
    double sLon = Math.sin(Math.toRadians(lon2-lon1)/2);
    double a = sLat*sLat+Math.cos(Math.toRadians(lat1))*Math.cos(Math.toRadians(lat2))*sLon*sLon;
    return 2*EARTH_RADIUS_METERS*Math.asin(Math.min(1,Math.sqrt(a)));
  }

  /** returns the latitude that lies the given meters north
  */
  public static double latitudeNorthOf(double lat, double lon, double meters) {
    return lat+Math.toDegrees(meters/EARTH_RADIUS_METERS);
  }

  /** returns the longitude that lies the given meters east along the parallel at lat
  */
  public static double longitudeEastOf(double lat, double lon, double meters) {
    return lon+Math.toDegrees(meters/(EARTH_RADIUS_METERS*Math.cos(Math.toRadians(lat))));
  }
}
