/*
 * A Swing panel that runs a networked poker client. It builds the login and settings tabs, the
 * console and chat panes, the hole-card and board display, the action buttons and ten seat panels.
 * User actions append ByteArray buffers to the shared `msgs` vector, each starting with an int
 * message type. After a successful login, a background thread running `run` drains that queue to
 * the server and reads server messages. It then switches on their type to update seats, pot,
 * board, labels and button states. `init` must run before `start`, and the read loop only starts
 * once login has set `inGame`.
 */
package poker.gui;

import com.obverio.network.Client;
import com.obverio.network.Message;
import com.obverio.util.ByteArray;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import poker.Hand;
import poker.HandEvaluator;
import poker.ai.HandPotential;
import poker.ai.model.WeightTable;

/**
 * Serves as the listener for its own buttons, combo box and checkbox, and as the Runnable for the
 * network thread started after login.
 */
public class JPokerPanel extends JPanel implements ActionListener, ItemListener, Runnable {
   
   /**
    * Sent in the login payload right after the password, before `client_str`.
    */
   private final int version = 1;
   /**
    * Sent last in the login payload.
    */
   public final String client_str = "PokiPoker v2.1.4";
   
   private Wrapper wrap;
   /**
    * `toCall` is the total each player must have put in this betting round. `pot` is a running sum
    * that only `payPot` changes.
    */
   private int toCall = 0, pot = 0;
   /**
    * `POS` is our own seat index from the new-hand message. `curPlr` is the highlighted seat.
    * `bet_size` doubles from the turn on. `num_raises` counts bets, raises and full-size blinds
    * this round and picks the Bet or Raise labels.
    */
   private int numPlayers = 0, POS = 0, button = 0, curPlr = 0, bet_size = 0, num_raises = 0;
   /**
    * `folded` counts folds this hand. `nextToAct` stays -1 until a type 57 message names a seat.
    * `make` is -1 when no Make1/Make2 choice is pending, otherwise 1 or 2.
    */
   private int folded = 0, nextToAct = -1, make = -1;
   /**
    * Gates almost every action. It becomes true only on an authorization-granted reply and false
    * in `quitGame`.
    */
   private boolean inGame = false;
   private String name = "p";
   /**
    * Outgoing queue shared between the Swing thread that adds buffers and the `run` thread that
    * removes them. Vector's methods are synchronized.
    */
   private volatile Vector msgs = new Vector();
   
   private HandEvaluator he = new HandEvaluator();
   private HandPotential hp = new HandPotential();
   private PlayerInfo pInfo;
   private volatile Client cp;
   private int port = 55000;
   
   private boolean beeping = false;
   private JButton foldBtn = new JButton("Fold/Check");
   private JButton callBtn = new JButton("Call");
   private JButton raiseBtn = new JButton("Raise");
   private JButton make1Btn = new JButton("Make 1");
   private JButton make2Btn = new JButton("Make 2");
   private JButton undoBtn = new JButton("Undo");
   private JButton chatBtn = new JButton("Chat");
   private JButton quitBtn = new JButton("Login");
   private JCheckBox beepBtn = new JCheckBox("Beeping");
   
   private JTextPane console, chatbox;
   private JTextField chat = new JTextField(19);
   private JCardImage h1p, h2p;
   private JTextField uname = new JTextField(9);
   private JPasswordField pwd = new JPasswordField(9);
   private TitledBorder infoBorder;
   private String handType = " ";
   private JGifIcon arrow;
   private JGifIcon face;
   private JButton fishy, sharky, larrow, rarrow, evalBtn;
   private JPanel buttonPanel = new JPanel(), infoPanel = new JPanel(), loginPanel = new JPanel(),
            chatPanel = new JPanel(), playerPanelInt = new JPanel(), configPanel = new JPanel();
   private JScrollPane playerPanel = new JScrollPane();
   private JTabbedPane tabPane = new JTabbedPane();
   private JSplitPane splitPane, jspn;
   private JComboBox game = new JComboBox();
   
   private JCardImage[] board = new JCardImage[5];
   /**
    * Ten seats, always. `isSeat` and the fixed loops bound indexes by this size.
    */
   private JPlayerPanel[] players = new JPlayerPanel[10];
   /**
    * Weight table passed to the potential calculation in the evaluation output.
    */
   WeightTable wt = new WeightTable();
   
   /**
    * `wrap` supplies images and the code base host used for the server address. Nothing is built
    * until `init` is called.
    */
   public JPokerPanel(Wrapper wrap) {
      this.wrap = wrap;
   }
   
   public void init() {
      setLayout(new BorderLayout(1,1));
      setBorder(new EmptyBorder(1,1,1,1));
      
      Container lPane = new JPanel();
      Container rPane = new JPanel();
      jspn = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lPane, rPane);
      add(jspn,BorderLayout.CENTER);
      jspn.setDividerLocation(350);
      
      // These must run before the layout below, because they create `splitPane` and replace
      // `playerPanel` with a new scroll pane.
      generateConsoles();
      generateLoginPanel();
      generateInfoPanel();
      generateButtonPanel();
      generatePlayerPanel();
      
      Container cPane = new JPanel();
      cPane.setLayout(new BorderLayout(1,1));
      cPane.add(infoPanel,BorderLayout.CENTER);
      cPane.add(buttonPanel,BorderLayout.SOUTH);
      
