/*
 * Loads a road network from one binary file into parallel arrays and answers lookups on it by
 * integer index. The constructor reads, in fixed order, a profile name, the link table, the
 * crossing table and the domain table, then builds two derived structures: a map from crossing ID
 * to the first link leaving it, and a spatial index of padded crossing boxes. Links must be stored
 * in runs that share a from-crossing, because the per-crossing link lookups walk that contiguous
 * run from its first index. Domains are addressed by ID minus the minimum domain ID, and entries
 * with a negative class carry no name or geometry.
 */
package nav;

import fu.geo.SimpleSpatialIndex;
import fu.geo.Spherical;
import fu.util.ByteBufferDataInputStream;
import fu.util.CompressedString;
import fu.util.IntArrayList;
import fu.util.SysUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/** object that contains loaded data for navigation services
*/
public class NavData {

  /**
   * Value of the per-link tag byte that goesCounterOneway tests for.
   */
  private static final byte TAG_COUNTER_ONEWAY = 'C';

  // data per link id
  private int[] d_id = null;
  /**
   * All per-link arrays share one index, the link's position in the file; links are expected in
   * runs sharing the same from-crossing, which the crossing-to-link map, getLinksForCrossing and
   * getReverseLink depend on.
   */
  private int[] crossingIDfrom = null;
  private byte[] crossingPartNrFrom = null;
  private int[] crossingIDto = null;
  private byte[] crossingPartNrTo = null;
  private short[] meters = null;
  private int[] lsiclass = null;
  private byte[] tag = null;   // 'C' = goes counter oneway
  private short[] maxspeed = null;
  private short[] posnr_from = null;
  private short[] posnr_to = null;
  /**
   * Angles are stored in units of two degrees so that a byte can cover the full circle; the
   * getters multiply by two.
   */
  private byte[] north_angle_from = null;
  private byte[] north_angle_to = null;
  // bounding box of link geometry
  private int[] pos_min_latE6 = null;
  private int[] pos_max_latE6 = null;
  private int[] pos_min_lonE6 = null;
  private int[] pos_max_lonE6 = null;


  // data per crossing id
  private int[] crossing_id_to_linkindex = null;
  /**
   * Crossing coordinates in millionths of a degree, indexed by crossing ID.
   */
  private int[] crossing_latE6 = null;
  private int[] crossing_longE6 = null;

  // data per domain
  private int min_d_id = -1;
  /**
   * Domain arrays are indexed by domain ID minus min_d_id.
   */
  private int max_d_id = -1;
  private CompressedString[] d_realname = null;
  private int[] d_lsiclass = null;
  /**
   * Per-domain geometry, left null for slots whose class is negative.
   */
  private int[][] d_latE6 = null;
  private int[][] d_longE6 = null;

  // data per ALTpotential
  private byte[][] ALTpotentials24bit = null;
  private byte[][] ALTpotentialsInv24bit = null;
  private int ALTpotentialsCrossingCostsFlags = 0;

  // post-load overall infos
  private double min_long = 0;
  /**
   * Degree bounds derived only from domain geometry points, not from crossing positions; they size
   * the crossing spatial index.
   */
  private double max_long = 0;
  private double min_lat = 0;
  private double max_lat = 0;
  private String profileName = null;

  private SimpleSpatialIndex crossingSpatialIndex = null;

