package fu.util;

/** system helpers
*/
public class SysUtil {

  /** returns the memory the JVM can still allocate (its maximum less what is in use), in MB
  */
  public static long freeMB() {
    Runtime r = Runtime.getRuntime();
    return (r.maxMemory()-(r.totalMemory()-r.freeMemory()))/(1024*1024);
  }
}
