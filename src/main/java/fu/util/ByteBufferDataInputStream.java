package fu.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/** reads what DataOutputStream wrote (big-endian) from a read-only memory mapping of a whole file
*/
public class ByteBufferDataInputStream {

  private final RandomAccessFile file;
  private final MappedByteBuffer buffer;

  public ByteBufferDataInputStream(File inFile) throws IOException {
    file = new RandomAccessFile(inFile,"r");
    buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY,0,file.length());
  }

  /** reads a 2-byte length and that many bytes of modified UTF-8, as DataInputStream does
  */
  public String readUTF() throws IOException {
    byte[] b = new byte[2+(buffer.getShort(buffer.position())&0xffff)];
    buffer.get(b);
    return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
  }

  public int readInt() {
    return buffer.getInt();
  }

  public short readShort() {
    return buffer.getShort();
  }

  public byte readByte() {
    return buffer.get();
  }

  public void close() throws IOException {
    file.close();
  }
}
