/*
 * Tests a socket Server and Client by connecting them on the local host and passing data both
 * ways. Each test gets a fresh server and a client aimed at the port the server reports. tearDown
 * disconnects the client and halts the server whether or not the test passed. Connections reach a
 * test either through a ServerListener callback or through the blocking listen(), which connect()
 * pairs with a client connecting on a second thread.
 */
package com.obverio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obverio.util.ByteArray;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class NetworkTest {
   private Server server = new Server(0);
   private Client client = new Client("localhost", server.getPort());
   
   @After
   public void tearDown() {
      client.disconnect();
      server.halt();
   }
   
   // accepts the client's connection through listen(), which blocks for it
   private Portal connect() throws Exception {
      Thread t = new Thread(() -> assertTrue(client.connect()));
      t.start();
      Portal portal = server.listen();
      // Joining before returning means the client has finished connecting before the test writes.
      t.join();
      return portal;
   }
   
   @Test(timeout = 10000)
   public void theServerHandsEachConnectionToItsListener() throws Exception {
      BlockingQueue<Portal> portals = new ArrayBlockingQueue<>(1);
      server.listen(new ServerListener() {
         public void newConnection(Portal portal) {
            portals.add(portal);
         }
         public void badConnection() {
         }
      });
      assertTrue(client.connect());
      // poll waits at most ten seconds and returns null if no connection came, which assertNotNull
      // reports.
      Portal portal = portals.poll(10, TimeUnit.SECONDS);
      assertNotNull(portal);
      assertEquals("127.0.0.1", portal.getAddress());
      client.writeInt(7);
      assertEquals(7, portal.readInt());
      server.halt();
      // The pause gives the halt time to take effect before a late client tries to connect.
      Thread.sleep(200);
      Client late = new Client("localhost", server.getPort());
      assertFalse(late.connect());
   }
   
   @Test(timeout = 10000)
   public void aRefusedConnectionSaysWhy() {
      server.halt();
      assertFalse(client.connect());
      assertEquals("ERROR: Connection Exception.", client.getError());
      // A name under .invalid never resolves, so this fails at the lookup and gives the other
      // error text.
      Client unknown = new Client("no-such-host.invalid", 1);
      assertFalse(unknown.connect());
      assertEquals("ERROR: Unknown Host Exception.", unknown.getError());
   }
   
   @Test(timeout = 10000)
   public void messagesCarryTheirTypeAndPayload() throws Exception {
      Portal portal = connect();
      ByteArray out = new ByteArray();
      out.append("alice");
      out.append(42);
      // writeMessage returns 0 when it sends. Type 33 carries no payload and reads back as empty
      // data.
      assertEquals(0, Message.writeMessage(20, out, client));
      assertEquals(0, Message.writeMessage(33, client));
      Message m = new Message();
      assertEquals(20, m.readMessage(portal));
      assertEquals("alice", m.getMessageData().readString());
      assertEquals(42, m.getMessageData().readInt());
      assertEquals(33, m.readMessage(portal));
      assertEquals(0, m.getMessageData().size());
      // a header that claims more than arrives reads as a lost connection
      client.writeInt(20);
      client.writeInt(Integer.MAX_VALUE);
      // a disconnect closes the stream, which reads as -1
      client.disconnect();
      assertEquals(-1, m.readMessage(portal));
      // Once the connection is lost, further reads keep answering -1.
      assertEquals(-1, m.readMessage(portal));
   }
   
   @Test(timeout = 10000)
   public void portalsCarryLinesStringsBytesIntsAndObjects() throws Exception {
      Portal portal = connect();
      // Nothing is waiting before the client writes.
      assertFalse(portal.unread());
      client.writeString("hello\nworld\n");
      client.writeByte((byte) -3);
      client.writeBytes(new byte[] {1, 2});
      client.writeInt(-123456);
      client.writeObject(new int[] {4, 5});
      assertEquals("hello\n", portal.readLine());
      // The second line is still waiting, so unread is true.
      assertTrue(portal.unread());
      assertEquals("world\n", portal.readLine());
      // readByte gives the byte as 0 to 255, so -3 comes back as 253.
      assertEquals(253, portal.readByte());
      assertEquals(1, portal.readByte());
      assertEquals(2, portal.readByte());
      assertEquals(-123456, portal.readInt());
      assertEquals(5, ((int[]) portal.readObject())[1]);
      portal.writeObject("back");
      assertEquals("back", client.readObject());
      // a class outside java.lang and java.util is refused
      portal.writeObject(new java.awt.Point(1, 2));
      assertNull(client.readObject());
      // The client reports the port and address it reached.
      assertEquals(server.getPort(), client.getPort());
      assertEquals("127.0.0.1", client.getAddress());
      // a stream ending before a new line gives what was read
      client.writeString("tail");
      client.disconnect();
      assertEquals("tail", portal.readLine());
      // Once the stream has ended, readObject gives null.
      assertNull(portal.readObject());
   }
}
