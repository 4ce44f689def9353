/*
 * Checks NavData against data/sample.nav, which is loaded once and shared by the tests. The tests
 * cover link attributes, crossing topology and positions, the nearest-crossing search and domains.
 * A memory-mapped load must return the same tables as a plain load. The expected numbers are the
 * contents of the sample file.
 */
package nav;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class NavDataTest {

  /**
   * Only read by the tests, so sharing one instance is enough.
   */
  private static NavData nav;

  @BeforeClass
  public static void load() throws Exception {
    nav = new NavData("data/sample.nav", false);
  }

  @Test
  public void mappedLoadGivesSameTables() throws Exception {
    // Each link is compared between the two loads, not just the counts.
    NavData m = new NavData("data/sample.nav", true);
    assertEquals(nav.getLinkCount(), m.getLinkCount());
    for (int l=0; l<nav.getLinkCount(); l++) {
      assertEquals(nav.getCrossingIDTo(l), m.getCrossingIDTo(l));
      assertEquals(nav.getLengthMeters(l), m.getLengthMeters(l));
      assertEquals(nav.goesCounterOneway(l), m.goesCounterOneway(l));
      assertEquals(nav.getNorthAngleTo(l), m.getNorthAngleTo(l));
    }
    assertEquals(nav.getCrossingLongE6(3), m.getCrossingLongE6(3));
    // A non-ASCII name checks that the mapped load decodes text.
    assertEquals("Mühlweg", m.getDomainName(103));
    assertArrayEquals(nav.getDomainLatsE6(103), m.getDomainLatsE6(103));
  }

  @Test
  public void linkAttributes() {
    assertEquals(0, nav.getCrossingIDFrom(0));
    assertEquals(1, nav.getCrossingIDTo(0));
    assertEquals(938, nav.getLengthMeters(0));
    assertEquals(34120000, nav.getLSIclass(0));
    assertEquals(50, nav.getMaxSpeedKMperHours(0));
    assertEquals(100, nav.getDomainID(0));
    assertEquals(0, nav.getDomainPosNrFrom(0));
    assertEquals(2, nav.getDomainPosNrTo(0));
    assertEquals(90, nav.getNorthAngleFrom(0));
    assertEquals(-90, nav.getNorthAngleTo(1));
    assertFalse(nav.goesCounterOneway(2));
    assertTrue(nav.goesCounterOneway(3));
  }

  @Test
  public void topologyAndPositions() {
    assertEquals(4, nav.getCrossingCount());
    assertArrayEquals(new int[] {1, 2}, nav.getLinksForCrossing(1));
    // Links 0 and 1 are each other's reverse; -1 marks a link with no reverse.
    assertEquals(1, nav.getReverseLink(0));
    assertEquals(0, nav.getReverseLink(1));
    assertEquals(-1, nav.getReverseLink(4));
    // Crossing 3 is isolated, and the assertion below checks that it has no links.
    assertTrue(nav.isIsolatedCrossing(3));
    assertFalse(nav.isIsolatedCrossing(0));
    assertEquals(0, nav.getLinksForCrossing(3).length);
    assertEquals(48402248, nav.getCrossingLatE6(2));
    assertEquals(10002709, nav.getCrossingLongE6(1));
  }

  /**
   * The expectation of crossing 1 over the closer isolated crossing 3 pins that isolated crossings
   * are not returned.
   */
  @Test
  public void nearestCrossing() {
    // crossing 1 lies 200 m east, crossing 2 250 m north, isolated crossing 3 55 m north
    assertEquals(1, nav.getNearestCrossing(48400000, 10000000));
    // The query point is domain 100's first point, where link 0 starts at crossing 0.
    assertEquals(0, nav.getNearestCrossing(48400000, 9990000));
    // The point lies 17752 microdegrees, about 1974 m, north of crossing 2.
    assertEquals(-1, nav.getNearestCrossing(48420000, 10000000));
  }

  @Test
  public void domains() {
    assertEquals(100, nav.getDomainMinID());
    assertEquals(103, nav.getDomainMaxID());
    assertEquals("Hauptstraße", nav.getDomainName(100));
    // Domain 101 exists without a name, while 102 is no domain, so both names are null.
    assertTrue(nav.isDomain(101));
    assertNull(nav.getDomainName(101));
    assertFalse(nav.isDomain(102));
    assertNull(nav.getDomainName(102));
    assertNull(nav.getDomainLatsE6(102));
    assertArrayEquals(new int[] {48400000, 48400000, 48400000}, nav.getDomainLatsE6(100));
    assertArrayEquals(new int[] {9990000, 9996000, 10002709}, nav.getDomainLongsE6(100));
  }
}
