package fu.geo;

import fu.util.IntArrayList;

import java.util.Arrays;

/** grid x grid raster of cells over a lat/lon range; each cell keeps the ids of the boxes that touch it
*/
public class SimpleSpatialIndex {

  private final double minLat;
  private final double minLon;
  private final double maxLat;
  private final double maxLon;
  private final int grid;
  private IntArrayList[] adding;
  private int[][] cells = null;

  public SimpleSpatialIndex(double minLat, double minLon, double maxLat, double maxLon, int grid) {
    this.minLat = minLat;
    this.minLon = minLon;
    this.maxLat = maxLat;
    this.maxLon = maxLon;
    this.grid = grid;
    this.adding = new IntArrayList[grid*grid];
  }

  /** registers id in every cell the box touches; with clip, parts beyond the range go to the
  * border cells, without it a box wholly beyond the range is left out
  */
  public void add(int id, double minLat, double minLon, double maxLat, double maxLon, boolean clip) {
    if (!clip && (maxLat<this.minLat || minLat>this.maxLat || maxLon<this.minLon || minLon>this.maxLon)) return;
    for (int r=row(minLat); r<=row(maxLat); r++) {
      for (int c=col(minLon); c<=col(maxLon); c++) {
        if (adding[r*grid+c]==null) adding[r*grid+c] = new IntArrayList();
        adding[r*grid+c].add(id);
      }
    }
  }

  /** ends the adding and turns the cells into int arrays
  */
  public void compress() {
    cells = new int[adding.length][];
    for (int i=0; i<adding.length; i++) {
      if (adding[i]!=null) cells[i] = adding[i].toArray();
    }
    adding = null;
  }

  /** returns each id registered in the cells the box touches; a box beyond the range is clipped
  * to the border cells
  */
  public int[] candidates(double minLat, double minLon, double maxLat, double maxLon) {
    IntArrayList ids = new IntArrayList();
    for (int r=row(minLat); r<=row(maxLat); r++) {
      for (int c=col(minLon); c<=col(maxLon); c++) {
        if (cells[r*grid+c]!=null) for (int id : cells[r*grid+c]) ids.add(id);
      }
    }
    return Arrays.stream(ids.toArray()).distinct().toArray();
  }

  private int row(double lat) {
    return cell((lat-minLat)/(maxLat-minLat));
  }

  private int col(double lon) {
    return cell((lon-minLon)/(maxLon-minLon));
  }

  private int cell(double fraction) {
    return Math.max(0,Math.min(grid-1,(int)Math.floor(fraction*grid)));
  }
}