  /**
   * Reads the whole file eagerly: mapped selects the ByteBufferDataInputStream reader, otherwise a
   * buffered stream with a 100000-byte buffer is used. Every read follows the file layout in
   * order, so any change to a field's position or width here must match the file format exactly.
   */
  public NavData(String storageFileName, boolean mapped) throws Exception {

    File inFile = new File(storageFileName);
    System.out.println("Start navigation service ("+SysUtil.freeMB()+" MB free)");
    System.out.println("Read tables from file "+inFile.toString()+"..." );
    DataInputStream di = null;
    ByteBufferDataInputStream bbdi = null;
    if (mapped) {
      bbdi = new ByteBufferDataInputStream(inFile);
    }
    else {
      di = new DataInputStream(new BufferedInputStream(new FileInputStream(inFile),100000));
    }

    int count = 0;
    
    this.profileName = (mapped) ? bbdi.readUTF() : di.readUTF();
    
    count = (mapped) ? bbdi.readInt() : di.readInt();
    
    System.out.println("link table contains "+count+" entries"+
                    " - creating memory structure");
    d_id = new int[count];
    crossingIDfrom = new int[count];
    crossingPartNrFrom = new byte[count];
    crossingIDto = new int[count];
    crossingPartNrTo = new byte[count];
    meters = new short[count];
    lsiclass = new int[count];
    tag = new byte[count];
    maxspeed = new short[count];
    posnr_from = new short[count];
    posnr_to = new short[count];
    pos_min_latE6 = new int[count];
    pos_max_latE6 = new int[count];
    pos_min_lonE6 = new int[count];
    pos_max_lonE6 = new int[count];
    north_angle_from = new byte[count];
    north_angle_to = new byte[count];
    
    System.out.println("memory structure created ("+SysUtil.freeMB()+" MB free)");
    // Fields of one link are read in file order; changing their sequence or widths shifts every
    // later read.
    for (int t=0; t<count; t++) {
      
      // console output for larger transfers
      if (t%(1000*500)==0) { 
        // The product is computed as a long so large tables cannot overflow it: for t = 25,000,000
        // an int product of 2,500,000,000 would exceed Integer.MAX_VALUE.
        System.out.println("\n"+((t*100L)/count)+"%");
      }
      // A dot every 10,000 entries, a percentage line every 500,000.
      if (t%(1000*10)==0) {
        System.out.print(".");
      }
      
      // read/entry into memory structure
      d_id[t] = (mapped) ? bbdi.readInt() : di.readInt();
      crossingIDfrom[t] = (mapped) ? bbdi.readInt() : di.readInt();
      crossingPartNrFrom[t] = (mapped) ? bbdi.readByte() : di.readByte();
      crossingIDto[t] = (mapped) ? bbdi.readInt() : di.readInt();
      crossingPartNrTo[t] = (mapped) ? bbdi.readByte() : di.readByte();
      meters[t] = (mapped) ? bbdi.readShort() : di.readShort();
      lsiclass[t] = (mapped) ? bbdi.readInt() : di.readInt();
      tag[t] = (mapped) ? bbdi.readByte() : di.readByte();
      maxspeed[t] = (mapped) ? bbdi.readShort() : di.readShort();
      posnr_from[t] = (mapped) ? bbdi.readShort() : di.readShort();
      posnr_to[t] = (mapped) ? bbdi.readShort() : di.readShort();
      pos_min_latE6[t] = (mapped) ? bbdi.readInt() : di.readInt();
      pos_max_latE6[t] = (mapped) ? bbdi.readInt() : di.readInt();
      pos_min_lonE6[t] = (mapped) ? bbdi.readInt() : di.readInt();
      pos_max_lonE6[t] = (mapped) ? bbdi.readInt() : di.readInt();
      north_angle_from[t] = (mapped) ? bbdi.readByte() : di.readByte();
      north_angle_to[t] = (mapped) ? bbdi.readByte() : di.readByte();
    }
    System.out.println("");
    System.out.println("link table loaded ("+SysUtil.freeMB()+" MB free)");
    
    // read count of crossings
    count = (mapped) ? bbdi.readInt() : di.readInt();
    System.out.println("crossing table contains "+count+" entries"+
                    " - create structure crossingID->link index");
    // Each crossing ID maps to the index of the first link leaving it, or -1 if no link leaves it;
    // every crossingIDfrom value must be below the crossing count, or the store below indexes out
    // of bounds.
    this.crossing_id_to_linkindex = new int[count];
    for (int t=0; t<this.crossing_id_to_linkindex.length; t++) {
        this.crossing_id_to_linkindex[t] = -1;
    }
    int lastID = -1;
    for (int t=0; t<this.crossingIDfrom.length; t++) {
        // Only the first link of each run sets the entry; if a crossing ID reappears after another
        // ID came between, its entry is already set and the process exits. Example: from-crossings
        // 4,4,7,4 set entry 4 to 0 and entry 7 to 2, then stop at index 3.
        if (lastID != this.crossingIDfrom[t]) {
            if (this.crossing_id_to_linkindex[this.crossingIDfrom[t]]>=0) {
                System.out.println("Crossing ID "+this.crossingIDfrom[t]+" already set to "+ 
                  this.crossing_id_to_linkindex[this.crossingIDfrom[t]]+
                  " - this should never happen");
                System.exit(1);
            }
            this.crossing_id_to_linkindex[this.crossingIDfrom[t]] = t;
        }
        lastID = this.crossingIDfrom[t];
    }
    System.out.println("structure crossingID->link index created ("+SysUtil.freeMB()+" MB free)");
      
    System.out.println("create structure for crossing positions");
    crossing_longE6 = new int[count];
    crossing_latE6 = new int[count];    
    System.out.println("structure for crossing positions created ("+SysUtil.freeMB()+" MB free)");
    for (int t=0; t<count; t++) {
      
      // console output for larger transfers
      if (t%(1000*500)==0) { 
        System.out.println("\n"+((t*100L)/count)+"%");
      }
      if (t%(1000*10)==0) {
        System.out.print(".");
      }
      
      // read/entry into memory structure
      crossing_longE6[t] = (mapped) ? bbdi.readInt() : di.readInt();
      crossing_latE6[t] = (mapped) ? bbdi.readInt() : di.readInt();
    }
    System.out.println("");
    System.out.println("crossing table loaded ("+SysUtil.freeMB()+" MB free)");

    // read extra values
    min_d_id = (mapped) ? bbdi.readInt() : di.readInt();
    max_d_id = (mapped) ? bbdi.readInt() : di.readInt();
    
    // read domain count
    count = (mapped) ? bbdi.readInt() : di.readInt();
    System.out.println("domain table contains "+count+" entries"+
                    " - creating memory structure");
    d_realname = new CompressedString[count];
    d_lsiclass = new int[count];
    d_longE6 = new int[count][];
    d_latE6 = new int[count][];

    // Running bounds over all domain points; they only change when at least one point is read.
    int d_long_min = Integer.MAX_VALUE;
    int d_long_max = Integer.MIN_VALUE+1;
    int d_lat_min = Integer.MAX_VALUE;
    int d_lat_max = Integer.MIN_VALUE+1;
    
    System.out.println("memory structure created ("+SysUtil.freeMB()+" MB free)");   
    for (int t=0; t<count; t++) {    
      // console output for larger transfers
      if (t%(1000*500)==0) { 
        System.out.println("\n"+Math.round(((t*100.0)/count))+"%");
      }
      if (t%(1000*10)==0) {
        System.out.print(".");
      }
      // read/entry into memory structure
      this.d_lsiclass[t] = (mapped) ? bbdi.readInt() : di.readInt();
      // A negative class marks an empty domain slot: nothing more is read for it, and its name and
      // geometry stay null.
      if (this.d_lsiclass[t]>=0) {
        this.d_realname[t] = new CompressedString((mapped) ? bbdi.readUTF() : di.readUTF());        
        if (this.d_realname[t].equals("")) this.d_realname[t] = null;
        // The point count is a signed short, so one domain can hold at most 32767 points.
        short pointCount = (mapped) ? bbdi.readShort() : di.readShort();
        this.d_longE6[t] = new int[pointCount];
        this.d_latE6[t] = new int[pointCount];
        for (int h=0; h<pointCount; h++) {
          int longE6 = (mapped) ? bbdi.readInt() : di.readInt();
          int latE6 = (mapped) ? bbdi.readInt() : di.readInt();
          if (longE6 > d_long_max) d_long_max = longE6;
          if (longE6 < d_long_min) d_long_min = longE6;
          if (latE6 > d_lat_max) d_lat_max = latE6;
          if (latE6 < d_lat_min) d_lat_min = latE6;
          this.d_longE6[t][h] = longE6;
          this.d_latE6[t][h] = latE6;
        }
      }
    }

    // set overall geo range
    this.min_long = ((double)d_long_min)/1000000;
    this.max_long = ((double)d_long_max)/1000000;
    this.min_lat = ((double)d_lat_min)/1000000;
    this.max_lat = ((double)d_lat_max)/1000000;
    
    System.out.println("");
    System.out.println("domain table loaded ("+SysUtil.freeMB()+" MB free)");
    if (mapped) bbdi.close(); else di.close();
    
    crossingSpatialIndex = new SimpleSpatialIndex(min_lat,min_long,max_lat,max_long,SIMPLE_SPATIAL_INDEX_GRID);
    // Padding in degrees for NEAREST_CROSSING_THRESHOLD meters: the latitude span is measured
    // north of max_lat, and the longitude span is the larger of the eastward spans at max_lat and
    // min_lat, since a fixed distance spans more degrees of longitude farther from the equator.
    double latRange = Spherical.latitudeNorthOf(max_lat,max_long,NEAREST_CROSSING_THRESHOLD) - max_lat;
    double longRange = Math.max(
      Spherical.longitudeEastOf(max_lat,max_long,NEAREST_CROSSING_THRESHOLD) - max_long,
      Spherical.longitudeEastOf(min_lat,max_long,NEAREST_CROSSING_THRESHOLD) - max_long
    );
    // Isolated crossings are not added to the spatial index.
    for (int t=0; t<crossing_latE6.length; t++) {
        if (t%100000==0) System.out.print(".");
        // Each linked crossing is added as a box widened by those ranges on every side, so a query
        // point within the threshold of the crossing falls inside its box.
        if (this.crossing_id_to_linkindex[t]>=0) {
            double cLat = ((double)crossing_latE6[t])/1000000;
            double cLong = ((double)crossing_longE6[t])/1000000;
            crossingSpatialIndex.add(t, 
                cLat-latRange, cLong-longRange, cLat+latRange, cLong+longRange, 
                true);
        }
    }
    System.out.println();
    System.out.println("Compress Index");
    crossingSpatialIndex.compress();
    System.out.println("SimpleSpatialIndex for crossings created");
  }
  
  

