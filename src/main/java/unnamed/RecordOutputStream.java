/*
 * Buffers writes in memory and, on close, stores them into a record of the "jms" record store. The
 * caller supplies the full record image and an offset; close copies the buffered bytes into that
 * image and writes the whole image back as record recordId.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordOutputStream
  extends DataOutputStream
{
  public ByteArrayOutputStream buffer;
  public int recordId;
  public byte[] recordData;
  public int offset;
  
  private RecordOutputStream(ByteArrayOutputStream buffer, int recordId, byte[] recordData, int offset)
  {
    super(buffer);
    this.buffer = buffer;
    this.recordId = recordId;
    this.recordData = recordData;
    this.offset = offset;
  }
  
  public static DataOutputStream create(int recordId, byte[] recordData, int offset)
  {
    return new RecordOutputStream(new ByteArrayOutputStream(), recordId, recordData, offset);
  }
  
  public final void close()
    throws IOException
  {
    RecordStore store = null;
    try
    {
      buffer.flush();
      byte[] bytes;
      // Bytes past the end of recordData from offset are not stored, and the copy fails. The store
      // is opened without creating it, so it must already exist.
      System.arraycopy(bytes = buffer.toByteArray(), 0, recordData, offset, bytes.length);
      (store = RecordStore.openRecordStore("jms", false)).setRecord(recordId, recordData, 0, recordData.length);
    }
    catch (RecordStoreFullException e)
    {
      // A full store and other store errors are rethrown as IOException; finally closes the store
      // and ignores errors while closing it.
      throw new IOException("儲存空間已滿");
    }
    catch (RecordStoreException e)
    {
      throw new IOException(e.getMessage());
    }
    finally
    {
      if (store != null) {
        try
        {
          store.closeRecordStore();
        }
        catch (RecordStoreException e) {}
      }
    }
  }
}
