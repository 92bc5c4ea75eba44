/*
 * Tests the FileAccess client against the agent folder: a file is written in chunks through one
 * transfer, read back in blocks through another, then queried, listed and deleted alongside a
 * subdirectory. The error test checks the codes for an unbound client, blank and missing paths, an
 * existing directory and a closed transfer ID.
 */
package com.zalnoren.mbsa.impl.fileaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbsa.fileaccess.FileAccess;
import com.zalnoren.mbsa.impl.AgentTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;
import org.junit.Test;

public class FileAccessImplTest extends AgentTestBase {

  @Test
  public void writesReadsListsAndDeletes() throws Exception {
    FileAccess fa = (FileAccess) client(FileAccess.ID_IFILEACCESS);
    String path = new File(folder, "data.bin").getPath();
    byte[] content = "0123456789abcdefghij".getBytes("UTF-8");
    int[] id = new int[1];

    assertEquals(0, fa.startFileTransfer(path, FileAccess.FILE_ACCESS_MODE_WRITE, id));
    // Chunks of 8 over 20 bytes: offsets 0, 8 and 16 with lengths 8, 8 and 4.
    for (int off = 0; off < content.length; off += 8) {
      assertEquals(0, fa.setNextFileData(id[0], content, off, Math.min(8, content.length - off)));
    }
    assertEquals(0, fa.closeFileTransfer(id[0]));

    assertEquals(0, fa.startFileTransfer(path, FileAccess.FILE_ACCESS_MODE_READ, id));
    ByteArrayOutputStream read = new ByteArrayOutputStream();
    byte[][] block = new byte[1][];
    int res;
    // Reads 6-byte blocks until a nonzero result; the 20 bytes come as 6, 6, 6 and 2, and the next
    // call gives -510 at the end of the file.
    while ((res = fa.getNextFileData(id[0], 6, block)) == 0) {
      read.write(block[0]);
    }
    assertEquals(-510, res);
    assertArrayEquals(content, read.toByteArray());
    assertEquals(0, fa.closeFileTransfer(id[0]));

    long[] size = new long[1];
    boolean[] flag = new boolean[1];
    assertEquals(0, fa.getFileSize(path, size));
    assertEquals(content.length, size[0]);
    assertEquals(0, fa.isExists(path, flag));
    assertTrue(flag[0]);
    // isFile on the folder itself reports false.
    assertEquals(0, fa.isFile(folder.getPath(), flag));
    assertFalse(flag[0]);

    String dir = new File(folder, "sub").getPath();
    assertEquals(0, fa.makeDirectory(dir));
    Vector items = new Vector();
    assertEquals(0, fa.listDirectory(folder.getPath(), items));
    assertTrue(items.contains("data.bin") && items.contains("sub"));
    assertEquals(0, fa.deleteDirectory(dir));
    assertEquals(0, fa.deleteFile(path));
    assertEquals(0, fa.isExists(path, flag));
    assertFalse(flag[0]);
    fa.dispose();
  }

  @Test
  public void errorPaths() throws Exception {
    FileAccess unset = (FileAccess) core.getInstance(FileAccess.ID_IFILEACCESS);
    assertEquals(-509, unset.makeDirectory(folder.getPath()));
    FileAccess fa = (FileAccess) client(FileAccess.ID_IFILEACCESS);
    assertEquals(-502, fa.deleteFile(""));
    String missing = new File(folder, "missing").getPath();
    assertEquals(-620, fa.startFileTransfer(missing, FileAccess.FILE_ACCESS_MODE_READ, new int[1]));
    assertEquals(-620, fa.getFileSize(missing, new long[1]));
    assertEquals(-628, fa.listDirectory(missing, new Vector()));
    // Making a directory that already exists gives -627.
    assertEquals(-627, fa.makeDirectory(folder.getPath()));

    int[] id = new int[1];
    assertEquals(0, fa.startFileTransfer(new File(folder, "f").getPath(), FileAccess.FILE_ACCESS_MODE_WRITE, id));
    assertEquals(0, fa.closeFileTransfer(id[0]));
    // Once closed, the transfer ID is unknown, so both reading and closing again give -613.
    assertEquals(-613, fa.getNextFileData(id[0], 4, new byte[1][]));
    assertEquals(-613, fa.closeFileTransfer(id[0]));
    // The folder still holds f here; deleting it gives -626.
    assertEquals(-626, fa.deleteDirectory(folder.getPath()));
    fa.dispose();
  }
}