  public int getLinkCount() {
    // Every per-link array has this same length.
    return this.crossingIDfrom.length;
  }

  public int getCrossingIDFrom(int linkID) {
    return this.crossingIDfrom[linkID];
  }

  public int getCrossingIDTo(int linkID) {
    return this.crossingIDto[linkID];
  }

  public int getLengthMeters(int linkID) {
    // Stored as a signed short, so values lie between -32768 and 32767 meters.
    return this.meters[linkID];
  }

  public int getLSIclass(int linkID) {
    return this.lsiclass[linkID];
  }

  public boolean goesCounterOneway(int linkID) {
    return this.tag[linkID]==TAG_COUNTER_ONEWAY; 
  }

  public int getMaxSpeedKMperHours(int linkID) {
    return this.maxspeed[linkID];
  }

  /** returns domain this link belongs to
  */
  public int getDomainID(int linkID) {
    return this.d_id[linkID];
  }

  /** returns position nr in the domain geometry where the link starts (crossing from)
  */
  public int getDomainPosNrFrom(int linkID) {
    return this.posnr_from[linkID];
  }

  /** returns position nr in the domain geometry where the link ends (crossing to)
  */
  public int getDomainPosNrTo(int linkID) {
    return this.posnr_to[linkID];
  }

  /** returns north angle of link in degrees, stored in steps of two degrees
  */
  public int getNorthAngleFrom(int linkID) {
    // Example: a stored 45 gives 90 degrees.
    return this.north_angle_from[linkID]*2;
  }

