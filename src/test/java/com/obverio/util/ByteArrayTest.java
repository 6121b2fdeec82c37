/*
 * Tests ByteArray, a byte buffer whose read methods advance a cursor from the start and whose get
 * methods read at a given offset, and Randomizer. Values appended in order read back in the same
 * order. Strings are checked in three encodings, buffers round-trip through files, and random ints
 * are checked for range and rough evenness.
 */
package com.obverio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ByteArrayTest {
   
   @Test
   public void typedValuesReadBackInOrder() throws Exception {
      ByteArray b = new ByteArray(2);
      b.append(-5);
      b.append(Long.MIN_VALUE + 77);
      b.append(-2.5);
      b.append((byte) 9);
      b.appendObject(new java.util.Date(1234));
      assertEquals(-5, b.readInt());
      assertEquals(Long.MIN_VALUE + 77, b.readLong());
      assertEquals(-2.5, b.readDouble(), 0);
      assertEquals(9, b.readByte());
      assertEquals(new java.util.Date(1234), b.readObject());
      // Every value has been read, so readInt past the end gives -1.
      assertEquals(-1, b.readInt());
      b.write(0, 300);
      assertEquals(300, b.getInt(0));
      assertEquals(-1, b.getInt(b.size() - 3));
      b.setSize(2);
      assertEquals(2, b.size());
      ByteArray p = new ByteArray();
      p.appendObject(new java.awt.Point(1, 2));
      // A java.util class reads back, but a java.awt class is refused with InvalidClassException.
      assertThrows(java.io.InvalidClassException.class, p::readObject);
   }
   
   @Test
   public void stringsAreZeroEndedFixedLengthOrLengthPrefixed() {
      ByteArray b = new ByteArray();
      b.append("poker");
      b.append("");
      // "ab" is padded to four bytes and "toolong" is cut to three; the last string carries a
      // length prefix, so its \0 survives.
      b.append("ab", 4);
      b.append("toolong", 3);
      b.append("p\0string", true);
      assertEquals("poker", b.readString());
      assertEquals("", b.readString());
      // getString at an offset leaves the cursor alone, so the two fixed fields sit at 0 and 4
      // bytes past it.
      assertEquals("ab", b.getString(b.getPos(), 4));
      assertEquals("too", b.getString(b.getPos() + 4, 3));
      assertEquals("poker", b.getString(0));
      // Skips the seven bytes of the two fixed-length fields to reach the prefixed string.
      for (int i = 0; i < 7; i++)
         b.readByte();
      assertEquals("p\0string", b.readPString());
      assertNull(b.readString());
      // reset moves the cursor back to the start.
      b.reset();
      assertEquals("poker", b.readString());
   }
   
   @Test
   public void buffersSaveToAndLoadFromFiles() throws Exception {
      File f = File.createTempFile("bytearray", ".bin");
      f.deleteOnExit();
      ByteArray b = new ByteArray();
      b.append("line\r");
      b.append(258);
      b.writeToFile(f);
      ByteArray loaded = new ByteArray(f);
      // a '\r' loads as '\n'
      assertEquals("line\n", loaded.readString());
      assertEquals(258, loaded.readInt());
      ByteArray appended = new ByteArray();
      appended.appendFile(f.getPath());
      // appendFile copies the file's bytes as they are, so the '\r' stays, unlike with the File
      // constructor.
      assertEquals("line\r", appended.readString());
      assertEquals(b.size(), appended.size());
   }
   
   @Test
   public void randomIntsStayInTheirRange() {
      Randomizer r = new Randomizer();
      int[] seen = new int[4];
      for (int i = 0; i < 4000; i++)
         seen[r.randInt(4)]++;
      // 4000 draws over four values expect about 1000 each, and 700 leaves room for chance.
      for (int n : seen)
         assertTrue(n > 700);
      r.setExtraSeed(3);
      for (int i = 0; i < 100; i++)
         assertTrue(r.randInt(7) >= 0 && r.randInt(7) < 7);
      // a timestamp, whose low 32 bits read as a negative int
      r.setExtraSeed(1700000000000L);
      for (int i = 0; i < 100; i++)
         assertTrue(r.randInt(7) >= 0);
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      java.io.PrintStream old = System.out;
      System.setOut(new java.io.PrintStream(out));
      try {
         r.test();
      } finally {
         System.setOut(old);
      }
      String[] rows = out.toString().trim().split("\n");
      // test() prints 25 rows of 25 space-separated numbers.
      assertEquals(25, rows.length);
      assertEquals(25, rows[0].trim().split(" ").length);
   }
}
