package fu.util;

import java.util.Arrays;

/** growable list of ints
*/
public class IntArrayList {

  private int[] values = new int[8];
  private int size = 0;

  public void add(int value) {
    if (size==values.length) values = Arrays.copyOf(values,size*2);
    values[size++] = value;
  }

  /** returns exactly the added values, in order
  */
  public int[] toArray() {
    return Arrays.copyOf(values,size);
  }
}
