/*
 * Plays the AWT client through a PokerApplet placed in a Frame, with the applet's host answered by
 * a dynamic proxy. Each test gets a new applet, frame and window, built in start and taken down in
 * stop. Every login uses game 2 and a TableScript on port 55002. Buttons are pressed by calling
 * the panel's actionPerformed with the button as the event source, and icon components get a
 * synthetic mouse click.
 */
package poker.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static poker.gui.TableScript.get;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The AWT panel as the applet shows it, in a window, with the host's part played by a proxy.
 */
@SuppressWarnings("removal")
public class PokerPanelTest {
   /**
    * Instance fields, so JUnit's new instance for each test brings a new applet and frame.
    */
   private PokerApplet applet = new PokerApplet();
   private Frame frame = new Frame();
   private PokerPanel pk;
   private TableScript table;
   
   @Before
   public void start() throws Exception {
      URL codeBase = new URL("file://localhost" + new File("").getAbsolutePath() + "/");
      // One proxy implements both AppletStub and AppletContext and answers by method name alone.
      Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
            switch (method.getName()) {
               case "getCodeBase": return codeBase;
               // Returning the proxy itself makes it the context too, so image loading also comes
               // back to this handler.
               case "getAppletContext": return proxy;
               case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
               case "isActive": return true;
               // null does for methods returning an object or void. The proxy turns a null for a
               // primitive return into a NullPointerException, which is why isActive is answered
               // explicitly.
               default: return null;
            }
         });
      // The stub must be set before init, which may ask it for the codebase.
      applet.setStub((AppletStub) host);
      frame.add(applet);
      frame.setSize(680, 535);
      // init, then show, then start, in the order a host drives an applet.
      applet.init();
      frame.setVisible(true);
      applet.start();
      pk = (PokerPanel) get(applet, "pk");
   }
   
   @After
   public void stop() throws Exception {
      // stop before destroy; then the window and any table are released.
      applet.stop();
      applet.destroy();
      frame.dispose();
      if (table != null)
         table.close();
   }
   
   private Object field(String name) throws Exception {
      return get(pk, name);
   }
   
   private String console() throws Exception {
      return ((TextArea) field("console")).getText();
   }
   
   private void press(String button) throws Exception {
      // The panel's actionPerformed is called directly, as a button press would, with that button
      // as the event's source, run on the event thread and waited on.
      Object source = field(button);
      EventQueue.invokeAndWait(() -> pk.actionPerformed(
         new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "")));
   }
   
   private static void click(Component icon) throws Exception {
      // Some icons respond to mouse clicks rather than actions, so a single MOUSE_CLICKED at (1,
      // 1) is dispatched to them.
      EventQueue.invokeAndWait(() -> icon.dispatchEvent(
         new MouseEvent(icon, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
   }
   
   private PlayerPanel seat(int i) throws Exception {
      return ((PlayerPanel[]) field("players"))[i];
   }
   
   private void login(int answer) throws Exception {
      // The game choice is fixed at index 2, so the server listens on 55002.
      table = new TableScript(55002);
      ((Choice) field("game")).select(2);
      ((TextField) field("uname")).setText("alice");
      ((TextField) field("pwd")).setText("pw");
      Object login = field("quitBtn");
      // Queued rather than waited on, so table.login on this thread can accept the connection and
      // answer.
      EventQueue.invokeLater(() -> pk.actionPerformed(
         new ActionEvent(login, ActionEvent.ACTION_PERFORMED, "")));
      table.login(answer);
      // Returns once the queued login handling has run.
      EventQueue.invokeAndWait(() -> {});
   }
   
   @Test
   public void theAppletLogsInAndPlaysAHand() throws Exception {
      // The applet's welcome line differs from the Swing client's.
      assertTrue(console().contains("Welcome to Poki Online v1.5.8"));
      login(22);
      // the login ends with the client string
      assertEquals("PokiPoker v1.5.8", table.data.getString(table.data.size() - 17));
      assertTrue(console().contains("Authorization Failed."));
      table.close();
      // A second login after the refused one needs the old table closed first.
      login(21);
      assertEquals("Quit", ((Button) field("quitBtn")).getLabel());
      table.deal(1);
      table.send(57, 0, 30);
      table.send(1, 0, 10);
      table.send(57, 1, 30);
      table.sync();
      // The pot is 25 again: blinds 5 and 10 plus bob's call of 10; this label has no trailing
      // space.
      assertEquals("Pot: $25", ((Label) field("potLabel")).getText());
      assertEquals("Call $5", ((Button) field("callBtn")).getLabel());
      assertTrue(((Component) field("arrow")).isVisible());
      press("callBtn");
      assertEquals(1, table.expect(30).readInt());
      table.send(1, 1, 5);
      table.send(57, 2, 30);
      table.send(1, 2, 0);
      table.send(52, 1, "Qh Jh Th");
      table.sync();
      assertEquals("     Hand: Straight Flush", ((Label) field("handType")).getText());
      // Pressed with no turn given after the flop, each action goes out at once: 2 for the raise,
      // then 0 for the fold.
      press("raiseBtn");
      assertEquals(2, table.expect(30).readInt());
      press("foldBtn");
      assertEquals(0, table.expect(30).readInt());
      // Bob raises 10, the client's seat 1 folds, and one winner, seat 2, is paid 60.
      table.send(2, 0, 10);
      table.send(0, 1);
      table.send(53, 1, 2, 60);
      table.sync();
      assertTrue(seat(1).getFolded());
      // With the hand over, the fold button is disabled.
      assertFalse(((Button) field("foldBtn")).isEnabled());
   }
   
   @Test
   public void evaluationChatAndRankings() throws Exception {
      login(21);
      // a flop shown to a client that was dealt no cards, as on joining mid-hand
      table.send(52, 1, "2c 3d 4s");
      table.sync();
      table.deal(1);
      table.sync();
      click((Component) field("evalBtn"));
      assertTrue(console().contains("Evaluation only works after the flop!"));
      table.send(52, 1, "Qh Jh Th");
      table.sync();
      click((Component) field("evalBtn"));
      assertTrue(console().contains("STRENGTH = 1.0"));
      ((TextField) field("chat")).setText("hi all");
      press("chatBtn");
      assertEquals("hi all", table.expect(32).readString());
      // Bob's chat line is checked only after the sync at 500, which covers it too.
      table.send(54, "bob: hello");
      click((Component) field("fishy"));
      assertEquals(0, table.expect(40).readInt());
      click((Component) field("sharky"));
      assertEquals(1, table.expect(40).readInt());
      table.send(43, "  1. bob   0.500");
      table.sync();
      // The chatbox is a TextArea whose text ends with the last line received.
      assertTrue(((TextArea) field("chatbox")).getText().endsWith("bob: hello"));
      assertTrue(console().contains("  1. bob   0.500"));
   }
   
   @Test
   public void playersInfoGraphWindowAndFaces() throws Exception {
      login(21);
      table.deal(1);
      table.sync();
      // Faces and graphs on a seat are icons, so they are clicked with a mouse event.
      click((Component) get(seat(0), "face"));
      assertEquals("bob", table.expect(41).readString());
      click((Component) get(seat(2), "graph"));
      assertEquals("carl", table.expect(42).readString());
      // A reply carrying only the name and the image path is enough to open the graph window.
      table.send(42, "carl", "data/graph.gif");
      table.sync();
      ImageFrame graph = (ImageFrame) field("graphWin");
      assertTrue(graph.isVisible());
      assertEquals("carl", graph.getTitle());
      // Kept to show that a new request replaces the image before any answer comes.
      Object shown = get(graph, "image");
      click((Component) get(seat(0), "graph"));
      assertEquals("bob", table.expect(42).readString());
      assertEquals("Loading Graph For: bob....", graph.getTitle());
      assertNotSame(shown, get(graph, "image"));
      table.send(42, "bob", "data/graph.gif");
      table.sync();
      // The same window is reused for bob's graph rather than a new one.
      assertSame(graph, field("graphWin"));
      assertEquals("bob", graph.getTitle());
      click((Component) field("rarrow"));
      assertEquals(1, table.expect(47).readInt());
      click((Component) field("larrow"));
      assertEquals(-1, table.expect(47).readInt());
      pk.requestFace("carl");
      assertEquals("carl", table.expect(46).readString());
      table.send(45, "carl", 4);
      table.sync();
      // Seat 2 is carl in deal(1).
      assertEquals(4, get(seat(2), "faceID"));
   }
   
   @Test
   public void pingsQuitGoodbyeAndTheHostStoppingLogOff() throws Exception {
      login(21);
      ((java.awt.Checkbox) field("beepBtn")).setState(true);
      table.sync();
      press("quitBtn");
      table.expect(33);
      // Unlike the Swing console, this one ends the logoff line with no newline.
      assertTrue(console().endsWith("You are now logged off."));
      table.close();
      login(21);
      table.send(11);
      // After the goodbye there is nothing to sync on, so inGame is polled for up to two seconds.
      for (int i = 0; i < 100 && (Boolean) field("inGame"); i++)
         Thread.sleep(20);
      assertTrue(console().contains("GOODBYE"));
      table.close();
      login(21);
      // Stopping the applet while in a game logs off, which the table sees as a type 33 message.
      applet.stop();
      table.expect(33);
      assertFalse((Boolean) field("inGame"));
   }
}
