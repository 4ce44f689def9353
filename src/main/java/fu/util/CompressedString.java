package fu.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** string kept as its UTF-8 bytes, which take less memory than a String's chars
*/
public class CompressedString {

  private final byte[] utf8;

  public CompressedString(String s) {
    this.utf8 = s.getBytes(StandardCharsets.UTF_8);
  }

  /** true for a String or CompressedString of the same text
  */
  @Override
  public boolean equals(Object o) {
    if (o instanceof CompressedString) return Arrays.equals(utf8,((CompressedString)o).utf8);
    return o instanceof String && toString().equals(o);
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return new String(utf8,StandardCharsets.UTF_8);
  }
}