      lPane.setLayout(new BorderLayout(1,1));
      lPane.add(splitPane,BorderLayout.CENTER);
      lPane.add(cPane,BorderLayout.SOUTH);
      lPane.validate();
      
      rPane.setLayout(new BorderLayout(1,1));
      // Adds the scroll pane built in `generatePlayerPanel`, not the one from the field
      // initializer.
      rPane.add(playerPanel,BorderLayout.CENTER);
      rPane.add(tabPane,BorderLayout.NORTH);
      jspn.validate();
      
      validate();
   }
   
   public void start() {
      validate();
      println("+------------------------------------------+");
      println("|        Welcome to PokiPoker v2.1.4       |");
      println("+------------------------------------------+");
      println("| <Casey Lund> admin@pokerserver.example   |");
      println("+------------------------------------------+");
      println("\nNote: If this is your first time playing, choose a nickname and password, then click the login button.\n");
      // Proportional divider positions are set after validation, once the panes have real sizes.
      jspn.setDividerLocation(.56);
      splitPane.setDividerLocation(.65);
      validate();
   }
   
   /**
    * Lays out the pot border, the turn arrow, our two hole cards, the evaluate button and five
    * board cards. `payPot` later rewrites the border title.
    */
   public void generateInfoPanel() {
      Container infoBoard = new JPanel();
      infoBorder = new TitledBorder("Pot: $0");
      infoPanel.setBorder(infoBorder);
      infoPanel.setLayout(new BorderLayout(1,1));
      infoPanel.add(infoBoard, BorderLayout.CENTER);
      
      // Only made visible by `setButtons`, and only while the highlighted seat is our own.
      arrow = new JGifIcon(wrap.loadImage("data/arrow.gif"), 18, 22);
      infoBoard.add(arrow);
      
      h1p = new JCardImage(wrap);
      h2p = new JCardImage(wrap);
      infoBoard.add(h1p);
      infoBoard.add(h2p);
      evalBtn = new JButton(new ImageIcon(wrap.loadImage("data/eval.gif")));
      evalBtn.setToolTipText("Generates an evaluation of your hand (Postflop)");
      infoBoard.add(evalBtn);
      evalBtn.addActionListener(this);
      evalBtn.setMargin(new Insets(2,2,2,2));
      evalBtn.setBorderPainted(false);
      infoBoard.add(new JLabel("     "));
      // Board slots 0–2 get the flop, slot 3 the turn and slot 4 the river, in the new-round
      // handler.
      for (int i = 0; i < 5; i++) {
         board[i] = new JCardImage(wrap);
         infoBoard.add(board [i]);
      }
      infoBoard.validate();
   }
   
   private void generatePlayerPanel() {
      playerPanelInt.setBorder(new EmptyBorder(2,2,2,2));
      playerPanelInt.setLayout(new GridLayout(10,1));
      for (int i = 0; i < 10; i++) {
         // Each seat panel gets this panel so it can call back into `getInfo`, `getGraph`,
         // `requestFace` and similar methods.
         players[i] = new JPlayerPanel(wrap,this);
         playerPanelInt.add(players[i]);
      }
      
      // Seat 0 is highlighted before any hand arrives. The first new-round message moves the
      // highlight.
      players[0].select();
      playerPanel = new JScrollPane(playerPanelInt);
      playerPanel.validate();
   }
   
   private void generateButtonPanel() {
      // Two rows of three: fold/call/raise on top, make1/make2/undo below. All five action buttons
      // stay disabled until `setButtons` enables them.
      buttonPanel.setLayout(new GridLayout(2,3,3,3));
      buttonPanel.add(foldBtn);
      buttonPanel.add(callBtn);
      buttonPanel.add(raiseBtn);
      foldBtn.setEnabled(false);
      callBtn.setEnabled(false);
      raiseBtn.setEnabled(false);
      foldBtn.addActionListener(this);
      callBtn.addActionListener(this);
      raiseBtn.addActionListener(this);
      
      buttonPanel.add(make1Btn);
      buttonPanel.add(make2Btn);
      make1Btn.setEnabled(false);
      make2Btn.setEnabled(false);
      make1Btn.addActionListener(this);
      make2Btn.addActionListener(this);
      make1Btn.setToolTipText("Try to put only one bet in the pot, otherwise fold.");
      make2Btn.setToolTipText("Try to put up to two bets in the pot, otherwise fold.");
      
      buttonPanel.add(undoBtn);
      undoBtn.setEnabled(false);
      undoBtn.addActionListener(this);
      buttonPanel.validate();
   }
   
   private void generateLoginPanel() {
      loginPanel.setLayout(new BorderLayout(2,2));
      Container quitPanel = new JPanel();
      quitPanel.setLayout(new GridLayout(2,1,2,2));
      loginPanel.add(quitPanel, BorderLayout.EAST);
      // The selected index of this combo picks the server port at login. For example, index 1
      // gives port 55001.
      quitPanel.add(game);
      quitPanel.add(quitBtn);
      Container usernamePanel = new JPanel();
      usernamePanel.setLayout(new GridLayout(2,2,2,2));
      loginPanel.add(usernamePanel, BorderLayout.CENTER);
      usernamePanel.add(new JLabel("User:"));
      usernamePanel.add(uname);
      usernamePanel.add(new JLabel("Password:"));
      usernamePanel.add(pwd);
      pwd.setEchoChar('*');
      
      // The same button logs in while logged out and quits while logged in; `actionPerformed`
      // decides by `inGame`.
      quitBtn.addActionListener(this);
      game.addItem("Bots & Humans");
      game.addItem("Humans Heads-Up");
      game.addItem("Pokibrat Heads-Up");
      game.addItem("RotnBot Heads-Up");
      game.addItem("ArtBot2 Heads-Up");
      game.addActionListener(this);
      
      configPanel.setLayout(new BorderLayout(2,2));
      configPanel.add(beepBtn, BorderLayout.CENTER);
      beepBtn.setToolTipText("Beep to remind you it is your turn");
      beepBtn.addItemListener(this);
      Container arrowPanel = new JPanel();
      arrowPanel.setLayout(new BorderLayout(1,1));
      larrow = new JButton(new ImageIcon(wrap.loadImage("data/l_arrow.gif")));
      larrow.setMargin(new Insets(1,1,1,1));
      larrow.setBorderPainted(false);
      arrowPanel.add(larrow, BorderLayout.WEST);
      larrow.addActionListener(this);
      // Shows our own face image. Messages 45 and 50 replace it when our seat's face number
      // arrives.
      face = new JGifIcon(wrap, "data/faces/p0.gif", 32, 32);
      arrowPanel.add(face, BorderLayout.CENTER);
      rarrow = new JButton(new ImageIcon(wrap.loadImage("data/r_arrow.gif")));
      rarrow.setMargin(new Insets(1,1,1,1));
      rarrow.setBorderPainted(false);
      arrowPanel.add(rarrow, BorderLayout.EAST);
      rarrow.addActionListener(this);
      configPanel.add(arrowPanel, BorderLayout.WEST);
      
      Container aboutPanel = new JPanel();
      aboutPanel.add(new JLabel("No help just yet...."));
      tabPane.setBorder(new EmptyBorder(4,4,4,4));
      tabPane.add("Login",loginPanel);
      tabPane.add("Settings", configPanel);
      tabPane.add("Help", aboutPanel);
   }
   
   private void generateConsoles() {
      
      console = new JTextPane();
      console.setFont(new Font("Courier", Font.PLAIN, 11));
      console.setEditable(false);
      console.setBorder(new EmptyBorder(2,2,2,2));
      addStyles(console);
      
      JComponent consolePane = new JScrollPane(console);
      consolePane.setMinimumSize(new Dimension(250,160));
      
      chatbox = new JTextPane();
      chatbox.setBorder(new EmptyBorder(2,2,2,2));
      chatbox.setFont(new Font("Courier", Font.PLAIN, 11));
      chatbox.setEditable(false);
      addStyles(chatbox);
      
      chatPanel.setLayout(new BorderLayout(1,1));
      Container mpanel = new JPanel();
      mpanel.add(chat);
      mpanel.add(chatBtn);
      chatBtn.setMargin(new Insets(2,2,2,2));
      chatBtn.addActionListener(this);
      // Pressing Enter in the chat field sends it, the same as clicking the Chat button.
      chat.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER)
               sendChat();
         }
      });
      chatPanel.add(mpanel, BorderLayout.CENTER);
      // buttons that request the shark/fish rankings
      Container cpanel = new JPanel();
      // Clicking sends type 40 with 0; the sharky button sends type 40 with 1.
      fishy = new JButton(new ImageIcon(wrap.loadImage("data/fish.gif")));
      cpanel.add(fishy);
      fishy.setToolTipText("Print the top ten sharks and fish");
      fishy.setMargin(new Insets(1,1,1,1));
      fishy.addActionListener(this);
      sharky = new JButton(new ImageIcon(wrap.loadImage("data/fish2.gif")));
      sharky.setMargin(new Insets(1,1,1,1));
      sharky.setToolTipText("Print the top ten long term sharks");
      cpanel.add(sharky);
      sharky.addActionListener(this);
      chatPanel.add(cpanel, BorderLayout.EAST);
      JComponent chatPane = new JScrollPane(chatbox);
      chatPane.setMinimumSize(new Dimension(250,110));
      
      Container consolePanel = new JPanel();
      consolePanel.setLayout(new BorderLayout(1,1));
      consolePanel.add(chatPane, BorderLayout.CENTER);
      consolePanel.add(chatPanel, BorderLayout.SOUTH);
      
      // The console sits above, and the chat pane with its input row below, in the left half.
      splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,consolePane, consolePanel);
      splitPane.setBorder(new EmptyBorder(2,2,2,2));
      splitPane.validate();
   }
   
   // the "regular" and "bold" styles that addText and addStrongText write in
   static void addStyles(JTextPane pane) {
      // `bold` is derived from `regular`, which derives from the default style, so bold text keeps
      // the default font settings.
      Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
      Style regular = pane.addStyle("regular", def);
      Style s = pane.addStyle("bold", regular);
      StyleConstants.setBold(s, true);
   }
   
   /**
    * Appends one line in the regular style and scrolls to the end. Exceptions from the document
    * are printed and the line is dropped.
    */
   private void addText(String s, JTextPane pane) {
      try {
         Document doc = pane.getDocument();
         // Once the text exceeds 10000 characters, six times the new line's length is cut from the
         // front. For a 20-character line, the first 120 characters are removed.
         if (doc.getLength() > 10000)
            doc.remove(0,s.length()*6);
         doc.insertString(doc.getLength(), s+"\n", pane.getStyle("regular"));
         // Moving the caret to the end keeps the newest line in view.
         pane.setCaretPosition(pane.getDocument().getLength());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
    
   /**
    * Same trimming and scrolling as `addText`, but written in the bold style.
    */
   private void addStrongText(String s, JTextPane pane) {
      try {
         Document doc = pane.getDocument();
         if (doc.getLength() > 10000)
            doc.remove(0,s.length()*6);
         doc.insertString(doc.getLength(), s+"\n", pane.getStyle("bold"));
         pane.setCaretPosition(pane.getDocument().getLength());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Console lines starting with a space and an asterisk are written bold, such as the evaluation
    * block.
    */
   public void println(String s) {
      if (s.startsWith(" *"))
         addStrongText(s, console);
      else
         addText(s, console);
   }
   
   /**
    * Chat lines starting with an asterisk are written bold.
    */
   public void println_chat(String s) {
      if (s.startsWith("*"))
         addStrongText(s, chatbox);
      else
         addText(s, chatbox);
   }
   
   /**
    * Returns the first seat whose name equals the argument, or -1 if none match.
    */
   private int getPlayer(String name) {
      for (int i = 0; i < 10; i++) {
         if (players[i].getName().equals(name))
            return i;
      }
      return -1;
   }
   
   /**
    * Asks the server (type 46) for a player's face, but only while logged in and when the name is
    * seated.
    */
   public void requestFace(String name){
      int which = -1;
      for (int i = 0; i < 10; i++) {
         if (players[i].getName().equals(name)) {
            which = i;
            break;
         }
      }
      if (inGame && which != -1) {
         ByteArray buf = new ByteArray();
         buf.append(46);
         buf.append(name);
         msgs.addElement(buf);
      }
      
   }
   
   /**
    * Asks the server (type 47) to step our own face forward (+1) or back (-1). It is ignored
    * unless the named seat is `POS`.
    */
   public void changeFace(String name, boolean next) {
      int which = -1;
      for (int i = 0; i < 10; i++) {
         if (players[i].getName().equals(name)) {
            which = i;
            break;
         }
      }
      if (inGame && which != -1 && which == POS) {
         ByteArray buf = new ByteArray();
         buf.append(47);
         buf.append(next ? 1 : -1);
         msgs.addElement(buf);
      }
   }
   
   /**
    * Requests a player's info as type 41 with the name. Nothing is queued while logged out.
    */
   public void getInfo(String name) {
      if (inGame) {
         ByteArray buf = new ByteArray();
         buf.append(41);
         buf.append(name);
         msgs.addElement(buf);
      }
   }
   
   /**
    * Requests a player's stats graph as type 42. The reply is handled by case 42 in `run`.
    */
   public void getGraph(String name) {
      if (inGame) {
         ByteArray buf = new ByteArray();
         buf.append(42);
         buf.append(name);
         msgs.addElement(buf);
      }
      // The window is created or set to a loading image right away, before any reply arrives. The
      // reply then fills in the image and text.
      if (pInfo == null)
         pInfo = new PlayerInfo(this.name, wrap, this);
      else {
         pInfo.changeImage(wrap.loadImage("data/graphload.gif"));
         pInfo.setTitle("Loading Graph For: " + name + "....");
      }
   }
   
   final void sendChat() {
      if (chat.getText().length() > 0) {
         ByteArray buf = new ByteArray();
         // Type 32 carries the chat text. Empty input queues nothing and leaves the field as is.
         buf.append(32);
         buf.append(chat.getText());
         msgs.addElement(buf);
         chat.setText("");
      }
   }
   
   /**
    * Cost to continue divided by the pot after paying it. With `toCall` 20, 10 already in and a
    * pot of 30: 10/(30+10) = 0.25. With nothing owed and an empty pot the result is NaN, which
    * `round` passes through.
    */
   public double potOdds() {
      int cost = toCall-players[POS].getAmountIn();
      return ((double)cost)/(pot+cost);
   }
   
   /**
    * Builds a hand from the board slots that hold cards, so before the flop it is empty and after
    * the turn it has four cards.
    */
   public Hand getBoard() {
         Hand b = new Hand();
         for (int i = 0; i < 5; i++) {
            if (board[i].getCard() != null)
               b.addCard(board[i].getCard());
         }
         return b;
   }
   
   public void itemStateChanged(ItemEvent e) {
      Object source = e.getItemSelectable();
      if (source == beepBtn) {
         // Tracks the checkbox: any change sets beeping, then a deselect clears it again.
         beeping = true;
         if (e.getStateChange() == ItemEvent.DESELECTED)
            beeping = false;
      }
   }
   
   public void actionPerformed(ActionEvent e) {
      Object evt = e.getSource();
      
      ByteArray buf = new ByteArray();
      
      // Chat is handled before the login check, so the Chat button always reads the field.
      if (evt == chatBtn)
         sendChat();
      
      // While logged in, the remaining sources are tested in one chain, so each event triggers at
      // most one branch.
      if (inGame) {
         if (evt == rarrow) {
            if(inGame) changeFace(name,true);
         }
         else if (evt == larrow) {
            if (inGame) changeFace(name,false);
         }
         else if ( evt == evalBtn) {
            // No first hole card means no hand has been dealt to us, so there is nothing to
            // evaluate.
            if (h1p.getCard() == null)
               println("ERROR: You have no hand to evaluate!");
            else {
               Hand b = getBoard();
               if (b.size() > 0) {
                  // `livePlayers` ends up as the opponents still in. For example, 6 players, 2
                  // folds and ourselves live gives 3.
                  int livePlayers = numPlayers-folded;
                  int cost = toCall-players[POS].getAmountIn();
                  if (!players[POS].getFolded())
                     livePlayers--;
                  StringBuffer sb = new StringBuffer();
                  sb.append("*******************************************\n");
                  sb.append("  POT ODDS = "+round(potOdds(),2)+"  ($"+cost+"/$"+(pot+cost)+")"+"\n");
                  sb.append("  STRENGTH = "+round(he.handRank(h1p.getCard(),h2p.getCard(),b,livePlayers),2)+"\n");
                  // The potential line is printed only before the river. It shows the positive
                  // potential from `ppot`, then the negative value read back from `getLastNPot`.
                  if (b.size() < 5) {
                     sb.append("  POTENTIAL = +"+round(hp.ppot(h1p.getCard(),h2p.getCard(),b,wt,false),2) + " / -" + round(hp.getLastNPot(),2) +"\n");
                  }
                  sb.append("*******************************************");
                  println(sb.toString());
               } else {
                  println("Evaluation only works after the flop!");
               }
            }
         }
         // 30 = wanted action: 0 fold/check, 1 call, 2 raise, -1 undo
         else if (evt == foldBtn) {
            // A direct action cancels any pending Make1/Make2 choice.
            make = -1;
            buf.append(30) ; buf.append(0);
            msgs.addElement(buf);
            // When it is not our turn, the action is a pre-selection the server holds, so Undo is
            // offered with a label naming what will be taken back.
            if (nextToAct != POS) {
               undoBtn.setEnabled(true);
               undoBtn.setText("Undo Fold/Check");
            }
         } else if ( evt == callBtn) {
            make = -1;
            buf.append(30); buf.append(1);
            msgs.addElement(buf);
            if (nextToAct != POS) {
               undoBtn.setEnabled(true);
               // Zero cost means the call is a check, so the undo label says Check.
               if (toCall - players[POS].getAmountIn() == 0)
                  undoBtn.setText("Undo Check");
               else
                  undoBtn.setText("Undo Call");
            }
         } else if (evt == raiseBtn) {
            make = -1;
            buf.append(30); buf.append(2);
            msgs.addElement(buf);
            if (nextToAct != POS) {
               undoBtn.setEnabled(true);
               if (toCall - players[POS].getAmountIn() == 0)
                  undoBtn.setText("Undo Bet");
               else
                  undoBtn.setText("Undo Raise");
            }
         } else if (evt == make1Btn) {
            // Off turn, the choice is only stored, and message 57 triggers `make()` when our turn
            // comes. On our turn, it is sent at once.
            make = 1;
            if (nextToAct != POS) {
               undoBtn.setEnabled(true);
               undoBtn.setText("Undo Make1");
            } else {
               make();
            }
         } else if (evt == make2Btn) {
            make = 2;
            if (nextToAct != POS) {
               undoBtn.setEnabled(true);
               undoBtn.setText("Undo Make2");
            } else {
               make();
            }
         } else if (evt == undoBtn) {
            // Type 30 with -1 withdraws a pre-selected action, and the pending make choice is
            // dropped too.
            undoBtn.setEnabled(false);
            buf.append(30);
            buf.append(-1);
            msgs.addElement(buf);
            make = -1;
         } else if (evt == quitBtn) {
            quitGame();
         } else if (evt == fishy) {
            buf.append(40);
            buf.append(0);
            msgs.addElement(buf);
         } else if (evt == sharky) {
            buf.append(40);
            buf.append(1);
            msgs.addElement(buf);
         }
      }
      else {
         if (evt == quitBtn) {
            // Each game choice maps to its own port on the applet's code base host: 55000 plus the
            // combo index.
            port = 55000 + game.getSelectedIndex();
            println("Connecting to "+wrap.getCodeBase().getHost()+":"+port);
            cp = new Client(wrap.getCodeBase().getHost(), port);
            if(cp.connect()) {
               println("Connected...");
               // Login payload order: user name, password, version, then the client string, sent
               // as message 20. The reply type is 21 (granted), 22 (refused) or 23 (bad name).
               buf.append(uname.getText()); buf.append(pwd.getText());
               buf.append(version); buf.append(client_str);
               // A -1 result means the write failed, so no reply is read.
               int err = Message.writeMessage(20, buf, cp);
               println("Authenticating...");
               if (err == -1) {
                  println("Connection Failure.\nThere is a problem with the server.");
                  println("Please try back later, or e-mail <admin@pokerserver.example>");
                  println("Because this really shouldn't happen. Let me know! Thanks.");
               } else {
                  Message m = new Message();
                  // The reply is read right here on the event thread, before the background loop
                  // exists.
                  int rtn = m.readMessage(cp);
                  if (rtn == 21) {
                     println("Authorization Granted.");
                     // `inGame` is set before the thread starts, so the loop's first pass can
                     // already send queued messages.
                     inGame = true;
                     name = uname.getText();
                     quitBtn.setLabel("Quit");
                     println("Waiting for new game to start...\n   (this may take a minute or two).");
                     new Thread(this).start();
                     uname.setEnabled(false);
                     pwd.setEnabled(false);
                  }
                  else if (rtn == 22) {
                     println("Authorization Failed.");
                     println("a) Your password or login may be incorrect.");
                     println("b) Someone by that name is already in the game.");
                  }
                  else if (rtn == 23) {
                     println("Error: Bad User Name.\n Your name should:");
                     println("  a) be less than 10 characters long.");
                     println("  b) consist of alphanumeric characters only.");
                  }
               }
               // Any outcome other than a granted login closes the connection again.
               if (!inGame) cp.disconnect();
            } else {
               println("Could not connect to server.");
               println("a) You cannot play from behind a firewall that blocks non-http ports.");
               println("b) Our poker server may be temporarily down. Try back later.");
            }
         }
      }
   }
   
   /**
    * Loops until `cp` is cleared. Each pass sends at most one queued buffer and handles at most
    * one incoming message. It sleeps 75 ms only when there is nothing to read.
    */
   public void run() {
      int type = 0;
      Message m = new Message();
      while (cp != null) {
         if (inGame && msgs.size() > 0) {
            // The head is read and then removed. This thread is the only one removing, so the
            // element read is the one removed.
            ByteArray buf = (ByteArray) msgs.elementAt(0);
            msgs.removeElementAt(0);
            // the first int of each queued buffer is the message type
            type = Message.writeMessage(buf.getInt(0), buf.getByteArray(4, buf.size()-4), cp);
            if (type == -1) {
               if (cp != null) cp.close();
               cp = null;
               if (inGame) quitGame();
            }
         }
         
         //read from servers----------
         if (cp != null && cp.unread()) {
            // type holds the result of the last write or read. -1 means the connection failed;
            // otherwise it is the message type used by the switch below.
            type = m.readMessage(cp);
            // After a failed read, the switch below still runs with type -1, which matches no
            // case.
            if (type == -1) {
               if (cp != null) cp.close();
               cp = null;
               if (inGame) quitGame();
            }
            
            ByteArray data = m.getMessageData();
            switch (type) {
               case 11: // server said goodbye
                  println("GOODBYE");
                  if (cp != null) cp.close();
                  cp = null;
                  if (inGame) quitGame();
                  break;
               // Text the server sends goes straight to the console, so lines beginning with a
               // space and an asterisk show bold.
               case 43: // raw console text
                  println(data.readString());
                  break;
               case 54: // chat line
                  String msg = data.readString();
                  println_chat(msg);
                  break;
               case 45: // a player's face changed
                  int which = 0;
                  // Lookup and reads are wrapped so that any exception here only skips the update.
                  try {
                     String pname = data.readString();
                     for (which = 0; which < 10; which++) {
                        if (players[which].getName().equals(pname))
                           break;
                     }
                     // The face number picks the image file `data/faces/p<n>.gif` for our own
                     // seat.
                     int nface = data.readInt();
                     players[which].setFace(nface);
                     if (which == POS) {
                        face.setImage("data/faces/p"+nface+".gif");
                        configPanel.repaint();
                     }
                  } catch (Exception e) {
                  }
                  break;
               case 42: // player stats and graph
                  // Read order: player name, image path, description, archive text, then two ints
                  // for boot count and stats, passed on in that order.
                  String playerName = data.readString();
                  String imgName = data.readString();
                  String desc = data.readString();
                  String archive = data.readString();
                  int booted = data.readInt(); 
                  int stats = data.readInt();
                  Image pimg = wrap.loadImage(imgName);
                  if (pInfo == null)
                     pInfo = new PlayerInfo(playerName, wrap,this);
                  // The image is flushed before display so cached data for a reused path is
                  // reloaded.
                  pimg.flush();
                  pInfo.changeImage(pimg);
                  pInfo.setInfo(playerName,desc,archive,booted, stats);
                  pInfo.show();
                  
                  break;
               case 50: // new hand
                  // Read order: bet size, player count, button seat, our seat, game number, then
                  // name, bankroll and face for each seated player.
                  int nbet = data.readInt();
                  int nplayers = data.readInt();
                  int nbutton = data.readInt();
                  int npos = data.readInt();
                  int gameNum = data.readInt();
                  // An out-of-range count or seat drops the whole message before any state
                  // changes.
                  if (nplayers < 0 || nplayers > players.length || !isSeat(nbutton) || !isSeat(npos))
                     break;
                  folded = 0;
                  bet_size = nbet;
                  numPlayers = nplayers;
                  button = nbutton;
                  POS = npos;
                  curPlr = button;
                  println("\n-------- NEW GAME ["+gameNum+"]--------");
                  // Seats beyond `numPlayers` are cleared and unhighlighted, so a smaller table
                  // leaves no stale names.
                  for (int i = 0; i < 10; i++) {
                     if (i < numPlayers) {
                        players[i].setName(data.readString());
                        players[i].setBankRoll( data.readInt());
                        players[i].setAmountIn(0);
                        players[i].clearCards();
                        players[i].unButton();
                        int nface = data.readInt();
                        players[i].setFace(nface);
                        if (i == POS) {
                           face.setImage("data/faces/p"+nface+".gif");
                        }
                        players[i].validate();
                     } else {
                        players[i].clear();
                        players[i].deselect();
                        players[i].unButton();
                     }
                  }
                  playerPanelInt.validate();
                  players[button].makeButton();
                  for (int i = 0; i < 5; i++)
                     board [i].backCard();
                  h1p.backCard();
                  h2p.backCard();
                  // Betting state resets per hand. `reportHand(null)` clears the hand name and
                  // redraws the pot title as $0.
                  toCall = 0;
                  pot = 0;
                  make = -1;
                  reportHand(null);
                  break;
               case 51: // hole cards dealt
                  // Read order: seat, then a card string whose first two cards are that seat's
                  // hole cards.
                  which = data.readInt();
                  if (!isSeat(which))
                     break;
                  Hand h = new Hand(data.readString());
                  players[which].setCards(h.getCard(1), h.getCard(2));
                  println("     "+players[which].getName()+":  "+h.toString());
                  // Only our own seat's cards go into the hole-card display that evaluation and
                  // hand naming read.
                  if (which == POS) {
                     h1p.setCard(h.getCard(1));
                     h2p.setCard(h.getCard(2));
                  }
                  break;
               case 52: // new betting round
                  // Round 0 is pre-flop, 1 the flop, 2 the turn and 3 the river. The card string
                  // holds all board cards so far, so the turn uses card 4 and the river card 5.
                  int round = data.readInt();
                  Hand crds = new Hand(data.readString());
                  num_raises = 0;
                  for (int i = 0; i < numPlayers; i++) {
                     players[i].setAction(" ");
                     players[i].deselect();
                  }
                  // From the flop on, our hand is named from the board plus our hole cards.
                  if (round != 0)
                     reportHand(crds);
                  if (round == 1) {
                     board [0].setCard(crds.getCard(1));
                     board [1].setCard(crds.getCard(2));
                     board [2].setCard(crds.getCard(3));
                     upToCall(0);
                  } else if (round == 2) {
                     // Bet size doubles from the turn on. For example, 10 becomes 20 for the turn
                     // and river raises.
                     bet_size *= 2;
                     board [3].setCard(crds.getCard(4));
                     upToCall(0);
                  } else if (round == 3) {
                     board [4].setCard(crds.getCard(5));
                     upToCall(0);
                  }
                  nextToAct = -1;
                  undoBtn.setEnabled(false);
                  make = -1;
                  // No one is next to act yet. The highlight starts at the first unfolded seat
                  // after the button.
                  selectNextToAct(button);
                  break;
               case 57: // next player to act
                  // Read order: the seat to act, then an int that is read and discarded. On our
                  // turn, a stored Make1/Make2 choice is sent now.
                  nextToAct = data.readInt();
                  data.readInt();
                  if (nextToAct == POS) {
                     undoBtn.setEnabled(false);
                     make();
                  }
                  break;
               case 0: // fold
                  which = data.readInt();
                  // Actions are applied only for the seat due to act, or for any seat before a
                  // type 57 has arrived this round.
                  if (isSeat(which) && (which == nextToAct || nextToAct == -1)) {
                     players[which].fold();
                     selectNextToAct(which);
                     folded++;
                  }
                  break;
               case 1: // check or call
                  which = data.readInt();
                  int howmuch = data.readInt();
                  if (isSeat(which) && (which == nextToAct || nextToAct == -1)) {
                     if (howmuch == 0) {
                        players[which].check();
                     } else {
                        players[which].call(howmuch);
                     }
                     // Paying changes that seat's amount in, so `upToCall(0)` recomputes our cost
                     // and the button labels without raising `toCall`.
                     payPot(howmuch);
                     upToCall(0);
                  selectNextToAct(which);
                  }
                  break;
               case 2: // bet or raise
                  which = data.readInt();
                  howmuch = data.readInt();
                  if (isSeat(which) && (which == nextToAct || nextToAct == -1)) {
                     // The first wager in a round is shown as a bet, and later ones as raises of
                     // `bet_size`.
                     if (num_raises == 0) {
                        players[which].bet(howmuch);
                     }
                     else players[which].raise(bet_size, howmuch);
                     payPot(howmuch);
                     // Each bet or raise lifts `toCall` by exactly one bet size, whatever amount
                     // the message carried.
                     upToCall(bet_size);
                  selectNextToAct(which);
                     num_raises ++;
                  }
                  break;
               case 3: // blind
                  which = data.readInt();
                  int bl = data.readInt();
                  if (isSeat(which) && (which == nextToAct || nextToAct == -1)) {
                     players[which].blind(bl);payPot(bl);
                     // A blind equal to the full bet size counts as the opening bet: it sets
                     // `toCall` and bumps `num_raises`, so the next wager is labelled a raise.
                     if (bl == bet_size) {upToCall(bl); num_raises++;}
                  selectNextToAct(which);
                  }
                  break;
               case 53: // hand results
                  for (int i = 0; i < numPlayers; i++)
                     players[i].deselect();
                  // A count of winners follows, then seat and amount pairs. Invalid seats are
                  // skipped but their amounts are still read.
                  int wins = data.readInt();
                  for (int i = 0; i < wins; i++) {
                     which = data.readInt();
                     int winnings = data.readInt();
                     if (isSeat(which))
                        players[which].win(winnings);
                  }
                  foldBtn.setEnabled(false);
                  callBtn.setEnabled(false);
                  raiseBtn.setEnabled(false);
                  break;
               case 60: // keep-alive ping, answered with 61
                  // Every type 60 gets a 61 reply. Three beeps sound only when beeping is on.
                  Message.writeMessage(61, cp);
                  if (beeping) {
                     Toolkit.getDefaultToolkit().beep();
                     Toolkit.getDefaultToolkit().beep();
                     Toolkit.getDefaultToolkit().beep();
                  }
            }
         } else {
            try {
               Thread.sleep(75);
            } catch (InterruptedException e) {}
         }
      }
   }
   
   /**
    * Valid seat indexes are 0 to 9, the length of `players`.
    */
   private boolean isSeat(int which) {
      return which >= 0 && which < players.length;
   }
   
   /**
    * Prints the active thread count and the name of each thread `Thread.enumerate` returns.
    */
   private void printThreads() {
      println("Thread Count: "+Thread.activeCount());
      Thread[] ts = new Thread[Thread.activeCount()];
      Thread.enumerate(ts);
      for (int i = 0; i < ts.length; i++) {
         println("Thread: "+i+" "+ts[i].getName());
      }
   }
   
   // sends the queued "make" choice: fold if it costs more than make bets, call if exact, else raise
   private void make() {
      if (make > 0) {
         int cost = toCall - players[POS].getAmountIn();
         ByteArray buf = new ByteArray();
         buf.append(30);
         // Compares cost with make × bet size. With bet size 10 and Make1: a cost of 20 folds (0),
         // a cost of 10 calls (1), and a cost of 0 bets or raises (2).
         if (cost > make*bet_size) {
            buf.append(0);
         } else if (cost == make*bet_size) {
            buf.append(1);
         } else {
            buf.append(2);
         }
         msgs.addElement(buf);
         // The choice is used once and then cleared.
         make = -1;
      }
   }
   
   private void reportHand(Hand h) {
      // The hand is named from the board plus our two hole cards. With null, or with no hole cards
      // (as when joining mid-hand), the name is cleared. Either way the pot title is redrawn.
      if (h != null && h1p.getCard() != null) {
         Hand hh = new Hand(h);
         hh.addCard(h1p.getCard());
         hh.addCard(h2p.getCard());
         handType = " (Hand: "+HandEvaluator.nameHand(hh)+")";
      } else {
         handType = " ";
      }
      payPot(0);
   }
   
   /**
    * Adds `amt` to `toCall` and relabels the buttons from our remaining cost. With `toCall` 20 and
    * 10 already in, the labels read "Call $10" and "Raise". With nothing owed and no raise yet,
    * they read "Check" and "Bet".
    */
   private void upToCall(int amt) {
      toCall += amt;
      int cost = toCall - players[POS].getAmountIn();
      if (cost == 0) {
         callBtn.setLabel("Check");
         if (num_raises == 0) {
            raiseBtn.setLabel("Bet");
         } else {
         raiseBtn.setLabel("Raise");
         }
      } else {
         callBtn.setLabel("Call $"+cost);
         raiseBtn.setLabel("Raise");
      }
      buttonPanel.doLayout();
      repaint();
   }
   
   /**
    * Adds to the pot and rewrites the border title, appending the current hand name.
    */
   private void payPot(int amt) {
      pot += amt;
      infoBorder.setTitle("Pot: $"+pot+handType);
   }
   
   /**
    * Moves the highlight to the next unfolded seat, wrapping at `numPlayers`. With 4 players and
    * seat 3 acting, the search continues at seat 0.
    */
   private void selectNextToAct(int which) {
      players[which].deselect();
      which++;
      if (which >= numPlayers) which = 0;
      while (players[which].getFolded()) {
         which++;
         if (which >= numPlayers) which = 0;
      }
      players[which].select();
      curPlr = which;
      setButtons();
   }
   
   /**
    * All five action buttons are enabled exactly when our seat has not folded. The arrow and an
    * optional beep mark our turn.
    */
   private void setButtons() {
      foldBtn.setEnabled( !players[POS].getFolded() );
      callBtn.setEnabled( !players[POS].getFolded() );
      raiseBtn.setEnabled( !players[POS].getFolded() );
      make1Btn.setEnabled( !players[POS].getFolded() );
      make2Btn.setEnabled( !players[POS].getFolded() );
      buttonPanel.repaint();
      arrow.setVisible( curPlr == POS);
      if (curPlr == POS && beeping) {
      Toolkit.getDefaultToolkit().beep();
      }
   }
   
   /**
    * Logs off when the container stops the panel while a game is in progress.
    */
   public void stop() {
      if (inGame) quitGame();
   }
   
   /**
    * Rounds to `dp` decimals by scaling with 10^dp. For example, `round(0.256, 2)`: 25.6 rounds to
    * 26, giving 0.26.
    */
   public static double round(double d, int dp) {
      if (Double.isNaN(d)) return d;
      double mult = 1;
      for ( int i = 0; i < dp; i++) mult *= 10;
      return (Math.round(d*mult))/mult;
   }
   
   /**
    * Called from the Quit button, from `stop`, and from the network thread when the connection
    * fails or the server says goodbye.
    */
   public void quitGame() {
      inGame = false;
      println("You are now logged off.");
      try {
         // Type 33 tells the server we are leaving. Exceptions while sending or closing are
         // swallowed.
         if (cp != null)
            Message.writeMessage(33, cp);
         cp.close();
         cp = null;
      } catch (Exception e)   {}
      quitBtn.setLabel("Login");
      uname.setEnabled(true);
      pwd.setEnabled(true);
      repaint();
      foldBtn.setEnabled(false);
      callBtn.setEnabled(false);
      raiseBtn.setEnabled(false);
      // Clears every seat and card so the next login starts from an empty table.
      for (int i = 0; i < 10; i++) {
         players[i].clear(); players[i].clearCards(); players[i].deselect();
      }
      for (int i = 0; i < 5; i++)
         board [i].backCard();
      h1p.backCard();
      h2p.backCard();
   }
}