  /** returns north angle of link in degrees, stored in steps of two degrees
  */
  public int getNorthAngleTo(int linkID) {
    return this.north_angle_to[linkID]*2;
  }

  /**
  * returns reverse link in the the network or -1 if not exists
  */
  public int getReverseLink(int linkID) {
    int fromCrossing = this.crossingIDfrom[linkID];
    int toCrossing = this.crossingIDto[linkID];
    short posFrom = this.posnr_from[linkID];
    short posTo = this.posnr_to[linkID];
    int domainID = this.d_id[linkID];

    // Scans the run of links leaving toCrossing for one that returns to fromCrossing in the same
    // domain with swapped position numbers; the i>=0 test ends the loop at once when toCrossing
    // has no outgoing links. Example: link 5→9 in domain 12 at positions 3→7 is reversed by a link
    // 9→5 in domain 12 at positions 7→3.
    for(int i=this.crossing_id_to_linkindex[toCrossing];i>=0&&i<this.crossingIDto.length&&this.crossingIDfrom[i]==toCrossing;i++) {
      if (this.crossingIDto[i]==fromCrossing && this.d_id[i]==domainID && posTo==this.posnr_from[i] && posFrom==this.posnr_to[i]) return i;
    }
    return -1;
  }

  public int getCrossingCount() {
    return this.crossing_latE6.length;
  }

