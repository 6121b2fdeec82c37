/*
 * Drives the Swing poker client end to end against TableScript, a scripted server. Each test logs
 * in on the port for the chosen game (55000 plus the game's index) and has the table send game
 * messages. It then checks two things: the panel's private fields, read by reflection through
 * TableScript.get, and the messages the client sends back. A single PokerApp window is built once
 * and shared by every test, so logOff must leave it logged off and close the table after each one.
 * Work on components goes through the event thread, and table.sync follows each batch of sends
 * before any assertion.
 */
package poker.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static poker.gui.TableScript.get;

import com.obverio.util.ByteArray;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class JPokerPanelTest {
   /**
    * Static, so the window built in start serves every test; whatever one test leaves in it is
    * seen by the next unless logOff clears it.
    */
   private static PokerApp app;
   private static JPokerPanel jp;
   /**
    * Scripted server of the current test; login replaces it, so a test that logs in twice closes
    * the old one first to free the port and connection.
    */
   private TableScript table;
   
   @BeforeClass
   public static void start() throws Exception {
      // Points poker.codebase at the working directory as a file URL, with a trailing slash so
      // that names appended to it fall inside that directory.
      System.setProperty("poker.codebase", "file://localhost" + new File("").getAbsolutePath() + "/");
      // Built on the event thread; invokeAndWait returns only after the constructor has run, so
      // app is set when jp is read on the next line.
      SwingUtilities.invokeAndWait(() -> app = new PokerApp());
      jp = (JPokerPanel) get(app, "jp");
   }
   
   @After
   public void logOff() throws Exception {
      // quitBtn also serves as the login button, so it is clicked only while inGame; a click when
      // logged off would start a new login instead.
      if ((Boolean) get(jp, "inGame"))
         click("quitBtn");
      // Closing frees the port so a later test can open a server on the same one.
      if (table != null)
         table.close();
   }
   
   private static Object field(String name) throws Exception {
      return get(jp, name);
   }
   
   private static void click(String button) throws Exception {
      AbstractButton b = (AbstractButton) field(button);
      // doClick runs on the event thread and the call waits for it, so the action's effects are in
      // place when click returns.
      SwingUtilities.invokeAndWait(() -> b.doClick());
   }
   
   private static String text(String pane) throws Exception {
      return ((JTextPane) field(pane)).getText();
   }
   
   private static JPlayerPanel seat(int i) throws Exception {
      return ((JPlayerPanel[]) field("players"))[i];
   }
   
   private static void pressEnter(JTextField f) throws Exception {
      // Delivers a synthetic Enter key press to the field through dispatchEvent on the event
      // thread and waits until it has been handled.
      SwingUtilities.invokeAndWait(() -> f.dispatchEvent(
         new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
   }
   
   private void login(int index, int answer) throws Exception {
      // The port is 55000 plus the game index chosen in the combo box, as the console's connect
      // line for index 1 (localhost:55001) confirms.
      table = new TableScript(55000 + index);
      ((JComboBox) field("game")).setSelectedIndex(index);
      ((JTextField) field("uname")).setText("alice");
      ((JTextField) field("pwd")).setText("pw");
      AbstractButton login = (AbstractButton) field("quitBtn");
      // Queued rather than waited on, so this thread can go on to table.login, accept the
      // connection and send the answer while the click is handled.
      SwingUtilities.invokeLater(() -> login.doClick());
      table.login(answer);
      // An empty task posted and waited on returns only after every event queued before it, the
      // login click included, has run.
      SwingUtilities.invokeAndWait(() -> {});
   }
   
   @Test
   public void theWindowOpensWithTheTableAndTheLoginTabs() throws Exception {
      // The welcome line's version string is the same one the client sends at login.
      assertTrue(text("console").contains("Welcome to PokiPoker v2.1.4"));
      JTabbedPane tabs = (JTabbedPane) field("tabPane");
      assertEquals("Login", tabs.getTitleAt(0));
      assertEquals("Settings", tabs.getTitleAt(1));
      assertEquals("Help", tabs.getTitleAt(2));
      // Five games, one per port 55000 to 55004; index 4 is left without a server in
      // withNoServerTheLoginSaysSo.
      assertEquals(5, ((JComboBox) field("game")).getItemCount());
      // Ten seats are laid out, all showing, before any hand is dealt.
      for (int i = 0; i < 10; i++)
         assertTrue(seat(i).isShowing());
   }
   
   @Test
   public void loginIsGrantedRefusedOrNamesABadUser() throws Exception {
      // Game 3 is answered 22. The login data is read back in its order: name, password, an int,
      // then the client string.
      login(3, 22);
      assertEquals("alice", table.data.readString());
      assertEquals("pw", table.data.readString());
      assertEquals(1, table.data.readInt());
      assertEquals("PokiPoker v2.1.4", table.data.readString());
      assertTrue(text("console").contains("Authorization Failed."));
      table.close();
      // Game 2 on port 55002 is answered 23, which the console reports as a bad user name.
      login(2, 23);
      assertTrue(text("console").contains("Error: Bad User Name."));
      table.close();
      login(1, 21);
      assertTrue(text("console").contains("Connecting to localhost:55001"));
      assertTrue(text("console").contains("Authorization Granted."));
      // After a granted login the same button reads Quit and the user name field is locked.
      assertEquals("Quit", ((AbstractButton) field("quitBtn")).getText());
      assertFalse(((JTextField) field("uname")).isEnabled());
   }
   
   @Test
   public void withNoServerTheLoginSaysSo() throws Exception {
      ((JComboBox) field("game")).setSelectedIndex(4);
      // Nothing listens on port 55004 here, so the attempt fails and the panel stays out of the
      // game.
      click("quitBtn");
      assertTrue(text("console").contains("Could not connect to server."));
      assertFalse((Boolean) field("inGame"));
   }
   
   @Test
   public void aHandIsPlayedToItsShowdown() throws Exception {
      login(0, 21);
      table.deal(1);
      // Seat 0, bob, is given the turn and calls 10; then seat 1, the client's seat from deal(1),
      // is given the turn.
      table.send(57, 0, 30);
      table.send(1, 0, 10);
      table.send(57, 1, 30);
      table.sync();
      assertEquals("bob", seat(0).getName());
      // The pot is 25: blinds of 5 and 10 from deal plus bob's call of 10.
      assertEquals("Pot: $25 ", ((TitledBorder) field("infoBorder")).getTitle());
      // Seat 1 has 5 in against a high of 10, so the call costs 5.
      assertEquals("Call $5", ((AbstractButton) field("callBtn")).getText());
      assertTrue(((JGifIcon) field("arrow")).isVisible());
      assertEquals("Ah", ((JCardImage) field("h1p")).getCard().toString());
      click("callBtn");
      // A call goes out as action 1.
      assertEquals(1, table.expect(30).readInt());
      // The table echoes the client's call of 5, carl checks with 0, the flop comes and seat 1
      // gets the turn again.
      table.send(1, 1, 5);
      table.send(57, 2, 30);
      table.send(1, 2, 0);
      table.send(52, 1, "Qh Jh Th");
      table.send(57, 1, 30);
      table.sync();
      // The pot is 30, which is 25 plus the call of 5. Ah Kh with Qh Jh Th names the hand.
      assertEquals("Pot: $30 (Hand: Straight Flush)", ((TitledBorder) field("infoBorder")).getTitle());
      // Nothing is owed after the flop, so the raise button reads Bet.
      assertEquals("Bet", ((AbstractButton) field("raiseBtn")).getText());
      click("raiseBtn");
      assertEquals(2, table.expect(30).readInt());
      // Seat 1 bets 10 and carl at seat 2 folds. Bob calls 10 and shows 2c 3d, then one winner,
      // seat 1, is paid 50.
      table.send(2, 1, 10);
      table.send(57, 2, 30);
      table.send(0, 2);
      table.send(57, 0, 30);
      table.send(1, 0, 10);
      table.send(51, 0, "2c 3d");
      table.send(53, 1, 1, 50);
      table.sync();
      assertTrue(seat(2).getFolded());
      // Bob's 20 is his pre-flop call of 10 plus his flop call of 10.
      assertEquals(20, seat(0).getAmountIn());
      // Seat 1 started with 200 from deal and put in 20 (blind 5, call 5, bet 10), so 200 - 20 +
      // 50 = 230.
      assertEquals(230, seat(1).getBankRoll());
      assertTrue(text("console").contains("bob:  2c 3d"));
      // With the hand over, the call button is disabled.
      assertFalse(((AbstractButton) field("callBtn")).isEnabled());
   }
   
   @Test
   public void actionsPressedAheadOfTheTurnAreQueuedOrUndone() throws Exception {
      login(0, 21);
      // deal(0) seats the client at 0, and the turn then goes to seat 1, so every press below
      // comes before the client's turn.
      table.deal(0);
      table.send(57, 1, 30);
      table.sync();
      // A raise pressed early still goes out at once as 2; the undo button takes it back by
      // sending -1.
      click("raiseBtn");
      assertEquals(2, table.expect(30).readInt());
      assertEquals("Undo Raise", ((AbstractButton) field("undoBtn")).getText());
      click("undoBtn");
      assertEquals(-1, table.expect(30).readInt());
      click("callBtn");
      assertEquals(1, table.expect(30).readInt());
      assertEquals("Undo Call", ((AbstractButton) field("undoBtn")).getText());
      click("undoBtn");
      assertEquals(-1, table.expect(30).readInt());
      // No action may go out on this click, because the sync after it expects the ping answer as
      // the very next message.
      click("make1Btn");
      table.sync();
      // Make 1 with one bet to call calls when the turn comes
      table.send(57, 0, 30);
      assertEquals(1, table.expect(30).readInt());
      // on the flop nothing is owed, so the queued actions are a check and a bet
      table.send(1, 0, 10);
      table.send(1, 1, 5);
      table.send(1, 2, 0);
      table.send(52, 1, "Qh Jh Th");
      table.send(57, 1, 30);
      table.sync();
      // With nothing owed, the call button sends the same 1 as a call; only the undo label names
      // it a check.
      click("callBtn");
      assertEquals(1, table.expect(30).readInt());
      assertEquals("Undo Check", ((AbstractButton) field("undoBtn")).getText());
      click("raiseBtn");
      assertEquals(2, table.expect(30).readInt());
      assertEquals("Undo Bet", ((AbstractButton) field("undoBtn")).getText());
   }
   
   @Test
   public void theHandIsEvaluatedFromTheFlopOn() throws Exception {
      login(0, 21);
      // a flop shown to a client that was dealt no cards, as on joining mid-hand
      table.send(52, 1, "2c 3d 4s");
      table.sync();
      // The empty board that deal sends must replace the earlier flop, so evaluation is refused
      // again.
      table.deal(1);
      table.sync();
      click("evalBtn");
      assertTrue(text("console").contains("Evaluation only works after the flop!"));
      table.send(52, 1, "Qh Jh Th");
      table.sync();
      click("evalBtn");
      // Ah Kh on Qh Jh Th is a royal flush, which no other holding beats, hence strength 1.0 and
      // no potential either way.
      assertTrue(text("console").contains("STRENGTH = 1.0"));
      assertTrue(text("console").contains("POTENTIAL = +0.0 / -0.0"));
   }
   
   @Test
   public void chatLinesGoOutAndComeInWithStarredLinesBold() throws Exception {
      login(0, 21);
      JTextField chat = (JTextField) field("chat");
      chat.setText("hi all");
      pressEnter(chat);
      // Enter in the chat field sends the line as a type 32 message.
      assertEquals("hi all", table.expect(32).readString());
      click("chatBtn");
      // A line starting with an asterisk is the one expected in bold.
      table.send(54, "*dealer: new table");
      table.send(54, "bob: hello");
      table.sync();
      StyledDocument doc = ((JTextPane) field("chatbox")).getStyledDocument();
      String shown = doc.getText(0, doc.getLength());
      // indexOf on the plain text gives the offset whose character attributes are tested.
      assertTrue(StyleConstants.isBold(doc.getCharacterElement(shown.indexOf("*dealer")).getAttributes()));
      assertFalse(StyleConstants.isBold(doc.getCharacterElement(shown.indexOf("bob:")).getAttributes()));
   }
   
   @Test
   public void rankingsArePrintedInTheConsole() throws Exception {
      login(0, 21);
      click("fishy");
      // The two ranking buttons differ only in the int they send: 0 for fishy, 1 for sharky.
      assertEquals(0, table.expect(40).readInt());
      click("sharky");
      assertEquals(1, table.expect(40).readInt());
      table.send(43, "  1. bob   0.500");
      table.sync();
      assertTrue(text("console").contains("  1. bob   0.500"));
   }
   
   @Test
   public void playersShowTheirInfoAndGraph() throws Exception {
      login(0, 21);
      table.deal(1);
      table.sync();
      // Both clicks run in one event-thread task. TableScript.get throws checked exceptions, which
      // the Runnable has to wrap.
      SwingUtilities.invokeAndWait(() -> {
         try {
            ((AbstractButton) get(seat(0), "face")).doClick();
            ((AbstractButton) get(seat(2), "graph")).doClick();
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      });
      // The face button asks for info (41) on its seat's player and the graph button asks for a
      // graph (42); each request names the player.
      assertEquals("bob", table.expect(41).readString());
      assertEquals("carl", table.expect(42).readString());
      // The reply gives the name, a graph image path, the client string, an address and two ints;
      // the pane must show the first int as Num Hands.
      table.send(42, "carl", "data/graph.gif", "PokiPoker v2.1.4", "10.0.0.9", 12, 30);
      table.sync();
      PlayerInfo info = (PlayerInfo) field("pInfo");
      assertNotNull(info);
      // Lets the info window's queued updates finish before its title and text are read.
      SwingUtilities.invokeAndWait(() -> {});
      assertEquals("carl", info.getTitle());
      StyledDocument doc = ((JTextPane) get(info, "info")).getStyledDocument();
      assertTrue(doc.getText(0, doc.getLength()).contains("Num Hands: 12"));
      assertTrue(StyleConstants.isBold(doc.getCharacterElement(0).getAttributes()));
      // Offset 0 must be bold while the second-to-last character is plain.
      assertFalse(StyleConstants.isBold(doc.getCharacterElement(doc.getLength() - 2).getAttributes()));
      JTextField name = (JTextField) get(info, "nameField");
      name.setText("bob");
      // Enter in the window's name field asks for that name's graph.
      SwingUtilities.invokeAndWait(() -> name.dispatchEvent(
         new KeyEvent(name, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
      assertEquals("bob", table.expect(42).readString());
      // a click on the graph asks for it again
      SwingUtilities.invokeAndWait(() -> {
         // No answer for bob was sent, so the window still belongs to carl; its graph button asks
         // for carl again and changes the title while it waits.
         try {
            ((AbstractButton) get(info, "graphBtn")).doClick();
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      });
      assertEquals("carl", table.expect(42).readString());
      assertTrue(info.getTitle().startsWith("Loading Graph For: carl"));
   }
   
   @Test
   public void facesChangeByTheArrowsAndOnRequest() throws Exception {
      login(0, 21);
      table.deal(1);
      table.sync();
      click("rarrow");
      // The arrows send +1 and -1 as type 47.
      assertEquals(1, table.expect(47).readInt());
      click("larrow");
      assertEquals(-1, table.expect(47).readInt());
      table.send(45, "alice", 5);
      table.sync();
      // Seat 1 is alice in deal(1), so her new face lands there.
      assertEquals(5, get(seat(1), "faceID"));
      jp.requestFace("carl");
      // A name at no seat sends nothing; otherwise the sync at 301 would read a stray 46 instead
      // of the ping answer.
      jp.requestFace("nobody");
      assertEquals("carl", table.expect(46).readString());
      table.send(45, "carl", 8);
      table.sync();
      assertEquals(8, get(seat(2), "faceID"));
   }
   
   @Test
   public void pingsAreAnsweredWithBeepingOn() throws Exception {
      login(0, 21);
      click("beepBtn");
      assertTrue((Boolean) field("beeping"));
      table.send(60);
      // expect asserts that the next message from the client is the ping answer.
      table.expect(61);
      click("beepBtn");
      assertFalse((Boolean) field("beeping"));
   }
   
   @Test
   public void quitAndTheServersGoodbyeLogOff() throws Exception {
      login(0, 21);
      click("quitBtn");
      // Quitting sends a type 33 message to the table.
      table.expect(33);
      // The Swing console ends the logoff line with a newline.
      assertTrue(text("console").endsWith("You are now logged off.\n"));
      assertEquals("Login", ((AbstractButton) field("quitBtn")).getText());
      table.close();
      login(0, 21);
      table.send(11);
      // No sync can follow a goodbye that logs the client off, so inGame is polled for up to 100 ×
      // 20 ms, two seconds.
      for (int i = 0; i < 100 && (Boolean) field("inGame"); i++)
         Thread.sleep(20);
      assertTrue(text("console").contains("GOODBYE"));
      assertFalse((Boolean) field("inGame"));
   }
}
