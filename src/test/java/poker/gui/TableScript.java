package poker.gui;

import static org.junit.Assert.assertEquals;

import com.obverio.network.Message;
import com.obverio.network.Portal;
import com.obverio.network.Server;
import com.obverio.util.ByteArray;

import java.lang.reflect.Field;

/**
 * A scripted game server for the client tests: it accepts the client on one port, reads what the
 * client sends and writes what the test gives it.
 */
class TableScript {
   private final Server server;
   private final Message m = new Message();
   private Portal portal;
   ByteArray data;
   
   TableScript(int port) {
      server = new Server(port);
   }
   
   // accepts the client's login and answers it
   void login(int answer) throws Exception {
      portal = server.listen();
      assertEquals(20, read());
      Message.writeMessage(answer, portal);
   }
   
   int read() throws Exception {
      for (int i = 0; i < 500 && !portal.unread(); i++)
         Thread.sleep(10);
      int type = m.readMessage(portal);
      data = m.getMessageData();
      return type;
   }
   
   // reads the next message, which must be of that type
   ByteArray expect(int type) throws Exception {
      assertEquals(type, read());
      return data;
   }
   
   void send(int type, Object... parts) {
      ByteArray b = new ByteArray();
      for (Object o : parts) {
         if (o instanceof Integer)
            b.append(((Integer) o).intValue());
         else
            b.append((String) o);
      }
      Message.writeMessage(type, b, portal);
   }
   
   // returns once the client has handled all that was sent: it answers a ping in turn
   void sync() throws Exception {
      send(60);
      expect(61);
   }
   
   // a new three-seat hand, button 0, in which the client sits at pos, with its blinds and cards
   void deal(int pos) {
      send(50, 10, 3, 0, pos, 7, "bob", 100, 1, "alice", 200, 2, "carl", 50, 3);
      send(52, 0, "");
      send(3, 1, 5);
      send(3, 2, 10);
      send(51, pos, "Ah Kh");
   }
   
   void close() {
      if (portal != null)
         portal.close();
      server.halt();
   }
   
   static Object get(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }
}