  public boolean isIsolatedCrossing(int crossingID) {
    // True when no link starts at the crossing; such crossings are also left out of the spatial
    // index.
    return this.crossing_id_to_linkindex[crossingID] < 0;
  }

  public int getCrossingLatE6(int crossingID) {
    return this.crossing_latE6[crossingID];
  }

  public int getCrossingLongE6(int crossingID) {
     return this.crossing_longE6[crossingID];
  }

  public int[] getLinksForCrossing(int crossingID)  {
    IntArrayList link = new IntArrayList();
    // Walks the run of links from the crossing's first link until the from-crossing changes; an
    // isolated crossing yields an empty array.
    int i = this.crossing_id_to_linkindex[crossingID];
    if (i >= 0) {
    for(;i<this.crossingIDfrom.length && this.crossingIDfrom[i]==crossingID;i++)
      link.add(i);
    }
    return link.toArray();
  }

  private static final double NEAREST_CROSSING_THRESHOLD = 500; // meters
  private static final int SIMPLE_SPATIAL_INDEX_GRID = 1000;

  public int getNearestCrossing(int latE6, int longE6) {
    double lat = ((double)latE6)/1000000;
    double lon = ((double)longE6)/1000000;
    double nearestDistSq = 100000;
    int nearest = -1;
    // A point query works because the boxes were padded when they were added. Candidates are
    // ranked by squared degree differences, with longitude scaled by the cosine of the latitude.
    // Only the winner is then checked in meters.
    double cosLat = Math.cos(Math.toRadians(lat));
    for (int i : crossingSpatialIndex.candidates(lat,lon,lat,lon)) {
      // Example: at latitude 60 the cosine is 0.5, so a longitude gap of 0.002 degrees weighs the
      // same as 0.001 degrees of latitude.
      double dl = (((double)crossing_longE6[i])/1000000 - lon)*cosLat;
      double dt = ((double)crossing_latE6[i])/1000000 - lat;
      double d = dl*dl+dt*dt;
      if (d < nearestDistSq) {
        nearest = i;
        nearestDistSq = d;
      }
    }
    // No padded box contained the query point.
    if (nearest < 0) return -1;
    double dMeters = Spherical.greatCircleMeters(lat, lon, 
      ((double)crossing_latE6[nearest])/1000000,(double)crossing_longE6[nearest]/1000000);
    // The flat ranking inside square boxes can still pick a winner beyond the threshold: a point
    // at the corner of a padded box lies about 707 meters from its crossing, so such results are
    // rejected.
    if (dMeters > NEAREST_CROSSING_THRESHOLD) return -1;
    return nearest;
  }

  public int getDomainMinID() {
    return this.min_d_id;
  }

  public int getDomainMaxID() {
    return this.max_d_id;
  }

  public boolean isDomain(int domainID) {
    // With min_d_id 1000, ID 1003 reads slot 3; IDs outside the loaded range raise an index
    // exception.
    return this.d_lsiclass[domainID-this.min_d_id]>=0;
  }

  public String getDomainName(int domainID) {
    // Null both for empty slots and for domains stored without a name.
    if (this.d_lsiclass[domainID-this.min_d_id]<0 || this.d_realname[domainID-this.min_d_id]==null) return null;
    return this.d_realname[domainID-this.min_d_id].toString();
  }

  public int[] getDomainLatsE6(int domainID) {
    if (this.d_lsiclass[domainID-this.min_d_id]<0) return null;
    // Returns the loaded array itself, so callers share and can alter the stored geometry.
    return this.d_latE6[domainID-this.min_d_id];
  }

  public int[] getDomainLongsE6(int domainID) {
    if (this.d_lsiclass[domainID-this.min_d_id]<0) return null;
    // Same null rule and shared array as getDomainLatsE6, for the longitudes.
    return this.d_longE6[domainID-this.min_d_id];
  }

 
}
